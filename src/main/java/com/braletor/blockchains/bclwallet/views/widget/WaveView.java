/*
 * Two loops drive the ripple. mCreateWave reposts itself every mSpeed ms while mRunning is set and
 * records a start time in mWaveStarts. onDraw turns each start time into a radius and an alpha,
 * drops finished waves, and schedules the next frame about 16 ms later while any wave remains.
 * Nothing happens until start is called; stop and detaching from the window both end the poster,
 * but only stop clears the waves.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ripple around the lock: while running, a new circle starts every {@code speed} ms at the
 * initial radius and grows to {@code maxRadiusRate} times the view's half size over
 * {@code oneWaveDuration} ms, fading out as it grows. The interpolator shapes the growth.
 */
public class WaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start times in ms, oldest first; onDraw removes each one once its age reaches mDuration.
     */
    private final List<Long> mWaveStarts = new ArrayList<>();
    private float mInitialRadius;
    private float mMaxRadiusRate = 0.85f;
    private long mDuration = 2000;
    private int mSpeed = 500;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mRunning;
    /**
     * Time the last wave was added. start resets it to 0, so the first run always adds a wave.
     */
    private long mLastStart;

    private final Runnable mCreateWave = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            long now = System.currentTimeMillis();
            // A wave is added only once mSpeed ms have passed since the last one; otherwise the
            // check simply runs again after mSpeed.
            if (now - mLastStart >= mSpeed) {
                mWaveStarts.add(now);
                mLastStart = now;
                invalidate();
            }
            postDelayed(this, mSpeed);
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3);
    }

    public void setSpeed(int speed) {
        // Kept at 1 ms or more, so the repost delay is never zero or negative.
        mSpeed = Math.max(1, speed);
    }

    public void setOneWaveDuration(long duration) {
        // Kept at 1 ms or more, because onDraw divides by it.
        mDuration = Math.max(1, duration);
    }

    public void setMaxRadiusRate(float rate) {
        mMaxRadiusRate = rate;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setInitialRadius(float radius) {
        mInitialRadius = radius;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void start() {
        if (!mRunning) {
            mRunning = true;
            mLastStart = 0;
            // Runs at once instead of being posted, so the first wave appears right away.
            mCreateWave.run();
        }
    }

    public void stop() {
        mRunning = false;
        removeCallbacks(mCreateWave);
        mWaveStarts.clear();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching stops the wave loop but leaves mWaveStarts as it is; a later start adds to
        // whatever is left.
        removeCallbacks(mCreateWave);
        mRunning = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 200 px square view with rate 0.85 gives a maxRadius of 85 px.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f * mMaxRadiusRate;
        long now = System.currentTimeMillis();
        int alpha = mPaint.getAlpha();
        Iterator<Long> it = mWaveStarts.iterator();
        while (it.hasNext()) {
            // The wave's age as a fraction of its duration: 500 ms into a 2000 ms wave gives 0.25.
            float progress = (now - it.next()) / (float) mDuration;
            if (progress >= 1f) {
                it.remove();
                continue;
            }
            // With the linear interpolator, an initial radius of 20 and a max of 85, progress 0.25
            // gives 36.25 px.
            float radius = mInitialRadius + mInterpolator.getInterpolation(progress) * (maxRadius - mInitialRadius);
            // Fades from the paint's own alpha: 255 at progress 0.25 gives 191.
            mPaint.setAlpha((int) (alpha * (1f - progress)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        }
        // Restores the base alpha so that the next frame fades from it again, not from the last
        // wave's value.
        mPaint.setAlpha(alpha);
        if (!mWaveStarts.isEmpty()) {
            // Keeps redrawing at about 60 frames a second while waves remain; drawing stops once
            // the list is empty.
            postInvalidateDelayed(16);
        }
    }
}
