/*
 * Stores the wallet list, the current wallet, each wallet's balance and a maximum wallet count in
 * one SharedPreferences file chosen by a static owner id. Every call rebuilds the file name from
 * that id, so setting the owner switches all later reads and writes to another file. The list is
 * stored as one Gson JSON string under "myWallets". Add, delete and update each read the whole
 * list, change it in memory and write it all back. Deletion and replacement match wallets by
 * exact, case-sensitive address.
 */
package com.braletor.tools.webthreej.function.wallet;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.tools.webthreej.entity.ValueBean;
import com.braletor.tools.webthreej.entity.WalletModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WalletStorage {

    /**
     * Used when the stored count is not positive.
     */
    private final static int DEFAUL_MAX_WALLET_COUNT = 4;
    /**
     * Shared by every method through getWalletStorageName, so it must be set before wallet data is
     * read or written for that owner.
     */
    private static String sWalletOwnerId;

    /**
     * 设置最大钱包个数
     */
    public static void setMaxWalletCount(int maxCount) {
        // Stored per owner file, so each owner id keeps its own limit.
        SharePreUtil.putInt(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(),
                "wallet_count", maxCount);
    }

    public static int getMaxWalletCount() {
        int maxCount =
                SharePreUtil.getInt(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), "wallet_count");
        // A stored value of 0 or less gives 4. For example, a stored 6 is returned as 6, and a
        // stored 0 is returned as 4.
        return maxCount > 0 ? maxCount : DEFAUL_MAX_WALLET_COUNT;
    }

    public static void setWalletOwnerId(String walletOwnerId) {
        sWalletOwnerId = walletOwnerId;
    }

    public static String getWalletOwnerId() {
        return sWalletOwnerId;
    }

    /**
     * An empty or null owner id uses the bare "sp-bclwallet" file. Otherwise the id is appended,
     * so owner "42" uses "sp-bclwallet42".
     */
    private static String getWalletStorageName() {
        if (TextUtils.isEmpty(sWalletOwnerId)) {
            return "sp-bclwallet";
        }
        return "sp-bclwallet" + sWalletOwnerId;
    }

    public static void saveWalletBalance(WalletModel wallet, ValueBean valueBean) {
        // The wallet address itself is the key, so it shares the same file and key space as
        // "currentWallet", "myWallets" and "wallet_count".
        SharePreUtil.putObject(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), wallet.getAddress(),
                ValueBean.class, valueBean);
    }

    public static ValueBean getWalletBalance(WalletModel wallet) {
        return SharePreUtil.getObject(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), wallet.getAddress()
                , ValueBean.class);
    }

    public static void saveCurrentWallet(WalletModel walletModel) {
        SharePreUtil.putObject(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), "currentWallet",
                WalletModel.class, walletModel);
    }

    public static WalletModel getCurrentWallet() {
        return SharePreUtil.getObject(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), "currentWallet", WalletModel.class);
    }

    /**
     * Gson returns null for a null JSON string, so callers get null rather than an empty list when
     * nothing has been saved yet.
     */
    public static List<WalletModel> getWalletList() {
        String wallets = SharePreUtil.getString(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(),
                "myWallets");
        Type type = new TypeToken<List<WalletModel>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(wallets, type);
    }

    /**
     * Replaces the whole stored list in one write. A null list serializes to the JSON text "null".
     */
    public static void saveAllWallets(List<WalletModel> walletModelList) {
        Gson gson = new Gson();
        String walletString = gson.toJson(walletModelList);
        SharePreUtil.putString(WalletStorage.getWalletStorageName(), BaseApplication.getDefault(), "myWallets"
                , walletString);
    }

    public static void addWallet(WalletModel walletModel) {
        List<WalletModel> walletModelList = WalletStorage.getWalletList();
        // The first add after an empty store starts a fresh list.
        if (walletModelList == null) {
            walletModelList = new ArrayList<>();
        }
        // Duplicates are not checked, so adding an address that already exists stores it twice.
        walletModelList.add(walletModel);
        WalletStorage.saveAllWallets(walletModelList);
    }

    public static boolean deleteWallet(WalletModel walletModel) {
        List<WalletModel> walletModelList = WalletStorage.getWalletList();
        if (walletModelList == null) {
            L.e("删除失败，未找到存储的钱包列表");
            return false;
        }

        WalletModel targetWallet = null;
        // Stops at the first address match, so if an address is stored twice only that first entry
        // is removed.
        for (int i = 0, len = walletModelList.size(); i < len; i++) {
            WalletModel temp = walletModelList.get(i);
            if (temp.getAddress().equals(walletModel.getAddress())) {
                targetWallet = temp;
                break;
            }
        }

        if (targetWallet == null) {
            L.e("删除失败，未找到目标钱包");
            return false;
        }

        walletModelList.remove(targetWallet);
        WalletStorage.saveAllWallets(walletModelList);
        return true;
    }

    /**
     * Returns false only when no list is stored. If no address matches, the wallet is still
     * appended, so this also adds new wallets.
     */
    public static boolean updateWallet(WalletModel walletModel) {
        List<WalletModel> walletModelList = WalletStorage.getWalletList();
        if (walletModelList == null) {
            L.e("更新失败，未找到存储的钱包列表");
            return false;
        }

        for (int i = 0, len = walletModelList.size(); i < len; i++) {
            WalletModel temp = walletModelList.get(i);
            if (temp.getAddress().equals(walletModel.getAddress())) {
                // Safe to remove inside the loop only because of the break that follows it. The
                // replacement is appended at the end, so an updated wallet moves to the last
                // position.
                walletModelList.remove(temp);
                break;
            }
        }
        walletModelList.add(walletModel);
        WalletStorage.saveAllWallets(walletModelList);
        return true;
    }


    /**
     * Unlike the exact matching in delete and update, this comparison ignores case, and null or
     * empty input counts as not the same.
     */
    public static boolean isSameWallet(String first, String second) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false;
        }
        return first.equalsIgnoreCase(second);
    }
}
