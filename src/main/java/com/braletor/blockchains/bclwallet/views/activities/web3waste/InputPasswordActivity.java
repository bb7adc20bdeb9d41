/*
 * Password entry screen: the header's Confirm menu item runs checkPwd, which reads the password
 * field and shows a toast asking for the PIN when it is empty. The caller's "wallet_operate" extra
 * is kept in mOperateType; WalletDetailActivity sends "export_keystore" or "export_private_key"
 * there.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;
import android.widget.EditText;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.ToastUtil;

public class InputPasswordActivity extends BaseActivity {

    EditText mPasswordV;
    /**
     * Holds the "wallet_operate" extra; it is null when the launching intent carries no such
     * extra.
     */
    String mOperateType;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.enter_pin));
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.confirm));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                checkPwd();
            }
        });
        mOperateType = getIntent().getStringExtra("wallet_operate");
        // The field is looked up after the menu listener is registered, which still works because
        // the listener reads it only on a click.
        mPasswordV = findViewById(R.id.password);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_input_password;
    }

    private void deleteWallet() {

    }

    private void checkPwd() {
        // Only an empty string fails here; text made of spaces counts as entered.
        if (TextUtils.isEmpty(mPasswordV.getText().toString())) {
            ToastUtil.normal(getString(R.string.enter_pin));
            return;
        }
    }
}
