/*
 * Dictionary entry with a code and names in Chinese, Japanese and English; getNameByAppLanguage
 * picks one of them from a language symbol.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

/**
 * 公用字典基类
 *
 */
public class CommonType{
    private String dictCode;
    private String dictNameEn;
    private String dictNameJa;
    private String dictCategory;
    private String dictId;
    private String dictNameZh;

    public String getCode() {
        return dictCode;
    }



    /**
     * "zh" gives the Chinese name, "ja" or "jp" the Japanese one, and anything else, including
     * null, empty or "fr", falls back to the English name.
     */
    public String getNameByAppLanguage(String appLanguage){
        if(!TextUtils.isEmpty(appLanguage)) {

            if (appLanguage.equals("zh")) {

                return dictNameZh;

            } else if (appLanguage.equals("ja") || appLanguage.equals("jp")) {

                return dictNameJa;

            }
        }
        return dictNameEn;
    }
}
