/*
 * Defines a custom scan view that reads its scan ratio and its close-button image and placement
 * from XML attributes, then exposes them through getters and setters. The scan presenter reads
 * these values when it builds the cancel-button rectangle.
 */
package com.ixrerex.auth.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ixrerex.auth.R;
import com.ixrerex.sdk.custom.IxrerexCustomScanView;

public final class AuthenticationCustomScanView extends IxrerexCustomScanView {
    private int closeButtonResId;
    private int closeButtonTop;
    private int closeButtonLeft;
    private int closeButtonWidth;
    private int closeButtonHeight;

    public AuthenticationCustomScanView(Context context) {
        super(context);
    }

    public AuthenticationCustomScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthenticationCustomScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // Reads this view's own styleable set; the default style attribute and default style
        // resource are both 0.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AuthenticationCustomScanView, 0, 0);
        try {
            // ratio is inherited from IxrerexCustomScanView and defaults to 0.0 when the attribute
            // is absent.
            ratio = attributes.getFloat(R.styleable.AuthenticationCustomScanView_ixrerex_ratio, 0.0f);
            // When no image is given, the button falls back to the transparent colour resource.
            closeButtonResId = attributes.getResourceId(R.styleable.AuthenticationCustomScanView_authentication_close_button_resource, android.R.color.transparent);
            // Dimensions are stored as pixel sizes, defaulting to 0; the presenter converts them
            // with pxToDp when it reads them.
            closeButtonTop = attributes.getDimensionPixelSize(R.styleable.AuthenticationCustomScanView_authentication_close_button_top, 0);
            closeButtonLeft = attributes.getDimensionPixelSize(R.styleable.AuthenticationCustomScanView_authentication_close_button_left, 0);
            closeButtonWidth = attributes.getDimensionPixelSize(R.styleable.AuthenticationCustomScanView_authentication_close_button_width, 0);
            closeButtonHeight = attributes.getDimensionPixelSize(R.styleable.AuthenticationCustomScanView_authentication_close_button_height, 0);
        } finally {
            // Recycling in finally releases the TypedArray even if one of the reads throws.
            attributes.recycle();
        }

        // The inherited MIN_RATIO is set to 1.0 after the attributes have been read.
        MIN_RATIO = 1.0f;
    }

    public int getCloseButtonResId() {
        return closeButtonResId;
    }

    /**
     * Setters store the raw value unchanged, so callers must pass pixels to stay consistent with
     * the values read from XML.
     */
    public void setCloseButtonResId(int closeButtonResId) {
        this.closeButtonResId = closeButtonResId;
    }

    public int getCloseButtonTop() {
        return closeButtonTop;
    }

    public void setCloseButtonTop(int closeButtonTop) {
        this.closeButtonTop = closeButtonTop;
    }

    public int getCloseButtonLeft() {
        return closeButtonLeft;
    }

    public void setCloseButtonLeft(int closeButtonLeft) {
        this.closeButtonLeft = closeButtonLeft;
    }

    public int getCloseButtonWidth() {
        return closeButtonWidth;
    }

    public void setCloseButtonWidth(int closeButtonWidth) {
        this.closeButtonWidth = closeButtonWidth;
    }

    public int getCloseButtonHeight() {
        return closeButtonHeight;
    }

    public void setCloseButtonHeight(int closeButtonHeight) {
        this.closeButtonHeight = closeButtonHeight;
    }
}
