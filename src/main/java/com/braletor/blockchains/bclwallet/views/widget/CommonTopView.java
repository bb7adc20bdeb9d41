/*
 * A top block with a title and either an image or an icon-font text, inflated from view_common_top
 * and first filled from the topTitle, topImage and topIconText XML attributes. Image setters show
 * the image and hide the icon text, and setIcon does the reverse, so the last effective call
 * decides which one shows. Empty or null input to these setters is ignored, leaving the current
 * state.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.GlideCircleTransformCenterCrop;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.eagle.base.widget.IconFontTextView;

public class CommonTopView extends FrameLayout {

    private Context mContext;
    
    private ImageView mTopImageV;
    private TextView mTopTx;
    private IconFontTextView mTopIconTx;

    /**
     * The XML constructor is the only one; views must be inflated before getAttrs, since it calls
     * setters that use them.
     */
    public CommonTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        getAttrs(attrs);
    }

    private void init() {
        View inflateView = LayoutInflater.from(mContext).inflate(R.layout.view_common_top, this, true);
        mTopImageV = inflateView.findViewById(R.id.top_image);
        mTopTx = inflateView.findViewById(R.id.top_title);
        mTopIconTx = inflateView.findViewById(R.id.top_icon_text);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.CommonTopView);
        String title = ta.getString(R.styleable.CommonTopView_topTitle);
        Drawable dr = ta.getDrawable(R.styleable.CommonTopView_topImage);
        String iconText = ta.getString(R.styleable.CommonTopView_topIconText);
        ta.recycle();
        // setIcon runs last, so when XML gives both topImage and topIconText the icon text is what
        // shows.
        setTitleText(title);
        setImage(dr);
        setIcon(iconText);
    }

    public void setIcon(String iconText) {
        if (!TextUtils.isEmpty(iconText)) {
            mTopIconTx.setText(iconText);
            mTopImageV.setVisibility(GONE);
            mTopIconTx.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String text) {
        mTopTx.setText(text);
    }

    public void setTitleText(@StringRes int titleId) {
        mTopTx.setText(titleId);
    }

    public void setImage(Drawable drawable) {
        if (drawable != null) {
            mTopImageV.setImageDrawable(drawable);
            mTopImageV.setVisibility(VISIBLE);
            mTopIconTx.setVisibility(GONE);
        }
    }
    
    public void setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The picture is requested at 50 by 50 through a circular center-crop transform.
            ImageLoader.loadImage(getContext(), url, 50, 50, new GlideCircleTransformCenterCrop(getContext()) ,mTopImageV);
            // Color 0 is fully transparent, so the resulting SRC_ATOP filter leaves the loaded
            // picture's colors as they are.
            mTopImageV.setColorFilter(0);
            mTopImageV.setVisibility(VISIBLE);
            mTopIconTx.setVisibility(GONE);
        }
    }

    public void setImageResource(@DrawableRes int drawableId) {
        // Zero is never a valid resource id, so it is treated as no image.
        if (drawableId != 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, drawableId);
            setImage(drawable);
        }
    }

    /**
     * Only the image view gets the listener, not the icon text.
     */
    public void setOnImageClickListener(OnClickListener onClickListener) {
        mTopImageV.setOnClickListener(onClickListener);
    }
}
