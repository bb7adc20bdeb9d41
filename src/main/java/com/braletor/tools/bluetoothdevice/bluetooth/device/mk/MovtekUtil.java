/*
 * Single-byte protocol codes, grouped as separators, device, server, mode, password, lock-control,
 * transport and result values, plus transTermId, which converts a terminal id string to text
 * through BinaryUtil.strToBytes and returns the input unchanged if that conversion throws.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

public class MovtekUtil {
    public static final byte SPLIT_FIELDS = 0x7c;
    public static final byte SPLIT_FIELD_PARTS = 0x2c;

    // PARAM NAMES
    public static final byte DEVICETYPE_BLE = 0x01;
    public static final byte DEVICETYPE_LORA = 0x02;
    public static final byte DEVICETYPE_FSK = 0x03;

    public static final byte SERVERTYPE_PINGANBAO = 0x01;//平安堡服务器
    public static final byte SERVERTYPE_PARKINGLOCK = 0x02;//车位锁
    public static final byte SERVERTYPE_PPP = 0x03;
    public static final byte SERVERTYPE_IOTLOCK = 0x04;//物联网门锁

    public static final byte DEVICEMODE_SYNC = 0x00;
    public static final byte DEVICEMODE_CLOUD = 0x01;

    public static final byte PASSWD_NONE = 0x00;
    public static final byte PASSWDTYPE_PERSIST = 0x01;
    public static final byte PASSWDTYPE_OTP = 0x02;
    public static final byte PASSWDTYPE_ADMIN = 0x03;

    public static final byte LOCKCONTROL_CLOSE = 0x00;
    public static final byte LOCKCONTROL_OPEN = 0x01;
    public static final byte LOCKCONTROL_FORBID = 0x02;
    public static final byte LOCKCONTROL_PERMIT = 0x03;

    // TRANS TYPES
    public static final byte TRANSTYPE_GSM = 0x00;
    public static final byte TRANSTYPE_NBIOT = 0x01;
    public static final byte TRANSTYPE_WIFI = 0x02;


    //RESULTS
    public static final byte RESULT_OK = 0x00;
    public static final byte RESULT_NG_FORMAT = 0x01;
    public static final byte RESULT_NG_PARAM = 0x02;
    public static final byte RESULT_NG_REQUEST = 0x03;
    public static final byte RESULT_NG_UNBIND = 0x04;

    /**
     * 转换终端号
     */
    public static String transTermId(String termId) {
        String result = termId;
        try {
            // The bytes from BinaryUtil.strToBytes(true, ...) become a String in the platform
            // default charset, so the result depends on both that conversion and the device's
            // charset.
            byte[] bytes = BinaryUtil.strToBytes(true, termId);
            result = new String(bytes);
        } catch (Exception e) {
            // Any exception from the conversion or from building the String falls back to the
            // original argument, so callers never see an error from this method.
            result = termId;
        }
        return result;
    }

}
