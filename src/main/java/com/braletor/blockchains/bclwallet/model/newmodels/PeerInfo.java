/*
 * Holds a peer's name and up to two pictures, in slot 0 and slot 1, each kept as a file path and
 * the bitmap decoded from it. Slot 0 is required: infoCompleted needs a non-empty name and a
 * bitmap in that slot. Indexes other than 0 and 1 are ignored by addPic and removePic and give ""
 * or null from the getters.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braletor.eagle.base.utils.MediaHelper;

public class PeerInfo{
    private String peerName;

    private String imagePath1;
    private String imagePath2;

    private Bitmap bitmap1;
    private Bitmap bitmap2;

    public boolean infoCompleted() {
        return !TextUtils.isEmpty(peerName) && bitmap1 != null;
    }

    public String getPeerName() {
        return peerName;
    }

    public void setPeerName(String peerName) {
        this.peerName = peerName;
    }

    public void addPic(int index,String imgPath) {
        if (index == 0) {
            imagePath1 = imgPath;
            // The file is decoded once, here. If it cannot be decoded, the bitmap is null while
            // the path is still stored, so infoCompleted stays false for slot 0.
            bitmap1 = BitmapFactory.decodeFile(imagePath1);
        } else if (index == 1) {
            imagePath2 = imgPath;
            bitmap2 = BitmapFactory.decodeFile(imagePath2);
        }
    }

    public void removePic(int index) {
        if (index == 0) {
            imagePath1 = null;
            bitmap1 = null;
        } else if (index == 1) {
            imagePath2 = null;
            bitmap2 = null;
        }
    }

    public String getImagePath(int index) {
        if (index == 0) {
            return imagePath1;
        } else if (index == 1) {
            return imagePath2;
        }
        // A cleared slot returns null, but an unknown index returns an empty string.
        return "";
    }

    public Bitmap getImageBitmap(int index) {
        if (index == 0) {
            return bitmap1;
        } else if (index == 1) {
            return bitmap2;
        }
        return null;
    }

    /**
     * Returns the encoded bitmap with a "data:image/jpg;base64," prefix, or "" when the slot has
     * no bitmap.
     */
    public String getBitmap64(int index) {
        if (index == 0 && bitmap1 != null) {
            String base64 = MediaHelper.bitmapToBase64(bitmap1);
            return "data:image/jpg;base64," + base64;
        } else if (index == 1 && bitmap2 != null) {
            String base64 = MediaHelper.bitmapToBase64(bitmap2);
            return "data:image/jpg;base64," + base64;
        }

        return "";
    }
}
