/*
 * Callback handing back the raw message text with its parsed response object.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.callback;

import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;

public interface VerticaleCallback<T extends BaseDeviceResponse> {
    void onResult(String originalMsg, T res);
}
