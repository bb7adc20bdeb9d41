/*
 * Declares a no-argument callback that fires when the upper button is clicked.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern.callback;

/**
 * 上方按钮点击回调
 */
public interface TopBtnCallback {
    void onClick();
}
