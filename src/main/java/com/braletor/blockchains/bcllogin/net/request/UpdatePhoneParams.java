/*
 * Four public string fields, area, phone, vcode and vtype, held together as one BaseModel object.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class UpdatePhoneParams extends BaseModel{
    public String area;
    public String phone;
    public String vcode;
    public String vtype;
}
