/*
 * Collects a phone number, its calling code and a new password typed twice, validates them
 * locally, and asks the server to send a reset code before moving on. The area starts at a default
 * and can be replaced by a pick from AreaActivity, returned through onActivityResult under request
 * code 900. Nothing is reset on this screen: the number, area code and new password travel in a
 * bundle to the verify-code screen, which submits them together with the code.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

/**
 * Resetting the password by phone, the counterpart of ForgetPwdEmailActivity: it checks the number
 * and the new password, has a code sent to the number ("rstpwd") and hands the number, its area
 * code and the new password on to the verify-code screen. tvSwitch goes to the email way.
 */
@Route(path = BCLLoginConstants.ROUTER.FORGET_PWD_ACTIVITY)
public class ForgetPwdActivity extends BaseActivity {
    private EditText mEtAccount;
    private EditText mInputPwd;
    private EditText mConfirmPwd;
    private TextView mTvArea;
    /**
     * Current area; its code is sent with the code request and stored in the bundle, so the two
     * match.
     */
    private AreaModel mAreaModel;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivBack) {
                onBackPressed();
            } else if (id == R.id.tvNext) {
                setPwdByPhone();
            } else if (id == R.id.tvSwitch) {//switch to forget by email
                // Forwards the extras this screen was opened with, not the typed values.
                navigateTo(BCLLoginConstants.ROUTER.FORGET_PWD_EMAIL_ACTIVITY, getIntentData());
            } else if (id == R.id.rlArea) {
                // 900 is the request code that onActivityResult checks for.
                navigateTo(BCLLoginConstants.ROUTER.AREA_ACTIVITY, 900);
            }
        }
    };

    @Override
    public int bindLayoutID() {
        return R.layout.activity_forget_pwd;
    }

    @Override
    public void prepareActivity() {
        mEtAccount = findView(R.id.etAccount);
        mInputPwd = findView(R.id.etPwd1);
        mConfirmPwd = findView(R.id.etPwd2);
        mTvArea = findView(R.id.tvArea);
        LoginCommonUtils.addPasswordLimit(mInputPwd);
        LoginCommonUtils.addPasswordLimit(mConfirmPwd);
        findView(R.id.ivBack).setOnClickListener(onClickListener);
        findView(R.id.tvNext).setOnClickListener(onClickListener);
        findView(R.id.tvSwitch).setOnClickListener(onClickListener);
        findView(R.id.rlArea).setOnClickListener(onClickListener);
        // Must be set before showArea, which reads its country and code.
        mAreaModel = LoginCommonUtils.getDefaultArea(this);
        showArea();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the current area unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 900 && data != null) {
            mAreaModel = (AreaModel) data.getSerializableExtra("areaModel");
            showArea();
        }
    }

    private void showArea() {
        mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
    }

    private void setPwdByPhone() {
        String phone = mEtAccount.getText().toString().trim();
        String pwd1 = mInputPwd.getText().toString().trim();
        String pwd2 = mConfirmPwd.getText().toString().trim();
        if (!checkInput(phone, pwd1, pwd2)) {
            return;
        }
        // Reuses the incoming extras so whatever the opener passed reaches the verify screen
        // together with the three values added below.
        final Bundle bundle = getIntentData() == null ? new Bundle() : getIntentData();
        bundle.putString(BCLLoginConstants.KEY_MOBILE, phone);
        bundle.putString(BCLLoginConstants.KEY_AREA, mAreaModel.getCode());
        // pwd2 equals pwd1 here, since checkInput has compared them.
        bundle.putString(BCLLoginConstants.KEY_NEW_PIN, pwd2);
        showLoading();
        // The type "phone" and the reset purpose ask for a reset code for this number; the reply's
        // UserAccount is not used.
        mAction.addSubscription(ApiWrapper.getInstance().getVerifyCode("phone", phone,
                BCLLoginConstants.VERIFY_TYPE_GET_PWD, mAreaModel.getCode()), new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount result) {
                ToastUtil.normal(getString(R.string.vcode_has_sent));
                // Moves on only after the server reports the code sent; on failure the user stays
                // here with the server's message.
                navigateTo(BCLLoginConstants.ROUTER.VERIFY_CODE_ACTIVITY, bundle);
            }

            @Override
            public void onFailure(String errorCode, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * Checks run in order and the first failure shows its message and stops; the inputs arrive
     * trimmed, so "  ab12  " fails the length rule (4 < 6) before the character rule is tried.
     */
    private boolean checkInput(String phone, String pwd1, String pwd2) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.normal(getString(R.string.input_mobile_no));
            return false;
        }
        if (TextUtils.isEmpty(pwd1)) {
            ToastUtil.normal(getString(R.string.pls_input_pwd));
            return false;
        }
        if (pwd1.length() < 6) {
            ToastUtil.normal(getString(R.string.pwd_at_least_6));
            return false;
        }
        if (!LoginCommonUtils.isLetterDigit(pwd1)) {
            ToastUtil.normal(getString(R.string.pwd_must_letter_and_digit));
            return false;
        }
        if (TextUtils.isEmpty(pwd2)) {
            ToastUtil.normal(getString(R.string.pls_input_pwd_again));
            return false;
        }
        // Equality is checked last, after pwd1 has passed the length and character rules.
        if (!pwd1.equals(pwd2)) {
            ToastUtil.normal(getString(R.string.two_pwd_not_same));
            return false;
        }
        return true;
    }
}
