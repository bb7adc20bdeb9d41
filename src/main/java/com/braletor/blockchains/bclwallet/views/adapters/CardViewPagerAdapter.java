/*
 * Pager adapter for network cards, each with left and right arrows that forward taps to an
 * OnPagerButtonListener. Pages are inflated fresh in instantiateItem, where the stored style picks
 * dark text and arrow tints. getCount returns 0, so the pager creates no pages from it as written,
 * and the class is marked deprecated. POSITION_NONE makes every notifyDataSetChanged rebuild the
 * pages.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.widget.IconFontTextView;

@Deprecated
public class CardViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    OnPagerButtonListener mOnClickListener;
    /**
     * Compared with BCLWalletConstants.UI_STYLE_DARK only in instantiateItem, so it must be set
     * before pages are built, or the pages rebuilt after.
     */
    private int mUiStyle = 0;

    public CardViewPagerAdapter(Context context) {
        mContext = context;
    }

    public void setStyle(int style) {
        mUiStyle = style;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setPagerButtonClickListener(OnPagerButtonListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.layout_token_network, null);
        TextView networkV = view.findViewById(R.id.tvNetwork);
        TextView backupV = view.findViewById(R.id.tvBackup);
        // The backup label is always cleared on a new page.
        backupV.setText("");
        IconFontTextView leftArrowImgV = view.findViewById(R.id.left_arrow_icon);
        IconFontTextView rightArrowImgV = view.findViewById(R.id.right_arrow_icon);

        // The listener field is read at tap time, so unlike the style it can be set after pages
        // exist.
        leftArrowImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onLeftClick();
                }
            }
        });

        rightArrowImgV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onRightClick();
                }
            }
        });

        // Only the dark style changes colors; any other value keeps the layout's own colors.
        if (mUiStyle == BCLWalletConstants.UI_STYLE_DARK) {
            int color = ContextCompat.getColor(mContext, R.color.black_343F4B);
            networkV.setTextColor(color);
            backupV.setTextColor(color);
            leftArrowImgV.setTextColor(ContextCompat
                    .getColorStateList(mContext, R.color.selector_arrow_tint_dark));
            rightArrowImgV.setTextColor(ContextCompat
                    .getColorStateList(mContext, R.color.selector_arrow_tint_dark));
        }

        // The first page has no page before it, so its left arrow is disabled, and a disabled view
        // does not fire its click listener.
        if (position == 0) {
            leftArrowImgV.setEnabled(false);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager treat every page as stale on notifyDataSetChanged.
        return POSITION_NONE;
    }

    /**
     * Callbacks for the left and right arrows of any card page, with no position given.
     */
    public interface OnPagerButtonListener {
        void onLeftClick();

        void onRightClick();
    }
}
