package com.braletor.blockchains.bclwallet.views.widget;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Ends whichever of pull-to-refresh and load-more is running on a list once its data is in.
 */
public class SmartRefreshHelper {

    public static void finishRefreshLoadMore(SmartRefreshLayout layout) {
        finishRefreshLoadMore(layout, 0);
    }

    public static void finishRefreshLoadMore(SmartRefreshLayout layout, int delayMs) {
        if (layout == null) {
            return;
        }
        layout.finishRefresh(delayMs);
        layout.finishLoadMore(delayMs);
    }
}
