/*
 * Receives classic Bluetooth discovery broadcasts and forwards them to the BLEScanner given at
 * construction.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 传统蓝牙监听器
 *
 */
class BluetoothScanBroadcast extends BroadcastReceiver {

    private final BLEScanner mBleScanner;

    public BluetoothScanBroadcast(BLEScanner bleScanner) {

        this.mBleScanner = bleScanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            mBleScanner.stopScan(true);
        } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
            // A found device is passed on with null and -1 for the other two arguments; discovery
            // finishing calls stopScan(true), and other actions are ignored.
            mBleScanner.foundDevice(device, null, -1);
        }
    }
}
