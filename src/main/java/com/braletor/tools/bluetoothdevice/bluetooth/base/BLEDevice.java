/*
 * Wraps a non-null Android BluetoothDevice with manufacturer data taken from its advertisement,
 * and decides whether it matches a wanted target. Callers set the bytes and string through
 * setManuBytesAndStr, then call isTargetDevice, which tries name, then MAC address, then
 * manufacturer string, and accepts on the first rule that fits.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.base;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

public class BLEDevice {
    private BluetoothDevice bluetoothDevice;

    private byte[] manuBytes;
    private String manuStr;
    private Integer manuId;

    /**
     * Throws NullPointerException on null, so getName and getAddress can dereference the device
     * without checks.
     */
    public BLEDevice(BluetoothDevice bluetoothDevice) {

        this.bluetoothDevice = bluetoothDevice;
        if (bluetoothDevice == null) {
            throw new NullPointerException("bluetoothDevice can't be null!!");
        }
    }

    public BluetoothDevice getDevice() {
        return bluetoothDevice;
    }

    public String getName() {
        return bluetoothDevice.getName();
    }

    public String getAddress() {
        return bluetoothDevice.getAddress();
    }

    /**
     * manuData.length >1
     * @param manuData
     */
    public void setManuBytesAndStr(byte[] manuData) {
        // Null input or input of one byte or less is ignored, leaving earlier manuBytes and
        // manuStr unchanged; otherwise start 0 and length minus one go to BinaryUtil.subBytes, and
        // the result is decoded with the platform default charset.
        if (manuData != null && manuData.length > 1) {
            //原始数据，用于匹配target中的 rawmanu

            manuBytes = BinaryUtil.subBytes(manuData, 0, manuData.length-1);
            manuStr = new String(manuBytes);
        }
    }

    public byte[] getManuBytes() {
        return manuBytes;
    }

    public Integer getManuId() {
        return manuId;
    }

    public void setManuId(Integer manuId) {
        this.manuId = manuId;
    }

    public String getManuStr() {
        return manuStr;
    }

    /**
     * 是否可以连接，Device的名字、Mac地址或厂商数据与目标Target一致即可
     * @param targetName
     * @param targetAddress
     * @param targetManuStr
     * @return
     */
    public boolean isTargetDevice(String targetName,String targetAddress, String targetManuStr) {
        if (!TextUtils.isEmpty(targetName) && !TextUtils.isEmpty(getName())
                && getName().toUpperCase().contains(targetName.toUpperCase()))
            return true;

        // Colons are stripped and case ignored, so AA:BB:CC:DD:EE:FF matches aabbccddeeff.
        if (!TextUtils.isEmpty(targetAddress) && !TextUtils.isEmpty(getAddress()) &&
                getAddress().replace(":", "").equalsIgnoreCase(targetAddress.replace(":", ""))) {
            return true;
        }

        // Whole-string equality ignoring case; an empty value on either side gives false.
        if (!TextUtils.isEmpty(targetManuStr) && !TextUtils.isEmpty(manuStr)) {
            return manuStr.equalsIgnoreCase(targetManuStr);
        }
        return false;
    }
}
