package com.braletor.tools.bluetoothdevice.utils;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest used by the lock handshakes.
 */
public class AESUtil {

    /**
     * MD5 of the bytes as 32 upper-case hex characters.
     */
    public static String md5(byte[] bytes) {
        try {
            return BinaryUtil.bytesToStr(true, MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
