/*
 * Pairs a Bluetooth device with a System.currentTimeMillis timestamp that BLEDeviceCache uses to
 * judge the entry's age; to refresh an entry, the cache replaces the whole model instead of
 * calling setTimestamp.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.cache;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class CacheModel implements Serializable {
    private BluetoothDevice bluetoothDevice;
    /**
     * Milliseconds since the epoch when the entry was saved or last found still valid.
     */
    private long timestamp;

    public CacheModel(BluetoothDevice bluetoothDevice, long timestamp) {
        this.bluetoothDevice = bluetoothDevice;
        this.timestamp = timestamp;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
