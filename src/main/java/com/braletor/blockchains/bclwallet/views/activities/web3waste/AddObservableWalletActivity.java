/*
 * Screen for entering a name and an address for a watch-only wallet entry. prepareActivity binds
 * the layout views, blocks special characters in the name field and attaches the add button's
 * click handler, which reads both fields and trims them. checkInput holds the input rules: it
 * shows a toast for the first rule that fails and returns false.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

public class AddObservableWalletActivity extends BaseActivity {
    private EditText mEtName;
    private EditText mEtAddress;
    private TextView mTvAdd;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_addobservablewallet;
    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.add_observable_address));
        // findViews has to run before initListener, because the listener is attached to mTvAdd,
        // which findViews assigns.
        findViews();
        initListener();
    }

    private void initListener() {
        mTvAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = mEtName.getText().toString().trim();
                String address = mEtAddress.getText().toString().trim();
            }
        });
    }

    /**
     * Rules are checked in this order: a name that is blank after trimming, then an empty address,
     * then an address that has no "0x" anywhere or is not exactly 42 characters long. For example,
     * "0x" followed by 40 characters passes, while 40 hex characters without the prefix fail.
     */
    private boolean checkInput(String name, String address){
        if(TextUtils.isEmpty(name) || name.trim().length() == 0){
            ToastUtil.normal(getString(R.string.wallet_name_empty));
            return false;
        }

        if(TextUtils.isEmpty(address)){
            ToastUtil.normal(getString(R.string.wallet_address_empty));
            return false;
        }

        L.e("len:" + address.length());
        if(!address.contains("0x") || address.length() != 42){
            ToastUtil.normal(getString(R.string.input_wallet_error));
            return false;
        }

        return true;
    }


    private void findViews() {
         mEtName = findView(R.id.etName);
         mEtAddress = findView(R.id.etAddress);
         mTvAdd = findView(R.id.tvAdd);

         CommonUtils.setEditTextInhibitInputSpeChat(mEtName, null);
    }

}
