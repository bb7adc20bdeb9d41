/*
 * Holds the command codes for a lock's Bluetooth protocol and a table that maps each command, as a
 * two-character hex key, to a function-name string. MKCommand keeps the raw codes, some as bytes
 * and some as strings, with getters that wrap one code in a fresh one-byte array or turn it into
 * text through BinaryUtil. COMMAND_FUNCTION holds the names the table returns. The table is filled
 * once by the static block when the class loads.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于保存一些Action常数
 */
public class MKConstants {
    /**
     * Status codes numbered 1 to 3, kept as plain ints apart from the command bytes below.
     */
    public static final int LOCK_STATUS_OPEN = 1;
    public static final int LOCK_STATUS_KEEP = 2;
    public static final int LOCK_STATUS_CLOSE = 3;
    /**
     * Static map from command key to a COMMAND_FUNCTION name; a key not put in the static block
     * makes get return null.
     */
    public static final Map<String, String> MKLockCommandFuncMap = new HashMap<>();

    // Keys are the command bytes written as two-digit hex strings
    static {
        // TRANSFER_PASSWORD, PASSWDTYPE_PERSIST and PASSWDTYPE_ADMIN are already strings, so they
        // serve as keys directly; the other keys are literals equal to the hex of the byte
        // constants, e.g. RTDS is -16, which as an unsigned byte is 0xF0, giving "F0".
        MKLockCommandFuncMap.put(MKCommand.TRANSFER_PASSWORD, COMMAND_FUNCTION.TRANS_PASS);
        MKLockCommandFuncMap.put("30", COMMAND_FUNCTION.RANDOM_PASS);
        MKLockCommandFuncMap.put("01", COMMAND_FUNCTION.LOCK_OPEN);
        MKLockCommandFuncMap.put("02", COMMAND_FUNCTION.LOCK_CLOSE);
        MKLockCommandFuncMap.put("03", COMMAND_FUNCTION.LOCK_BELL);
        MKLockCommandFuncMap.put(MKCommand.PASSWDTYPE_PERSIST, COMMAND_FUNCTION.PASSWDTYPE_PERSIST);
        MKLockCommandFuncMap.put("12", COMMAND_FUNCTION.PASSWDTYPE_OTP);
        MKLockCommandFuncMap.put(MKCommand.PASSWDTYPE_ADMIN, COMMAND_FUNCTION.PASSWDTYPE_ADMIN);
        MKLockCommandFuncMap.put("31", COMMAND_FUNCTION.DEL_PASSWD);
        MKLockCommandFuncMap.put("32", COMMAND_FUNCTION.ADD_PASSWD);
        MKLockCommandFuncMap.put("F0", COMMAND_FUNCTION.RTDS);
        MKLockCommandFuncMap.put("F3", COMMAND_FUNCTION.SETTINGS);
        MKLockCommandFuncMap.put("F9", COMMAND_FUNCTION.LOCK_DIRECTION);
    }

    /**
     * Byte codes for each command, plus getters that return a new array on every call so a caller
     * that changes the array affects no one else.
     */
    public static class MKCommand {

        public static final String TRANSFER_PASSWORD = "A1";
        public static final byte RANDOM_PASSWD = 0x30;
        public static final byte LOCK_OPEN = 0x01;
        public static final byte LOCK_CLOSE = 0x02;
        public static final byte LOCK_BELL = 0x03;
        public static final String PASSWDTYPE_PERSIST = "11";

        public static final byte PASSWDTYPE_OTP = 0x12;
        public static final String PASSWDTYPE_ADMIN = "13";
        public static final byte PASSWD_NONE = 0;
        /**
         * Character literals, so '1' is 0x31 and '2' is 0x32, matching the "31" and "32" map keys.
         */
        public static final byte DEL_PASSWD = '1';
        public static final byte ADD_PASSWD = '2';
        /**
         * Java bytes are signed, so codes above 0x7F are written negative: -16 is 0xF0, -13 is
         * 0xF3 and -7 is 0xF9.
         */
        public static final byte RTDS = -16;
        public static final byte SETTINGS = -13;
        /**
         * Direction values serve as payload bytes, not command codes; DIRECTION_LEFT has the same
         * value 0 as PASSWD_NONE.
         */
        public static final byte DIRECTION_LEFT = 0x00;
        public static final byte DIRECTION_RIGHT = 0x01;
        public static final byte OPEN_DIRECTION = -7;

