package com.ixrerex;

import android.app.Activity;
import android.content.ContextWrapper;

import com.ixrerex.sdk.models.CredentialsModel;

/** Stand-in for the identity-verification vendor SDK's MobileContext (not obtainable): the merchant's SDK session's context, on the app's activity. */
public class MobileContext extends ContextWrapper {

    public MobileContext(Activity activity, CredentialsModel credentials) {
        super(activity);
    }
}
