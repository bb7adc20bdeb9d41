/*
 * Edits one profile field (account name, display name or email), chosen by the "modify_info"
 * extra, with the current value prefilled from "modify_info_content". prepareActivity shapes the
 * input field and hides the verification row for the two name modes. Every other mode value falls
 * through to email handling, which also needs a code from getVerifyCode. The right-hand menu runs
 * updateUserInfo. It validates the input, sends only the changed field, and on success stores the
 * updated user in BCLLogin and closes the screen. A code request locks the send button for 60
 * seconds.
 */
package com.braletor.blockchains.bcllogin.view.activities.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.utils.ToastUtil;

public class ModifyInfoActivity extends BaseActivity {
    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_info));
        setBackIcon(null);
        mInputContent = findViewById(R.id.input_content);
        mVerifyCode = findViewById(R.id.verify_code);
        mGetVerifyBtn = findViewById(R.id.get_verify_code);

        // This menu is the only trigger for saving; onClick handles just clearing the field and
        // requesting codes.
        RightMenu menu = new RightMenu();
        menu.setSize(16);
        menu.setTitle(getString(R.string.complete));
        setRightMenu(menu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int index) {
                updateUserInfo();
            }
        });

        // Without an intent, mModifyInfo stays null and updateUserInfo later takes the email
        // branch.
        Intent intent = getIntent();
        if (intent != null) {
            mModifyInfo = intent.getStringExtra("modify_info");
            if ("modify_username".equals(mModifyInfo)) {
                findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
                findView(R.id.view_divider1).setVisibility(View.GONE);
                // The DigitsKeyListener subclass limits typed characters to the set below.
                // Returning TYPE_CLASS_TEXT keeps a full text keyboard instead of the numeric one
                // that DigitsKeyListener would otherwise request.
                mInputContent.setKeyListener(new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        // Account names accept only ASCII letters and digits.
                        String acceptedChars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
                        return acceptedChars.toCharArray();
                    }
                });
            } else if ("modify_name".equals(mModifyInfo)) {
                // Display names get a plain text keyboard with no character restriction and no
                // code step.
                findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
                findView(R.id.view_divider1).setVisibility(View.GONE);
                mInputContent.setHint(R.string.new_name);
                mInputContent.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                // Email mode keeps the verification row visible and allows letters, digits and the
                // @ . - _ symbols.
                mInputContent.setHint(R.string.new_email);
                mInputContent.setTag("modify_email");
                mInputContent.setKeyListener(new DigitsKeyListener() {
                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }

                    @Override
                    protected char[] getAcceptedChars() {
                        String acceptedChars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM@.1234567890-_";
                        return acceptedChars.toCharArray();
                    }
                });
            }
            // Prefilled in every mode, so the field starts with the value the caller passed.
            String modifyInfo = intent.getStringExtra("modify_info_content");
            mInputContent.setText(modifyInfo);
        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_modify_info;
    }

    EditText mInputContent;
    EditText mVerifyCode;
    TextView mGetVerifyBtn;
    /**
     * Mode string from the intent. updateUserInfo compares it again to decide which field is set
     * and which checks apply.
     */
    String mModifyInfo;

    /**
     * Non-null only while a countdown runs; null allows a new countdown to start.
     */
    CountDownTimer mCountDownTimer;
    private final int COUNT_DOWN_TIME = 60;

    public void onClick(View v) {
        if (v.getId() == R.id.delete_tx) {
            mInputContent.setText("");
        } else if (v.getId() == R.id.get_verify_code) {
            getVerifyCode();
        }
    }

    private void updateUserInfo() {
        // newUser is the clone() result, edited locally and handed to BCLLogin only after success,
        // so a failed request leaves the stored user as it was. modifyInfo is a fresh UserAccount
        // that carries just the one field the request sends.
        final UserAccount newUser = BCLLogin.getInstance().getUser() == null ? null
                : (UserAccount) BCLLogin.getInstance().getUser().clone();
        UserAccount modifyInfo =  new UserAccount();
        String content = mInputContent.getText().toString();
        // A missing logged-in user and empty input both show the same content prompt.
        if (newUser == null || TextUtils.isEmpty(content)) {
            ToastUtil.normal(getString(R.string.pls_input_content));
            return;
        }
        // Stays null for the two name modes, which send no code.
        String verifyCode = null;
        if ("modify_username".equals(mModifyInfo)) {
            newUser.setAct(content);
            modifyInfo.setAct(content);
        } else if ("modify_name".equals(mModifyInfo)) {
            newUser.setName(content);
            modifyInfo.setName(content);
        } else {
            // In email mode the code must be present before the address format is tested, so an
            // empty code is reported first.
            verifyCode = mVerifyCode.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.normal(getString(R.string.pls_input_vcode));
                return;
            }
            if (!StringUtil.isEmail(content)) {
                ToastUtil.normal(getString(R.string.email_format_error));
                return;
            }
            newUser.setEmail(content);
            modifyInfo.setEmail(content);
        }

        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().updateUserInfo(modifyInfo, verifyCode),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        ToastUtil.normal(getString(R.string.modify_success));
                        // The edited clone becomes the stored user before finish().
                        // PersonalInfoActivity's onResume then reads it and shows the new value.
                        BCLLogin.getInstance().setUser(newUser);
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

    private void getVerifyCode() {
        // The code goes to whatever address is in the input field, so it must be non-empty and
        // pass StringUtil.isEmail first. The request uses type "email", purpose "updatemail" and
        // an empty area code.
        String email = mInputContent.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.normal(getString(R.string.pls_input_email));
            return;
        }
        if (!StringUtil.isEmail(email)) {
            ToastUtil.normal(getString(R.string.email_format_error));
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getVerifyCode("email", email, "updatemail", ""),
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
        // Cancelling stops ticks that would otherwise update mGetVerifyBtn after the screen is
        // destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startCountDown() {
        // The null guard keeps one timer when a code is requested again while a countdown is still
        // running.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left by integer division. For example, 15300 ms left
                    // displays 15 after the has_send text.
                    mGetVerifyBtn.setText(String.format("%s%d）",
                            getString(R.string.has_send), millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    mGetVerifyBtn.setEnabled(true);
                    mGetVerifyBtn.setText(getString(R.string.send_vcode));
                    // Resetting to null allows the next successful request to start a new
                    // countdown.
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
            // The button stays disabled until the timer's onFinish re-enables it.
            mGetVerifyBtn.setEnabled(false);
        }
    }
}
