// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), handing on to the served 2.x kernel
// (com.scwang.smart.refresh.layout). SmartRefreshLayout.getState() is inherited from the 2.x layout and returns the
// 2.x enum, so the 1.x names callers compare against are the 2.x states themselves.
package com.scwang.smartrefresh.layout.constant;

public final class RefreshState {
    public static final com.scwang.smart.refresh.layout.constant.RefreshState Refreshing =
            com.scwang.smart.refresh.layout.constant.RefreshState.Refreshing;
    public static final com.scwang.smart.refresh.layout.constant.RefreshState Loading =
            com.scwang.smart.refresh.layout.constant.RefreshState.Loading;

    private RefreshState() {
    }
}
