/*
 * Body for the header picture and hotel image uploads, holding a single image string plus a public
 * list of images.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class ImageParam extends BaseModel {
    String image;

    public List<String> imgs;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
