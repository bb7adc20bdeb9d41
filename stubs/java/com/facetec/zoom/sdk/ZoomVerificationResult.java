package com.facetec.zoom.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the face-scan library's ZoomVerificationResult (com.facetec.zoom.sdk, not served): what one face
 * scan gave. There is no camera here: the scanned face is the name of the person in front of it, and the
 * face map is that face's template ("facemap:" and the name); no face, no face map.
 */
public class ZoomVerificationResult implements Parcelable {

    private final String face;

    public ZoomVerificationResult(String face) {
        this.face = face == null || face.trim().isEmpty() ? null : face.trim();
    }

    public byte[] getFaceMap() {
        return face == null ? null : ("facemap:" + face).getBytes(StandardCharsets.UTF_8);
    }

    public String getFace() {
        return face;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(face);
    }

    public static final Creator<ZoomVerificationResult> CREATOR = new Creator<ZoomVerificationResult>() {
        @Override
        public ZoomVerificationResult createFromParcel(Parcel in) {
            return new ZoomVerificationResult(in.readString());
        }

        @Override
        public ZoomVerificationResult[] newArray(int size) {
            return new ZoomVerificationResult[size];
        }
    };
}
