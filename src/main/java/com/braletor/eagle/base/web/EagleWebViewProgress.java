package com.braletor.eagle.base.web;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A thin horizontal bar across the top of a web page showing its load progress (0-100).
 */
public class EagleWebViewProgress extends BaseProgressView {
    private static final int HEIGHT_DP = 3;
    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    private final View mBar;
    private FrameLayout.LayoutParams mLayoutParams;

    public EagleWebViewProgress(Context context) {
        super(context);
        mBar = new View(context);
        mBar.setBackgroundColor(accentColor(context));
        mBar.setPivotX(0);
        addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setProgress(0);
    }

    /**
     * The layout params this view uses (full width, a few dp high); changes to them, such as the
     * gravity, apply to the view.
     */
    @Override
    public FrameLayout.LayoutParams offerLayoutParams() {
        if (mLayoutParams == null) {
            int height = (int) (HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
            mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            setLayoutParams(mLayoutParams);
        }
        return mLayoutParams;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void reset() {
        setProgress(0);
    }

    /**
     * Values outside 0-100 are clamped.
     */
    @Override
    public void setProgress(int progress) {
        int value = Math.max(0, Math.min(100, progress));
        mBar.setScaleX(value / 100f);
    }

    private static int accentColor(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return DEFAULT_COLOR;
    }
}
