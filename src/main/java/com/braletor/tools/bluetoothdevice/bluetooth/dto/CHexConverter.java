package com.braletor.tools.bluetoothdevice.bluetooth.dto;

/**
 * Hex text for logs ("AA 05 01"), and hex text back to bytes.
 */
public class CHexConverter {

    public static String byte2HexStr(byte[] bytes) {
        return byte2HexStr(bytes, bytes.length);
    }

    public static String byte2HexStr(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(BinaryUtil.byteToStr(bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Spaces are ignored, so "AA 05" and "AA05" give the same bytes.
     */
    public static byte[] hexStr2Bytes(String hex) {
        return BinaryUtil.strToBytes(true, hex.replace(" ", ""));
    }
}
