/*
 * Body for unlockByGuest, naming the unit and device plus a boxed current time.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class LockParams {
    public String unitId;
    public String deviceId;
    public Long curTime;
}
