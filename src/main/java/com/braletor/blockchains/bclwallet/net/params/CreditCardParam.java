/*
 * Request body shared by createEphemeralKey and pay; every field is a String, including amount,
 * state and time, so numbers must be supplied as text.
 */
package com.braletor.blockchains.bclwallet.net.params;

//信用卡接口支付信息
public class CreditCardParam {

    public String businessSystem;

    public String businessType;//CHECK_IN：支付房费，DEPOSIT：支付押金，CHARGE：消费（支付款项）

    public String payToken;

    public String payId;//pay接口返回的PaymentIntent.id

    public String payAccount;

    public String payAmount;

    public String payState;//0:成功。1：失败，

    public String payType;

    public String mastercard;

    public String payTime;

    public String orderId;

    public String stripeVersion;

}
