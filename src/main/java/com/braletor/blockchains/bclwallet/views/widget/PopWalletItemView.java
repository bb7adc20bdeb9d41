/*
 * One row of the wallet chooser popup: init inflates the row layout and caches the logo, name,
 * check mark and divider, and callers then mark the row as selected or as the last row.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.widget.IconFontTextView;

public class PopWalletItemView extends FrameLayout {
    private IconFontTextView mWalletLogoV;
    private TextView mWalletNameV;
    private IconFontTextView mWalletSelectedV;
    private View mDivider;

    private Context mContext;


    public PopWalletItemView(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public PopWalletItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.pop_select_wallet_item, this, true);
        mWalletLogoV = rootView.findViewById(R.id.wallet_logo);
        mWalletNameV = rootView.findViewById(R.id.wallet_name);
        mWalletSelectedV = rootView.findViewById(R.id.wallet_selected_hint);
        mDivider = rootView.findViewById(R.id.divider);
    }

    /**
     * This only hides the divider; passing false does not show a divider that is already hidden.
     */
    public void setIsLast(boolean isLast) {
        if (mDivider != null && isLast) {
            mDivider.setVisibility(GONE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // Selection is shown through the enabled state of the logo and name. super is not called,
        // so the row's own selected state does not change.
        mWalletLogoV.setEnabled(selected);
        mWalletNameV.setEnabled(selected);
        // INVISIBLE keeps the check mark's space, so unselected rows stay aligned.
        mWalletSelectedV.setVisibility(selected ? VISIBLE : INVISIBLE);

    }
}
