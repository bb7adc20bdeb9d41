/*
 * Shows a dialog fragment created by BaseDialogFragment.getInstance and keeps it in static fields,
 * so other code can reach the current dialog, its window attributes and the last saved layout
 * params. show replaces the tracked fragment, then registers a lifecycle listener whose onStart
 * lets the caller edit the window attributes and stores them. dialogDismiss dismisses and clears
 * the tracked fragment, and does nothing when none is tracked.
 */
package com.braletor.eagle.base.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.braletor.eagle.base.core.BaseDialogFragment;

/**
 * @Description: dialog管理工具
 */

public class DialogUtil {

    /**
     * Only one fragment is tracked; a second show overwrites this reference without dismissing the
     * first.
     */
    private static BaseDialogFragment sDialogFragment;

    private static Dialog sDialog;

    /**
     * Null until a dialog reaches onStart or setLayoutParams is called, and not cleared on
     * dismiss.
     */
    private static WindowManager.LayoutParams mParams;

    public static BaseDialogFragment getDialogFragment() {
        return sDialogFragment;
    }

    /**
     * @return android.view.WindowManager.LayoutParams
     * @Description: dialog显示时保存的LayoutParams
     */
    public static WindowManager.LayoutParams getLayoutParams() {
        return mParams;
    }

    /**
     * @return android.view.WindowManager.LayoutParams
     * @Description: 当前dialog窗口的LayoutParams
     */
    public static WindowManager.LayoutParams getWindowParams() {
        // Needs a tracked fragment whose dialog exists; otherwise this chain throws
        // NullPointerException.
        return sDialogFragment.getDialog().getWindow().getAttributes();
    }

    public static void setLayoutParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public interface ParamsCallback {
        WindowManager.LayoutParams setParams(WindowManager.LayoutParams params);
    }

    public static void show(final FragmentActivity activity, final Class clazz,
                            final Bundle bundle, final ParamsCallback paramsCallback) {
        // 创建dialogFragment对象
        sDialogFragment = BaseDialogFragment.getInstance(clazz, bundle);
        // 显示dialogFragment
        sDialogFragment.show(activity.getSupportFragmentManager(), "tag");

        // 监听dialogFragment的生命周期
        getDialogFragment().setFragmentLifecycler(
                new BaseDialogFragment.FragmentLifecycleListener() {
                    @Override
                    public void onStart() {
                        // 通过Dialog对象获取到窗口对象
                        Window dialogWindow = getDialogFragment().getDialog().getWindow();
                        // 通过窗口对象获取到布局参数
                        WindowManager.LayoutParams dialogParams = dialogWindow.getAttributes();

                        // paramsCallback must be non-null; its return value is ignored, so only
                        // edits made to the passed object are kept and saved.
                        paramsCallback.setParams(dialogParams);

                        // 保存当前的布局参数
                        setLayoutParams(dialogParams);
                    }
                });
    }

    /**
     * @description 关闭DialogFragment
     */
    public static void dialogDismiss() {

        if (null != sDialogFragment) {
            sDialogFragment.dismiss();
            sDialogFragment = null;
        }
    }
}
