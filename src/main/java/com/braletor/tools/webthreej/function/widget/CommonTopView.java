/*
 * Builds a header view with a title and one picture slot, filled either by an image or by
 * icon-font text but never both. The constructor inflates the layout first, then applies the XML
 * attributes through the public setters, which need the views to exist. Each image or icon setter
 * ignores empty input and otherwise shows its own view and hides the other. Because the XML
 * attributes are applied title, image, then icon, an icon text given in XML wins over an image
 * given in XML.
 */
package com.braletor.tools.webthreej.function.widget;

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

import androidx.core.content.ContextCompat;

import com.braletor.eagle.base.widget.IconFontTextView;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.function.image.GlideCircleTransformCenterCrop;
import com.braletor.tools.webthreej.function.image.ImageLoader;

public class CommonTopView extends FrameLayout {
    private Context mContext;
    private ImageView mTopImageV;
    private IconFontTextView mTopIconTx;
    private TextView mTopTx;

    public CommonTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Must come before getAttrs, since the setters it calls use the views found here.
        init();
        getAttrs(attrs);
    }

    private void init() {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.view_common_top, this, true);
        mTopImageV = view.findViewById(R.id.top_image);
        mTopTx = view.findViewById(R.id.top_title);
        mTopIconTx = view.findViewById(R.id.top_icon_text);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonTopView);
        //获取引用
        String title = typedArray.getString(R.styleable.CommonTopView_topTitle);
        setTitleText(title);
        Drawable topImage = typedArray.getDrawable(R.styleable.CommonTopView_topImage);
        setImage(topImage);
        String topIconText = typedArray.getString(R.styleable.CommonTopView_topIconText);
        setIcon(topIconText);
        // Returns the TypedArray to the system; the values were read and applied above.
        typedArray.recycle();
    }

    public void setIcon(String text) {
        // Empty or null text leaves the current image or icon showing.
        if (!TextUtils.isEmpty(text)) {
            mTopIconTx.setText(text);
            mTopImageV.setVisibility(GONE);
            mTopIconTx.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String title) {
        mTopTx.setText(title);
    }

    public void setTitleText(int title) {
        mTopTx.setText(title);
    }

    public void setImage(Drawable drawable) {
        if (null != drawable) {
            mTopImageV.setImageDrawable(drawable);
            mTopImageV.setVisibility(VISIBLE);
            mTopIconTx.setVisibility(GONE);
        }
    }

    public void setImageUrl(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            // Loads the image at 50 by 50 with a circular crop into the same view that setImage
            // uses.
            ImageLoader.loadImage(getContext(), imageUrl, 50, 50,
                    new GlideCircleTransformCenterCrop(getContext()), mTopImageV);
            // Replaces any existing colour filter with one built from colour 0 (fully
            // transparent), so earlier tinting does not show on the loaded photo.
            mTopImageV.setColorFilter(0);
            mTopImageV.setVisibility(VISIBLE);
            mTopIconTx.setVisibility(GONE);
        }
    }

    public void setImageResource(int res) {
        // Android never uses 0 as a resource id, so 0 means no image and leaves the view
        // unchanged.
        if (res != 0) {
            Drawable drawable = ContextCompat.getDrawable(mContext, res);
            setImage(drawable);
        }
    }

    public void setOnImageClickListener(OnClickListener listener) {
        mTopImageV.setOnClickListener(listener);
    }
}
