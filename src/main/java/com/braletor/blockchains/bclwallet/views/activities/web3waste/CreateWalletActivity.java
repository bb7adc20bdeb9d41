package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.widget.CommonTopView;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

public class CreateWalletActivity extends BaseActivity {
    EditText mWalletNameV;
    EditText mPasswordV;
    EditText mPasswordConfirmV;
    Button mCreateBtn;
    CommonTopView mWalletTopV;
    int generateWalletType;
    String keystore;
    String mInitPassword;
    String mnemonicWords;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mCreateBtn = findViewById(R.id.create);
        mWalletTopV = findViewById(R.id.wallet_top);
        // 0 = new wallet, 1 = restore from mnemonic, 2 = import keystore
        generateWalletType = getIntent().getIntExtra("generate_wallet_type", 0);
        // Type 1 reads the mnemonic, and type 2 reads the keystore and its password. Any other
        // value, including a missing extra, is handled as a new wallet.
        if(generateWalletType == 1){
            mWalletTopV.setTitleText(R.string.restore_wallet);
            mWalletTopV.setImageResource(R.drawable.revover);
            mCreateBtn.setText(R.string.restore_wallet);
            mnemonicWords = getIntent().getStringExtra("mnemonic_words");
        }else if(generateWalletType == 2){
            keystore = getIntent().getStringExtra("wallet");
            mInitPassword = getIntent().getStringExtra("password");
            mWalletTopV.setTitleText(R.string.import_wallet);
            // The import branch keeps the layout's default top image.
            mCreateBtn.setText(R.string.import_wallet);
        }else{
            mWalletTopV.setTitleText(R.string.create_wallet);
            mWalletTopV.setImageResource(R.drawable.wallet);
            mCreateBtn.setText(R.string.create_wallet);
        }
        mWalletNameV = findViewById(R.id.wallet_name);
        mPasswordV = findViewById(R.id.password);
        mPasswordConfirmV = findViewById(R.id.password_confirm);
        // Enables the button only when all three fields are non-empty. A name of only spaces still
        // enables it, and onClick rejects it later.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String walletName = mWalletNameV.getText().toString();
                String pwd = mPasswordV.getText().toString();
                String pwdConfirm = mPasswordConfirmV.getText().toString();
                if (TextUtils.isEmpty(walletName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
                    mCreateBtn.setEnabled(false);
                } else {
                    mCreateBtn.setEnabled(true);
                }
            }
        };
        // The name filter is set up before the watcher is attached.
        CommonUtils.setEditTextInhibitInputSpeChat(mWalletNameV, null);
        mWalletNameV.addTextChangedListener(textWatcher);
        mPasswordV.addTextChangedListener(textWatcher);
        mPasswordConfirmV.addTextChangedListener(textWatcher);
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String walletName = mWalletNameV.getText().toString();
                String pwd = mPasswordV.getText().toString();
                String pwdConfirm = mPasswordConfirmV.getText().toString();
                // Checked on trimmed content, because the watcher accepts whitespace-only names.
                if(TextUtils.isEmpty(walletName) || walletName.trim().length() == 0){
                    ToastUtil.normal(getString(R.string.wallet_name_empty));
                    return;
                }
                // Passwords are compared exactly, without trimming, so a trailing space makes them
                // differ.
                if (!pwd.equals(pwdConfirm)) {
                    ToastUtil.normal(getString(R.string.pwd_not_same));
                    return;
                }
                // Only the name is trimmed. The password is kept exactly as typed.
                String userName = walletName.trim();
            }
        });

    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_create_wallet;
    }

    /**
     * Request code 1 reports a password being set, and 2 reports a password being verified. A
     * failure is only logged, and the user sees no toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        L.e("CreateWallet  onActivityResult-----------");
        if(requestCode ==1)//设置密码后的返回
        {
            if(resultCode ==RESULT_OK)
            {
                ToastUtil.normal(getString(R.string.set_pwd_success));
            }else
            {
                L.e("onActivityResult:设置密码失败！");
            }
        }

        if(requestCode == 2)//验证密码
        {
            if(resultCode == RESULT_OK)
            {

                ToastUtil.normal(getString(R.string.verify_pwd_success));
                L.e("onActivityResult:验证密码正确！");

            }else
            {
                L.e("onActivityResult:验证密码错误！");
            }
        }

    }
}
