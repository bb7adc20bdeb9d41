package com.braletor.tools.bluetoothdevice.bluetooth.dto;

import java.util.List;

/**
 * Byte conversions of the lock protocols.
 * Hex text and ASCII: bigEndian true keeps the array order, false reverses it.
 * Numbers written to or read from a frame with a flag: true is little-endian (low byte first, as the Fuki
 * header's length and CRC), false is big-endian. The flagless readers take the first byte as the most
 * significant one; callers turn wire bytes around before them.
 */
public class BinaryUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static byte[] strToBytes(boolean bigEndian, String hex) {
        int n = hex.length() / 2;
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[bigEndian ? i : n - 1 - i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte strToByte(String hex) {
        return (byte) Integer.parseInt(hex, 16);
    }

    /**
     * Upper-case hex without separators.
     */
    public static String bytesToStr(boolean bigEndian, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(byteToStr(bytes[bigEndian ? i : bytes.length - 1 - i]));
        }
        return sb.toString();
    }

    public static String byteToStr(byte b) {
        return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
    }

    /**
     * Text of the bytes; zero bytes (padding) are left out.
     */
    public static String bytesToASCIIStr(boolean bigEndian, byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[bigEndian ? i : bytes.length - 1 - i];
            if (b != 0) {
                sb.append((char) (b & 0xFF));
            }
        }
        return sb.toString();
    }

    public static short bytesToShort(byte[] bytes) {
        return (short) bytesToShortInt(bytes);
    }

    public static int bytesToShortInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    public static int bytesToInt(byte[] bytes) {
        return bytesToInt(false, bytes);
    }

    public static int bytesToInt(boolean littleEndian, byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 8) | (bytes[littleEndian ? 3 - i : i] & 0xFF);
        }
        return value;
    }

    public static short byteToShort(byte b) {
        return (short) (b & 0xFF);
    }

    public static byte[] intToBytes(boolean littleEndian, int value) {
        return toBytes(littleEndian, value, 4);
    }

    public static byte[] intToBytes2(boolean littleEndian, int value) {
        return toBytes(littleEndian, value, 2);
    }

    public static byte[] shortToBytes(boolean littleEndian, short value) {
        return toBytes(littleEndian, value, 2);
    }

    /**
     * The low byte; a single byte has no order, so the flag changes nothing.
     */
    public static byte[] intToByte(boolean littleEndian, int value) {
        return toBytes(littleEndian, value, 1);
    }

    public static byte[] shortToOneByte(boolean littleEndian, short value) {
        return toBytes(littleEndian, value, 1);
    }

    private static byte[] toBytes(boolean littleEndian, int value, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[littleEndian ? i : size - 1 - i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static byte[] mergeBytes(List<byte[]> list) {
        int length = 0;
        for (byte[] bytes : list) {
            length += bytes.length;
        }
        byte[] merged = new byte[length];
        int pos = 0;
        for (byte[] bytes : list) {
            System.arraycopy(bytes, 0, merged, pos, bytes.length);
            pos += bytes.length;
        }
        return merged;
    }

    public static byte[] mergeBytes(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    public static byte[] subBytes(byte[] source, int from, int count) {
        byte[] bytes = new byte[count];
        System.arraycopy(source, from, bytes, 0, count);
        return bytes;
    }

    /**
     * Whether the first length bytes of both arrays are equal; false when either is shorter.
     */
    public static boolean bytesIsTheSame(byte[] first, byte[] second, int length) {
        if (first.length < length || second.length < length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }
}
