/*
 * Holds the shared keys, codes and paths the login module works with. These are app type and error
 * codes passed through BCLLogin and ILoginListener, plus preference file and key names for the
 * stored account, including the Flutter preference keys. It also holds route paths for
 * ActivityStack navigation and request paths for the server. All members are constants, and none
 * holds state.
 */
package com.braletor.blockchains.bcllogin;

public class BCLLoginConstants {
    public static final int LOGIN_TYPE_PHONE = 1;
    public static final int LOGIN_TYPE_USER_NAME = 2;

    /**
     * Callers choose one of these for the BCLLogin entry methods. setAppType sends atype 2 for
     * host and 0 for guest, and redirectTo gives APP_TYPE_BASIC its close-all navigation into a
     * new task.
     */
    public static final int APP_TYPE_WALLET_HOST = 1;
    public static final int APP_TYPE_BASIC = 2;
    public static final int APP_TYPE_WALLET_GUEST = 3;

    //登录失败，没有本地登录信息
    public static final int ERROR_NO_LOGIN_INFO = 1;
    //登录失败，接口返回错误
    public static final int ERROR_LOGIN_VERIFY_FAIL = 2;
    //数据库操作错误
    public static final int ERROR_DATABASE_ERROR = 3;

    // 可以返回的键
    public static final String CAN_BACK = "canBack";

    /**
     * Preference file that holds the uid and the current_user object; loginOut clears the whole
     * file.
     */
    public static final String SHARED_PREF_USER = "pref_user";
    public static final String SHARED_PREF_AREA = "pref_area";

    public static final String KEY_CURRENT_USER = "current_user";
    public static final String KEY_ISLOGIN = "islogin";
    /**
     * Used in the app file and in the Flutter file, where it is written both plain and with
     * FLUTTER_PREFIX.
     */
    public static final String KEY_USER_UID = "uid";
    public static final String KEY_IS_REGISTER = "is_register";
    public static final String KEY_AREA_INFO = "bclLogin_area_info";
    public static final String KEY_AREA = "area";

    public static final int COUNT_DOWN_TIME = 60;

    public static final String KEY_MOBILE = "bclLogin_mobile";
    public static final String KEY_NEW_PIN = "bclLogin_new_pin";

    public static final String KEY_EMAIL = "bclLogin_email";
    // 存放flutter的个人信息
    public static final String FLUTTER_SHARED_PREFERENCES = "FlutterSharedPreferences";
    /**
     * Prepended to keys in the Flutter file; for example, FLUTTER_PREFIX + KEY_USER_INFO gives
     * flutter.userInfo.
     */
    public static final String FLUTTER_PREFIX = "flutter.";
    public static final String KEY_USER_INFO = "userInfo";
    public static final String FLUTTER_COUNTRY = "country";
    public static final String FLUTTER_AREACODE = "areacode";
    // modify info type
    public static final String VALUE_MODIFY_USER_NAME = "modify_username";
    public static final String VALUE_MODIFY_EMAIL = "modify_email";
    public static final String KEY_MODIFY_INFO = "modify_info";
    public static final String VALUE_MODIFY_NAME = "modify_name";
    public static final String KEY_MODIFY_INFO_CONTENT = "modify_info_content";

    public static final String VERIFY_TYPE_REGISTER = "register";
    public static final String VERIFY_TYPE_EMAIL = "email";
    public static final String VERIFY_TYPE_GET_PWD = "rstpwd";
    public static final String VERIFY_TYPE_UPDATE_EMAIL = "updatemail";
    //跳转路由
    public static final class ROUTER {
        /**
         * redirectTo compares targets with this path to open the login screen without the
         * APP_TYPE_BASIC restart.
         */
        public static final String LOGIN_ACTIVITY = "/bcllogin/view/activities/loginactivity";
        public static final String REGISTER_ACTIVITY = "/bcllogin/view/activities/registeractivity";
        public static final String FORGET_PWD_ACTIVITY = "/bcllogin/view/activities/forgetpwdactivity";
        public static final String FORGET_PWD_EMAIL_ACTIVITY = "/bcllogin/view/activities/forgetpwdemailactivity";
        public static final String VERIFY_CODE_ACTIVITY = "/bcllogin/view/activities/verifycodeactivity";
        public static final String PERSONAL_INFO = "/bcllogin/view/activities/personalinfoactivity";
        public static final String COMPLETE_INFO_ACTIVITY = "/bclbasic/view/activities/completeinfoactivity";
        public static final String AREA_ACTIVITY = "/bcllogin/view/activities/areaactivity";
    }

    public static final class NET {

        /**
         * Request paths, written without a leading slash.
         */
        public static final String LOGIN = "user/login";
        public static final String CHECK_ACCOUNT = "user/checkOldAccount";  //验证账号是否存在
        public static final String REGISTER = "user/register";      //注册
        public static final String GET_VERIFY_CODE = "user/vcode";  //获取验证码
        public static final String USER_KEY_VALID = "user/userKeyValid";  //验证规则
        public static final String UPDATE_PHONE = "user/updPhone";  //更新手机号
        public static final String GET_PASSWORD = "user/prstpwd";  //重置密码
        public static final String RESET_PASSWORD = "user/setpwd";  //重置密码
        public static final String UPDATE_PUBLIC_KEY = "user/updatePubKey";  //更新公钥
        public static final String UPDATE_USER_INFO = "user/setUserInfo";  //修改用户信息
        public static final String LOGIN_VERIFY = "user/loginVerify";  //登录校验

    }


}
