/*
 * Click listener that ignores any click arriving within a minimum delay of the last accepted click
 * and passes only accepted clicks to the abstract onNoDoubleClick. The delay defaults to 1000 ms
 * and can be set through the constructor.
 */
package com.braletor.eagle.base.callbacks;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    private int MIN_CLICK_DELAY_TIME = 1000;
    private long mLastClickTime = 0;

    @Override
    public void onClick(View view) {
        long mCurrentClickTime = System.currentTimeMillis();
        if (mCurrentClickTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            mLastClickTime = mCurrentClickTime;
            onNoDoubleClick(view);
        }
    }

    public NoDoubleClickListener(int time) {
        MIN_CLICK_DELAY_TIME = time;
    }

    public NoDoubleClickListener() {
    }

    public abstract void onNoDoubleClick(View v);
}
