// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout), handing on to the served 2.x kernel
// (com.scwang.smart.refresh.layout): the 1.x footer interface is the 2.x one under its 1.x name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
