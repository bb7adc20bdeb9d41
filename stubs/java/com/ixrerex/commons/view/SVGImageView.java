package com.ixrerex.commons.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import androidx.core.graphics.PathParser;

/** Stand-in for the identity-verification vendor SDK's SVGImageView (not obtainable): draws SVG path data, scaled to fit the view, in one colour. */
public class SVGImageView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] paths = new String[0];

    public SVGImageView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setPathStringStack(String[] paths) {
        this.paths = paths;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (String data : paths) {
            Path path = PathParser.createPathFromPathData(data);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            float scale = Math.min(getWidth() / Math.max(bounds.width(), 1f), getHeight() / Math.max(bounds.height(), 1f)) * 0.9f;
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(scale, scale);
            canvas.translate(-bounds.centerX(), -bounds.centerY());
            canvas.drawPath(path, paint);
            canvas.restore();
        }
    }
}
