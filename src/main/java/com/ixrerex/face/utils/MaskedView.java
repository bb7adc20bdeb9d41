/*
 * Fills the whole view with one solid color except for a centred oval hole, whose height is the
 * padded height times ovalScale. The paint color is computed once in the constructor from two
 * theme attributes. Each draw rebuilds the oval and the even-odd path from the current size,
 * padding and scale.
 */
package com.ixrerex.face.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.face.R;
import com.ixrerex.gui.Colors;

/**
 * draws the mask outside the face oval
 */
public class MaskedView extends View {

	private Paint paint;
	/**
	 * The paths and bounds are reused and reset on every draw instead of being allocated each
	 * frame.
	 */
	private Path ovalPath;
	private RectF ovalBounds;
	private Path clipPath;
	private float ovalScale = 1f;

	public MaskedView(Context context) {
		this(context, null);
	}

	public MaskedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MaskedView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedValue typedValue = new TypedValue();
		Resources.Theme theme = getContext().getTheme();
		theme.resolveAttribute(R.attr.face_helpBackground, typedValue, true);
		int maskColor = typedValue.data;
		theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
		int windowBackgroundColor = typedValue.data;
		paint = new Paint();
		paint.setColor(Colors.getSolidColor(windowBackgroundColor, maskColor));
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);

		ovalPath = new Path();
		ovalBounds = new RectF();
		clipPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();

		//the oval area is reduced by 2dp
		float height = h - ScreenUtil.dpToPx(getContext(), 2);

		// Example at scale 0.7 with a height of 1000, no padding and 2dp = 6px: height 994,
		// maxSize 695.8, width about 490.1.
		float maxSize = (float) (height * ovalScale);
		float width = (float) (maxSize * 0.70430106f);

		//center the oval horizontally and vertically within the padded area
		float ovalLeft = (w - width) * 0.5f;
		float ovalRight = ovalLeft + width;
		// Top and bottom are each inset by (h - maxSize) / 2 inside the padded area.
		float ovalTop = getPaddingTop() + ((h - maxSize) * 0.5f);
		// The vertical insets use h, not the 2dp-reduced height, so at scale 1 the oval stops 1dp
		// short of the padded top and bottom.
		float ovalBottom = getHeight() - getPaddingBottom() - ((h - maxSize) * 0.5f);
		ovalBounds.set(ovalLeft, ovalTop, ovalRight, ovalBottom);

		ovalPath.reset();
		ovalPath.addOval(ovalBounds, Path.Direction.CCW);

		clipPath.reset();
		// EVEN_ODD leaves the area covered by both the rectangle and the oval unfilled, so the
		// paint covers only what lies outside the oval.
		clipPath.setFillType(Path.FillType.EVEN_ODD);
		clipPath.addRect(0, 0, w, getHeight(), Path.Direction.CW);
		clipPath.addPath(ovalPath);

		canvas.drawPath(clipPath, paint);

	}

	/**
	 * sets the oval's scale (1=maximum size).
	 *
	 * @param scale new scale
	 */
	public void setOvalScale(float scale) {
		// ObjectAnimator calls this on each frame through the property name ovalScale, and
		// invalidate makes each new scale redraw.
		ovalScale = scale;
		invalidate();
	}
}
