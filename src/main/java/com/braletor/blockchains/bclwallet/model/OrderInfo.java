/*
 * Order summary: id, state code, contact, check-in and check-out as doubles, reserved and lived
 * day counts, guest and room counts, reservation time, assignment flag, channel code and per-room
 * OrderUnit rows. Only getters exist, so no code here changes a field after the object is filled,
 * and each getter returns its field unchanged.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.blockchains.bclwallet.model.newmodels.OrderUnit;

import java.util.List;

/**
 * @Describe orderInfo
 */
public class OrderInfo {


    private String orderId;
    private String orderStateCode;
    private String orderContact;
    /**
     * Kept as doubles while reserveTime is a long; no conversion between them happens here.
     */
    private double checkin;
    private double checkout;
    private int reserveDays;
    private int livedDays;
    private int customerNum;
    private int adultNum;
    private int childNum;
    private int unitNum;
    private long reserveTime;
    /**
     * Returned as a raw int by getIsAssigned; no code here gives its values a meaning.
     */
    private int isAssigned;
    private String channelCode;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStateCode() {
        return orderStateCode;
    }

    public String getOrderContact() {
        return orderContact;
    }

    public double getCheckin() {
        return checkin;
    }

    public double getCheckout() {
        return checkout;
    }

    public int getReserveDays() {
        return reserveDays;
    }

    public int getLivedDays() {
        return livedDays;
    }

    public int getCustomerNum() {
        return customerNum;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public int getChildNum() {
        return childNum;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public int getIsAssigned() {
        return isAssigned;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public List<OrderUnit> getUnitList() {
        return unitList;
    }

    /**
     * Null unless populated. getUnitList returns this same list, so changes made through the
     * returned list affect this object.
     */
    private List<OrderUnit> unitList;
}
