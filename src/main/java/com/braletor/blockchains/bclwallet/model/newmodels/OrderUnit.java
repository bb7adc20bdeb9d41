/*
 * One room line of an order: ids, room type, price, guest count and stay times. Each field is
 * public and also has a setter that only assigns it, so code may fill the object either way.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One room of an order (element of "unitList"); checkin and checkout in seconds.
 */
public class OrderUnit extends BaseModel {

    public String unitId;
    public String unitTypeId;
    public String unitType;
    public double orderUnitMoney;
    public int customerNum;
    /**
     * Seconds, unlike MsgInfo's milliseconds, so multiply by 1000 before building a
     * java.util.Date.
     */
    public long checkin;
    public long checkout;

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitTypeId(String unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public void setOrderUnitMoney(double orderUnitMoney) {
        this.orderUnitMoney = orderUnitMoney;
    }

    public void setCustomerNum(int customerNum) {
        this.customerNum = customerNum;
    }

    public void setCheckin(long checkin) {
        this.checkin = checkin;
    }

    public void setCheckout(long checkout) {
        this.checkout = checkout;
    }
}
