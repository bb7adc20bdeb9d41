/*
 * Body shared by kycRegister, kycSendCode and kycScanreference, carrying identity, contact and
 * address details, the scanReference and a Base64 image, all as strings.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

public class KycParam extends BaseModel {

    public String name;

    public String address;

    public String idno;

    public String idtype;

    public String gender;

    public String birthday;

    public String country;

    public String code;

    public String email;

    public String telphone;

    public String zipcode;

    public String scanReference;

    public String surnam;

    public String image;//Base64格式图片
}
