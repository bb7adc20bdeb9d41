/*
 * One body reused by the transfer, order list, cancel and order association calls, so it mixes
 * payment fields with paging and filter fields; boxed types let each call leave unused ones null.
 */
package com.braletor.blockchains.bclwallet.net.params;

//订单接口支付信息
public class OrderParam {

    public String orderId;

    public String orgId;

    public String businessSystem;

    public String businessType;

    public Float payAmount;

    public String payToken;

    public String payId;

    public String payAccount;

    public Long payTime;

    public String payState;

    public String payType;

    public Long value;

    public String address;
    public Long paymentId;
    public String eid;

    public Integer filterType;//0-全部、1-待入住、2-入住中、3取消、4结束

    public String searchWord;

    public Integer count;
    public Integer page;

    public Integer invoiced;
    public Integer total;
}
