package com.braletor.blockchains.bclwallet.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.braletor.blockchains.bclwallet.model.MessageInfo;

/**
 * Exposes a method that scripts in an Android WebView can call to fetch the pending notification.
 * It parses the stored JSON and returns title, time and content joined by "###".
 */
public class JavasriptUtil {
    private Context mContext;

    public JavasriptUtil(Context context) {
        this.mContext = context;
    }

    @JavascriptInterface
    public String getNotificationInfo() {
        // Reading also clears the stored value.
        String notificationinfo = SharedPreferenceUtil.getNotificationinfo(mContext);
        MessageInfo messageInfo = new Gson().fromJson(notificationinfo, MessageInfo.class);
        String title = messageInfo.getTitle();
        String time = messageInfo.getTime();
        String content = messageInfo.getContent();
        return title + "###" + time + "###" + content;
    }

}
