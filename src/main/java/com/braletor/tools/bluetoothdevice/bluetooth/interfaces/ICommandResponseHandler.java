/*
 * One-method contract that takes a callback expecting a CommonDeviceResponse and delivers a device
 * command's response through it.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;

public interface ICommandResponseHandler {
    void handle(VerticaleCallback<CommonDeviceResponse> callback);
}
