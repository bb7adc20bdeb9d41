/*
 * Inflates a banner layout, inserts it into a parent view, and later shows or hides it, styled in
 * a red, green or yellow scheme with a message. initFloatLayout must run first: it creates the
 * child views and loads the colours and drawables that setFloatLayout reads, and each setter
 * returns early while the layout is still null. The banner starts hidden. Its close icon hides it
 * again, and its action button forwards taps to the listener given at init.
 */
package com.braletor.eagle.base.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.enums.FloatColor;
import com.braletor.eagle.base.utils.ScreenUtil;

public class FloatingBar {
    private Context mContext;
    private View mFloatLayout;
    private TextView mTvContent;
    private TextView mTvConnect;
    private IconFontTextView mIfClose;
    /**
     * Icon whose text colour follows the chosen scheme in setFloatLayout.
     */
    private IconFontTextView mMIfGantanhao;
    private View mParentView;
    //红色正常值字体颜色
    public int floatRedTxtcolor;

    //红色正常值背景色
    public int floatRedBgcolor;
    //红色正常值按钮样式
    public Drawable floatRedBtnDrawable;

    //绿色正常值字体颜色
    public int floatGreenTxtcolor;

    //绿色正常值背景色
    public int floatGreenBgcolor;
    //绿色正常值按钮样式
    public Drawable floatGreenBtnDrawable;

    //yellow正常值字体颜色
    public int floatYellowTxtcolor;
    //yellow正常值背景色
    public int floatYellowBgcolor;
    //yellow正常值按钮样式
    public Drawable floatYellowBtnDrawable;

    public interface OnFloatBtnCLickListener {
        void onCLick();
    }

    /**
     * Keeps the context for inflation and resources, and the view the banner will be added to; no
     * views exist until initFloatLayout runs.
     */
    public FloatingBar(Context context, View parentView) {
        mContext = context;
        mParentView = parentView;
    }

    Resources getResources() {
        return mContext.getResources();
    }

    /**
     * Uses full-width, 35dp-high params, inserts at index 0 so the banner becomes the first child,
     * and keeps the layout's own button text.
     */
    public void initFloatLayout(OnFloatBtnCLickListener onFloatBtnCLickListene) {
        this.initFloatLayout(null, 0, null, onFloatBtnCLickListene);
    }


    /**
     * Hiding uses INVISIBLE, not GONE, so the icon keeps its space and the text beside it does not
     * shift; before init this does nothing.
     */
    public void setCloseIconVisiblity(boolean isVisible) {
        if (mIfClose == null) {
            return;
        }
        if (isVisible) {
            mIfClose.setVisibility(View.VISIBLE);
        } else {
            mIfClose.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes visibility only; colours, button state and text stay as last set. GONE takes the
     * banner out of layout so the views after it move up.
     */
    public void setFloatLayout(boolean isShow) {
        if (mFloatLayout == null) {
            return;
        }
        if (isShow) {
            mFloatLayout.setVisibility(View.VISIBLE);
        } else {
            mFloatLayout.setVisibility(View.GONE);
        }
    }

    public void initFloatLayout(ViewGroup.LayoutParams params, int viewPosition, String btnName, final OnFloatBtnCLickListener onFloatBtnCLickListene) {
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(mContext, 35));
        }
        mFloatLayout = View.inflate(mContext, R.layout.layout_float, null);
        // The parent view must be a ViewGroup or this cast throws; each ScrollView's first child
        // must also exist and be a ViewGroup for the loop and addView to work.
        ViewGroup parent = (ViewGroup) mParentView;
        while (parent instanceof ScrollView) {//ScrollView只能有一个子布局，取其第一个子View作为容器
            parent = (ViewGroup) parent.getChildAt(0);
        }
        // viewPosition is the child index: 0 puts the banner first, -1 appends it, and an index
        // beyond the current child count throws.
        parent.addView(mFloatLayout, viewPosition, params);

        mTvContent = mFloatLayout.findViewById(R.id.tvContent);
        mTvConnect = mFloatLayout.findViewById(R.id.tvConnect);
        mIfClose = mFloatLayout.findViewById(R.id.ifClose);
        mMIfGantanhao = mFloatLayout.findViewById(R.id.tvGantanhao);
        // A null or empty name keeps whatever text the inflated layout defines.
        if (!TextUtils.isEmpty(btnName)) {
            mTvConnect.setText(btnName);
        }
        mTvConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null, in which case taps do nothing.
                if (onFloatBtnCLickListene != null) {
                    onFloatBtnCLickListene.onCLick();
                }
            }
        });
        mIfClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the same GONE state as setFloatLayout(false), so a later show call brings
                // the banner back.
                mFloatLayout.setVisibility(View.GONE);
            }
        });
        //红色： 字体色值=color_FF4F4F 背景色值=color_FFD4D4
        floatRedBgcolor = getResources().getColor(R.color.color_FFD4D4); //color_FFD4D4
        floatRedTxtcolor = getResources().getColor(R.color.color_FF4F4F);  //color_FF4F4F
        floatRedBtnDrawable = getResources().getDrawable(R.drawable.shape_rec_red_hc); //shape_rec_red_hc
        //绿色： 字体=#82DA59 背景=#D7FFD4
        floatGreenBgcolor = getResources().getColor(R.color.color_D7FFD4);
        floatGreenTxtcolor = getResources().getColor(R.color.color_82DA59);
        floatGreenBtnDrawable = getResources().getDrawable(R.drawable.shape_rec_green_hc);
        //黄色：字体=#FFAC53 背景=#FFECD4
        floatYellowBgcolor = getResources().getColor(R.color.color_FFECD4);
        floatYellowTxtcolor = getResources().getColor(R.color.color_FFAC53);
        floatYellowBtnDrawable = getResources().getDrawable(R.drawable.shape_rec_yellow_hc);
        // Starts hidden, so nothing appears until a setFloatLayout call passes true.
        mFloatLayout.setVisibility(View.GONE);
    }

    /**
     * Visibility is applied first, then the scheme and text are applied even when hiding, so a
     * later show displays the latest styling.
     */
    public void setFloatLayout(boolean isShow, FloatColor floatColor, String info) {
        if (mFloatLayout == null) {
            return;
        }
        if (isShow) {
            mFloatLayout.setVisibility(View.VISIBLE);
        } else {
            mFloatLayout.setVisibility(View.GONE);
        }
        // Compares the enum's toString ignoring case; floatColor must not be null. Only red shows
        // the action button, and a value matching none of the three leaves the colours and button
        // as they were while still updating the text.
        if (floatColor.toString().equalsIgnoreCase("red")) {
            mFloatLayout.setBackgroundColor(floatRedBgcolor);
            mMIfGantanhao.setTextColor(floatRedTxtcolor);
            mTvConnect.setBackground(floatRedBtnDrawable);
            mTvConnect.setVisibility(View.VISIBLE);
        } else if (floatColor.toString().equalsIgnoreCase("green")) {
            mFloatLayout.setBackgroundColor(floatGreenBgcolor);
            mMIfGantanhao.setTextColor(floatGreenTxtcolor);
            mTvConnect.setBackground(floatGreenBtnDrawable);
            mTvConnect.setVisibility(View.GONE);
        } else if (floatColor.toString().equalsIgnoreCase("yellow")) {
            mFloatLayout.setBackgroundColor(floatYellowBgcolor);
            mMIfGantanhao.setTextColor(floatYellowTxtcolor);
            mTvConnect.setBackground(floatYellowBtnDrawable);
            mTvConnect.setVisibility(View.GONE);
        }
        mTvContent.setText(info);
    }
}
