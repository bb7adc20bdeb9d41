package com.braletor.common.eaglegesturepassword.widget.lockpattern.util;

import com.braletor.common.eaglegesturepassword.widget.lockpattern.LockPatternView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Turns a drawn pattern into bytes and a hash, and checks a pattern against a stored hash.
 */
public class LockPatternUtil {

    /**
     * One byte per dot in drawing order: the digit of its number 0 to 8 (row by row), so pattern
     * 0,1,2,5 gives "0125".
     */
    public static byte[] getRawPatternByte(List<LockPatternView.Cell> pattern) {
        byte[] raw = new byte[pattern.size()];
        for (int i = 0; i < raw.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            raw[i] = (byte) ('0' + cell.getRow() * 3 + cell.getColumn());
        }
        return raw;
    }

    /**
     * SHA-256 of the raw pattern bytes.
     */
    public static byte[] patternToHash(List<LockPatternView.Cell> pattern) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(getRawPatternByte(pattern));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the pattern's hash equals the stored one; false when nothing is stored.
     */
    public static boolean checkPattern(List<LockPatternView.Cell> pattern, byte[] storedHash) {
        return storedHash != null && MessageDigest.isEqual(patternToHash(pattern), storedHash);
    }
}
