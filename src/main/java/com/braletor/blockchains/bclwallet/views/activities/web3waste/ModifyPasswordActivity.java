/*
 * Password change form with current, new and confirm fields. The header's Confirm item runs
 * savePassword. savePassword checks three things in order: all fields are filled, new matches
 * confirm, and new differs from current. It stops at the first failure and shows that check's
 * toast.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.ToastUtil;

public class ModifyPasswordActivity extends BaseActivity {

    TextInputEditText mCurrentPasswordV;
    TextInputEditText mNewPasswordV;
    TextInputEditText mConfirmPasswordV;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_pwd));
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.confirm));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                savePassword();
            }
        });
        mCurrentPasswordV = findViewById(R.id.current_password);
        mNewPasswordV = findViewById(R.id.new_password);
        mConfirmPasswordV = findViewById(R.id.confirm_password);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_modify_password;
    }

    /**
     * The check order decides the message. For example, current "a", new "b" and confirm "" fails
     * on completeness, not on mismatch, because the empty-field test runs first.
     */
    private void savePassword() {
        String currentPwd = mCurrentPasswordV.getText().toString();
        String newPwd = mNewPasswordV.getText().toString();
        String confirmPwd = mConfirmPasswordV.getText().toString();

        if (TextUtils.isEmpty(currentPwd) || TextUtils.isEmpty(newPwd) ||
            TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.normal(getString(R.string.pls_complete));
            return;
        }

        // The comparison is exact and case-sensitive, so "Abc" and "abc" count as different.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtil.normal(getString(R.string.pwd_not_same));
            return;
        }

        // This runs only after new and confirm are known to match, so comparing new alone against
        // the current password is enough.
        if (newPwd.equals(currentPwd)) {
            ToastUtil.normal(getString(R.string.new_pwd_must_diff));
            return;
        }

    }

}
