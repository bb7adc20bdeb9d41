/*
 * Public string fields for one BaseModel request object, from type, area and phone through uid,
 * eid, sid, loguid and time.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class LoginParams extends BaseModel{

    public String type;

    public String area;
    public String phone;

    public String pwd;
    public String vcode;
    public String uid;

    public String eid;
    public String sid;

    public String loguid;
    public String time;
}
