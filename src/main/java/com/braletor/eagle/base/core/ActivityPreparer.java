/*
 * Declares a single no-argument setup hook, prepareActivity, for an activity to fill in.
 */
package com.braletor.eagle.base.core;

public interface ActivityPreparer {
    //不管什么继承,都需要初始话一些数据
    void prepareActivity();
}
