package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

/**
 * A push registration token of this device, posted on EventBus when FCM ("googlefcm") or Umeng
 * ("umeng") hands one out.
 */
public class PushParam extends BaseModel {

    public String os;
    public String token;
    public String pushType;

    public void setOs(String os) {
        this.os = os;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }
}
