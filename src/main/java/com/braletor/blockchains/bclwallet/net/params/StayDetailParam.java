/*
 * Request body naming which order, order unit, user and place to look up. All fields are public;
 * orgId and orderUnitId have no setter and are assigned directly, the others also through setters
 * that only assign.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

/**
 * Body of go/orderDetail and go/orderUnitDetail: which order (or order unit) of which place.
 */
public class StayDetailParam extends BaseModel {

    public String orderId;
    public String orgId;
    public String orderUnitId;
    public String uid;
    public String eid;
    public String address;
    public String stayId;
    public String hotelId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setStayId(String stayId) {
        this.stayId = stayId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }
}
