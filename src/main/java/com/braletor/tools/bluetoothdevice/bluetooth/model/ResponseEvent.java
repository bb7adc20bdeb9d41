/*
 * Event that pairs a function name with the device response it produced; both fields are public
 * and are first set in the constructor.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

import com.braletor.eagle.base.model.BaseModel;

public class ResponseEvent extends BaseModel {
    public String function;
    public BaseDeviceResponse response;

    public ResponseEvent(String function, BaseDeviceResponse response) {
        this.function = function;
        this.response = response;
    }
}
