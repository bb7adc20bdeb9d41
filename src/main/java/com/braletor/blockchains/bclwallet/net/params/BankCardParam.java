/*
 * Request body for addCreditCard, holding the card number, holder, validity, currency and a
 * category that sets the card's use.
 */
package com.braletor.blockchains.bclwallet.net.params;

//银行卡信息
public class BankCardParam {

    public String cardno;

    public String name;

    public String position;

    public String org;

    public String currency;

    public String type;// 枚举

    public String bank;

    public String validDate;
    public String cvc;

    public String holderName;//持卡人姓名

    public String category;//卡的用途，status : 0-常用消费卡，status :2-常用订房卡，填入两个值之一即可
}
