/*
 * Abstract FrameLayout that meets the IProgress contract with empty show, hide, reset and
 * setProgress bodies, so subclasses override only the calls they react to; each subclass must
 * still supply its FrameLayout.LayoutParams through offerLayoutParams.
 */
package com.braletor.eagle.base.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseProgressView extends FrameLayout implements IProgress {

    public BaseProgressView(Context context) {
        super(context);
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void reset() {
    }


    @Override
    public void setProgress(int newProgress) {

    }
    public abstract FrameLayout.LayoutParams offerLayoutParams();
}
