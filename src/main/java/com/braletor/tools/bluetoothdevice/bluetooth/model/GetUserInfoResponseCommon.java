/*
 * Response model that carries a list of user entries as its data, null until setData is called.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

import java.util.List;

public class GetUserInfoResponseCommon extends CommonDeviceResponse {
    private List<GetUserInfo> data;

    public List<GetUserInfo> getData() {
        return data;
    }

    public void setData(List<GetUserInfo> data) {
        this.data = data;
    }
}
