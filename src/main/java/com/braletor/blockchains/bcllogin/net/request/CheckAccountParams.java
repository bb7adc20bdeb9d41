/*
 * Public string fields type, area, act and pwd, held together as one BaseModel object.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class CheckAccountParams extends BaseModel {
    public String type;
    public String area;
    public String act;
    public String pwd;

}
