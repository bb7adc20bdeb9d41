// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), handing on to the served 2.x kernel
// (com.scwang.smart.refresh.layout): 1.x SmartRefreshLayout.setDefaultRefreshHeaderCreator adapts it to the 2.x creator.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
