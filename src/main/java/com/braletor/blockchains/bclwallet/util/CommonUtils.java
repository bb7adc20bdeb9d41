/*
 * Static helpers for the wallet screens, on top of the framework's CommonUtils. Money values go
 * through one DecimalFormat helper with half-up rounding, layout sizes are the smaller of a design
 * dimension and a share of the screen, and the Uri, clipboard and share helpers each stand alone.
 */
package com.braletor.blockchains.bclwallet.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import gdut.bsx.share2.Share2;

/**
 * The wallet's helpers: money formats, sizes scaled to the screen, a picked file's path, the
 * clipboard and the share sheet; the framework's fast-click and input helpers come with it.
 */
public class CommonUtils extends com.braletor.eagle.base.utils.CommonUtils {

    public static String formatZeroDecimal(double value) {
        return format("0", value);
    }

    public static String formatTwoDecimal(double value) {
        return format("0.00", value);
    }

    /**
     * A new DecimalFormat per call, which also avoids sharing a class that is not thread-safe;
     * half-up rounding makes 2.5 give "3" and 1.125 with "0.00" give "1.13", with no grouping
     * separators and the default locale's decimal sign.
     */
    private static String format(String pattern, double value) {
        DecimalFormat format = new DecimalFormat(pattern);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    public static String getMoneyWithUnit(double money) {
        // Always the JPY code followed by a whole number, e.g. 12345.6 gives "JPY 12346", whatever
        // unit the settings hold.
        return "JPY " + formatZeroDecimal(money);
    }

    /**
     * The sign of the currency unit chosen in the settings (CurrencyUnitActivity); JPY when none.
     */
    public static String getExchangeMoneyUnit(Context context) {
        String unit = com.braletor.eagle.base.utils.SharePreUtil.getString(BCLWalletConstants.SP_BCLWALLET, context, BCLWalletConstants.KEY_CURRENCY_UNIT);
        // Any stored value other than the USD or CNY constants, including a missing one, falls
        // through to the default currency string.
        if (BCLWalletConstants.CURRENCY_UNIT_USD.equals(unit)) {
            return context.getString(R.string.currency_usd);
        } else if (BCLWalletConstants.CURRENCY_UNIT_CNY.equals(unit)) {
            return context.getString(R.string.currency_cny);
        }
        return context.getString(R.string.currency);
    }

    public static int getStatusBarHeight(Context context) {
        return LoginCommonUtils.getStatusBarHeight(context);
    }

    /**
     * The screen width times ratio, at most the design size dimenRes.
     */
    public static int getScaledWidthInPx(Context context, int dimenRes, float ratio) {
        // Example: a 1080 px wide screen with ratio 0.5 gives 540, kept when the dimension is 600
        // px; a 1440 px screen gives 720, capped to 600.
        return Math.min(context.getResources().getDimensionPixelSize(dimenRes),
                Math.round(ScreenUtil.getScreenWidth(context) * ratio));
    }

    /**
     * The screen height times ratio, at most the design size dimenRes.
     */
    public static int getScaledHeightInPx(Context context, int dimenRes, float ratio) {
        return Math.min(context.getResources().getDimensionPixelSize(dimenRes),
                Math.round(ScreenUtil.getScreenHeight(context) * ratio));
    }

    public static void resetViewHeight(View view, Context context, int dimenRes, float ratio) {
        // A null view or one without layout params yet is left alone; setLayoutParams is needed so
        // the new height triggers a relayout.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = getScaledHeightInPx(context, dimenRes, ratio);
        view.setLayoutParams(params);
    }

    public static void batchResetViewHeight(Context context, int dimenRes, float ratio, View... views) {
        // Null entries are skipped by resetViewHeight.
        for (View view : views) {
            resetViewHeight(view, context, dimenRes, ratio);
        }
    }

    /**
     * The file path behind a picked file's Uri (file: or a media content: Uri), else null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: Uris carry the path themselves; any other Uri is asked for the media DATA column.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor; a null cursor, no rows, a missing column or a
        // failed query all end in null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public static void copyToClipboard(String text) {
        // Uses the application context, so it works without an activity.
        ClipboardManager cm = (ClipboardManager) BaseApplication.getDefault().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("Label", text));
    }

    public static void openShare(Activity activity, String title, String content) {
        // Hands the text to Share2 as text/plain, which opens the system share chooser.
        new Share2.Builder(activity)
                .setContentType("text/plain")
                .setTextContent(content)
                .setTitle(title)
                .build()
                .shareBySystem();
    }
}
