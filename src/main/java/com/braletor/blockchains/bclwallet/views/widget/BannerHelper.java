/*
 * Sets up a BGABanner as an auto-playing gallery of three fixed image addresses, with
 * GallyPageTransformer for the swipe effect. The constructor stores both arguments and throws
 * NullPointerException if either is null. It then runs init, which installs the transformer, an
 * adapter that loads each address into its ImageView, the autoplay flag and the data, in that
 * order.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class BannerHelper {

    BGABanner mBannerContent;
    List<String> mPicList = Arrays.asList(
             "https://cdn.example/adv/p/rm-1.jpg",
            "https://cdn.example/adv/p/rm-2.jpg", "https://cdn.example/adv/p/rm-3.jpg");

    public BannerHelper(Context context, BGABanner mBannerContent) {
        this.mBannerContent = mBannerContent;
        mContext = context;
        if (this.mBannerContent == null || mContext == null) {
            throw new NullPointerException("BGABanner is null!");
        }
        init();
    }

   Context mContext;

    private void init() {
        mBannerContent.setPageTransformer(new GallyPageTransformer());
        mBannerContent.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Addresses that ImageLoader.isPic rejects get the no_pic1 placeholder instead of
                // a network load; accepted ones are requested at 1500 by 300.
                if (ImageLoader.isPic(model)) {
                    ImageLoader.loadImage(mContext, model, 1500, 300, itemView);
                } else {
                    itemView.setImageResource(R.drawable.no_pic1);
                }
            }
        });

        mBannerContent.setAutoPlayAble(true);
        mBannerContent.setData(mPicList, null);
        mBannerContent.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {

            }
        });

    }


}
