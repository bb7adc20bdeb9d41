/*
 * Feeds an endless image banner to a ViewPager. getCount reports Integer.MAX_VALUE, and
 * instantiateItem maps each page position back onto the URL list. Each page gets a new ImageView,
 * which destroyItem removes again.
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

@Deprecated
public class PublicInformationPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mData;

    public PublicInformationPagerAdapter(Context context, List<String> urls) {
        this.mContext = context;
        mData = urls;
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
            // Wraps the page position into the list; for example, with three URLs page 7 shows
            // index 1. The negative branch adds the size back if the remainder is negative.
            position %= mData.size();
            if (position < 0) {
                position = mData.size() + position;
            }

            String url = mData.get(position);
            // A URL rejected by isPic gets the no_pic1 drawable, and exceptions from the load are
            // logged rather than thrown.
            try {
                if (!ImageLoader.isPic(url)) {
                    imageView.setImageResource(R.drawable.no_pic1);
                } else {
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
        // The height keeps a 289:720 ratio to the screen width. For example, a width of 1080 gives
        // 1080 * 289 / 720 = 433 after integer division.
        int h = mContext.getResources().getDisplayMetrics().widthPixels * 289 / 720;
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == obj;
    }
}
