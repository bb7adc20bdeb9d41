/*
 * Public-field record for one guest: name, phone, certificate number and type, order number and
 * ETH address.
 */
package com.braletor.blockchains.bclwallet.model;

public class CustomerBean {

    public String customer;
    public String customerTel;
    public String certificateNo;
    public String certificateTypeNo;
    public String orderNo;
    public String ethAddress;
}
