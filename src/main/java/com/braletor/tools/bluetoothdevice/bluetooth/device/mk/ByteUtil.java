package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import java.security.SecureRandom;

/**
 * Link coding of the MK lock. The vendor's cipher is not part of this project; this one is a
 * symmetric chained XOR: each output byte is the input byte XOR a key byte XOR the previous output
 * byte (the seed before the first). The app prefixes its frames with one random byte (dealStart), so
 * the same command never looks the same on air; the lock answers without that byte.
 */
public class ByteUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The frame with one random byte in front of it.
     */
    public static byte[] dealStart(byte[] frame) {
        byte[] bytes = new byte[frame.length + 1];
        bytes[0] = (byte) RANDOM.nextInt(256);
        System.arraycopy(frame, 0, bytes, 1, frame.length);
        return bytes;
    }

    public static byte[] Encrypt(byte[] plain, int seed, String key) {
        byte[] out = new byte[plain.length];
        byte previous = (byte) seed;
        for (int i = 0; i < plain.length; i++) {
            out[i] = (byte) (plain[i] ^ key.charAt(i % key.length()) ^ previous);
            previous = out[i];
        }
        return out;
    }

    public static byte[] Decrypt(byte[] cipher, int seed, String key) {
        byte[] out = new byte[cipher.length];
        byte previous = (byte) seed;
        for (int i = 0; i < cipher.length; i++) {
            out[i] = (byte) (cipher[i] ^ key.charAt(i % key.length()) ^ previous);
            previous = cipher[i];
        }
        return out;
    }

    /**
     * The int in network byte order (most significant byte first).
     */
    public static byte[] getBytesHton(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
