/*
 * Response model holding two ints, maxRam and upgradePackageNo, both 0 until set.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

public class UpgradeFileResponse extends CommonDeviceResponse {

    /**
     * These fields are package-private, so classes in this package can read them directly without
     * going through the getters.
     */
    int maxRam;
    int upgradePackageNo;

    public int getMaxRam() {
        return maxRam;
    }

    public void setMaxRam(int maxRam) {
        this.maxRam = maxRam;
    }

    public int getUpgradePackageNo() {
        return upgradePackageNo;
    }

    public void setUpgradePackageNo(int upgradePackageNo) {
        this.upgradePackageNo = upgradePackageNo;
    }
}
