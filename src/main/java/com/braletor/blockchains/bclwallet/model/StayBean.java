/*
 * Public-field record for a stay: state number, check-in and check-out occupy times as strings,
 * order and room identifiers, contact phone and name, an arrears flag, price, ETH address and the
 * list of CustomerBean guests.
 */
package com.braletor.blockchains.bclwallet.model;

import java.util.List;

public class StayBean {

    public String stayStateNo;
    public String occupyCiTime;
    public String occupyCoTime;
    public String orderNo;
    public String orderType;
    public String roomTypeId;
    public String roomId;
    public String roomNo;
    public String customerTel;
    public String customer;
    public boolean arrears;
    public double price;
    public String ethAddress;
    public List<CustomerBean> customers;
}
