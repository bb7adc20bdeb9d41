package com.braletor.blockchains.bclwallet.util;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing through the device class's own methods, looked up by reflection.
 */
public class ClsUtils {

    /**
     * Asks the system to pair with device (its class's createBond()); true when the request started.
     */
    public static boolean createBond(Class btClass, BluetoothDevice device) throws Exception {
        Method createBond = btClass.getMethod("createBond");
        return (Boolean) createBond.invoke(device);
    }
}
