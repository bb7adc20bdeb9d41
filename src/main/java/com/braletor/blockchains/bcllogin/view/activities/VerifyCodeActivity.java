/*
 * Reads the account, its type and the new password from the incoming bundle, then lets the user
 * submit the received code or ask for another. The email key, when present, decides the type;
 * otherwise the phone number and area are used. A countdown starts at once and again after each
 * resend, keeping the resend button disabled until it ends. A successful reset finishes the two
 * reset screens and then this one.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

/**
 * Last step of a password reset: the code that was sent to the email (bclLogin_email) or phone
 * (bclLogin_mobile with its area) is typed, and user/setpwd sets the new password (bclLogin_new_pin).
 * Then the reset screens close and the login shows again. tvResend sends another code.
 */
@Route(path = BCLLoginConstants.ROUTER.VERIFY_CODE_ACTIVITY)
public class VerifyCodeActivity extends BaseActivity {
    private EditText mEtVcode;
    /**
     * Disabled while a countdown runs and re-enabled with the send label when it ends.
     */
    private TextView mTvResend;
    private CountDownTimer mCountDownTimer;
    private String mType;
    private String mAccount;
    private String mArea;
    private String mNewPin;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_verify_code;
    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.login_verify_code));
        setBackIcon(null);
        // The bundle is required; without extras the getString below throws.
        Bundle data = getIntentData();
        // Null if the opener left it out; it is sent to the server unchanged.
        mNewPin = data.getString(BCLLoginConstants.KEY_NEW_PIN);
        // KEY_EMAIL wins if both keys are present; the email branch sets the area to "", so the
        // tip shows the bare address and the requests carry an empty area.
        if (data.containsKey(BCLLoginConstants.KEY_EMAIL)) {
            mType = "email";
            mAccount = data.getString(BCLLoginConstants.KEY_EMAIL);
            mArea = "";
        } else {
            mType = "phone";
            mAccount = data.getString(BCLLoginConstants.KEY_MOBILE);
            mArea = data.getString(BCLLoginConstants.KEY_AREA);
        }
        mEtVcode = findView(R.id.etVcode);
        mTvResend = findView(R.id.tvResend);
        ((TextView) findView(R.id.tvVerifyTip)).setText(getString(R.string.login_vcode_sent_to,
                TextUtils.isEmpty(mArea) ? mAccount : "+" + mArea + " " + mAccount));
        // Started immediately because the previous screen has just had a code sent.
        startCountDown();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tvResend) {
            resend();
        } else if (v.getId() == R.id.tvConfirm) {
            resetPassword();
        }
    }

    private void resetPassword() {
        String vcode = mEtVcode.getText().toString().trim();
        // Only emptiness is checked locally; the code is otherwise sent as typed.
        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.normal(getString(R.string.pls_input_vcode));
            return;
        }
        showLoading();
        // Argument order is area, account, new password, code, type.
        mAction.addSubscription(ApiWrapper.getInstance().resetPassword(mArea, mAccount, mNewPin, vcode, mType),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.normal(getString(R.string.login_pwd_reset_success));
                        // Finishes both reset screens, whichever of them is on the stack, and then
                        // this one.
                        ActivityStack.getInstance().finishActivity(ForgetPwdActivity.class);
                        ActivityStack.getInstance().finishActivity(ForgetPwdEmailActivity.class);
                        finish();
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

    private void resend() {
        showLoading();
        // Requests a new reset code for the same type, account and area; the countdown restarts
        // only after the server confirms.
        mAction.addSubscription(ApiWrapper.getInstance().getVerifyCode(mType, mAccount, BCLLoginConstants.VERIFY_TYPE_GET_PWD, mArea),
                new NetCallbackBase<UserAccount>() {
                    @Override
                    public void onSuccess(UserAccount data) {
                        ToastUtil.normal(getString(R.string.vcode_has_sent));
                        startCountDown();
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

    private void startCountDown() {
        mTvResend.setEnabled(false);
        // Replaces the field with a new timer; the resend button stays disabled while one runs, so
        // a second cannot be started from it.
        mCountDownTimer = new CountDownTimer(BCLLoginConstants.COUNT_DOWN_TIME * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, for example 30000 ms as 30.
                mTvResend.setText(getString(R.string.login_resend_in, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvResend.setEnabled(true);
                mTvResend.setText(getString(R.string.send_vcode));
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks do not touch this screen's views after it is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
