/*
 * Holds a received lock frame and checks it: the constructor reads a check value through a
 * BinaryHolder over the raw bytes, and isValid compares that value with a CRC16 of the frame's
 * tail.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryHolder;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CRC16;

public class BaseLockResponseHandler {
    public short head = (short) 0xfefe;
    public short crcVerify;
    protected byte[] payloadBytes;
    protected byte[] bytes;
    protected BinaryHolder mHolder;

    public BaseLockResponseHandler(byte[] bytes) {
        this.bytes = bytes;
        mHolder = new BinaryHolder(false, bytes, 2);
        crcVerify = mHolder.getShort();
    }

    public boolean isValid() {
        if (head != (short) 0xfefe) {
            return false;
        }
        // Requires at least five bytes; the CRC covers everything from index 5 onward, e.g. a
        // 12-byte frame checks bytes 5 to 11.
        byte[] baa = new byte[bytes.length - 5];//content after the first 5 bytes
        for (int i = 0; i < baa.length; i++) {
            baa[i] = bytes[i + 5];
        }
        return crcVerify == calcCheck(baa);
    }

    public short calcCheck(byte[] byteArray) {
        return (short) CRC16.calcCrc16(byteArray);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

}
