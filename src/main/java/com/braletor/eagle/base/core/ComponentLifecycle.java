/*
 * Lifecycle contract for components: one setup hook, plus refresh with no data, with a parameter
 * map, or with a map and a boxed loading flag that can be null.
 */
package com.braletor.eagle.base.core;

import java.util.Map;

public interface ComponentLifecycle {
    //不管什么继承,都需要初始化一些数据
    void prepareComponent();
    //空参刷新
    void refreshComponent();
    //带参数的数据刷新接口
    void refreshComponent(Map<String, Object> params);
    //带参数的数据刷新接口
    void refreshComponent(Map<String, Object> params, Boolean needLoading);
}
