/*
 * Body for creating, reading and receiving shares, including both the short and the full share
 * links.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class ShareParams {

    public String shareId;
    public String orderUnitId;
    public String targetType;

    public String targetId;

    public String hashCode;
    public String firebaseShortUrl;
    public String shareUrl;

}
