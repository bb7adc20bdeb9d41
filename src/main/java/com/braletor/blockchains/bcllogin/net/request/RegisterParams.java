/*
 * Public string fields area, phone, pwd, vcode and eid, plus pubKeyStr, held together as one
 * BaseModel object.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class RegisterParams extends BaseModel{

    public String area;
    public String phone;
    public String pwd;
    public String vcode;
    public String eid;

    /**
     * 公钥
     */
    public String pubKeyStr;
}
