/*
 * Order detail with place details, amounts, guest counts, times, states, per-room BillDetail rows
 * and a product list. Room getters read the first BillDetail in unitList and return "" when the
 * list is null or empty. getRoomType instead joins the types of all rooms. The payment and
 * self-verify checks read the status fields described below.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.eagle.base.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe orderDetailModel
 */
public class OrderDetailModel extends BaseModel {

    private String placeTelephone;

    private String orgId;
    private String placeAddress;
    private String placeId;
    private double payMoney;

    public String getOrgId() {
        return orgId;
    }

    public boolean isHourRental() {
        if (commodityList != null) {
            for (UnitProduct product : commodityList) {
            }
        }
        return false;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public String getPlaceTelephone() {
        return placeTelephone;
    }

    /**
     * The constant comes first, so a null payStateCode gives false; only the exact string "20"
     * counts as paid.
     */
    public boolean isOrderPaid() {
        return "20".equals(payStateCode);
    }
    public boolean needSelfVerify() {

        // A missing value is treated like 1; 0 or any other number means no self-verification.
        return selfVerify == null || selfVerify == 1;

    }
    public List<UnitProduct> getCommodityList() {
        return commodityList;
    }

    /**
     * Returned as is by getCommodityList and may be null.
     */
    private List<UnitProduct> commodityList;


    private String unitNo;
    private String placeName;
    private double orderMoney;
    private String contactTel;
    private String orderContact; // 联系人
    private int adultNum; // 入住人数
    private int childNum; // 儿童数
    private int infantNum; // 婴儿数
    private int customerNum; // 客人数
    private int unitNum; // 所入住房间数量
    private long checkin;
    private long checkout;
    private long reserveTime;
    private String orderStateCode;// 订单状态
    private String orderId; // 订单id
    private String payId;
    private String contactEmail;
    private String payStateCode;// 支付状态，20-支付完成
    private List<BillDetail> unitList;
    private String unitAssigner;// 房间分配人
    private int isAssigned;
    /**
     * Boxed so an absent value stays distinguishable from 0.
     */
    private Integer selfVerify;

    public long getReserveTime() {
        return reserveTime;
    }

    public List<String> getImages() {
        return new ArrayList<>();
    }

    /**
     * Multi-room orders report only the first room's id. A null unitId on that row is returned as
     * null, not "".
     */
    public String getRoomId() {

        if (unitList != null && unitList.size() > 0) {

            return unitList.get(0).unitId;

        }

        return "";
    }

    /**
     * Same value as getRoomId.
     */
    public String getUnitId() {


        return getRoomId();
    }

    public long getCheckInTime() {
        return checkin;
    }

    public long getCheckOutTime() {
        return checkout;
    }

    public String getHotelName() {
        return placeName;
    }

    public String getOrderNo() {
        return orderId;
    }

    public String getPayId() {
        return payId;
    }

    public String getHotelId() {
        return placeId;
    }

    /**
     * Same first-row rule as getRoomId, applied to unitTypeId.
     */
    public String getRoomTypeId() {

        if (unitList != null && unitList.size() > 0) {

            return unitList.get(0).unitTypeId;

        }

        return "";
    }

    /**
     * Joins every room's type with "|": types "A" and "B" give "A|B", and a single room gives "A".
     * A null unitType is appended as the text "null" by StringBuilder.
     */
    public String getRoomType() {

        if (unitList != null && unitList.size() > 0) {

            StringBuilder roomType = new StringBuilder();

            for (int i = 0; i < unitList.size(); i++) {
                if (i > 0) {
                    roomType.append("|");
                }
                roomType.append(unitList.get(i).unitType);
            }
            return roomType.toString();

        }

        return "";
    }

    /**
     * A non-empty top-level unitNo wins; otherwise the first row's unitNo is used. With no rows,
     * the original null or empty unitNo is returned.
     */
    public String getRoomNo() {
        if (TextUtils.isEmpty(unitNo)) {
            if (unitList != null && !unitList.isEmpty()) {
                return unitList.get(0).unitNo;
            }
        }
        return unitNo;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;

    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getContact() {
        return orderContact;
    }

    public String getContactTel() {
        return contactTel;
    }

    public String getOrderType() {
        return "";
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;

    }

    public String getOrderStateNo() {
        return orderStateCode;
    }

    /**
     * Returns unitList itself, which may be null; changes to it affect this object.
     */
    public List<BillDetail> getBillModels() {
        return unitList;
    }

}
