/*
 * Picks the message to show for a failed request: when the server gives an error code but no
 * message, the code is looked up in two matching resource arrays of the current language.
 */
package com.braletor.blockchains.bclwallet.net;

import android.content.Context;
import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseApplication;

public class ErrorReader {
    /**
     * 读取错误内容
     */
    public static String getError(String errorCode, String msg) {
        if (!TextUtils.isEmpty(errorCode)) {
            if (TextUtils.isEmpty(msg)) {
                try {
                    Context context = BaseApplication.getDefault().getLanguageContext();
                    String[] errorCodes = context.getResources().getStringArray(R.array.net_error_code);
                    String[] errorContents = context.getResources().getStringArray(R.array.net_error_content);
                    // The arrays are matched by index, so a code at index 3 returns content index
                    // 3. If no code matches, or the lookup throws, msg comes back unchanged.
                    for (int i = 0, size = errorCodes.length; i < size; i++) {
                        if (errorCode.equals(errorCodes[i])) {
                            return errorContents[i];
                        }
                    }
                    return msg;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return msg;
    }
}
