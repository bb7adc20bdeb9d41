/*
 * Listener for a device connection that receives int status changes, int error codes, and each
 * command's result keyed by its command string.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;

public interface IDeviceConnectListener {
    void onConnectStatus(int status);

    void onError(int code);

    void onCommandResult(String command, BaseDeviceResponse value);

}
