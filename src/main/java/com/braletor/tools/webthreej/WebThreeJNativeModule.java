/*
 * Wallet entry module registered with ARouter at a fixed path; it inflates module_webthreej and
 * wires only the view with id test. A tap stores a fixed wallet owner id in WalletStorage and then
 * opens ManageWalletListActivity, so the list opens with that owner already set.
 */
package com.braletor.tools.webthreej;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.tools.webthreej.function.ui.ManageWalletListActivity;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

@Route(path = "/webthreej/webthreejnativemodule")
public class WebThreeJNativeModule extends NativeModule {

    @Override
    public int bindLayoutID() {
        return R.layout.module_webthreej;
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void findViews() {
        findView(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The owner id is stored before the activity starts, so it is in place when the
                // list screen opens.
                WalletStorage.setWalletOwnerId("5bf26ff9494c6e27ae0795fa");
                Intent wallets = new Intent(new Intent(getActivity(), ManageWalletListActivity.class));
                startActivity(wallets);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void refreshModule() {

    }

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutID, ViewGroup viewGroup) {
        return null;
    }

}
