/*
 * Dictionary entry for display. getShowType resolves the CommonType name using the current app
 * language, and toString returns the same value, so any code that shows the object through
 * toString gets the localized name.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.LanguageUtils;

/**
 * 公共字典类 用于界面展示
 *
 */
public class HotelType extends CommonType {

    public String id;
    public String codeType;
    public String codeTypeName;

    public String getShowType() {
        return getNameByAppLanguage(LanguageUtils.getLanguageSymbol(BaseApplication.getDefault()));
    }


    /**
     * Can return null when the name for the chosen language is unset.
     */
    @Override
    public String toString() {
        return getShowType();
    }
}
