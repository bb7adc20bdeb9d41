/*
 * Form that takes keystore text and a password, trims both, and shows the loading indicator on the
 * confirm click once checkInput accepts them. findViews binds the three views before initListener
 * attaches the shared click listener, which dispatches on the view id.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;

public class ImportWalletActivity extends BaseActivity {
    private EditText mEtKeyStore;
    private EditText mEtPwd;
    private TextView mTvConfirm;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_import_wallet;
    }

    @Override
    public void prepareActivity(){
        setTitle(getString(R.string.import_wallet));
        findViews();
        initListener();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.tvConfirm){
                String keystore = mEtKeyStore.getText().toString().trim();
                // Trimming also removes leading and trailing spaces from the password before it is
                // checked.
                String pwd = mEtPwd.getText().toString().trim();
                if(checkInput(keystore, pwd)){
                    showLoading();
                }
            }
        }
    };

    /**
     * Accepts only when both values are non-empty. A rejection shows no message, so the click
     * simply has no visible effect.
     */
    private boolean checkInput(String keyStore, String pwd){
        if(TextUtils.isEmpty(keyStore)){
            return false;
        }

        if(TextUtils.isEmpty(pwd)){
            return false;
        }

        return true;
    }

    private void initListener() {
        mTvConfirm.setOnClickListener(onClickListener);
    }

    private void findViews() {
        mEtKeyStore = findView(R.id.etKeyStore);
        mEtPwd = findView(R.id.etPwd);
        mTvConfirm = findView(R.id.tvConfirm);

    }
}
