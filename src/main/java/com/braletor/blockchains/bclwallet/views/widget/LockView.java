/*
 * Shows an icon-font lock glyph and a hint text inside a view that is forced square. Every
 * constructor leads to init, which inflates the layout into this view and caches the ring
 * container, the hint and the glyph. Callers switch the glyph with showLock and showUnLock and set
 * the caption with setLockHint. setEnabled recolors the glyph and swaps the ring drawable, and
 * onDraw paints a circle with the shared anti-aliased paint.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.widget.IconFontTextView;

public class LockView extends RelativeLayout {

    private Context mContext;
    private TextView mHintV;
    private IconFontTextView mLockV;
    View mRootView;
    private Paint paint;

    public LockView(Context context) {
        this(context, null);
    }

    public LockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }


    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);

        // Passing true attaches the inflated layout to this view, so the returned view is this and
        // the lookups search the inflated children.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.view_lock, this, true);
        mRootView = rootView.findViewById(R.id.root_view);
        mHintV = rootView.findViewById(R.id.tvText);
        mLockV = rootView.findViewById(R.id.lock);
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (!enable) {
            // Disabled gives a grey glyph on the grey ring drawable; enabled gives the primary
            // color on the blue ring drawable.
            mLockV.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_C8C8C8));
            mRootView.setBackgroundResource(R.drawable.shape_ring_grey);
        } else {
            mLockV.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            mRootView.setBackgroundResource(R.drawable.shape_blue_ring);
        }
    }

    public void showLock() {
        // Returns early when no glyph view was found in the layout.
        if (mLockV == null) {
            return;
        }
        mLockV.setText(R.string.icon_suodefuben);
    }

    public void showUnLock() {
        if (mLockV == null) {
            return;
        }
        mLockV.setText(R.string.icon_suo);
    }

    public void setLockHint(String hint) {
        mHintV.setText(hint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored: a height of 48 px gives a 48 x 48 view, with both dimensions
        // EXACTLY.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Because the view is square, a radius of width/2 reaches every edge.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
    }
}
