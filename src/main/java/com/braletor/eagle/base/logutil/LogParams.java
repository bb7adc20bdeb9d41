/*
 * Request body for one log upload: public string fields sent as the POST body.
 */
package com.braletor.eagle.base.logutil;

import com.braletor.eagle.base.model.BaseModel;

public class LogParams extends BaseModel {
    public String act;
    public String uid;
    public String eid;
    public String phone;
    public String email;
    public String message;
    public String name;

}
