package com.braletor.tools.bluetoothdevice.bluetooth.model;

/**
 * The result of adding or changing a user, with that user's id.
 */
public class UserStatusResponseCommon extends CommonDeviceResponse {
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
