/*
 * Picks behavior by concrete device class: one method builds the matching command sender for a
 * smart, Fuki or MK lock device, and the other extracts a hex command code from a received frame
 * using per-device byte positions.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock.SmartLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock.SmartLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;

public class CommandFactory {
    /**
     * Returns null for a null device or any type not listed here, so callers must check before
     * sending.
     */
    public static BaseLockCommandSender createCommandSender(IBLEDeviceInterface device) {
        if (null == device) return null;
        if (device instanceof SmartLockDevice) {
            return new SmartLockCommand();
        } else if (device instanceof FukiLockDevice) {
            return new FukiLockCommand();
        } else if (device instanceof MKLockDevice) {
            return new MKLockCommand();
        } else {
            return null;
        }
    }

    /**
     * Returns null on null input, and an empty string when the frame lacks the FEFE hex prefix or
     * the device is neither a smart nor a Fuki lock.
     */
    public static String getCommandStrByDevice(IBLEDeviceInterface device, byte[] onReceive) {
        if (null == device || null == onReceive) return null;
        if (device instanceof SmartLockDevice) {
            String hexStr = BinaryUtil.bytesToStr(true, onReceive);
            if (hexStr.startsWith("FEFE")) {
                return CommandHelper.getCommandString(onReceive, 8, 7);
            }
        } else if (device instanceof FukiLockDevice) {
            String hexStr = BinaryUtil.bytesToStr(true, onReceive);
            if (hexStr.startsWith("FEFE")) {
                // Fuki frames keep the code bytes further in, at 13 then 12.
                return CommandHelper.getCommandString(onReceive, 13, 12);
            }
        }
        return "";
    }
}
