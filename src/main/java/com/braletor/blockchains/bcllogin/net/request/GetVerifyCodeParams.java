package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

/**
 * Body of user/vcode: where the code goes (stype "phone" or "email", sid the number or address,
 * area the calling code of a phone) and what it is for (vtype, e.g. "register", "rstpwd").
 */
public class GetVerifyCodeParams extends BaseModel {
    private String stype;
    private String sid;
    private String vtype;
    private String area;

    public void setStype(String stype) {
        this.stype = stype;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setVtype(String vtype) {
        this.vtype = vtype;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
