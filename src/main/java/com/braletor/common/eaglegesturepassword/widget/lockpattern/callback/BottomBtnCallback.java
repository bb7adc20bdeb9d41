/*
 * Declares a no-argument callback that fires when the lower button is clicked.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern.callback;

/**
 * 下面按钮点击回调
 */

public interface BottomBtnCallback {
    void onClick();
}
