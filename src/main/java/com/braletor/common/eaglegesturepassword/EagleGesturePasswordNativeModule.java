/*
 * Module screen with two buttons. One starts setting a gesture password into the store named
 * "mockStore1" under the per-account strategy. The other verifies against that store, but only
 * once a password has been saved there. Both flows launch through GestureHolder, and
 * onActivityResult picks up the outcome by request code, showing a toast on success and logging
 * either way.
 */
package com.braletor.common.eaglegesturepassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.GestureHolder;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.ToastUtil;

/**
 * 手势密码模块：设置与验证手势密码。
 */

@Route(path = "/eaglegesturepassword/eaglegesturepasswordnativemodule")
public class EagleGesturePasswordNativeModule extends NativeModule {

  @Override
  public void refreshModule() {

  }

  @Override
  public void createRegister() {

  }

  @Override
  public int bindLayoutID() {
    return R.layout.module_eaglegesturepassword;
  }

  @Override
  public ViewDataBinding createBinding(LayoutInflater inflater, int layoutID, ViewGroup parent) {
    return null;
  }

  @Override
  protected void findViews() {
    // Verify flow: select per-account storage, switch to the fixed store, drop stale data, then
    // open verification only if a password is saved.
    findView(R.id.verify_gesture).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //设置手势存储方案
        GestureHolder.getInstance().setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_ACCOUNT);
        //初始化Store
        String storeName = "mockStore1";
        // Right after switching, the current store is cleaned with DEFAULT_CLEAR_DURATION = 30 ×
        // 24 × 3600 = 2,592,000, which its constant documents as thirty days.
        GestureHolder.getInstance().switchStore(storeName);

        /**
         * 默认为30天清除一次缓存，这里可以设置这个时间。
         */
        GestureHolder.getInstance().getCurrentStore().cleanByTime(GestureConstants.DEFAULT_CLEAR_DURATION);

        /* 如果没有设置过手势密码就不跳转到验证手势密码 */
        String validPwd = GestureHolder.getInstance().getEncryptedGesturePassword();
        // A null or empty stored password means none was set, so a toast is shown instead of
        // navigating and the click ends here.
        if (TextUtils.isEmpty(validPwd)) {
          ToastUtil.normal("未找到手势密码！");
          return;
        }

        //跳转到验证手势密码
        GestureHolder.getInstance().navigateToGesturePassword(EagleGesturePasswordNativeModule.this.getActivity(),
            GestureConstants.MODE_VERIFY_GESTURE, //req mode
            storeName, //store name
            null, 0,
            false, GestureConstants.MODE_VERIFY_GESTURE, "#00AFEC", "#FFFFFF",
            false, R.mipmap.ic_launcher, null, null);
      }
    });
    findView(R.id.set_gesture).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        GestureHolder.getInstance().setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_ACCOUNT);

        // Uses the same store name as verification, so a gesture saved here is the one the verify
        // button later finds; this is the shorter call form, invoked on the class and ending in
        // false and 3.
        GestureHolder.navigateToGesturePassword(EagleGesturePasswordNativeModule.this.getActivity(),
            GestureConstants.MODE_SET_GESTURE, //req mode
            "mockStore1",
            //store name
            "mockPrivateKey1", //private key
            false, 3);
      }
    });
  }

  @Override
  protected void initData(Bundle savedInstanceState) {

  }

  @Override
  protected void initListener() {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes are matched against the mode constants, 1 for setting and 2 for verifying,
    // plus a literal 3; failures only log.
    switch (requestCode) {
      case GestureConstants.MODE_SET_GESTURE:
        if (resultCode == Activity.RESULT_OK) {
          Log.e("GESTURE", "onActivityResult:设置密码成功！");

          ToastUtil.normal("设置密码成功！");
        } else {
          Log.e("GESTURE", "onActivityResult:设置密码失败！");
        }

        break;
      case GestureConstants.MODE_VERIFY_GESTURE:
        if (resultCode == Activity.RESULT_OK) {
          ToastUtil.normal("验证密码正确！");
          Log.e("GESTURE", "onActivityResult:验证密码正确！");

        } else {
          Log.e("GESTURE", "onActivityResult:验证密码错误！");
        }

        break;
      // Request code 3 gets the same success toast as setting a gesture, though it matches no
      // GestureConstants mode.
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          Log.e("GESTURE", "33333333-onActivityResult:设置密码成功！");

          ToastUtil.normal("设置密码成功！");
        } else {
          Log.e("GESTURE", "333333333-onActivityResult:设置密码失败！");
        }
        break;
      default:

        break;


    }
  }
}
