/*
 * setIndicator copies the given cells and redraws. setDefaultIndicator empties the list so that
 * all nine dots show as rings. onDraw splits the shorter side into a 3 by 3 grid and checks each
 * square against the stored cells by row and column.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.braletor.common.eaglegesturepassword.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small 3 by 3 preview of a pattern: the dots of the pattern are filled, the others drawn as
 * rings.
 */
public class LockPatternIndicator extends View {

    /**
     * The view's own list: later changes to the caller's list don't show until setIndicator is
     * called again.
     */
    private final List<LockPatternView.Cell> mIndicator = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mNormalColor;
    private final int mSelectedColor;

    public LockPatternIndicator(Context context) {
        this(context, null);
    }

    public LockPatternIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalColor = ContextCompat.getColor(context, R.color.color_b9b9b9);
        mSelectedColor = ContextCompat.getColor(context, R.color.white);
    }

    public void setDefaultIndicator() {
        mIndicator.clear();
        invalidate();
    }

    public void setIndicator(List<LockPatternView.Cell> pattern) {
        mIndicator.clear();
        mIndicator.addAll(pattern);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 90 px view gives 30 px squares, dots with a 7.5 px radius and a 2.5 px
        // stroke.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        mPaint.setStrokeWidth(size / 12);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean selected = false;
                for (LockPatternView.Cell cell : mIndicator) {
                    // Matches by row and column, not by identity.
                    selected |= cell.getRow() == row && cell.getColumn() == column;
                }
                mPaint.setColor(selected ? mSelectedColor : mNormalColor);
                mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                // The grid is laid out from the top-left corner, so in a non-square view the
                // leftover strip on the right or at the bottom stays empty.
                canvas.drawCircle((column + 0.5f) * size, (row + 0.5f) * size, size / 4, mPaint);
            }
        }
    }
}
