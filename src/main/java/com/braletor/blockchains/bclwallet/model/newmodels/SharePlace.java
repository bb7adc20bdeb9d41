/*
 * Carries the link used to share a place.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

/**
 * 类描述：分享门店
 **/
public class SharePlace{
    public String shareUrl;
}
