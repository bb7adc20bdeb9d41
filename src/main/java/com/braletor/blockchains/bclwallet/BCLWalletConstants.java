/*
 * Collects the shared keys and values used across the wallet module: bundle and preference keys,
 * order state letters, verification levels, payment types, wallet operation names, and navigation
 * paths grouped in the nested ROUTER class. Nothing here is computed, and screens match these
 * strings against one another. If a string is changed, a value saved or routed under the old
 * string is no longer found.
 */
package com.braletor.blockchains.bclwallet;

public class BCLWalletConstants {
    /**
     * Key names for wallet data passed between screens or stored; each is a distinct string so
     * entries do not overwrite one another.
     */
    public static final String KEY_CURRENT_WALLET = "currentWallet";
    public static final String KEY_ALL_WALLETS = "myWallets";
    public static final String KEY_NEED_UPDATE_DATA = "need_update";
    public static final String KEY_IS_CREATE_WALLET = "is_create";
    public static final String KEY_MNEMONIC_WORDS = "mnemonic_words";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_IS_FIRST_ENTER = "first_in";

    /**
     * Key for the hotel name extra.
     */
    public static final String HOTEL_NAME = "hotel_name";

    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_SELECTED_PLAN = "selected_plan";
    public static final String KEY_GENERATE_WALLET_TYPE = "generate_wallet_type";
    public static final String KEY_MODIFY_INFO_CONTENT = "modify_info_content";

    public static final String KEY_ORDER_TYPE = "order_type";

    /**
     * Possible values for the setting stored under KEY_CURRENCY_UNIT; only these three are
     * defined.
     */
    public static final String CURRENCY_UNIT_USD = "currency_unit_usd";
    public static final String CURRENCY_UNIT_JPY = "currency_unit_jpy";
    public static final String CURRENCY_UNIT_CNY = "currency_unit_cny";

    /**
     * Older single-letter order states, kept but deprecated; the active states follow below, and
     * all are compared as plain strings, so case matters.
     */
    @Deprecated
    public static final String ORDER_STATE_REQUEST = "Q";
    @Deprecated
    public static final String ORDER_STATE_PAYED = "R";
    @Deprecated
    public static final String ORDER_STATE_NOT_PAYED = "D";

    /**
     * Active order state letters; each letter is distinct, so one state code maps to exactly one
     * constant.
     */
    public static final String ORDER_STATE_CHECK_IN = "I";
    public static final String ORDER_STATE_CANCELED = "C";
    public static final String ORDER_STATE_LEAVE = "O";
    public static final String ORDER_STATE_NOT_IN = "A";

    /**
     * Lending units for a rentable item, either hourly or daily.
     */
    public static final String UNIT_LENDING_TYPE_HOUR = "hour";
    public static final String UNIT_LENDING_TYPE_DAY = "day";

    /**
     * Absolute address of the refund hint page, used as is without parameters.
     */
    public static final String CANCEL_HINT_URL = "https://eco.rental-service.example/bcllock/refund/index.html";

    /**
     * Ends with an open shareUrl= query parameter, so the share value is concatenated directly
     * after it.
     */
    public static final String SHARE_HOTEL_URL = "http://203.0.113.226:8008/bcllock/sharePlace/index.html?shareUrl=";
    public static final String KEY_HOTEL_INFO = "hotel_info";
    public static final String KEY_KEYBOX_ROOM_INFO = "keybox_room_info";
    public static final String KEY_COMMON_CONTENT = "content";
    public static final String KEY_NEWS = "key_news";
    /**
     * Name of the preference file shared by the module; BluetoothDetailActivity reads TENANT_UID
     * from it.
     */
    public static final String SP_BCLWALLET = "sp-bclwallet";
    public static final String PREF_SET = "set";

    public static final String KEY_WALLET = "wallet";

    /**
     * Integer style flag for the dark theme; it is the only UI style defined here.
     */
    public static final int UI_STYLE_DARK = 1;

    public static final String HAS_FAVOR = "has_favor";

    public static final String ORDERNO = "orderNo";
    public static final String ORDERDETAIL = "orderDetail";

    public static final String KEY_CURRENCY_UNIT = "currency_unit";
    /**
     * Preference key for the tenant uid inside SP_BCLWALLET; an empty or absent value makes
     * BluetoothDetailActivity stop with a "user not exist" toast.
     */
    public static final String TENANT_UID = "tenant_uid";

