package com.braletor.tools.bluetoothdevice.bluetooth.model;

import java.util.List;

/**
 * One batch of user ids ("MMUU" hex) and the lock's total number of users.
 */
public class GetUserIdResponseCommon extends CommonDeviceResponse {
    private int totalUserCount;
    private List<String> data;

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
