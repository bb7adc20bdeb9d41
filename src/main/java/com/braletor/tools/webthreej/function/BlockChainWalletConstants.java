/*
 * Shared keys, labels and codes for the wallet screens. Most values are string keys for
 * preferences or intent extras. The int codes say which wallet-generation flow was chosen, and a
 * route string names the main tab screen. KEYSTORE_PATH is the only value computed at runtime.
 */
package com.braletor.tools.webthreej.function;

import com.braletor.eagle.base.core.BaseApplication;

public class BlockChainWalletConstants
{
    public static final String SP_BCLWALLET = "sp-bclwallet";
    public static final String KEY_ALL_WALLETS = "myWallets";
    public static final String KEY_CURRENT_WALLET = "currentWallet";
    public static final String KEY_SHOW_ASSETS = "show_assets";
    public static final String KEY_CURRENCY_UNIT = "currency_unit";
    public static final String KEY_IS_CREATE_WALLET = "is_create";
    /**
     * Plain-text labels for the three wallet kinds; as written they are distinct strings, so
     * comparisons must match exactly.
     */
    public static final String WALLET_TYPE_WATCH = "watch wallet";
    public static final String WALLET_TYPE_MAIN = "main wallet";
    public static final String WALLET_TYPE_MASTER = "master wallet";
    /**
     * Codes put under KEY_GENERATE_WALLET_TYPE by SelectGenerateWalletWayActivity: create sends 0
     * and recover sends 1.
     */
    public static final int TYPE_CREATE_WALLET = 0;
    public static final int TYPE_RESTORE_WALLET = 1;
    public static final int TYPE_IMPORT_WALLET = 2;
    public static final String KEY_WALLET_COUNT_LIMIT = "wallet_count";
    public static final String KEY_KEYBOX_ROOM_INFO = "keybox_room_info";
    public static final String KEY_HOTEL_INFO = "hotel_info";
    public static final String KEY_TRANSFER_GAS = "transfer_gas";
    public static final String KEY_PAY_VALUE = "pay_value";
    public static final String KEY_TRANSFER_VALUE = "transfer_value";
    public static final String KEY_TRANSFER_ID = "transfer_id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_WALLET = "wallet";
    /**
     * Computed once, when this class is first initialized, from the application's internal files
     * directory with "/keystore" appended. BaseApplication.getDefault() must therefore already
     * return the application before any constant here is first read.
     */
    public static final String KEYSTORE_PATH = BaseApplication.getDefault().getFilesDir().getPath() + "/keystore";
    public static final String KEY_MNEMONIC_WORDS = "mnemonic_words";
    /**
     * Read as booleans by ConfirmMnemonicWordActivity: a missing from_manage counts as false, and
     * a missing from_create counts as true.
     */
    public static final String KEY_IS_FROM_MANAGE = "from_manage";
    public static final String KEY_FROM_CREATE = "from_create";
    public static final String OPERATION_SAVE_MNEMONIC_WORDS = "save_mnemonic";
    public static final String OPERATION_EXPORT_KEYSTORE = "export_keystore";
    public static final String OPERATION_EXPORT_PRIVATE_KEY = "export_private_key";
    public static final String OPERATION_DELETE_WALLET = "delete_wallet";
    public static final String KEY_WALLET_OPERATION = "wallet_operate";
    public static final String KEY_COMMON_CONTENT = "content";
    public static final String KEY_GENERATE_WALLET_TYPE = "generate_wallet_type";
    /**
     * Not final, unlike the rest, so any code can reassign it. ConfirmMnemonicWordActivity passes
     * it to navigateTo as the route after the backup step.
     */
    public static String MAIN_TAB_MODULE = "/bclwalletmodule/tab/maintabmodule";
}
