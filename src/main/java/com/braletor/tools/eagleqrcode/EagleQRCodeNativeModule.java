/*
 * Shows a module screen with two buttons that open the scanner and generator routes through
 * navigateTo. It shows the scan result that comes back for request code 2001. findViews must run
 * before initListener, because the shared listener is attached to the buttons that findViews
 * fetches.
 */
package com.braletor.tools.eagleqrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.ToastUtil;

/**
 * 二维码模块
 */
@Route(path = "/eagleqrcode/eagleqrcodenativemodule")
public class EagleQRCodeNativeModule extends NativeModule {
    private Button mBtn1;
    private Button mBtn2;

    /**
     * One listener serves both buttons and branches on the clicked view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_normal) {
                // The request code 2001 must match the check in onActivityResult for the result to
                // be shown.
                navigateTo("eagle://eaglemedia/qrscanner", 2001);
            } else if (id == R.id.btn_with_params) {
                // The route reads the "data" text and the "useDefaultIcon" flag from this bundle.
                Bundle bundle = new Bundle();
                bundle.putString("data", "测试生成二维码");
                bundle.putBoolean("useDefaultIcon", true);
                navigateTo("eagle://eaglemedia/qrgenerate", bundle);
            }
        }
    };

    @Override
    public int bindLayoutID() {
        return R.layout.module_eagleqrcode;
    }

    @Override
    protected void findViews() {
        mBtn1 = findView(R.id.btn_normal);
        mBtn2 = findView(R.id.btn_with_params);
    }

    @Override
    protected void initListener() {
        mBtn1.setOnClickListener(onClickListener);
        mBtn2.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData(Bundle params) {
    }

    @Override
    public void refreshModule() {

    }
    @Override
    public void createRegister() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scanner request that finishes with RESULT_OK reads the "result" extra.
        if(requestCode==2001 && resultCode== Activity.RESULT_OK){
            ToastUtil.info("接受到callback里的result:  "+data.getStringExtra("result"));
        }

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutID, ViewGroup container) {
        // No data binding object is created for this module's layout.
        return null;
    }
}
