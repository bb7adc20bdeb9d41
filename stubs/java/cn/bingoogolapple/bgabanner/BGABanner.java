/*
 * Wraps a ViewPager of ImageViews, one per model, that the Adapter fills; it sends page taps to
 * the Delegate, shows each page's tip in a bottom caption and, with auto-play on and the view
 * attached, moves one page forward each interval, wrapping to the first.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGABanner (cn.bingoogolapple:bga-banner), the image carousel: a ViewPager of
 * ImageViews, one per model, filled by the {@link Adapter}; a tap on a page goes to the
 * {@link Delegate}; an optional tip per page shows at the bottom; with auto-play on, the pages
 * turn every 3 seconds while the banner is on screen.
 */
public class BGABanner extends FrameLayout {

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    /**
     * This stub uses a fixed interval, unlike the library's banner, whose auto-play interval can
     * be changed.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager mPager;
    private final TextView mTipV;
    private final List<Object> mModels = new ArrayList<>();
    private final List<String> mTips = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    private boolean mAutoPlayAble;

    private final Runnable mAutoPlay = new Runnable() {
        @Override
        public void run() {
            if (mModels.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mModels.size());
            }
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the banner's own XML attributes, which only reach FrameLayout, and
     * draws no page indicator, unlike the library, which styles both from those attributes.
     */
    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTipV = new TextView(context);
        mTipV.setTextColor(Color.WHITE);
        mTipV.setBackgroundColor(0x66000000);
        mTipV.setPadding(16, 8, 16, 8);
        mTipV.setVisibility(GONE);
        addView(mTipV, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mModels.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final ImageView itemView = new ImageView(getContext());
                itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDelegate != null) {
                            mDelegate.onBannerItemClick(BGABanner.this, itemView, mModels.get(position), position);
                        }
                    }
                });
                if (mAdapter != null) {
                    mAdapter.fillBannerItem(BGABanner.this, itemView, mModels.get(position), position);
                }
                container.addView(itemView);
                return itemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        mPager.setPageTransformer(false, transformer);
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        mAutoPlayAble = autoPlayAble;
        removeCallbacks(mAutoPlay);
        if (mAutoPlayAble && isAttachedToWindow()) {
            postDelayed(mAutoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    /** Shows one page per model; tips, when given, are the pages' captions. */
    public void setData(List<?> models, List<String> tips) {
        mModels.clear();
        mTips.clear();
        if (models != null) {
            mModels.addAll(models);
        }
        if (tips != null) {
            mTips.addAll(tips);
        }
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(0, false);
        showTip(0);
    }

    private void showTip(int position) {
        boolean hasTip = position < mTips.size() && mTips.get(position) != null;
        mTipV.setVisibility(hasTip ? VISIBLE : GONE);
        mTipV.setText(hasTip ? mTips.get(position) : "");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlayAble(mAutoPlayAble);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlay);
        super.onDetachedFromWindow();
    }
}
