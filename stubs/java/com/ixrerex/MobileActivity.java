package com.ixrerex;

import android.content.pm.ApplicationInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrerex.sdk.models.CredentialsModel;

/** Stand-in for the identity-verification vendor SDK's MobileActivity (not obtainable): base of the SDK's screens. */
public abstract class MobileActivity extends AppCompatActivity {

    private static Object appended;

    public CredentialsModel getCredentialsModel() {
        return (CredentialsModel) getIntent().getSerializableExtra(MobileSDK.EXTRA_CREDENTIALS);
    }

    /** Whether the app is a debug build. */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Hands an object to the next SDK screen (null clears it). */
    public static void appendObject(Object object) {
        appended = object;
    }
}