    /**
     * 分享
     */
    public static final String SHARE_TYPE_UNIT = "unit";
    /**
     * Share target kinds; TYPE_SHARE_SPACE uses the value "office" even though its name refers to
     * a space.
     */
    public static final String SHARE_TYPE_ORDER = "order";
    public static final String TYPE_SHARE_SPACE = "office";

    /**
     * 1. 身份验证级别
     */
    //高级验证
    public static final int VERIFY_LEVEL_IXREREX = 0;
    //简单验证
    public static final int VERIFY_LEVEL_ESAY = 1;
    //不验证
    public static final int VERIFY_LEVEL_NONE = 2;


    /**
     * 2. 邮箱验证类型
     */
    public static final String VERIFY_TYPE_EMAIL = "email";
    /**
     * Verification types for the email flows: a first email check versus an email change.
     */
    public static final String VERIFY_TYPE_UPDATE_EMAIL = "updatemail";


    /**
     * 3. 分享空间类型
     */
    public static final String SPACE_TYPE_SHARE_SPACE = "rentalSpace";
    /**
     * Kinds of shared space; the rental space value is "rentalSpace", not the share-type value
     * "office".
     */
    public static final String SPACE_TYPE_HOTEL = "hotel";

    /**
     * 4. 支付方式
     */
    public static final String PAY_TYPE_ETH = "ETH";
    /**
     * Payment currencies, written as upper-case coin symbols.
     */
    public static final String PAY_TYPE_BCL = "BCL";
    /**
     * Folder name of the bundled web content, the same folder that appears inside WEB_HOST.
     */
    public static final String WWW_BCLWALLET = "www-bclwallet";

    public static final String KEY_SHOW_ASSETS = "show_assets";

    public static final String KEY_SHOW_TRANS = "show_trans";

    public static final String ADDRESS = "address";

    public static final String KEY_PAY_VALUE = "pay_value";

    /**
     * 密码使用场景
     */
    public static final int INPUT_PASSWORD_FOR_CHECK_IN = 0X01;
    /**
     * Password prompt purposes for check-in (1) and check-out (2), written as hex literals with
     * distinct values.
     */
    public static final int INPUT_PASSWORD_FOR_CHECK_OUT = 0X02;

    /**
     * Key whose value is one of the OPERATION_* strings below, telling the wallet screen which
     * action to perform.
     */
    public static final String KEY_WALLET_OPERATION = "wallet_operate";
    /**
     * 导出keystore
     */
    public static final String OPERATION_EXPORT_KEYSTORE = "export_keystore";
    /**
     * 导出私钥
     */
    public static final String OPERATION_EXPORT_PRIVATE_KEY = "export_private_key";
    /**
     * 删除钱包
     */
    public static final String OPERATION_DELETE_WALLET = "delete_wallet";
    /**
     * 保存助记词
     */
    public static final String OPERATION_SAVE_MNEMONIC_WORDS = "save_mnemonic";

    public static final String KEY_SELECT_CARD = "select_card";

    /**
     * Fixed integer code for the QR scan started from the send flow.
     */
    public static final int REQUEST_QR_FROM_SEND = 503;
    /**
     * 是否取消转账
     */
    public static final String KEY_IS_CANCEL_TRANSFER = "cancel_transfer";

    /**
     * Extras describing a pending transfer: gas, amount and id.
     */
    public static final String KEY_TRANSFER_GAS = "transfer_gas";
    public static final String KEY_TRANSFER_VALUE = "transfer_value";
    public static final String KEY_TRANSFER_ID = "transfer_id";
    /**
     * 修改信息
     */
    public static final String KEY_MODIFY_INFO = "modify_info";

    /**
     * Values carried under KEY_MODIFY_INFO that choose which profile field is edited.
     */
    public static final String VALUE_MODIFY_NAME = "modify_name";
    public static final String VALUE_MODIFY_EMAIL = "modify_email";
    public static final String VALUE_MODIFY_USER_NAME = "modify_username";

    /**
     * Extras for the creation flow, a payment amount, and the lending unit type.
     */
    public static final String KEY_FROM_CREATE = "from_create";

    public static final String KEY_AMOUNT = "amount";

    public static final String KEY_UNIT_TYPE = "unit_type";

