/*
 * Shared constants for the gesture password feature: the lock screen route path, request modes,
 * the storage strategy choice, and string keys for stored records and screen options.
 */
package com.braletor.common.eaglegesturepassword;

public class GestureConstants {
    public static final class ROUTER {
        public final static String GESTUREPASSWORDMODULE_GESTURELOCKACTIVITY = "/eaglegesturepassword/GestureLockActivity";
    }

    /**
     * 设置手势密码
     */
    public final static int MODE_SET_GESTURE = 0x01;

    /**
     * 验证手势密码
     */
    public final static int MODE_VERIFY_GESTURE = 0x02;

    /**
     * 存储策略：整个APP使用同一个手势密码，或每个账号使用自己的手势密码。
     */
    public static enum STORE_STRATEGY {STRATEGY_APP, STRATEGY_ACCOUNT};


    /**
     * Names the ISO-8859-1 charset, a single-byte encoding in which each byte 0–255 maps to one
     * char, so bytes survive a round trip through a String.
     */
    public  static  final String GESTURE_CHARSET = "ISO_8859_1";
    /**
     * 默认为30天后清除上次存储的手势密码
     */
    public final static long DEFAULT_CLEAR_DURATION = 30 * 24 * 3600L;

    public final static String KEY_GESTURE_PASSWORD = "Key_GesturePassword";
    public final static String PREF_PREFIX_GESTURE_PASSWORD = "Pref_prefix_GesturePassword";

    /**
     * 存储记录时间
     */
    public final static String KEY_GESTURE_CREATE_TIME = "gesture_create_time";
    /**
     * The store's modify time and the last gesture time are kept under keys separate from the
     * creation time above.
     */
    public final static String KEY_STORE_MODIFY_TIME = "store_modify_time";
    public final static String KEY_LAST_GESTURE_TIME = "gesture_time";
    public final static String KEY_GESTURE_VERIFY_ERROR_LIMIT = "error_limit";
    public final static String KEY_GESTURE_CAN_BACK = "can_back";

    /**
     * 模式
     */
    public final static String KEY_GESTURE_MODE = "GestureMode";
    public final static String KEY_GESTURE_STORE_NAME = "gesture_store_name";

    public final static String KEY_GESTURE_DES_DATA_2_ENCRYPT = "data_2_encrypt";
    public final static String KEY_GESTURE_DES_ENCRYPTED_DATA = "des_encrypted";

    public final static String BACKGROUND_COLOR = "background_color";
    public final static String FOREGROUND_COLOR = "foreground_color";

    //全局保存目录
    public final static String PREF_GLOBAL_GESTURE = "global_gesture_store";
    public final static String SHOW_LOGO = "SHOW_LOGO";
    public final static String SHOW_TITLE = "SHOW_TITLE";
    public final static String SHOW_BUTTON = "SHOW_BUTTON";
}
