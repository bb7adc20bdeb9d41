/*
 * Keeps gesture-password data as strings in a named SharedPreferences file, stamping every write
 * with the current time so cleanByTime can wipe the whole file once it grows too old. One value is
 * stored encrypted under a key made of the current raw gesture password, a space and the device's
 * Android ID, so decrypting it needs the same password and device as encrypting it.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern;

import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.XDecoderUtil;

public class Store {
    String storeName;

    Store(String storeName) {
        if (TextUtils.isEmpty(storeName)) {
            throw new IllegalArgumentException("store name can not be null!");
        }
        // The prefix ends in the space separator; for example "work" becomes
        // "Pref_prefix_GesturePassword work".
        this.storeName = "Pref_prefix_GesturePassword " + storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public boolean isSameStore(String name) {

        // Keeps everything after the first space, so a name with spaces still matches in full:
        // "Pref_prefix_GesturePassword a b" yields "a b".
        if (storeName.substring(storeName.indexOf(mSeparator) + 1).equals(name)) {
            return true;
        }
        return false;
    }

    public String getDesDecryptData() {
        String keyData2 = getData("des_encrypted");
        return XDecoderUtil.decode(getRawGesturePassword() + mSeparator
                + SystemUtil.getAndroidId(BaseApplication.getDefault()), keyData2);
    }

    public void desEncryptAndSaveData(String plaintext) {
        String encryptdata = XDecoderUtil.encode(getRawGesturePassword() + mSeparator
                + SystemUtil.getAndroidId(BaseApplication.getDefault()), plaintext);
        saveData("des_encrypted", encryptdata);
    }

    public void saveData(String key, String data) {
        SharePreUtil.putString(storeName, BaseApplication.getDefault(), key, data);
        // Each save refreshes the timestamp that cleanByTime measures from.
        SharePreUtil.putString(storeName, BaseApplication.getDefault(), "store_modify_time",
                System.currentTimeMillis() + "");
    }

    public String getData(String key) {
        return SharePreUtil.getString(storeName, BaseApplication.getDefault(), key);
    }

    public void cleanByTime(long second) {
        String modify_time = getData("store_modify_time");
        if (TextUtils.isEmpty(modify_time)) {
            return;
        }
        long time = Long.parseLong(modify_time);
        // The age in milliseconds is cut to whole seconds, so a write 90500 ms ago with second 90
        // gives 90, which is not greater, and nothing is cleared.
        if (time > 0 && ((System.currentTimeMillis() - time) / 1000) > second) {
            SharePreUtil.clearPref(storeName, BaseApplication.getDefault());
        }
    }

    public String getRawGesturePassword() {
        return GestureHolder.getInstance().getRawGesturePassword();
    }

    // A single character delimiter between the store prefix and the store name
    private static final char mSeparator = ' ';

}
