/*
 * Maps device type code strings to lock families and lock connection types. Each method compares
 * the code with equals against the DEVICE_TYPE constants, so a code only matches if it is exactly
 * the same string. An empty or null code makes each predicate return false and getLockType return
 * LOCK_TYPE_WIFI.
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import android.text.TextUtils;

public class DeviceUtils {
    public static final int LOCK_TYPE_NONE = -1;
    public static final int LOCK_TYPE_BLE_WIFI = 1;
    public static final int LOCK_TYPE_BLE = 2;
    public static final int LOCK_TYPE_WIFI = 3;

    public static final int LOCK_MODE_WIFI = 4;
    public static final int LOCK_MODE_BLE_FAST = 5;
    public static final int LOCK_MODE_BLE_NORMAL = 6;

    public static final String PREF_DEVICE_CONFIG = "device_config";


    /**
     * Type codes are kept as strings, so a code with extra spaces or a different form of the
     * digits matches none of them.
     */
    public static final String DEVICE_TYPE_CENTER_LOCK = "1006";
    public static final String DEVICE_TYPE_CENTER_LOCK_BLE = "100501";

    public static final String DEVICE_TYPE_FUKI_1 = "1001";
    public static final String DEVICE_TYPE_FUKI_2 = "1002";
    public static final String DEVICE_TYPE_FUKI_3 = "1004";
    public static final String DEVICE_TYPE_TL6 = "1003";
    public static final String DEVICE_TYPE_TL8 = "1005";


    /**
     * True only for TL6, TL8 and the two center-lock codes; the FUKI codes return false.
     */
    public static boolean isTlSeries(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(DEVICE_TYPE_TL6) || type.equals(DEVICE_TYPE_TL8) || type.equals(DEVICE_TYPE_CENTER_LOCK)
                || type.equals(DEVICE_TYPE_CENTER_LOCK_BLE);
    }

    /**
     * FUKI_1 is not in the set, so "1001" returns false while "1002" and "1004" return true.
     */
    public static boolean isFukiSeries(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(DEVICE_TYPE_FUKI_2) || type.equals(DEVICE_TYPE_FUKI_3);
    }


    /**
     * True for FUKI_2, FUKI_3 and the BLE center lock; TL6, TL8, FUKI_1 and the other center-lock
     * code return false.
     */
    public static boolean lockDefaultIsBle(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return type.equals(DEVICE_TYPE_FUKI_2) || type.equals(DEVICE_TYPE_FUKI_3)
                || type.equals(DEVICE_TYPE_CENTER_LOCK_BLE);
    }


    /**
     * Null or empty gives LOCK_TYPE_WIFI. TL6, TL8 and CENTER_LOCK give LOCK_TYPE_BLE_WIFI.
     * CENTER_LOCK_BLE, FUKI_2 and FUKI_1 give LOCK_TYPE_BLE. Every other code, e.g. "1004"
     * (FUKI_3) or an unknown one, falls through to LOCK_TYPE_BLE_WIFI.
     */
    public static int getLockType(String lockType) {
        if (TextUtils.isEmpty(lockType)) {
            return LOCK_TYPE_WIFI;
        }
        if (lockType.equals(DeviceUtils.DEVICE_TYPE_TL6) || lockType.equals(DeviceUtils.DEVICE_TYPE_TL8)
                || lockType.equals(DeviceUtils.DEVICE_TYPE_CENTER_LOCK)) {
            return LOCK_TYPE_BLE_WIFI;
        }
        if (lockType.equals(DeviceUtils.DEVICE_TYPE_CENTER_LOCK_BLE) || lockType.equals(DeviceUtils.DEVICE_TYPE_FUKI_2)
                || lockType.equals(DeviceUtils.DEVICE_TYPE_FUKI_1)) {
            return LOCK_TYPE_BLE;
        }
        return LOCK_TYPE_BLE_WIFI;
    }
}
