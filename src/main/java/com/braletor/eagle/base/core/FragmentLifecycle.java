/*
 * Fragment counterpart of ComponentLifecycle: a setup hook and a refresh with or without a Bundle
 * of navigation parameters.
 */
package com.braletor.eagle.base.core;

import android.os.Bundle;

public interface FragmentLifecycle {
    //不管什么继承,都需要初始化一些数据
    void prepareFragment();
    //空参刷新
    void refreshFragment();
    //处理fragment公用的跳转参数,数据刷新接口
    void refreshFragment(Bundle paramsBundle);
}
