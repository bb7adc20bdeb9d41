/*
 * Adds mSpace to the bottom offset of each item by comparing its adapter position with the
 * adapter's count on every layout pass.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a gap of the given pixels below every item but the last.
 */
public class SimpleSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SimpleSpaceDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // Position -1 (NO_POSITION) and the last position get no gap: with 4 items, positions 0 to
        // 2 get the space.
        outRect.set(0, 0, 0, position >= 0 && position < count - 1 ? mSpace : 0);
    }
}
