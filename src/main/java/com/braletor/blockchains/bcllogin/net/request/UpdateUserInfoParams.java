/*
 * Six public string fields, from uid and act through email, vcode and phone, held as one
 * BaseModel.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class UpdateUserInfoParams extends BaseModel{
    public String uid;
    public String act;
    public String name;
    public String email;
    public String vcode;

    public String phone;
}
