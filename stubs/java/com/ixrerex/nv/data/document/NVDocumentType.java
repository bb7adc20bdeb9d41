package com.ixrerex.nv.data.document;

import android.content.Context;

/** Stand-in for the identity-verification vendor SDK's document type (not obtainable): the kinds of ID document the servers take. */
public enum NVDocumentType {
    PASSPORT("Passport"), DRIVER_LICENSE("Driver's license"), IDENTITY_CARD("Identity card"), VISA("Visa");

    private final String name;

    NVDocumentType(String name) {
        this.name = name;
    }

    public String getLocalizedName(Context context) {
        return name;
    }
}
