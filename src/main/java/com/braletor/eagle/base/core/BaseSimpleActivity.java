/*
 * Abstract base activity that wires shared behaviour into the Android lifecycle. It wraps the base
 * context in the app-language context and registers creation, state saving and destruction with
 * ActivityStateHelper. It owns a BaseRxAction whose subscriptions are dropped on destroy, and it
 * lazily creates one loading dialog. Header-bar methods forward to mActionBarUtil, which a
 * subclass must set through replaceActionBar before calling them; the title setters fall back to
 * the window title when the bar has no title view. Navigation overloads fill in defaults (no
 * Bundle, request code -1) and hand off to the ActivityStack singleton.
 */
package com.braletor.eagle.base.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.ActionBarUtil;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.widget.HeaderBar;

import java.util.List;

import app.activity.state.ActivityStateHelper;

/**
 * 父类:作为所有Activity的基类,添加了生命周期监听\action栏设置以及大一致的一下内容
 * 子类:场景
 * 1.需要actionBar\不需要action栏的都可
 * 2.需要再业务代弹框,内部肯实现了loading框
 * 3.支持路由控制,包括系统自带,自定义以及参数透传
 */
public abstract class BaseSimpleActivity extends AppCompatActivity {

    /**
     * Header bar that the title and menu methods forward to. It is null until replaceActionBar is
     * called, and getActionBarRootView is the only forwarding method that checks for null.
     */
    public HeaderBar mActionBarUtil;
    /**
     * Holds the simple name of the runtime subclass, not of this base class, so each concrete
     * activity gets its own tag.
     */
    protected String TAG = this.getClass().getSimpleName();
    /**
     * Created in onCreate and unsubscribed in onDestroy, so it is null before onCreate runs.
     */
    protected BaseRxAction mAction;
    /**
     * Built lazily by showLoading and reset to null by closeLoading when it dismisses a showing
     * dialog.
     */
    private HHProgressAlertDialog progressAlertDialog;


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        if (overrideConfiguration != null) {       // 保留 uiMode,其余使用基础 Context 的配置
            int uiMode = overrideConfiguration.uiMode;
            // Copies the configuration of the context attached in attachBaseContext, which is the
            // language context, over the override. uiMode was saved first so it can be restored on
            // the next line.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * 使用应用语言设置的 Context
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens here, before onCreate, so getBaseContext() in
        // applyOverrideConfiguration returns this language context.
        super.attachBaseContext(LanguageUtils.getAppLanguageContext(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super runs first so the activity is fully created before it is registered with
        // ActivityStateHelper.
        super.onCreate(savedInstanceState);
        //activity生命周期入栈
        ActivityStateHelper.onActivityCreated(this, savedInstanceState);
        //初始化
        mAction = new BaseRxAction();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存状态
        ActivityStateHelper.onActivitySaveInstanceState(this, outState);

    }


    //如果子类要自己实现自己的title栏替换,按照自己的需求
    public void replaceActionBar(HeaderBar utils) {
        // Must be called before any header-bar method other than getHeaderBar and
        // getActionBarRootView, because those other methods dereference this field without a null
        // check.
        this.mActionBarUtil = utils;
    }


    @Override
    protected void onDestroy() {
        // The helper removal, the unsubscribe and the loading dismissal all run after
        // super.onDestroy. mAction must have been created in onCreate for unSubscribe to work.
        super.onDestroy();
        //activity生命周期出栈
        ActivityStateHelper.onActivityDestroyed(this);
        //取消消息订阅
        mAction.unSubscribe();
        //关闭loading框
        closeLoading();
    }

    public HeaderBar getHeaderBar() {
        return mActionBarUtil;
    }

    public View getActionBarRootView() {
        // Returns null rather than failing when no header bar has been set.
        if (mActionBarUtil != null) {
            return mActionBarUtil.getActionBarRootView();
        }
        return null;
    }

    /**
     * 控制是否隐藏和显示有使用;可以重写
     */

    public void showActionBar() {
        mActionBarUtil.showActionBar();
    }

    public void hideActionBar() {
        mActionBarUtil.hideActionBar();
    }

    public void hideBackIcon() {
        mActionBarUtil.hideBackIcon();
    }

    /**
     * 显示返回按钮
     */
    public void showBackIcon() {
        mActionBarUtil.showBackIcon();
    }

    /**
     * 显示回退按钮,并且可以由指责链给出自己的处理
     */
    public void setBackIcon(View.OnClickListener mBackClickListener) {
        mActionBarUtil.setBackIcon(mBackClickListener);
    }

    @Override
    public void setTitle(int titleId) {
        // Routes through the three-argument overload with 0 for size and color, so an int title
        // makes the same choice between header bar and window title.
        setTitle(titleId, 0, 0);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A non-null title view from the header bar means the bar shows the title; otherwise the
        // activity's own title is set as a fallback.
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.setActionBarTitle(title);
        } else {
            super.setTitle(title);
        }
    }

    public void setTitle(int resId, int size, int color) {
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.setTitle(resId, size, color);
        } else {
            super.setTitle(resId);
        }
    }

