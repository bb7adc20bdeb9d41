/*
 * Body for setFaviorHotel; the getter and setter named id read and write placeId, and isFavorite
 * is an int flag rather than a boolean.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

public class FavorParam extends BaseModel {
    private String placeId;
    private int isFavorite;

    public String getId() {
        return placeId;
    }

    public void setId(String id) {
        this.placeId = id;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }
}
