/*
 * Text view for scrolling marquee text that must animate without real input focus; its
 * constructors only pass through to the parent.
 */
package com.braletor.eagle.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Always report focus so the marquee keeps scrolling
    @Override
    public boolean isFocused() {
        // Every caller that asks about focus sees true, not only the marquee logic, so
        // focus-dependent drawing also treats the view as focused.
        return true;
    }
}
