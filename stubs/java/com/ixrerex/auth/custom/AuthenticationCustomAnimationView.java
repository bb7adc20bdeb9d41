package com.ixrerex.auth.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Stand-in for the identity-verification vendor SDK's AuthenticationCustomAnimationView (not obtainable): the app's container for the help animation of a custom face scan. */
public class AuthenticationCustomAnimationView extends RelativeLayout {

    public AuthenticationCustomAnimationView(Context context) {
        super(context);
    }

    public AuthenticationCustomAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
