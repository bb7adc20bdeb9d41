/*
 * Serializable public-field record for one smart device: its ids, name, ble value, lock name and
 * id, and owning org, module and place ids.
 */
package com.braletor.blockchains.bclwallet.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    public String id;
    public String deviceId;
    public String deviceName;
    public String ble;
    public String lockName;
    public String lockId;
    public String orgId;
    public String moduleId;
    public String placeId;

}
