/*
 * Draws on demand: each setter stores its value and invalidates, and onDraw picks the mark from
 * the in-progress flag every time. The view asks for 24 dp square unless the parent's measure spec
 * imposes another size.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Status mark of a payment or transfer: a filled circle in the given colour holding a white tick
 * when the transaction is done, or three white dots while it is still in progress.
 */
public class HintView extends View {

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mInProgress;

    public HintView(Context context) {
        this(context, null);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(Color.GRAY);
        mMarkPaint.setColor(Color.WHITE);
        mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        mMarkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setIsInProgress(boolean inProgress) {
        mInProgress = inProgress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp in pixels; resolveSize keeps it when unconstrained, caps it under AT_MOST and
        // yields to EXACTLY.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the shorter side, so a 48 by 30 px view gets a 15 px circle.
        float r = Math.min(cx, cy);
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, mCirclePaint);
        if (mInProgress) {
            // One mark paint serves both marks, so its style is set again on each draw.
            mMarkPaint.setStyle(Paint.Style.FILL);
            for (int i = -1; i <= 1; i++) {
                // Three dots at -0.4r, 0 and +0.4r from the centre, each 0.12r in radius.
                canvas.drawCircle(cx + i * r * 0.4f, cy, r * 0.12f, mMarkPaint);
            }
        } else {
            mMarkPaint.setStyle(Paint.Style.STROKE);
            // The stroke width and the tick points scale with r, so the tick keeps its shape at
            // any size.
            mMarkPaint.setStrokeWidth(r * 0.15f);
            Path tick = new Path();
            tick.moveTo(cx - r * 0.45f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
            tick.lineTo(cx + r * 0.45f, cy - r * 0.3f);
            canvas.drawPath(tick, mMarkPaint);
        }
    }
}
