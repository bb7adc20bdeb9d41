package com.ixrerex.nv.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomConfirmationView (not obtainable): the app's view a custom scan part shows the captured side in, to confirm or retake it. */
public class NetverifyCustomConfirmationView extends LinearLayout {

    public NetverifyCustomConfirmationView(Context context) {
        super(context);
    }

    public NetverifyCustomConfirmationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
