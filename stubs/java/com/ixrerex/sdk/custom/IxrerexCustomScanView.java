package com.ixrerex.sdk.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the identity-verification vendor SDK's IxrerexCustomScanView (not obtainable): the app's view
 * that a custom scan shows its camera in. Its height follows its width by ratio (width / height, at least
 * MIN_RATIO) when it may choose its height.
 */
public class IxrerexCustomScanView extends FrameLayout {

    protected float ratio;
    protected float MIN_RATIO = 0.5f;

    public IxrerexCustomScanView(Context context) {
        super(context);
        init(context, null);
    }

    public IxrerexCustomScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IxrerexCustomScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int height = Math.round(MeasureSpec.getSize(widthMeasureSpec) / Math.max(ratio, MIN_RATIO));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
