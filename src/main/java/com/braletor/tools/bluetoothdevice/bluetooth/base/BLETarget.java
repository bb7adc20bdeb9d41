/*
 * Describes a wanted BLE device by name, MAC address or manufacturer bytes, and tests scanned
 * devices against it. The constructor chosen decides which fields are set: one sets only
 * manufacturer data and id, the others only name and address, optionally passed through an
 * ITargetTransformer first. Both isTarget methods check case-sensitive name containment, then
 * address equality ignoring case; the three-argument one also compares manufacturer bytes.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.base;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ITargetTransformer;

public class BLETarget {
    public byte[] manu;
    public Integer manuId;
    private String rawManuStr;
    private String targetName;
    private String targetAddress;

    /**
     * rawManu must be non-null; it is trimmed before conversion to bytes with the platform default
     * charset, so surrounding spaces never reach manu.
     */
    public BLETarget(int manuId, String rawManu) {
        this.rawManuStr = rawManu.trim();
        this.manu = rawManuStr.getBytes();
        this.manuId = manuId;
    }

    public BLETarget(String targetName, String targetAddress) {
        this.targetName = targetName;
        if (!TextUtils.isEmpty(targetAddress)) {
            this.targetAddress = targetAddress.toUpperCase();
        }
    }

    /**
     * The name is always transformed, the address only when non-empty, and the transformed address
     * is then uppercased.
     */
    public BLETarget(String targetName, String targetAddress, ITargetTransformer targetTransformer) {
        this.targetName = targetTransformer.transformName(targetName);
        if (!TextUtils.isEmpty(targetAddress)) {
            this.targetAddress = targetTransformer.transformAddress(targetAddress).toUpperCase();
        }
    }

    /**
     * 是否是目标设备（名字包含目标名或Mac地址一致）
     *
     * @param name
     * @param address
     * @return
     */
    boolean isTarget(String name, String address) {
        //是否Target许可
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(targetName) && name.contains(targetName)) {
            return true;
        }
        if (!TextUtils.isEmpty(targetAddress) && targetAddress.equalsIgnoreCase(address)) {
            return true;
        }
        return false;
    }

    boolean isTarget(String name, String address, byte[] manu) {
        // An empty address rejects the device before name, address or manufacturer data are
        // checked.
        if (TextUtils.isEmpty(address)) {
            L.e("isTarget address is null !!! this is no permitted");
            return false;
        }
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(targetName) && name.contains(targetName)) {
            return true;
        }
        if (!TextUtils.isEmpty(targetAddress) && targetAddress.equalsIgnoreCase(address)) {
            return true;
        }
        // compare the advertised manufacturer data against the target's prefix
        if (manu != null && this.manu != null) {
            // Only the target's byte count is passed, so the device's data may be longer than the
            // target's; targets built from name and address have null manu and never reach this
            // test.
            return BinaryUtil.bytesIsTheSame(this.manu, manu, this.manu.length);
        }
        return false;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetAddress() {
        return targetAddress;
    }

    public String getRawManuStr() {
        return rawManuStr;
    }

    @Override
    public String toString() {
        return "targetName:" + targetName + "--targetAddress:" + targetAddress + "--manu:" + rawManuStr;
    }
}
