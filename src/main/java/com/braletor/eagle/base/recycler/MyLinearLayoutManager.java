/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime. The scrollEnabled
 * flag is read only by canScrollVertically, so horizontal scrolling is never affected by it.
 */
package com.braletor.eagle.base.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    private final static String TAG = "MyLinearLayoutManager";
    // 是否上下滚动
    private boolean scrollEnabled = true;

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        // Both conditions must hold: turning the flag off blocks vertical scrolling, but turning
        // it on cannot make a horizontal layout scroll vertically.
        return scrollEnabled && super.canScrollVertically();
    }

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
