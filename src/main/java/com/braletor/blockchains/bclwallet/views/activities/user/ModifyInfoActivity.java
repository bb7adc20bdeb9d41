/*
 * Edits one profile field, chosen by the "modify_info" extra: username, name or, for any other
 * value, email. Username input is limited to letters and digits, and email input to letters,
 * digits and "@.-_"; an email change also needs a code. The "complete" menu runs updateUserInfo,
 * which sends a UserAccount holding only the changed field and, on success, saves an edited clone
 * of the logged-in user. Requesting a code starts a 60-second countdown that disables the button
 * until it ends or the screen is destroyed.
 */
package com.braletor.blockchains.bclwallet.views.activities.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.utils.ToastUtil;

public class ModifyInfoActivity extends BaseActivity {

    EditText mInputContent;
    EditText mVerifyCode;
    TextView mGetVerifyBtn;

    /**
     * Seconds; multiplied by 1000 below, giving a 60000 ms timer that ticks every 1000 ms.
     */
    private final int COUNT_DOWN_TIME = 60;

    String mModifyInfo;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_info));
        setBackIcon(null);
        mInputContent = findViewById(R.id.input_content);
        mVerifyCode = findViewById(R.id.verify_code);
        mGetVerifyBtn = findViewById(R.id.get_verify_code);
        RightMenu menu = new RightMenu();
        menu.setSize(16);
        menu.setTitle(getString(R.string.complete));
        setRightMenu(menu, new OnMenuClickListener() {
            @Override public void onMenuClick(int itemid) {
                updateUserInfo();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            mModifyInfo = intent.getStringExtra("modify_info");
            // A missing extra also lands in the final else branch and gets the email setup.
            if ("modify_username".equals(mModifyInfo)) {
                findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
                findView(R.id.view_divider1).setVisibility(View.GONE);
                // Overriding getAcceptedChars filters each typed character against this set, and
                // returning TYPE_CLASS_TEXT keeps a text keyboard instead of a numeric one.
                mInputContent.setKeyListener(new DigitsKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        String s = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
                        return s.toCharArray();
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }
                });
            } else if ("modify_name".equals(mModifyInfo)) {
                findViewById(R.id.ll_verify_code).setVisibility(View.GONE);
                findView(R.id.view_divider1).setVisibility(View.GONE);
                mInputContent.setHint(R.string.new_name);
                mInputContent.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                mInputContent.setHint(R.string.new_email);
                mInputContent.setTag("modify_email");
                mInputContent.setKeyListener(new DigitsKeyListener() {
                    @Override
                    protected char[] getAcceptedChars() {
                        String s = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM@.1234567890-_";
                        return s.toCharArray();
                    }

                    @Override
                    public int getInputType() {
                        return InputType.TYPE_CLASS_TEXT;
                    }
                });
            }
            // Prefills the current value, which PersonalInfoActivity passes in.
            String content = intent.getStringExtra("modify_info_content");
            mInputContent.setText(content);
        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_modify_info;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.delete_tx) {
            mInputContent.setText("");
        } else if (v.getId() == R.id.get_verify_code) {
            getVerifyCode();
        }
    }

    private void updateUserInfo() {
        // Edits go to the clone, and the clone replaces the stored user only in onSuccess, so a
        // failed request leaves the session user as it was.
        final UserAccount userAccount = BCLLogin.getInstance().getUser() == null ? null
                : (UserAccount) BCLLogin.getInstance().getUser().clone();
        // Carries only the changed field; this object, not the full clone, is what updateUserInfo
        // sends.
        final UserAccount mixName = new UserAccount();
        String content = mInputContent.getText().toString();
        // A logged-out state and empty input both give the same "please input" toast.
        if (userAccount == null || TextUtils.isEmpty(content)) {
            ToastUtil.normal(getString(R.string.pls_input_content));
            return;
        } else {
            // Stays null for username and name, so only email changes send a verification code.
            String code = null;
            if ("modify_username".equals(mModifyInfo)) {
                userAccount.setAct(content);
                mixName.setAct(content);
            } else if ("modify_name".equals(mModifyInfo)) {
                userAccount.setName(content);
                mixName.setName(content);
            } else {
                // The code is checked before the email format, so a missing code is reported
                // first.
                String vcode = mVerifyCode.getText().toString();
                if (TextUtils.isEmpty(vcode)) {
                    ToastUtil.normal(getString(R.string.pls_input_vcode));
                    return;
                }
                if (!StringUtil.isEmail(content)) {
                    ToastUtil.normal(getString(R.string.email_format_error));
                    return;
                }
                code = vcode;
                userAccount.setEmail(content);
                mixName.setEmail(content);
            }

            showLoading();
            mAction.addSubscription(ApiWrapper.getInstance().updateUserInfo(mixName, code),
                    new NetCallbackBase<Object>() {
                        @Override
                        public void onSuccess(Object bean) {
                            ToastUtil.normal(getString(R.string.modify_success));
                            BCLLogin.getInstance().setUser(userAccount);
                            finish();
                        }

                        @Override
                        public void onFailure(String code, String megs) {
                            ToastUtil.normal(megs);
                        }

                        @Override
                        public void onFinish() {
                            closeLoading();
                        }
                    });
        }
    }

    /**
     * Uses the text in the input field as the address, so the new email must be typed before
     * asking for a code.
     */
    private void getVerifyCode() {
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
        // Goes through the login module's ApiWrapper and callback types, not this module's.
        mAction.addSubscription(com.braletor.blockchains.bcllogin.net.ApiWrapper.getInstance().getVerifyCode("email", email, "updatemail", ""),
        new com.braletor.blockchains.bcllogin.net.NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount bean) {
                ToastUtil.normal(getString(R.string.vcode_has_sent));
                // The countdown starts only after the code is reported sent, not when the button
                // is tapped.
                startCountDown();
            }

            @Override
            public void onFailure(String code, String megs) {
                ToastUtil.normal(megs);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    CountDownTimer mCountDownTimer;
    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing to the button after the screen is gone.
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void startCountDown() {
        // While a countdown runs a second one is not started.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME * 1000, 1000) {
                @Override public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 4500 ms remaining shows 4; the number is
                    // followed by a full-width closing parenthesis.
                    mGetVerifyBtn.setText(String.format("%s%d）", getString(R.string.has_send), millisUntilFinished / 1000));
                }

                @Override public void onFinish() {
                    mGetVerifyBtn.setEnabled(true);
                    mGetVerifyBtn.setText(getString(R.string.send_vcode));
                    // Cleared so the next successful request can start a new timer.
                    mCountDownTimer = null;
                }
            };
            mCountDownTimer.start();
            // Disabled right after starting; onFinish is what enables the button again.
            mGetVerifyBtn.setEnabled(false);
        }
    }
}
