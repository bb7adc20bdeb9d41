package com.ixrerex.nv.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrerex.sdk.custom.IxrerexCustomScanView;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomScanView (not obtainable): the app's view a custom scan part shows its camera in. */
public class NetverifyCustomScanView extends IxrerexCustomScanView {

    public NetverifyCustomScanView(Context context) {
        super(context);
    }

    public NetverifyCustomScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
