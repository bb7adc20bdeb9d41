/*
 * Lets a user reset a password through email. The user enters an email address and a new password
 * twice. After validation, the email and new password are put into the incoming intent bundle and
 * an email verification code is requested. On success the user moves to the verify-code screen,
 * which receives that same bundle. Focus listeners swap pairs of divider views so the divider
 * under the focused field shows its highlighted variant.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;

@Route(path = BCLLoginConstants.ROUTER.FORGET_PWD_EMAIL_ACTIVITY)
public class ForgetPwdEmailActivity extends BaseActivity {

    /**
     * One click handler is shared by the back, next and switch views and dispatches on the view
     * id. tvGetVerify is also registered, but no branch matches its id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivBack) {
                onBackPressed();
            } else if (id == R.id.tvNext) {
                setPwdByEmail();
            } else if (id == R.id.tvSwitch) {//switch to forget by mobile
                // Passes the incoming bundle on unchanged, so the mobile reset screen gets
                // whatever the caller supplied.
                navigateTo("/bcllogin/view/activities/forgetpwdactivity", getIntentData());
            }
        }
    };

    @Override
    public int bindLayoutID() {
        return R.layout.activity_foget_pwd_email;
    }


    /**
     * Reads and trims all three fields, then stops at the first failed check. If the activity has
     * no intent bundle it also returns silently, without a request or a toast.
     */
    private void setPwdByEmail() {
        String pwd1 = mInputPwd.getText().toString().trim();
        String pwd2 = mConfirmPwd.getText().toString().trim();
        String email = mEtAccount.getText().toString().trim();
        boolean pass = checkInput(email, pwd1, pwd2);
        if (!pass) {
            return;
        }
        // The intent bundle carries the email and new password to the verify-code screen; only the
        // email goes into the code request itself.
        final Bundle bundle = this.getIntentData();
        if (bundle == null) {
            return;
        }
        bundle.putString("bclLogin_email", email);
        bundle.putString("bclLogin_new_pin", pwd2);
        // The code is sent over the "email" channel with the "rstpwd" purpose before any password
        // change happens.
        Observable observable = ApiWrapper.getInstance().getVerifyCode("email", email, "rstpwd", "");

        // The loading indicator shown here is closed in onFinish, not in onSuccess or onFailure.
        showLoading();
        mAction.addSubscription(observable, new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount result) {
                ToastUtil.normal(getString(R.string.vcode_has_sent));
                navigateTo("/bcllogin/view/activities/verifycodeactivity", bundle);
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


    private boolean checkInput(String email, String pwd1, String pwd2) {
        if (TextUtils.isEmpty(email)) {
            ToastUtil.normal(getString(R.string.pls_input_email));
            return false;
        }
        boolean validEmail = StringUtil.isEmail(email);
        if (!validEmail) {
            ToastUtil.normal(getString(R.string.email_format_error));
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
        // Only pwd1 gets the length and character checks. pwd2 must equal it, so pwd2 meets the
        // same rules.
        if (!LoginCommonUtils.isLetterDigit(pwd1)) {
            ToastUtil.normal(getString(R.string.pwd_must_letter_and_digit));
            return false;
        }
        if (TextUtils.isEmpty(pwd2)) {
            ToastUtil.normal(getString(R.string.pls_input_pwd_again));
            return false;
        }
        if (!pwd1.equals(pwd2)) {
            ToastUtil.normal(getString(R.string.two_pwd_not_same));
            return false;
        }
        return true;
    }

    /**
     * findViews must run before initListener, because the listeners are attached to fields that
     * findViews assigns.
     */
    @Override
    public void prepareActivity() {
        findViews();
        initListener();
    }

    private void initListener() {

        // Only gaining focus matters. The next field that gains focus resets all three divider
        // pairs itself.
        mEtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    focusedAccount();
            }
        });

        tvGetVerify.setOnClickListener(onClickListener);
        tvNext.setOnClickListener(onClickListener);
        tvSwitch.setOnClickListener(onClickListener);
        findView(R.id.ivBack).setOnClickListener(onClickListener);

        mInputPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    focusedPwd();
            }
        });

        mConfirmPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b)
                    focusedConfirmPwd();
            }
        });

    }

    private EditText mEtAccount;
    private TextView tvGetVerify;
    private TextView tvNext;
    private TextView tvSwitch;
    /**
     * _s is shown while the account field has focus and _n at all other times.
     */
    private View mView_divider1_n, mView_divider1_s;

    private void findViews() {
        mEtAccount = findView(R.id.etAccount);
        tvNext = findView(R.id.tvNext);
        tvSwitch = findView(R.id.tvSwitch);
        tvGetVerify = findView(R.id.tvGetVerify);

        mView_divider1_n = findView(R.id.view_divider1_n);
        mView_divider1_s = findView(R.id.view_divider1_s);

        // Limits the account field to ASCII letters, digits, '@' and '.'.
        mEtAccount.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM@."));
        mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);

        mInputPwd = findView(R.id.etPwd1);
        mConfirmPwd = findView(R.id.etPwd2);
        mPwdDivider = findView(R.id.divider_input_pwd);
        mPwdDividerFocused = findView(R.id.divider_input_pwd_focused);
        mConfirmPwdDivider = findView(R.id.divider_confirm_pwd);
        mConfirmPwdDividerFocused = findView(R.id.divider_confirm_pwd_focused);

        // Both password fields get the same input limit, so the equality check compares like with
        // like.
        LoginCommonUtils.addPasswordLimit(mInputPwd);
        LoginCommonUtils.addPasswordLimit(mConfirmPwd);
    }

    private EditText mInputPwd, mConfirmPwd;
    /**
     * Each password field has a plain and a focused divider, and the focused* methods show exactly
     * one of each pair.
     */
    private View mPwdDivider, mPwdDividerFocused, mConfirmPwdDivider, mConfirmPwdDividerFocused;

    /**
     * Each focused* method sets all six dividers, so one call fully decides the highlight state
     * whatever was shown before.
     */
    private void focusedAccount() {
        mView_divider1_n.setVisibility(View.GONE);
        mView_divider1_s.setVisibility(View.VISIBLE);
        mPwdDivider.setVisibility(View.VISIBLE);
        mPwdDividerFocused.setVisibility(View.GONE);
        mConfirmPwdDivider.setVisibility(View.VISIBLE);
        mConfirmPwdDividerFocused.setVisibility(View.GONE);
    }

    /**
     * Shows every field's plain divider, so no field looks highlighted.
     */
    private void focusedVerify() {
        mView_divider1_n.setVisibility(View.VISIBLE);
        mView_divider1_s.setVisibility(View.GONE);
        mPwdDivider.setVisibility(View.VISIBLE);
        mPwdDividerFocused.setVisibility(View.GONE);
        mConfirmPwdDivider.setVisibility(View.VISIBLE);
        mConfirmPwdDividerFocused.setVisibility(View.GONE);
    }

    private void focusedPwd() {
        mView_divider1_n.setVisibility(View.VISIBLE);
        mView_divider1_s.setVisibility(View.GONE);
        mPwdDivider.setVisibility(View.GONE);
        mPwdDividerFocused.setVisibility(View.VISIBLE);
        mConfirmPwdDivider.setVisibility(View.VISIBLE);
        mConfirmPwdDividerFocused.setVisibility(View.GONE);
    }

    private void focusedConfirmPwd() {
        mView_divider1_n.setVisibility(View.VISIBLE);
        mView_divider1_s.setVisibility(View.GONE);
        mPwdDivider.setVisibility(View.VISIBLE);
        mPwdDividerFocused.setVisibility(View.GONE);
        mConfirmPwdDivider.setVisibility(View.GONE);
        mConfirmPwdDividerFocused.setVisibility(View.VISIBLE);
    }

}
