/*
 * Cloneable, serializable booked item that holds a unit price, quantity, tax rate and a date in
 * seconds. add and setAmount change the quantity, tie the item to a single date and recompute the
 * cached integer total that getTotalPrice returns. Equality and hashing use commodityId without
 * regard to case. getInfoByIndex returns name, total, quantity or tax rate by position.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.util.CommonUtils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Desc: 预订的商品
 */

public class UnitProduct implements Cloneable, Serializable {
    private Integer verifyLevel;

    public Integer getVerifyLevel() {
        return verifyLevel;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    private String commodityId;
    private String commodityName;
    private int price;
    private String commodityDesc;
    private float commodityPrice;
    private float commodityNum;
    private String commodityCategory;
    private float taxRate;


    private long commodityDate;
    private Calendar commodityCalendar;

    /**
     * commodityDesc is read as a whole number of hours. Empty or non-numeric text gives 0.
     */
    public int getAdvanceOrLateHours() {
        if (!TextUtils.isEmpty(commodityDesc)) {
            try {
                return Integer.parseInt(commodityDesc);
            } catch (Exception exp) {
            }
        }
        return 0;
    }

    public float getCommodityPrice() {
        return commodityPrice;
    }

    /**
     * Once a positive date is stored, a different date throws. Each call adds one unit and
     * truncates the new total: a price of 12.5 with quantity 3 gives 37.
     */
    public void add(long studyOfDate) {
        if (commodityDate > 0 && commodityDate != studyOfDate) {
            throw new IllegalArgumentException("date must be the same!");
        }
        commodityNum = commodityNum + 1;
        commodityDate = studyOfDate;
        price = (int) (commodityPrice * commodityNum);
    }

    public String getCommodityCategory() {
        return commodityCategory;
    }

    /**
     * Applies the same single-date rule as add, but replaces the quantity instead of incrementing
     * it. Zero or negative amounts are rejected.
     */
    public void setAmount(int amount, long studyOfDate) {
        if (amount <= 0) {
            throw new IllegalArgumentException("amount must larger than 0");
        }
        if (commodityDate > 0 && commodityDate != studyOfDate) {
            throw new IllegalArgumentException("date must be the same!");
        }
        this.commodityNum = amount;
        this.commodityDate = studyOfDate;
        price = (int) (commodityPrice * commodityNum);
    }


    /**
     * A total of zero or less counts as not yet computed, so it is recomputed from price times
     * quantity on every such call.
     */
    public int getTotalPrice() {
        if (price <= 0) {
            price = (int) (commodityPrice * commodityNum);
        }
        return price;
    }

    /**
     * The product is truncated to int, e.g. price 10, quantity 2 and rate 0.5 give 10.
     */
    public int getTotalTaxMoney() {
        return (int) (commodityPrice * commodityNum * taxRate);
    }

    /**
     * Index 0 gives the name, 1 the formatted total and 2 the quantity. Index 3, and any negative
     * index, gives the tax rate. Index 4 or above gives an empty string.
     */
    public String getInfoByIndex(int index) {
        if (index >= 4) {
            return "";
        }
        if (index == 0) {
            return commodityName;
        }
        if (index == 1) {
            return CommonUtils.formatZeroDecimal(getTotalPrice());
        }
        if (index == 2) {
            return String.valueOf(commodityNum);
        }
        return String.valueOf(taxRate);
    }

    public float getTaxRate() {
        return taxRate;
    }

    public long getCommodityDate() {
        return commodityDate;
    }


    /**
     * commodityDate holds seconds, hence the ×1000. The Calendar is built on the first call and
     * reused afterwards, even if the date changes later.
     */
    public Calendar getCommodityCal() {
        if (commodityCalendar == null) {
            commodityCalendar = Calendar.getInstance();
            commodityCalendar.setTimeInMillis(commodityDate * 1000);
        }
        return commodityCalendar;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UnitProduct)) {
            return false;
        }
        if (TextUtils.isEmpty(commodityId)) {
            return false;
        }
        return commodityId.equalsIgnoreCase(((UnitProduct) obj).commodityId);
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (!TextUtils.isEmpty(commodityId)) {
            for (int i = 0; i < commodityId.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(commodityId.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public String toString() {
        return commodityName;
    }
}
