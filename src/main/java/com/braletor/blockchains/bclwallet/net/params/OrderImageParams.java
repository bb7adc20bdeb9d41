/*
 * Body for uploadOrderRelatedImage: Base64 image data tied to an org and an order.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class OrderImageParams {
    public String imageBase64;

    public String orgId;//机构Id

    public String orderId;//订单Id

    public String name;//上传图片名字（相对路径）
}
