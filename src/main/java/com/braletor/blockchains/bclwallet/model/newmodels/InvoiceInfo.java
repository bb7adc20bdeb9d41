/*
 * Plain record of one invoice with place, unit and stay details; the times and the price are
 * primitive longs, so absent values read as zero.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

/**
 * Invoice查询接口
 **/

public class InvoiceInfo {
    public String invoiceId;
    public String orderId;
    public String orgId;
    public String placeName;
    public String placeAddress;
    public String placeTelephone;
    public String unitNo;
    public String unitType;
    public long reserveTime;
    public long checkin;
    public long checkout;
    public long invoicePrice;
    public String invoiceType;
    public long createTime;
}
