/*
 * Validates the registration form, requests a code for the number and sends the registration; on
 * success it marks the user logged in, stores any key pair made here under the uid the server
 * returned, and navigates on. The area starts at a default and is replaced by a pick from
 * AreaActivity returned under request code 900. After a code is sent, a countdown disables the
 * send button until it ends, and onDestroy cancels it. The app type, read once in prepareActivity,
 * decides both whether keys are made and how the screen leaves.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.blockchains.bcllogin.utils.RSAUtil;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;

import java.util.Map;

/**
 * Registers a phone number (area code, number, the code sent to it by user/vcode "register", a
 * password typed twice). The new user is logged in and goes on as after login: to BCLLogin's
 * redirect, or back to whatever opened the login. For the basic app the key pair is made here and
 * its public key sent with the registration.
 */
@Route(path = BCLLoginConstants.ROUTER.REGISTER_ACTIVITY)
public class RegisterActivity extends BaseActivity {
    private EditText mEtPhone;
    private EditText mEtVcode;
    private EditText mEtPwd1;
    private EditText mEtPwd2;
    private TextView mTvArea;
    private TextView mTvGetVerify;
    private AreaModel mAreaModel;
    private CountDownTimer mCountDownTimer;
    private int type;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_register;
    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.login_register));
        type = BCLLogin.getInstance().getAppType();
        setBackIcon(null);
        mTvArea = findView(R.id.tvArea);
        mEtPhone = findView(R.id.etPhone);
        mEtVcode = findView(R.id.etVcode);
        mEtPwd1 = findView(R.id.etPwd1);
        mEtPwd2 = findView(R.id.etPwd2);
        mTvGetVerify = findView(R.id.tvGetVerify);
        LoginCommonUtils.addPasswordLimit(mEtPwd1);
        LoginCommonUtils.addPasswordLimit(mEtPwd2);
        mAreaModel = LoginCommonUtils.getDefaultArea(this);
        showArea();
    }

    /**
     * Dispatches clicks by view id; this class registers no listener itself, and other ids are
     * ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.rlArea) {
            navigateTo(BCLLoginConstants.ROUTER.AREA_ACTIVITY, 900);
        } else if (v.getId() == R.id.tvGetVerify) {
            getVerifyCode();
        } else if (v.getId() == R.id.tvRegister) {
            register();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code keeps the current area.
        if (resultCode == Activity.RESULT_OK && requestCode == 900 && data != null) {
            mAreaModel = (AreaModel) data.getSerializableExtra("areaModel");
            showArea();
        }
    }

    private void showArea() {
        mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
    }

    /**
     * Only the phone is required for a code; the area code selected at this moment is sent with
     * it.
     */
    private void getVerifyCode() {
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.normal(getString(R.string.input_mobile_no));
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getVerifyCode("phone", phone,
                BCLLoginConstants.VERIFY_TYPE_REGISTER, mAreaModel.getCode()), new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount data) {
                ToastUtil.normal(getString(R.string.vcode_has_sent));
                // The countdown starts only after the server confirms; on failure the button stays
                // enabled.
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

    private void register() {
        String phone = mEtPhone.getText().toString().trim();
        String vcode = mEtVcode.getText().toString().trim();
        String pwd1 = mEtPwd1.getText().toString().trim();
        String pwd2 = mEtPwd2.getText().toString().trim();
        if (!checkInput(phone, vcode, pwd1, pwd2)) {
            return;
        }
        // Holds only the key pair; for other app types it stays empty, so a null public key is
        // sent and nothing is stored afterwards.
        final UserAccount keys = new UserAccount();
        if (type == BCLLoginConstants.APP_TYPE_BASIC) {
            try {
                Map<String, Object> keyMap = RSAUtil.genKeyPair();
                keys.setPublicKey(RSAUtil.getPublicKey(keyMap));
                keys.setPrivateKey(RSAUtil.getPrivateKey(keyMap));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        showLoading();
        // pwd1 is sent, which checkInput has made equal to pwd2; the device id goes along with the
        // public key.
        mAction.addSubscription(ApiWrapper.getInstance().register(phone, pwd1, mAreaModel.getCode(), vcode,
                keys.getPublicKey(), SystemUtil.getDeviceId(this)), new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount user) {
                // The logged-in flag is written before the keys are stored and before any
                // navigation.
                SharePreUtil.putBoolean(BCLLoginConstants.SHARED_PREF_USER, RegisterActivity.this, BCLLoginConstants.KEY_ISLOGIN, true);
                // A public key is present only when keys were made above; the uid from the
                // server's reply becomes the row key.
                if (keys.getPublicKey() != null) {
                    keys.setUid(user.getUid());
                    // subscribe() with no observer runs the replace at once on the calling thread,
                    // as run() sets no scheduler; its result and any error are not handled here.
                    DBOperator.getInstance().addUserKey(keys).subscribe();
                }
                go2Main(user);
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

    /**
     * As LoginActivity after a login: the basic app starts the redirect in a new task, the wallet
     * apps open it over the login; without a redirect the login closes too.
     */
    private void go2Main(UserAccount user) {
        ToastUtil.normal(getString(R.string.login_register_success));
        // The user is stored in BCLLogin on every branch, before screens close or the redirect
        // opens.
        BCLLogin.getInstance().setUser(user);
        String redirectUrl = BCLLogin.getInstance().getRedirectUrl();
        // Reuses the incoming extras so the redirect target receives the extras this screen was
        // opened with.
        Bundle data = getIntentData() == null ? new Bundle() : getIntentData();
        if (TextUtils.isEmpty(redirectUrl)) {
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            finish();
        } else if (type == BCLLoginConstants.APP_TYPE_BASIC) {
            ActivityStack.getInstance().finishAllActivity();
            // The flags are passed in the bundle under the key "flags"; the other stack entries
            // were already finished just above.
            data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            navigateTo(redirectUrl, data);
        } else {
            // Navigation starts before this screen and the login finish.
            navigateTo(redirectUrl, data);
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            finish();
        }
    }

    /**
     * Unlike the reset screen there is no separate empty check for pwd2: a valid pwd1 with an
     * empty pwd2 fails the equality check and shows the mismatch message.
     */
    private boolean checkInput(String phone, String vcode, String pwd1, String pwd2) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.normal(getString(R.string.input_mobile_no));
            return false;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.normal(getString(R.string.pls_input_vcode));
            return false;
        }
        if (TextUtils.isEmpty(pwd1)) {
            ToastUtil.normal(getString(R.string.pls_input_pwd));
            return false;
        }
        // Length is measured after trimming; "abc12" has 5 characters and fails here.
        if (pwd1.length() < 6) {
            ToastUtil.normal(getString(R.string.pwd_at_least_6));
            return false;
        }
        if (!LoginCommonUtils.isLetterDigit(pwd1)) {
            ToastUtil.normal(getString(R.string.pwd_must_letter_and_digit));
            return false;
        }
        if (!pwd1.equals(pwd2)) {
            ToastUtil.normal(getString(R.string.two_pwd_not_same));
            return false;
        }
        return true;
    }

    private void startCountDown() {
        mTvGetVerify.setEnabled(false);
        // COUNT_DOWN_TIME is in seconds, turned into milliseconds with a long multiply; ticks come
        // every second.
        mCountDownTimer = new CountDownTimer(BCLLoginConstants.COUNT_DOWN_TIME * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 59999 ms shows as 59.
                mTvGetVerify.setText(getString(R.string.login_resend_in, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mTvGetVerify.setEnabled(true);
                mTvGetVerify.setText(getString(R.string.send_vcode));
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so no tick updates the views of a finished screen; null when no code was ever
        // requested.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
