/*
 * One share record with its ids, validity times and link.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.TextUtils;

public class ShareInfo {
    public String useFlag;
    public String shareSign;
    public String recordId;//(记录ID)
    public String targetId;//('单位ID')
    public String targetType;//分享类型
    public String createBy;//('分享者ID')
    public long startTime;
    public long endTime;
    public String from;//二维码来源
    public String hashCode;//('二维码生成HASH')

    private String shareUrl;//分享链接
    private String firebaseShortUrl;//分享短链接

    public String getShareUrl() {
        // The short link is used whenever it is non-empty; otherwise the long link is returned,
        // which may be null.
        if (!TextUtils.isEmpty(firebaseShortUrl)) return firebaseShortUrl; else return shareUrl;

    }
}
