/*
 * Takes over the RecyclerView's measuring. onMeasure pulls each item from the recycler, measures
 * it, adds its height and recycles it, so the list ends up as tall as all its items, margins,
 * dividers and padding together. Auto-measure is switched off so that this onMeasure is the one
 * used. Vertical scrolling is off because the whole content is laid out at full height.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list that measures every item so the RecyclerView is as tall as its whole content
 * (items plus a divider between them), for lists placed inside a scroll view.
 */
public class MeasuredLinearLayoutManager extends LinearLayoutManager {

    private final int mDividerHeight;

    public MeasuredLinearLayoutManager(Context context, int dividerHeight) {
        super(context);
        mDividerHeight = dividerHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = 0;
        int height = 0;
        for (int i = 0; i < getItemCount(); i++) {
            // Every item is bound just to be measured, on every measure pass.
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Items get the parent's width only when that width is exact; otherwise they measure
            // at their own size.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY
                    ? widthSpec : unspecified, getPaddingLeft() + getPaddingRight(), p.width);
            // The height spec is unbounded, so each item reports its natural height.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(unspecified, getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);
            width = Math.max(width, view.getMeasuredWidth() + p.leftMargin + p.rightMargin);
            // A divider is counted only between items: 3 items of 50 px with a 2 px divider add up
            // to 154 px before padding.
            height += view.getMeasuredHeight() + p.topMargin + p.bottomMargin + (i > 0 ? mDividerHeight : 0);
            recycler.recycleView(view);
        }
        height += getPaddingTop() + getPaddingBottom();
        // The widest item sets the width unless the parent fixes it exactly.
        setMeasuredDimension(View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY ? widthSize : width, height);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
