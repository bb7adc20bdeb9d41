/*
 * A routed NativeModule screen with two buttons, each opening another module by route path. While
 * wiring its views it hides the host's action bar, keeps the window's screen on and turns off
 * toast queuing. Clicks reach onClick and are dispatched by view id.
 */
package com.braletor.tools.bluetoothdevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.ToastUtil;

@Route(path = "/bluetoothdevice/bledevicemodule")
public class BLEDeviceModule extends NativeModule implements View.OnClickListener {

    @Override
    public int bindLayoutID() {
        return R.layout.module_bledevice;
    }

    @Override
    protected void findViews() {
        ((BaseActivity)getActivity()).hideActionBar();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Button btnFuki = findView(R.id.fuki);
        Button btnMk = findView(R.id.mk);

        btnFuki.setOnClickListener(this);
        btnMk.setOnClickListener(this);
        // Applied once per view setup and affects the shared ToastUtil configuration, not just
        // this screen.
        ToastUtil.Config.getInstance().allowQueue(false).apply();
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public void refreshModule() {

    }

    public void onStartFuki(View view){
        navigateTo("/bluetoothdevice/bluetoothdevicenativemodule");
    }

    public void onStartMK(View view){
        navigateTo("/bluetoothdevice/mkblemodule");
    }

    @Override
    public void onClick(View v) {
        // Only the two bound buttons are handled; any other view id does nothing.
        if(v.getId() == R.id.fuki){
            onStartFuki(v);
        } else if (v.getId() == R.id.mk) {
            onStartMK(v);
        }
    }
}