    public void setTitle(String title, int size, int color) {
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.setTitle(title, size, color);
        } else {
            super.setTitle(title);
        }
    }

    public void setTitle(CharSequence title, View.OnClickListener onTitleClickListener) {
        if (mActionBarUtil.getTitle() != null) {
            //如果需要自己实现的点击需要绑定
            mActionBarUtil.setActionBarTitle(title, onTitleClickListener);
        } else {
            super.setTitle(title);
        }
    }

    public void updateTitle(CharSequence title) {
        // Unlike setTitle there is no fallback: without a title view this call does nothing.
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.updateActionBarTitle(title);
        }
    }

    public void setTitleSize(int size) {
        // Forwards unconditionally, unlike the color setters, which do nothing when the bar has no
        // title view.
        mActionBarUtil.setTitleSize(size);
    }


    public void setTitleColor(String hexColorStr) {
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.setActionBarTitleColor(hexColorStr);
        }
    }

    @Override
    public void setTitleColor(int colorRes) {
        if (mActionBarUtil.getTitle() != null) {
            mActionBarUtil.setActionBarTitleColor(colorRes);
        }
    }

    public void setHorizontalTitle(CharSequence title, CharSequence subTitle, ActionBarUtil.OnHorizontalTitleClickListener listener) {
        // Only acts when the header bar has a horizontal title view; otherwise the call is
        // ignored.
        if (mActionBarUtil.getTitleHorizontal() != null) {
            mActionBarUtil.setActionBarHorizontalTitle(title, subTitle, listener);
        }
    }

    public void updateHorizontalTitle(CharSequence title, CharSequence subTitle) {
        if (mActionBarUtil.getTitleHorizontal() != null) {
            mActionBarUtil.updateActionBarHorizontalTitle(title, subTitle);
        }
    }

    public void setActionbarBackground(String hexColorStr) {
        mActionBarUtil.setBackground(hexColorStr);
    }

    public void setActionbarBackground(int colorRes) {
        mActionBarUtil.setBackground(colorRes);
    }


    public void hideAllRightMenus() {
        mActionBarUtil.hideAllRightMenus();
    }

    public void showAllRightMenus() {
        mActionBarUtil.showAllRightMenus();
    }


    /**
     * 右边支持图片和字体
     */
    public void setRightMenu(RightMenu rightMenu, OnMenuClickListener onMenuClickListener) {
        mActionBarUtil.setRightMenu(rightMenu, onMenuClickListener);
    }


    /**
     * 右边支持图片和字体(只支持字体)
     */
    public void setRightMenu(List<RightMenu> rightMenus, OnMenuClickListener onMenuClickListener) {
        mActionBarUtil.setRightMenu(rightMenus, onMenuClickListener);
    }


    //--------------------基础配置和组件,加载框等方法-----------------------------------------------------------------


    public void showLoading() {
        // The default loading dialog is cancelable and has no message.
        showLoading(true);
    }

    public void showLoading(boolean cancelAble) {
        showLoading(cancelAble, null);
    }

    public void showLoading(boolean cancelAble, String message) {
        // The cancelable flag is applied only when the dialog is created. For example,
        // showLoading(true) followed by showLoading(false) while the first dialog still exists
        // keeps it cancelable; the new flag applies only after closeLoading has cleared the field.
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(this);
            //是否可以取消
            progressAlertDialog.setCancelable(cancelAble);
        }
        // Skips show while the dialog is already visible, so repeated calls do not stack dialogs.
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show(message);
        }
    }

    public void closeLoading() {
        // The field is reset only when a showing dialog is dismissed; a dialog that was created
        // but is hidden is kept and reused by the next showLoading.
        if (progressAlertDialog != null) {
            if (progressAlertDialog.isShowing()) {
                progressAlertDialog.dismiss();
                progressAlertDialog = null;
            }
        }
    }

    /**
     * 跳转，页面标识即可
     */
    public Fragment navigateTo(String routerPath) {
        // -1 stands for no request code and null for no extras. The result is whatever fragment
        // ActivityStack.navigateTo returns for the path.
        return navigateTo(routerPath, -1, null);
    }

    public Fragment navigateTo(String routerPath, int reqCode) {
        return navigateTo(routerPath, reqCode, null);
    }

    public Fragment navigateTo(String routerPath, Bundle bundle) {
        return navigateTo(routerPath, -1, bundle);
    }

    public Fragment navigateTo(String routerPath, int reqCode, Bundle bundle) {
        // The argument order changes here: the bundle comes before the request code in the
        // ActivityStack call.
        return ActivityStack.getInstance().navigateTo(this, routerPath, bundle, reqCode);
    }

    /**
     * 支持自定义路由
     */
    public void navigateTo(String routerPath, String customRouter) {
        // The custom-router overloads return nothing and likewise default to a null Bundle and
        // request code -1.
        navigateTo(routerPath, customRouter, null);
    }

    public void navigateTo(String routerPath, String customRouter, int reqCode) {
        navigateTo(routerPath, customRouter, null, reqCode);
    }

    public void navigateTo(String routerPath, String customRouter, Bundle bundle) {
        navigateTo(routerPath, customRouter, bundle, -1);
    }

    public void navigateTo(String routerPath, String customRouter, Bundle bundle, int reqCode) {
        // As above, the ActivityStack call takes the bundle before the request code.
        ActivityStack.getInstance().navigateTo(this, routerPath, customRouter, bundle, reqCode);
    }


}
