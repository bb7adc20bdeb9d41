/*
 * Static byte helpers: two read one or two bytes of a frame as an uppercase hex command code, and
 * divideBytes cuts a buffer into fixed-size chunks.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

import java.util.ArrayList;
import java.util.List;

public class CommandHelper {
    private final static String TAG = "CommandHelper";

    private static final String DEVICE_ID = "DEVICE_ID";

    /**
     * Only crcIndex is bounds-checked, so commandIndex must not exceed it; the byte at crcIndex is
     * written first, then the one at commandIndex.
     */
    public static String getCommandString(byte[] data, int crcIndex, int commandIndex) {
        if (data.length > crcIndex) {
            byte[] comCode = new byte[2];
            comCode[0] = (data[crcIndex]);
            comCode[1] = (data[commandIndex]);
            return BinaryUtil.bytesToStr(true, comCode).toUpperCase();
        } else {
            return "";
        }
    }


    /**
     * Returns an empty string when crcIndex lies past the end of data.
     */
    public static String getCommandString(byte[] data, int crcIndex) {
        if (data.length > crcIndex) {
            byte[] comCode = new byte[1];
            comCode[0] = (data[crcIndex]);
            return BinaryUtil.bytesToStr(true, comCode).toUpperCase();
        } else {
            return "";
        }
    }

    /**
     * length must be positive; every chunk is length bytes except the last, which takes the
     * remainder, e.g. 45 bytes with length 20 give 20, 20 and 5; empty input gives an empty list.
     */
    public static List<byte[]> divideBytes(byte[] toBeDivide, int length) {
        int quotient = 0;
        if (toBeDivide.length % length == 0) {
            quotient = toBeDivide.length / length;
        } else {
            quotient = toBeDivide.length / length + 1;
        }
        List<byte[]> resultList = new ArrayList<byte[]>();
        for (int i = 0; i < quotient; i++) {
            if (i == quotient - 1) {
                byte[] dst = new byte[toBeDivide.length - i * length];
                System.arraycopy(toBeDivide, i * length, dst, 0,
                        toBeDivide.length - i * length);
                resultList.add(dst);
            } else {
                byte[] dst = new byte[length];
                System.arraycopy(toBeDivide, i * length, dst, 0, length);
                resultList.add(dst);
            }
        }
        return resultList;
    }


}
