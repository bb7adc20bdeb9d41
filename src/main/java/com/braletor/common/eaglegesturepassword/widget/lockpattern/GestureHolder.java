/*
 * Keeps one shared gesture-password state: which preferences store holds the encrypted gesture,
 * the raw gesture last set, default colors and the lock screen's button callbacks. It also opens
 * the lock screen. Reads and saves of the encrypted password use the store name chosen by
 * switchStore, which stays null until switchStore runs. Which name switchStore picks depends on
 * the strategy in force at that moment. The byte-array overloads convert through ISO-8859-1, which
 * maps each byte to one char and back, so bytes survive the String round trip. The navigate
 * methods pack their arguments into a Bundle and route to the lock activity through ActivityStack;
 * the instance variant also keeps callbacks that the getters hand out later.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.braletor.common.eaglegesturepassword.GestureConstants;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.callback.BottomBtnCallback;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.callback.TopBtnCallback;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.SharePreUtil;

import java.io.UnsupportedEncodingException;

public class GestureHolder {
    /**
     * Kept while isSameStore(storeName) holds for the next switchStore call, replaced by a new
     * Store otherwise.
     */
    private Store mCurrentStore;
    /**
     * Preferences file name passed to every SharePreUtil call here; null until switchStore has
     * run.
     */
    private String mCurrentGestureStoreName;
    private String mRawGesturePassword;

    private long mLastVerifyTimeInMillis = 0;

    public String getRawGesturePassword() {
        return mRawGesturePassword;
    }


    public TopBtnCallback getTopBtnCallback() {
        return topBtnCallback;
    }

    public BottomBtnCallback getBottomBtnCallback() {
        return bottomBtnCallback;
    }

    /**
     * Set only by the instance navigate overload and only for non-null arguments, so passing null
     * later keeps the earlier callback.
     */
    private TopBtnCallback topBtnCallback;
    private BottomBtnCallback bottomBtnCallback;

    private static GestureHolder mInstance;


    private String mDefaultForegroundColor = "#FFFFFF";
    private String mDefaultBackgroundColor = "#00AFEC";
    private GestureConstants.STORE_STRATEGY mStrategy =
            GestureConstants.STORE_STRATEGY.STRATEGY_APP;

    private GestureHolder() {
    }

    /**
     * Creation happens under the class lock, so concurrent first calls still build a single
     * instance.
     */
    public static GestureHolder getInstance() {
        synchronized (GestureHolder.class) {
            if (mInstance == null) {
                mInstance = new GestureHolder();
            }
        }
        return mInstance;
    }

    public String getDefaultForegroundColor() {
        return mDefaultForegroundColor;
    }

    public void setDefaultForegroundColor(String defaultForegroundColor) {
        this.mDefaultForegroundColor = defaultForegroundColor;
    }

    public String getDefaultBackgroundColor() {
        return mDefaultBackgroundColor;
    }

    public void setDefaultBackgroundColor(String defaultBackgroundColor) {
        this.mDefaultBackgroundColor = defaultBackgroundColor;
    }

    public void setStoreStrategy(GestureConstants.STORE_STRATEGY strategy) {
        this.mStrategy = strategy;
    }

    /**
     * The strategy is read on each call, so setStoreStrategy only affects later switches. For
     * example, under STRATEGY_APP both switchStore("a") and switchStore("b") write to
     * "global_gesture_store" and share one password, while under STRATEGY_ACCOUNT each name gets
     * its own store.
     */
    public void switchStore(String storeName) {
        if (mCurrentStore == null || !mCurrentStore.isSameStore(storeName)) {
            mCurrentStore = new Store(storeName);
        }
        if (mStrategy
                == GestureConstants.STORE_STRATEGY.STRATEGY_ACCOUNT) {
            this.mCurrentGestureStoreName = mCurrentStore.getStoreName();
        } else {
            this.mCurrentGestureStoreName = "global_gesture_store";
        }
    }

    public Store getCurrentStore() {
        return mCurrentStore;
    }

    public void setRawGesturePassword(String rawGesturePassword) {
        this.mRawGesturePassword = rawGesturePassword;
    }

    /**
     * ISO-8859-1 turns each byte 0–255 into exactly one char, so getEncryptedGesturePasswordInByte
     * can recover the same bytes.
     */
    public void setRawGesturePassword(byte[] rawGesturePassword)
            throws UnsupportedEncodingException {
        this.setRawGesturePassword(new String(rawGesturePassword, "ISO_8859_1"));
    }

    public String getEncryptedGesturePassword() {
        return SharePreUtil.getString(this.mCurrentGestureStoreName, BaseApplication.getDefault(), "Key_GesturePassword");
    }

    /**
     * Returns null, not an empty array, when nothing or an empty string is stored.
     */
    public byte[] getEncryptedGesturePasswordInByte()
            throws UnsupportedEncodingException {
        String encryptedGesturePassword = this.getEncryptedGesturePassword();
        if (TextUtils.isEmpty(encryptedGesturePassword)) {
            return null;
        }
        return encryptedGesturePassword.getBytes("ISO_8859_1");
    }

    /**
     * A null or empty password is ignored and any stored one is kept. Otherwise the creation time
     * is written first, then the password, both in the current store.
     */
    public void saveEncryptedGesturePassword(String gesturePassword) {
        if (TextUtils.isEmpty(gesturePassword)) {
            return;
        }
        SharePreUtil.putLong(this.mCurrentGestureStoreName, BaseApplication.getDefault(), "gesture_create_time", System.currentTimeMillis());
        SharePreUtil.putString(this.mCurrentGestureStoreName, BaseApplication.getDefault(), "Key_GesturePassword", gesturePassword);
    }

    public void saveEncryptedGesturePassword(byte[] gesturePassword)
            throws UnsupportedEncodingException {
        this.saveEncryptedGesturePassword(new String(gesturePassword, "ISO_8859_1"));
    }

    /**
     * requestCode defaults to the action value, and errorLimit 0 leaves the limit out of the
     * Bundle.
     */
    public static void navigateToGesturePassword(Activity from, int action, String storeName,
                                                 String data, boolean canBack) {
        navigateToGesturePassword(from, action, storeName, data, 0, canBack, action);
    }

    public static void navigateToGesturePassword(Activity from, int action, String storeName,
                                                 String data, boolean canBack, int requestCode) {
        navigateToGesturePassword(from, action, storeName, data, 0, canBack, requestCode);
    }

    public static void navigateToGesturePassword(Activity from, int action, String storeName,
                                                 String data, int errorLimit, boolean canBack,
                                                 int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("can_back", canBack);
        bundle.putInt("GestureMode", action);
        bundle.putString("gesture_store_name", storeName);
        bundle.putString("data_2_encrypt", data);

        // A zero or negative limit adds no "error_limit" key, so the activity sees it as absent
        // rather than as zero.
        if (errorLimit > 0) {
            bundle.putInt("error_limit", errorLimit);
        }

        ActivityStack.getInstance().navigateTo(from,"/eaglegesturepassword/GestureLockActivity", bundle, requestCode);
    }

    /**
     * Instance method because it stores callbacks on the singleton; the colors go into the Bundle
     * exactly as given and are not replaced by the default color fields when null.
     */
    public void navigateToGesturePassword(Activity from, int action, String storeName,
                                          String data, int errorLimit, boolean canBack,
                                          int requestCode, String
                                                  backgroundColor,
                                          String
                                                  foregroundColor, boolean showTitle, int showLogo,
                                          TopBtnCallback topBtnCallback, BottomBtnCallback
                                                  bottomBtnCallback) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("can_back", canBack);
        bundle.putInt("GestureMode", action);
        bundle.putString("gesture_store_name", storeName);
        bundle.putString("data_2_encrypt", data);
        bundle.putString("background_color", backgroundColor);
        bundle.putString("foreground_color", foregroundColor);
        bundle.putBoolean("SHOW_TITLE", showTitle);
        bundle.putInt("SHOW_LOGO", showLogo);


        if (errorLimit > 0) {
            bundle.putInt("error_limit", errorLimit);
        }
        if (null != topBtnCallback) {
            this.topBtnCallback = topBtnCallback;
        }
        if (null != bottomBtnCallback) {
            this.bottomBtnCallback = bottomBtnCallback;
        }

        ActivityStack.getInstance().navigateTo(from,"/eaglegesturepassword/GestureLockActivity", bundle, requestCode);
    }


}
