/*
 * Callback contract through which a Bluetooth LE scan reports adapter state, scan start, stop and
 * timeout, each found device, and errors.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEDevice;

public interface IBLEScanObserver {
    void onBLEDisabled();

    void onBLEUnsupported();

    void onScanStarted();

    void onScanStopped();

    void onDeviceFound(BLEDevice device);

    void onScanTimeout();

    void onError(String desc);
}
