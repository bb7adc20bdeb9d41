/*
 * Carries check-in data for one order unit, with its unit PIN and devices; the times and counts
 * are boxed and may be null.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import com.braletor.blockchains.bclwallet.model.DeviceInfo;

import java.util.List;

public class CheckInInfo {
    public String orderId;
    public String orgId;
    public String placeId;
    public String unitId;
    public String orderUnitId;
    public String unitNo;
    public String orderContact;
    public Long checkin;
    public Long checkout;
    public Integer customerNum;
    public Integer unitNum;
    public String unitPin;
    public List<DeviceInfo> deviceList;
    public String orderUnitState;
}
