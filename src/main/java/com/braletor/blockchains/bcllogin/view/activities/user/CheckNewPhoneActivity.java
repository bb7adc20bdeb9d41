/*
 * Lets a user who has passed the account check enter a new phone number, request an SMS code for
 * it and submit the change. The area starts from LoginCommonUtils' default. Picking another area
 * returns it through onActivityResult under request code 900. Requesting a code starts a 60-second
 * countdown that locks the send button. A successful update logs the user out and restarts the app
 * from its launch activity.
 */
package com.braletor.blockchains.bcllogin.view.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

public class CheckNewPhoneActivity extends BaseActivity {
    @Override
    public int bindLayoutID() {
        return R.layout.activity_check_new_phone;
    }

    TextView mGetVerifyBtn;
    EditText mNewPhoneV;
    EditText mVerifyCode;
    private TextView mTvArea;


    /**
     * Non-null only while a countdown runs. startCountDown, the timer's own onFinish and onDestroy
     * read or clear it, so null means no countdown is active.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Countdown length in seconds, converted to milliseconds when the timer is built.
     */
    private final int COUNT_DOWN_TIME = 60;
    private AreaModel mAreaModel;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_info));
        setBackIcon(null);
        mTvArea = findView(R.id.tvArea);
        mNewPhoneV = findViewById(R.id.input_content);
        mVerifyCode = findViewById(R.id.verify_code);
        mGetVerifyBtn = findViewById(R.id.get_verify_code);
        initArea();
    }

    /**
     * Sets mAreaModel before any network call, because both requests read its code. The label
     * shows the country followed by the code in parentheses.
     */
    private void initArea() {
        mAreaModel = LoginCommonUtils.getDefaultArea(this);
        mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
    }

    /**
     * Dispatches by view id; any id not listed does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.delete_tx) {
            mNewPhoneV.setText("");
        } else if (v.getId() == R.id.get_verify_code) {
            getVerifyCode();
        } else if (v.getId() == R.id.confirm) {
            confirmModifyPhone();
        } else if (v.getId() == R.id.rlArea) {
            // Request code 900 must match the check in onActivityResult, or the chosen area is
            // never applied.
            navigateTo("/bcllogin/view/activities/areaactivity", 900);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick for request 900 that carries data is applied; a cancel leaves the
        // current area as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 900 && data != null) {
            mAreaModel = (AreaModel) data.getSerializableExtra("areaModel");
            mTvArea.setText(String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode()));
        }
    }

    private void confirmModifyPhone() {
        // Both fields must be non-empty before any request. The phone is checked first, so with
        // both empty only the phone prompt appears.
        String newPhone = mNewPhoneV.getText().toString();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.normal(getString(R.string.input_mobile_no));
            return;
        }

        String verifyCode = mVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.normal(getString(R.string.pls_input_vcode));
            return;
        }

        showLoading();
        // Sends the same purpose string "updatephone" and area code that getVerifyCode used to
        // request the code. The loading shown here is closed from the callback's onFinish.
        mAction.addSubscription(ApiWrapper.getInstance().updatePhone(newPhone, "updatephone",
                verifyCode, mAreaModel.getCode()),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // Log out and restart the app from its launcher activity
                        BCLLogin.getInstance().loginOut(CheckNewPhoneActivity.this);
                        // After logout the whole task is replaced: CLEAR_TASK together with
                        // NEW_TASK removes this screen and the check screen beneath it, so the
                        // user lands on the launch activity signed out. If the package has no
                        // launch intent, nothing is started and this screen stays open.
                        Intent mStartActivity = CheckNewPhoneActivity.this.getPackageManager().getLaunchIntentForPackage(
                                CheckNewPhoneActivity.this.getPackageName());
                        if (mStartActivity != null) {
                            mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            CheckNewPhoneActivity.this.startActivity(mStartActivity);
                            CheckNewPhoneActivity.this.finish();
                        }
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


    private void getVerifyCode() {
        // Only emptiness is checked before asking for a code.
        String newPhone = mNewPhoneV.getText().toString();
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtil.normal(getString(R.string.input_mobile_no));
            return;
        }
        showLoading();
        // Asks for a code of type "phone" for the new number. The countdown starts only in
        // onSuccess, so a failed request leaves the button usable.
        mAction.addSubscription(ApiWrapper.getInstance().getVerifyCode("phone", newPhone,
                "updatephone", mAreaModel.getCode()),
                new NetCallbackBase<UserAccount>() {
                    @Override
                    public void onSuccess(UserAccount user) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise keep writing to mGetVerifyBtn after
        // the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startCountDown() {
        // The null guard means a second successful send during a running countdown keeps the
        // existing timer instead of starting a parallel one.
        if (mCountDownTimer == null) {
            // 60 × 1000L gives 60000 ms in total, with a tick every 1000 ms.
            mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds left come from integer division. For example, 42700 ms left
                    // shows 42 after the has_send text.
                    mGetVerifyBtn.setText(String.format("%s%d）",
                            getString(R.string.has_send), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    mGetVerifyBtn.setEnabled(true);
                    mGetVerifyBtn.setText(getString(R.string.send_vcode));
                    // Clearing the field lets the next successful request start a fresh countdown.
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
            // The button stays disabled until the timer's onFinish re-enables it.
            mGetVerifyBtn.setEnabled(false);
        }
    }
}
