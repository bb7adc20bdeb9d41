/*
 * Response model for lock status, holding the battery and status values as plain ints that both
 * read 0 until set.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

public class LockStatusResponse extends CommonDeviceResponse {

    private int lockBattery;
    private int lockStatus;

    public int getLockBattery() {
        return lockBattery;
    }

    public void setLockBattery(int lockBattery) {
        this.lockBattery = lockBattery;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

}
