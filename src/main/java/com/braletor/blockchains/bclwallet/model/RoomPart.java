/*
 * Serializable facility part of a room type: names in three languages, a support code and state,
 * and an image URL. Outside code can read only the image URL and the localized name.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.LanguageUtils;

import java.io.Serializable;

/**
 * 房型组成部分
 *
 */
public class RoomPart implements Serializable {

    private String dictNameZh;
    private String dictNameJa;
    private String dictNameEn;
    private String supportCode;
    private String supportState;

    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * Reads the app language on each call: "zh" gives the Chinese name, "ja" or "jp" the Japanese
     * one, and any other or empty symbol the English one. It can return null when that field is
     * unset.
     */
    public String getNameByAppLanguage() {

        String appLanguage = LanguageUtils.getLanguageSymbol(BaseApplication.getDefault());

        if (!TextUtils.isEmpty(appLanguage)) {

            if (appLanguage.equals("zh")) {

                return dictNameZh;

            } else if (appLanguage.equals("ja") || appLanguage.equals("jp")) {

                return dictNameJa;

            }

        }

        return dictNameEn;
    }
}