        /**
         * Three bytes {0x01, 0x00, 0x00}: only the first byte differs from the left form.
         */
        public static byte[] getDirectionRight() {
            return new byte[]{DIRECTION_RIGHT, DIRECTION_LEFT, DIRECTION_LEFT};
        }

        /**
         * Three zero bytes, built from DIRECTION_LEFT.
         */
        public static byte[] getDirectionLeft() {
            return new byte[]{DIRECTION_LEFT, DIRECTION_LEFT, DIRECTION_LEFT};
        }

        /**
         * The admin code is stored as the text "13" and turned into one byte by
         * BinaryUtil.strToByte, so the byte sent depends on how that helper reads the text.
         */
        public static byte[] getAdminPassCmd() {
            return new byte[]{BinaryUtil.strToByte(PASSWDTYPE_ADMIN)};
        }

        /**
         * Goes from the string constant to a byte and back to text through bytesToStr with the
         * false flag that every Str getter here passes.
         */
        public static String getAdminPassCmdStr() {
            return BinaryUtil.bytesToStr(false, getAdminPassCmd());
        }

        public static byte[] getTransPassCmd() {
            return new byte[]{BinaryUtil.strToByte(TRANSFER_PASSWORD)};
        }

        public static String getTransPassCmdStr() {
            return BinaryUtil.bytesToStr(false, getTransPassCmd());
        }

        /**
         * Only the OPEN_DIRECTION command byte (0xF9); the direction itself is in the separate
         * three-byte arrays.
         */
        public static byte[] getDirectionCmd() {
            return new byte[]{OPEN_DIRECTION};
        }

        public static byte[] getBellCmd() {
            return new byte[]{LOCK_BELL};
        }

        public static String getBellCmdStr() {
            return BinaryUtil.bytesToStr(false, getBellCmd());
        }

        public static byte[] getAddPassCmd() {
            return new byte[]{ADD_PASSWD};
        }

        public static byte[] getDeleteCmd() {
            return new byte[]{DEL_PASSWD};
        }

        public static byte[] getRTDSCmd() {
            return new byte[]{RTDS};
        }

        public static String getRTDSCmdStr() {
            return BinaryUtil.bytesToStr(false, getRTDSCmd());
        }

        public static byte[] getSettingsCmd() {
            return new byte[]{SETTINGS};
        }

        public static String getSettingsCmdStr() {
            return BinaryUtil.bytesToStr(false, getSettingsCmd());
        }

        public static byte[] getRandomPassCmd() {
            return new byte[]{RANDOM_PASSWD};
        }

        public static String getRandomPassCmdStr() {
            return BinaryUtil.bytesToStr(false, getRandomPassCmd());
        }

        public static byte[] getCloseCmd() {
            return new byte[]{LOCK_CLOSE};
        }

        public static String getCloseCmdStr() {
            return BinaryUtil.bytesToStr(false, getCloseCmd());
        }

        public static byte[] getOpenCmd() {
            return new byte[]{LOCK_OPEN};
        }

        public static String getOpenCmdStr() {
            return BinaryUtil.bytesToStr(false, getOpenCmd());
        }

        public static String getAddPassCmdStr() {
            return BinaryUtil.bytesToStr(false, getAddPassCmd());
        }

        public static String getDeleteCmdStr() {
            return BinaryUtil.bytesToStr(false, getDeleteCmd());
        }

        public static String getDirectionCmdStr() {
            return BinaryUtil.bytesToStr(false, getDirectionCmd());
        }

    }

    /**
     * Function names reached by looking up a command key in MKLockCommandFuncMap; ENABLE_SENDER
     * and LOGIN are not the value of any entry there.
     */
    public static final class COMMAND_FUNCTION {
        public static final String ENABLE_SENDER = "enableSender";
        public static final String LOGIN = "loginBle";
        public static final String TRANS_PASS = "sendTransPass";
        public static final String PASSWDTYPE_PERSIST = "sendPersistPass";
        public static final String PASSWDTYPE_OTP = "sendOTPPass";
        public static final String PASSWDTYPE_ADMIN = "sendAdminPass";
        public static final String ADD_PASSWD = "sendAddPass";
        public static final String DEL_PASSWD = "sendDelPass";
        public static final String RTDS = "sendRTDS";
        public static final String SETTINGS = "sendSettings";
        public static final String RANDOM_PASS = "sendRandomPass";
        public static final String LOCK_OPEN = "sendOpenLock";
        public static final String LOCK_CLOSE = "sendCloseLock";
        public static final String LOCK_BELL = "sendBell";
        public static final String LOCK_DIRECTION = "sendLockDirection";
    }
}
