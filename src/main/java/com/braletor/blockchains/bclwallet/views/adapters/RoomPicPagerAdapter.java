/*
 * Feeds room pictures to a ViewPager as an endless loop. getCount reports Integer.MAX_VALUE
 * whenever a list is set, and instantiateItem maps each position back onto the URLs. setData swaps
 * the list and tells the pager to refresh.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.eagle.base.utils.L;

import java.util.List;

public class RoomPicPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mData;

    public RoomPicPagerAdapter(Context context, List<String> urls) {
        this.mContext = context;
        mData = urls;
    }

    public void setData(List<String> url) {
        mData = url;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives no pages. An empty but non-null list still gives endless pages, each
        // showing the no_pic1 placeholder.
        return mData == null ? 0 : Integer.MAX_VALUE;
    }

    /**
     *
     * @param container ViewPager
     * @param position current position
     * @return current item view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if(mData.size() != 0) {
            // For example, with four URLs page 9 shows index 1.
            position %= mData.size();
            if (position < 0) {
                position = mData.size() + position;
            }

            String url = mData.get(position);
            try {
                // The placeholder is set before the load, so it remains if isPic rejects the URL
                // or the load throws.
                imageView.setImageResource(R.drawable.no_pic1);
                if (ImageLoader.isPic(url)) {
                    ImageLoader.loadImage(mContext, url, 450, 190, imageView);
                }
            } catch (Exception e) {
                L.e("Glide load error:" + e.getMessage());
            }
        } else {
            imageView.setImageResource(R.drawable.no_pic1);
        }

        ViewParent vp =imageView.getParent();
        if(vp!=null){
            ViewGroup parent = (ViewGroup)vp;
            parent.removeView(imageView);
        }
        // Unlike the banner adapter, each page fills the pager in both directions.
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
