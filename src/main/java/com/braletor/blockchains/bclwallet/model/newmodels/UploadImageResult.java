/*
 * Public-field holder for an image upload response: ids, order, path, URL and the target the image
 * belongs to.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

/**
 * Desc: 图片上传返回
 */

public class UploadImageResult {
    public String id;
    public String imgOrder;
    public String imgPath;
    public String imgUrl;
    public String orgId;
    public String targetId;
    public String targetName;
    public String targetType;
}
