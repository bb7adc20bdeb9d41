package com.braletor.eagle.base.utils;

import android.os.SystemClock;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Click throttling and input filtering helpers.
 */
public class CommonUtils {

    /** Window of {@link #isFastClick()}: a second call within it counts as a fast click. */
    private static final long FAST_CLICK_INTERVAL = 1000;
    /** Largest gap between two calls of {@link #fastClickCount()} that keeps counting. */
    private static final long CLICK_COUNT_INTERVAL = 500;
    /** Characters rejected by setEditTextInhibitInputSpeChat when no regex is given. */
    private static final String DEFAULT_SPECIAL_CHARS =
            "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\n]";

    private static long lastFastClickTime;
    private static long lastCountClickTime;
    private static int clickCount;

    /**
     * True when the previous accepted call was less than a second ago. Only a call that returns
     * false starts a new window, so the first of a burst goes through and the rest are dropped.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastFastClickTime != 0 && now - lastFastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastFastClickTime = now;
        return false;
    }

    /**
     * Counts consecutive calls that each follow the previous one within 500 ms and returns the
     * count including this call (1 after a pause).
     */
    public static synchronized int fastClickCount() {
        long now = SystemClock.elapsedRealtime();
        if (lastCountClickTime != 0 && now - lastCountClickTime < CLICK_COUNT_INTERVAL) {
            clickCount++;
        } else {
            clickCount = 1;
        }
        lastCountClickTime = now;
        return clickCount;
    }

    /**
     * Adds an input filter (after the existing ones) that rejects any inserted text containing a
     * match of specialCharsRegex; a null or empty regex uses a default set of ASCII and
     * full-width punctuation.
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText, String specialCharsRegex) {
        final Pattern pattern = Pattern.compile(TextUtils.isEmpty(specialCharsRegex) ? DEFAULT_SPECIAL_CHARS : specialCharsRegex);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return pattern.matcher(source.toString()).find() ? "" : null;
            }
        };
        InputFilter[] oldFilters = editText.getFilters();
        int count = oldFilters == null ? 0 : oldFilters.length;
        InputFilter[] newFilters = new InputFilter[count + 1];
        if (count > 0) {
            System.arraycopy(oldFilters, 0, newFilters, 0, count);
        }
        newFilters[count] = filter;
        editText.setFilters(newFilters);
    }
}
