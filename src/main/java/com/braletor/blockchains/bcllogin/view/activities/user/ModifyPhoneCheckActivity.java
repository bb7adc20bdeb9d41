/*
 * First step of changing the phone number: checks the account password, with the account
 * identified either by phone number plus area code or by account name. A TabLayout switches
 * between the two forms by setting mCheckType, which checkAccount reads to choose the fields and
 * request parameters. The phone field is prefilled from the logged-in user. The area picker
 * returns through onActivityResult under request code 900. A successful check opens
 * CheckNewPhoneActivity while this screen stays on the back stack.
 */
package com.braletor.blockchains.bcllogin.view.activities.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

public class ModifyPhoneCheckActivity extends BaseActivity {

    @Override
    public int bindLayoutID() {
        return R.layout.activity_modify_phone_check;
    }

    EditText mPasswordV;
    EditText mAccountV;
    EditText mPhoneNumberV;
    View mAccountContainer;
    View mPhoneContainer;

    // 1: check by phone number, 2: check by account
    private int mCheckType = 1;
    private TextView mTvArea;
    private AreaModel mAreaModel;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_phone));
        setBackIcon(null);
        mTvArea = findView(R.id.tvArea);
        mPasswordV = findViewById(R.id.password);
        mAccountV = findViewById(R.id.bcl_account);
        mPhoneNumberV = findViewById(R.id.phone_number);
        mAccountContainer = findViewById(R.id.account_container);
        mPhoneContainer = findViewById(R.id.phone_container);
        TabLayout tabs = findViewById(R.id.tabs);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position 1 is the account form; every other position shows the phone form.
                // The password is cleared on each switch, so a value typed for one identity is not
                // sent with the other.
                int position = tab.getPosition();
                L.e("tab pos:" + position);
                mPasswordV.setText("");
                if (position == 1) {
                    mCheckType = 2;
                    mPhoneContainer.setVisibility(View.GONE);
                    mAccountContainer.setVisibility(View.VISIBLE);
                } else {
                    mCheckType = 1;
                    mPhoneContainer.setVisibility(View.VISIBLE);
                    mAccountContainer.setVisibility(View.GONE);
                }

                // The keyboard is closed and then reopened on the password field after the visible
                // form changes.
                closeKeyboard();
                showKeyboard(mPasswordV);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Reads the cached user's phone, so this screen expects BCLLogin to already hold a
        // logged-in user.
        mPhoneNumberV.setText(BCLLogin.getInstance().getUser().getPhone());

        initArea();
    }

    private void initArea() {
        mAreaModel = LoginCommonUtils.getDefaultArea(this);
        mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
    }

    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            checkAccount();
        } else if (v.getId() == R.id.rlArea) {
            // Request code 900 must match the check in onActivityResult for the chosen area to be
            // applied.
            navigateTo("/bcllogin/view/activities/areaactivity", 900);
        }
    }

    private void checkAccount() {
        String account = null;
        String password = mPasswordV.getText().toString();
        String accountType;
        String loginType;
        // Phone mode sends the area code as accountType with loginType "1". Account mode sends a
        // null accountType with loginType "0". For example, on the phone tab the request carries
        // the selected area's code, the number in mPhoneNumberV and the password.
        if (mCheckType == 1) {
            account = mPhoneNumberV.getText().toString();
            loginType = "1";
            accountType = mAreaModel.getCode();
        } else {
            account = mAccountV.getText().toString();
            loginType = "0";
            accountType = null;
        }
        // Validation happens before showLoading, so empty input never shows the loading indicator.
        if (!checkInput(account, password)) {
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().checkAccount(accountType, account, password, loginType),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // This screen is not finished here. The task reset on a successful phone
                        // change in CheckNewPhoneActivity later removes it.
                        startActivity(new Intent(ModifyPhoneCheckActivity.this, CheckNewPhoneActivity.class));
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtil.normal(msg);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
    }

    private boolean checkInput(String account, String password) {
        // The account is checked before the password, so with both empty only the account prompt
        // appears.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.normal(getString(R.string.pls_input_account));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.normal(getString(R.string.pls_input_pwd));
            return false;
        }
        return true;
    }

    private void closeKeyboard() {
        // peekDecorView does not create a decor view. When the window has none yet, there is no
        // token and the hide step is skipped.
        View decorView = getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    private void showKeyboard(View et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request 900 that carries data replaces the area; otherwise the
        // current one stays.
        if (resultCode == Activity.RESULT_OK && requestCode == 900 && data != null) {
            mAreaModel = (AreaModel) data.getSerializableExtra("areaModel");
            mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
        }
    }

}
