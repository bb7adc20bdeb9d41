/*
 * A read-only message row: title, content, picture reference and send time come through getters,
 * and no setters are provided.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.eagle.base.model.BaseModel;

/**
 * One row of the message center (walletapi/getMsgList); sendTime in milliseconds.
 */
public class MsgInfo extends BaseModel {

    private String title;
    private String content;
    private String pic;
    /**
     * A long, so millisecond times beyond the int range fit.
     */
    private long sendTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public long getSendTime() {
        return sendTime;
    }
}
