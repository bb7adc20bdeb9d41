/*
 * A top bar inflated from view_header with a menu button, a search control and two containers, of
 * which only one shows at a time. It registers itself as click handler for the menu button and
 * search view, then forwards each click to the OnHeaderClickListener if one is set. It starts in
 * search mode; showIcon and showSearch switch between the logo and search containers.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.braletor.blockchains.bclwallet.R;

public class Header extends FrameLayout implements View.OnClickListener {

    private Context mContext;
    private OnHeaderClickListener mClickListener;
    View mLogoContainer;
    View mSearchContainer;

    public Header(Context context) {
        this(context, null);
    }

    public Header(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Header(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        View inflateView = LayoutInflater.from(mContext).inflate(R.layout.view_header, this, true);
        View menuBtn = inflateView.findViewById(R.id.menu_btn);
        mLogoContainer = inflateView.findViewById(R.id.logo_container);
        mSearchContainer = inflateView.findViewById(R.id.search_container);
        menuBtn.setOnClickListener(this);
        inflateView.findViewById(R.id.search).setOnClickListener(this);
        // Search mode is the initial state; without this call both containers keep their
        // visibility from the layout.
        showSearch();
    }

    public void showSearch() {
        if (mLogoContainer != null) {
            mLogoContainer.setVisibility(GONE);
            mSearchContainer.setVisibility(VISIBLE);
        }
    }
    
    public void showIcon() {
        if (mLogoContainer != null) {
            mLogoContainer.setVisibility(VISIBLE);
            mSearchContainer.setVisibility(GONE);
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; with no listener set they are dropped.
        if (v.getId() == R.id.menu_btn) {
            if (mClickListener != null) {
                mClickListener.onMenuClick();
            }
        } else if (v.getId() == R.id.search) {
            if (mClickListener != null) {
                mClickListener.onSearchClick();
            }
        }
    }

    /**
     * Implemented by the host to receive menu and search taps.
     */
    public interface OnHeaderClickListener {
        void onMenuClick();

        void onSearchClick();
    }
}
