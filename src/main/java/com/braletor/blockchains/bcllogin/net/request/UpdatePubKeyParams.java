/*
 * Three public strings, uid, eid and pubKey, grouped as one BaseModel object.
 */
package com.braletor.blockchains.bcllogin.net.request;

import com.braletor.eagle.base.model.BaseModel;

public class UpdatePubKeyParams extends BaseModel{
    public String uid;
    public String eid;
    public String pubKey;//公钥
}
