/*
 * Measures a grid RecyclerView so that it fits all of its items. With auto-measure off,
 * RecyclerView calls onMeasure directly, which measures every adapter item through
 * measureScrapChild. A vertical grid adds one row height per span group plus the divider between
 * rows; a horizontal grid adds up the width of every item. Vertical scrolling is turned off.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class MeasuredGridLayoutManager extends GridLayoutManager {

    private final String TAG = MeasuredGridLayoutManager.class.getSimpleName();

    public MeasuredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Pixel gap added between consecutive rows of a vertical grid; it stays zero with the
     * attribute constructor.
     */
    int mDividerHeight = 0;

    public MeasuredGridLayoutManager(Context context, int spanCount, int dividerHeight) {
        super(context, spanCount);
        this.mDividerHeight = dividerHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int wModel = View.MeasureSpec.getMode(widthSpec);
        int hModel = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        final int itemCount = getItemCount();
        // A span count of zero would divide by zero in the width calculation, so one column is
        // used instead.
        int spanCount = getSpanCount() == 0 ? 1 : getSpanCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < itemCount; i++) {
            // The width given to each child is capped to one span. For widthSize 720, 20 px
            // padding on each side and 3 spans: (720-40)/3+40 = 266, and getChildMeasureSpec then
            // removes the 40 px padding again, leaving 226 AT_MOST. A horizontal grid or an
            // unspecified width measures the children without a limit.
            int[] wh = measureScrapChild(recycler, i,
                    getOrientation() == HORIZONTAL || wModel == View.MeasureSpec.UNSPECIFIED
                            ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                            : View.MeasureSpec.makeMeasureSpec(
                                    (widthSize - getPaddingLeft() - getPaddingRight()) / spanCount
                                            + getPaddingLeft() + getPaddingRight(),
                                    View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (getOrientation() == HORIZONTAL) {
                width += wh[0];
                if (i == 0) {
                    height = wh[1];
                }
            } else {
                // 每行第一个条目的高度加上行间距累计为总高度
                if (i % spanCount == 0) {
                    // Only the first item of each row is counted. For 5 items of 100 px in 2 spans
                    // with an 8 px divider, that gives 100+108+108 = 316.
                    height += wh[1];
                    if (i > 0) {
                        height += mDividerHeight;
                    }
                }
                if (i == 0) {
                    width = wh[0];
                }
            }
        }


        // The width matches the parent when it is EXACTLY and otherwise uses the first item's
        // width; the height is always the computed sum.
        setMeasuredDimension(wModel == View.MeasureSpec.EXACTLY ? widthSize : width, height);
    }

    /**
     * 判断RV的高度是否应该设置成WRAP_CONTENT
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    private int[] measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec) {
        int[] measuredDimension = new int[2];
        try {

            // Binds a real view for the position, measures it with its margins added, then returns
            // it to the recycler; if an exception occurs, the result stays 0 x 0.
            View view = recycler.getViewForPosition(position);
            if (view != null) {
                RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), p.height);
                view.measure(childWidthSpec, childHeightSpec);
                int w = p.leftMargin + p.rightMargin + view.getMeasuredWidth();
                int h = p.bottomMargin + p.topMargin + view.getMeasuredHeight();
                measuredDimension[0] = w;
                measuredDimension[1] = h;
                recycler.recycleView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return measuredDimension;
    }
}