    /**
     * 跳转原生界面路由
     */
    public static final class ROUTER {
        public static final String CHARGE_ACTIVITY = "/bclwalletmodule/chargeactivity";
        /**
         * This path sits in the "bclwallet" group, unlike the module screens around it.
         */
        public static final String INDEX_MODULE = "/bclwallet/indexmodule";
        public static final String FAVOR_ACTIVITY = "/bclwalletmodule/favoractivity";
        public static final String DISCOVER_SEARCH_ACTIVITY = "/bclwalletmodule/discoversearchactivity";
        public static final String ADD_OBSERVABLE_WALLET_ACTIVITY = "/bclwalletmodule/addobservablewalletactivity";
        public static final String SELECT_LANGUAGE_ACTIVITY = "/bclwalletmodule/selectlanguageactivity";

        public static final String DISCOVER_FRAGMENT = "/bclwalletmodule/discoverfragment";
        public static final String KEYBOX_FRAGMENT = "/bclwalletmodule/keyboxfragment";
        public static final String PROFILE_FRAGMENT = "/bclwalletmodule/profilefragment";
        public static final String ASSETS_FRAGMENT = "/bclwalletmodule/assetsfragment";
        public static final String KEYBOX_SUB_FRAGMENT = "/bclwalletmodule/keyboxsubfragment";


        public static final String SCAN_TO_ADD_ORDER_ACTIVITY = "/bclwalletmodule/scantoaddorderactivity";
        public static final String CHECK_IN_LIST_ACTIVITY = "/bclwalletmodule/checkinlistactivity";
        public static final String ORDER_LIST_ACTIVITY = "/bclwalletmodule/orderlistactivity";

        public static final String MAIN_TAB_MODULE = "/bclwalletmodule/tab/maintabmodule";
        public static final String KYC_ACTIVITY = "/bclwalletmodule/kycactivity";
        public static final String IMPORTWALLETACTIVITY = "/bclwalletmodule/importwalletactivity";
        public static final String BCLWALLETMODULE_ORDERDETAILACTIVITY = "/bclwalletmodule/orderdetailactivity";
        public static final String RECEIPT_ACTIVITY = "/bclwalletmodule/receiptactivity";
        public static final String RECEIPT_CODE_ACTIVITY = "/bclwalletmodule/receiptcodeactivity";

        /**
         * 蓝牙开锁模块部分
         */
        public static final String BCLWALLETMODULE_BLUETOOTHACTIVITY = "/bclwalletmodule/bluetoothactivity";
        /**
         * Paths for the Bluetooth unlock screens: history, detail and their fragments.
         */
        public static final String BCLWALLETMODULE_BLUETOOTHHIS = "/bclwalletmodule/bluetoothhisactivity";
        public static final String BCLWALLETMODULE_BLUETOOTHDETAIL = "/bclwalletmodule/bluetoothdetailactivity";
        public static final String BCLWALLETMODULE_BLUETOOTHHISFRAGMENT = "/bclwalletmodule/bluetoothhisfragment";
        public static final String BCLWALLETMODULE_BLUETOOTHUNPAIDFRAGMENT = "/bclwalletmodule/bluetoothunpaidfragment";

        /**
         * Share-key and web-view module paths, also in the "bclwallet" group.
         */
        public static final String SHARE_KEY_MODULE = "/bclwallet/bclwalletsharekey";

        public static final String BCLWALLET_WEB_MODULE = "/bclwallet/bclwalletwebmodule";
        public static final String BCLWALLET_CUSTOM_WEB_MODULE = "/bclwallet/customeaglewebview";
    }

    /**
     * Loads index.html from the app's bundled assets, inside the folder named by WWW_BCLWALLET.
     */
    public static final String WEB_HOST = "file:///android_asset/www-bclwallet/index.html";


    /**
     * 钱包种类
     */
    public static final String WALLET_TYPE_MAIN = "main wallet";
    /**
     * Wallet kind labels, which contain spaces and are compared as whole strings.
     */
    public static final String WALLET_TYPE_MASTER = "master wallet";
    public static final String WALLET_TYPE_WATCH = "watch wallet";
    /**
     * Wallet generation modes 0 to 2: create, restore from mnemonic words, or import by keystore
     * or private key.
     */
    public static final int TYPE_CREATE_WALLET = 0;
    /* 助忆词恢复 */
    public static final int TYPE_RESTORE_WALLET = 1;
    /* Keystore导入 & 私有钥匙 Key导入 */
    public static final int TYPE_IMPORT_WALLET = 2;

    /**
     * 日期选择类型(开始时间还是结束时间)
     */
    public static final int DATE_TYPE_START = 1;
    /**
     * Marks whether a date picker is choosing the start (1) or the end (2) time.
     */
    public static final int DATE_TYPE_END = 2;
}
