/*
 * ViewPager page transformer that shrinks pages and turns them about the Y axis as they move away
 * from the center.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class GallyPageTransformer implements ViewPager.PageTransformer {
    private static final float min_scale = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Scale never drops below 0.85 and rotation grows 20 degrees per page of offset: at -0.1
        // scale is 0.9 and rotation 2; at 0.5 scale is 0.85 and rotation -10.
        float scaleFactor = Math.max(min_scale, 1 - Math.abs(position));
        float rotate = 20 * Math.abs(position);
        if (position < -1) {
            //[-Infinity,-1) 这个范围内
            //往左滑动超过一屏幕的时候，就不管了。
        } else if (position < 0) {
            //[-1,0]这个范围内 。也就是第一张页面滑动到第二张页面的时候
            //当View在该范围移动的时候，设置其缩放以及翻转
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Pages left of center turn with positive Y rotation, pages at or right of center with
            // negative.
            page.setRotationY(rotate);
        } else if (position >= 0 && position < 1) {
            //[0,1]这个范围内。也就是第二张页面滑动到第一张页面的时候。
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        } else if (position >= 1) {
            //[1,+Infinity]这个范围内 。也就是第二张页面滑动出一屏幕到第三张页面的时候
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            page.setRotationY(-rotate);
        }
    }
}
