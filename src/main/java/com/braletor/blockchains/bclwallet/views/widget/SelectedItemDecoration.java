/*
 * Draws a shape drawable behind the selected items of a RecyclerView and asks the
 * DecorationCallback for each adapter position. onDraw runs before the children are drawn, so the
 * drawable appears beneath them. getItemOffsets leaves item spacing unchanged.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.utils.L;

public class SelectedItemDecoration extends RecyclerView.ItemDecoration {
    DecorationCallback mCallback;
    private final Rect mBounds = new Rect();
    private Drawable mBackGroundDrawable;

    public interface DecorationCallback {
        /**
         * Receives adapter positions, which are RecyclerView.NO_POSITION (-1) for a view that is
         * not bound to the adapter.
         */
        boolean isItemSelected(int position);
    }

    public SelectedItemDecoration(Context context, DecorationCallback callback) {
        this.mCallback = callback;
        mBackGroundDrawable = ContextCompat.getDrawable(context, R.drawable.shape_rec_blue_r4);
    }

    int largeLeftRight = 0;

    public void setLargeSmallGap(int largeLeftRight) {
        this.largeLeftRight = largeLeftRight;
        L.e("test", "SelectedItemDecoration setLargeSmallGap:" + largeLeftRight);
    }


    //只记录条目是否选中，不改变偏移量
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (mCallback.isItemSelected(pos)) {
            L.e("test", "selected getItemOffsets pos:" + pos);
        } else {
            L.e("test", "raw getItemOffsets pos:" + pos);
        }
    }

    //当你的Item需要重绘时触发
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null || mBackGroundDrawable == null) {
            return;
        }
        // The save and restore calls bracket the clip, so it does not carry over to later drawing
        // on the same canvas.
        c.save();
        final int left;
        final int right;
        int top = 0;
        int bottom = 0;
        // With clip-to-padding on, drawing is clipped to the padded area and the band's top and
        // bottom come from that area; otherwise the band runs from 0 to the full parent height.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(left, top, right, bottom);
        } else {
            left = 0;
            right = parent.getWidth();
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int adapterPos = parent.getChildAdapterPosition(child);
            if (mCallback.isItemSelected(adapterPos)) {
                // The horizontal extent comes from the child's decorated bounds including margins,
                // and only the right edge is shifted by the child's translation X. Vertically,
                // every highlight fills the whole band from top to bottom.
                layoutManager.getDecoratedBoundsWithMargins(child, mBounds);
                final int rights = mBounds.right + Math.round(child.getTranslationX());
                final int lefts = mBounds.left;
                final int bottoms = 0 + bottom;
                mBackGroundDrawable.setBounds(lefts, top, rights, bottoms);
                mBackGroundDrawable.draw(c);
            }

        }
        c.restore();
    }
}
