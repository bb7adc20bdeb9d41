/*
 * Callback receiving a signal strength reading together with its status code.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.callback;

public interface IRssiCallback {
    void onRssiCallback(final int rssi, final int status);
}
