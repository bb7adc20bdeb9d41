/*
 * Extends UnitBase with place address, description and coordinates, an active flag, a purchase
 * limit, supported parts and a list of bookable UnitProduct plans. Its price comes from a string
 * field rather than the inherited double.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.model.RoomPart;

import java.util.List;

public class UnitTypeInfo extends UnitBase {

    private List<RoomPart> supportList;
    private List<UnitProduct> planList;
    private int unitTypeActive;
    private int limitNum;
    private String placeAddress;
    private String placeDesc;
    private double placeLat;
    private double placeLong;
    private String commodityPrice;
    private String placeName;
    public String unitImg;
    public int unitNum;

    /**
     * Any positive value counts as active.
     */
    public boolean isUnitTypeActive() {
        return unitTypeActive > 0;
    }

    public int getLimitNum() {
        return limitNum;
    }
    public String getAddress() {
        return placeAddress;
    }

    public String getUnitDesc() {
        return placeDesc;
    }

    public double getRoomLat() {
        return placeLat;
    }

    public double getRoomLon() {
        return placeLong;
    }

    public List<RoomPart> getSupportList() {
        return supportList;
    }

    @Override
    public double getUnitPrice() {
        if (!TextUtils.isEmpty(commodityPrice)) {
            try {
                return (int) Float.parseFloat(commodityPrice);
            } catch (Exception exp) {
            }
        }
        return 0;
    }

    public List<UnitProduct> getPlanList() {
        return planList;
    }
}
