/*
 * Serializable model of a unit with its ids, price, verify level and type names in English,
 * Chinese and Japanese. getUnitType returns the stored type string when one is set. When it is
 * empty, it falls back to getNameByAppLanguage, which picks a name from the language symbol of the
 * running application.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.LanguageUtils;

import java.io.Serializable;

public class UnitBase implements Serializable {
    protected String unitTypeId;
    protected String placeId;
    protected String unitId;
    protected String unitType;
    protected String unitTypeNameEn;
    protected String unitTypeNameZh;
    protected String unitTypeNameJa;
    protected double unitPrice;

    /**
     * Boxed Integer, so callers must handle null when the field was never filled.
     */
    protected Integer verifyLevel;

    public Integer getVerifyLevel() {
        return verifyLevel;
    }

    public String getPlaceId() {
        return placeId;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitTypeId() {
        return unitTypeId;
    }

    public String getUnitType() {
        if (TextUtils.isEmpty(unitType))
            return getNameByAppLanguage();
        return unitType;
    }

    /**
     * A symbol of "zh" selects the Chinese name and "ja" or "jp" the Japanese one. Any other
     * symbol, or an empty one, falls through to the English name. The chosen name can itself be
     * null.
     */
    public String getNameByAppLanguage() {
        String lan = LanguageUtils.getLanguageSymbol(BaseApplication.getDefault());
        if (!TextUtils.isEmpty(lan)) {
            if (lan.equals("zh")) {
                return unitTypeNameZh;
            } else if (lan.equals("ja") || lan.equals("jp")) {
                return unitTypeNameJa;
            }
        }
        return unitTypeNameEn;
    }
}
