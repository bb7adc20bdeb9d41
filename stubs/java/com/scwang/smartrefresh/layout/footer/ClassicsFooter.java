// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), handing on to the served 2.x kernel
// (com.scwang.smart.refresh.layout): the 2.x classic footer under its 1.x name and interface.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    /** Arrow/progress icon size in dp; returns this 1.x footer so callers can keep its type. */
    @Override
    public ClassicsFooter setDrawableSize(float dp) {
        super.setDrawableSize(dp);
        return this;
    }
}
