/*
 * Screen module whose four buttons run the BCLLogin entry points. Two start navigateTo toward the
 * personal info page as a wallet guest, one logs out and one opens the login screen directly.
 * findViews also calls initLogin with a fixed URL, so the login URL is switched as soon as the
 * views are set up.
 */
package com.braletor.blockchains.bcllogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.utils.L;

/**
 * ARouter finds this module by this path.
 */
@Route(path = "/bcllogin/bclloginnativemodule")
public class BCLLoginNativeModule extends NativeModule implements View.OnClickListener{
    @Override
    public int bindLayoutID() {
        return R.layout.module_bcllogin;
    }

    @Override
    protected void findViews() {
        // Views are looked up by id in module_bcllogin, and all four clicks go to this class's
        // onClick.
        Button basicApp = findView(R.id.iBasic);
        Button customApp = findView(R.id.iCustom);
        basicApp.setOnClickListener(this);
        customApp.setOnClickListener(this);
        findView(R.id.exit_login).setOnClickListener(this);
        findView(R.id.go_login).setOnClickListener(this);

        //初始化Login
        BCLLogin.getInstance().initLogin("http://203.0.113.10:8008/account/", Api.getInstance());
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void refreshModule() {

    }

    @Override
    public void onClick(View view) {
        // Both navigateTo calls use this bundle; with APP_TYPE_WALLET_GUEST, redirectTo passes it
        // on to the target as given.
        Bundle bundle=new Bundle();
        bundle.putString("test","123d");
        if(view.getId()==R.id.iBasic){
            // skipNetworkFailure is true, so a failed loginVerify still opens the personal info
            // page with the stored account. Only this button logs the callback results.
            BCLLogin.getInstance().navigateTo(getActivity(), new ILoginListener() {
                @Override
                public void onSuccess() {
                    L.e("ILoginListener onSuccess");
                }

                @Override
                public void onError(int type, String data) {
                    L.e("ILoginListener onError:"+type);
                }
            }, BCLLoginConstants.APP_TYPE_WALLET_GUEST, "/bcllogin/view/activities/personalinfoactivity", bundle, true);
        }else if(view.getId()==R.id.iCustom){
            BCLLogin.getInstance().navigateTo(getActivity(), new ILoginListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int type, String data) {

                }
            }, BCLLoginConstants.APP_TYPE_WALLET_GUEST, "/bcllogin/view/activities/personalinfoactivity", bundle, true);
        }else if(view.getId()==R.id.exit_login){
            BCLLogin.getInstance().loginOut(getActivity());
        }else if(view.getId()==R.id.go_login){
            Bundle b=new Bundle();
            b.putString("test","testdata");
            // goToLogin skips loginVerify and keeps the personal info path as redirectUrl for
            // after login.
            BCLLogin.getInstance().goToLogin(getActivity(), BCLLoginConstants.APP_TYPE_WALLET_GUEST, "/bcllogin/view/activities/personalinfoactivity", b);
        }
    }
}
