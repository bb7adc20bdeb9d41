/*
 * Builds the BLE device object for a module id or a lock type name, and sorts module ids into the
 * "tl" and "fuki" families. The two create methods log and return null for unknown input, while
 * getLockTypeName throws, so callers must handle both outcomes. Module id "1001" builds a
 * SmartLockDevice but belongs to neither family, so getLockTypeName rejects it and
 * createFromTypeName cannot produce a SmartLockDevice.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock.SmartLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;

public class DeviceFactory {

	public static final String LOCK_TYPE_NAME_FUKI = "fuki";
	public static final String LOCK_TYPE_NAME_TL = "tl";

	public static final String DEVICE_TYPE_FUKI_1 = "1001";
	public static final String DEVICE_TYPE_FUKI_2 = "1002";
	public static final String DEVICE_TYPE_FUKI_3 = "1004";

	public static final String DEVICE_TYPE_TL6 = "1003";
	public static final String DEVICE_TYPE_TL8 = "1005";
	public static final String DEVICE_TYPE_CENTER_LOCK = "1006";//中心 - 门锁
	public static final String DEVICE_TYPE_CENTER_LOCK_BLE = "100501";//中心 - 门锁 - 蓝牙

	/**
	 * 根据模块id判断需要使用的锁类型
	 */
	public static IBLEDeviceInterface createFromModuleId(Context context, String moduleId, BluetoothDevice bluetoothDevice) {
		// Calling equalsIgnoreCase on the constant means a null moduleId matches no branch and
		// reaches the null return instead of throwing.
		if (DEVICE_TYPE_FUKI_1.equalsIgnoreCase(moduleId)) {
			return new SmartLockDevice(context, bluetoothDevice);
		} else if (DEVICE_TYPE_FUKI_2.equalsIgnoreCase(moduleId)
				|| DEVICE_TYPE_FUKI_3.equalsIgnoreCase(moduleId)) {
			return new FukiLockDevice(context, bluetoothDevice);
		} else if (DEVICE_TYPE_TL6.equalsIgnoreCase(moduleId)
				|| DEVICE_TYPE_TL8.equalsIgnoreCase(moduleId)
				|| DEVICE_TYPE_CENTER_LOCK.equalsIgnoreCase(moduleId)
				|| DEVICE_TYPE_CENTER_LOCK_BLE.equalsIgnoreCase(moduleId)) {
			return new MKLockDevice(context, bluetoothDevice);
		} else {
			L.e("DeviceFactory", "moduleId未知，无法初始化BLE Device");
			return null;
		}
	}

	/**
	 * 根据锁类型名判断需要使用的锁类型
	 */
	public static IBLEDeviceInterface createFromTypeName(Context context, String lockTypeName, BluetoothDevice bluetoothDevice) {
		if (LOCK_TYPE_NAME_FUKI.equalsIgnoreCase(lockTypeName)) {
			return new FukiLockDevice(context, bluetoothDevice);
		} else if (LOCK_TYPE_NAME_TL.equalsIgnoreCase(lockTypeName)) {
			return new MKLockDevice(context, bluetoothDevice);
		} else {
			L.e("DeviceFactory", "lockTypeName未知，无法初始化BLE Device");
			return null;
		}
	}

	/**
	 * Example: "1005" passes isTlSeries and gives "tl", "1002" gives "fuki", and "1001", null or
	 * "" throw IllegalArgumentException. Passing the result to createFromTypeName builds the same
	 * class that createFromModuleId builds for that id.
	 */
	public static String getLockTypeName(String moduleId) {
		String lockTypeName;
		if(isTlSeries(moduleId)) {
			lockTypeName = LOCK_TYPE_NAME_TL;
		} else if(isFukiSeries(moduleId)){
			lockTypeName = LOCK_TYPE_NAME_FUKI;
		} else {
			throw new IllegalArgumentException("moduleId not supported!" + moduleId);
		}

		return lockTypeName;
	}

	public static boolean isTlSeries(String moduleId) {
		if(TextUtils.isEmpty(moduleId)) {
			return false;
		}
		// This uses case-sensitive equals, unlike the create methods; because these ids contain
		// only digits, both kinds of comparison give the same result.
		return (moduleId.equals(DEVICE_TYPE_TL6) ||
				moduleId.equals(DEVICE_TYPE_TL8) ||
				moduleId.equals(DEVICE_TYPE_CENTER_LOCK) ||
				moduleId.equals(DEVICE_TYPE_CENTER_LOCK_BLE));
	}

	public static boolean isFukiSeries(String moduleId) {
		if(TextUtils.isEmpty(moduleId)) {
			return false;
		}
		return (moduleId.equals(DEVICE_TYPE_FUKI_2) || moduleId.equals(DEVICE_TYPE_FUKI_3));
	}
}
