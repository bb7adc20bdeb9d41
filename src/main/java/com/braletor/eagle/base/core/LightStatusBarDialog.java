/*
 * Dialog whose status-bar icon style follows the app setting. Each constructor runs init after
 * super, and init passes true to LightStatusBarUtil exactly when BaseApplication reports a
 * status-bar value of 0.
 */
package com.braletor.eagle.base.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.braletor.eagle.base.utils.LightStatusBarUtil;

/**
 * 控制弹窗顶部是黑色还是白色
 */
public class LightStatusBarDialog extends Dialog {
    public LightStatusBarDialog(Context context) {
        super(context);
        init();
    }

    /**
     * The setting is read at construction only, so a later change to the application setting does
     * not update an existing dialog.
     */
    private void init() {
        LightStatusBarUtil.setLightStatusBar(this ,BaseApplication.getDefault().getStatusBarLightOrDark() == 0);
    }

    public LightStatusBarDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected LightStatusBarDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }
}
