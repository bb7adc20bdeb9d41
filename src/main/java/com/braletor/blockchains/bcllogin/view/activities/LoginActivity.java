/*
 * Login screen that supports phone login (area code plus number) and username login, switched by
 * tabs or by a type toggle. A successful login sets a stored logged-in flag. For the basic app
 * type it then generates an RSA key pair, uploads the public key with the device id, and stores
 * the keys locally before moving on. The other type goes straight to the post-login step, which
 * records the user and opens a redirect route or just finishes. The back key either behaves
 * normally or, when the caller disallows going back, needs a double press within two seconds to
 * exit.
 */
package com.braletor.blockchains.bcllogin.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.DataCallback;
import com.braletor.blockchains.bcllogin.net.HttpResult;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.blockchains.bcllogin.utils.RSAUtil;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Map;

@Route(path = BCLLoginConstants.ROUTER.LOGIN_ACTIVITY)
public class LoginActivity extends BaseActivity {

    private EditText mEtAccount;
    private EditText mEtPwd;
    private TextView mTvRegister;
    private TextView mTvForgetPwd;
    private TextView mTvLogin;
    TextView mLoginTypeV;
    private ImageView logoView;
    private View logoLine;

    /**
     * Read from BCLLogin in prepareActivity. It picks both the logo and whether key generation
     * runs after login.
     */
    private int type = BCLLoginConstants.APP_TYPE_BASIC;//1 vox only , 2 is keyvox

    private AreaModel mAreaModel;
    private TextView mTvArea;
    /**
     * Decides the account field's allowed characters and whether an area code is sent with the
     * login.
     */
    private int mLoginType = BCLLoginConstants.LOGIN_TYPE_PHONE;//1 phone, 2 user name
    View mAreaV;
    TextInputLayout mAccountInputLayout;
    private boolean mCanBack = true;
    Bundle mExternalBundle = null;

    //keep last press time
    private long lastTime;

    /**
     * Only request code 900, the area picker, is handled, and only with RESULT_OK. The chosen
     * AreaModel is shown as "country (code)", e.g. country "X" with code "1" gives "X (1)", and is
     * saved through LoginCommonUtils.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 900 && data != null) {
            mAreaModel = (AreaModel) data.getSerializableExtra("areaModel");
            String info = String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode());
            mTvArea.setText(info);

            LoginCommonUtils.saveAreaCode(this, mAreaModel);

        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    public void prepareActivity() {
        // The stored logged-in flag is cleared on entry and set back to true only in the login
        // success callback.
        SharePreUtil.putBoolean("pref_user", this, "islogin", false);
        Bundle data = this.getIntentData();
        if (null != data) {
            // canBack defaults to true when the extra is missing. False switches back handling to
            // the double-press exit.
            mCanBack = data.getBoolean("canBack", true);
            mExternalBundle = data;
        }
        // type must be read before initLoginLogo, which branches on it.
        type = BCLLogin.getInstance().getAppType();//1 vox only , 2 is keyvox
        L.e("LoginActivity app type: " + type);
        findViews();
        initListener();
        initArea();
        initLoginLogo();

        ((TabLayout) findViewById(R.id.tabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int pos = tab.getPosition();
                L.e("tab pos:" + pos);
                //pos=1 user name login, otherwise phone login
                mEtAccount.setText("");
                mEtPwd.setText("");

                if (pos == 1) {
                    mLoginType = BCLLoginConstants.LOGIN_TYPE_USER_NAME;
                    mAreaV.setVisibility(View.GONE);
                    mLoginTypeV.setText(getString(R.string.username_login));
                    mAccountInputLayout.setHint(getString(R.string.user_name));
                    mEtAccount.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM@."));
                    mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    mLoginType = BCLLoginConstants.LOGIN_TYPE_PHONE;
                    mAreaV.setVisibility(View.VISIBLE);
                    mLoginTypeV.setText(getString(R.string.phone_login));
                    mAccountInputLayout.setHint(getString(R.string.mobile_no));
                    // Phone login accepts digits only, while username login allows letters,
                    // digits, '@' and '.'.
                    mEtAccount.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                    mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                }
                closeKeyboard();
                showKeyboard(mEtAccount);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    private void initListener() {
        mTvLogin.setOnClickListener(onClickListener);
        mTvRegister.setOnClickListener(onClickListener);
        mTvForgetPwd.setOnClickListener(onClickListener);
        findView(R.id.ivBack).setOnClickListener(onClickListener);
        findView(R.id.login_type).setOnClickListener(onClickListener);
    }

    /**
     * init area
     */
    private void initArea() {
        // The starting area comes from LoginCommonUtils, and a pick from the area screen replaces
        // it later.
        mAreaModel = LoginCommonUtils.getDefaultArea(this);
        mAreaV.setOnClickListener(onClickListener);
        mTvArea = findView(R.id.tvArea);
        String info = String.format("%s (%s)", mAreaModel.getCountry(), mAreaModel.getCode());
        mTvArea.setText(info);
    }

    private void findViews() {
        mAccountInputLayout = findView(R.id.account_input_layout);
        mLoginTypeV = findView(R.id.login_type_name);
        mAreaV = findView(R.id.rlArea);
        mEtAccount = findView(R.id.etAccount);
        mEtPwd = findView(R.id.etPwd);
        mTvRegister = findView(R.id.tvRegister);
        mTvForgetPwd = findView(R.id.tvForgetPwd);
        mTvLogin = findView(R.id.tvLogin);
        logoView = findView(R.id.ivKeyvox);
        logoLine = findView(R.id.view_divider0);
    }

    private void initLoginLogo() {
        //type 2 是keyvox
        if (type == BCLLoginConstants.APP_TYPE_BASIC) {
            logoView.setImageResource(R.drawable.keyvox_login);
            logoLine.setBackgroundResource(R.color.color_divider_s);

            // dip2px converts the dp sizes to pixels for the current screen density.
            int logoW = ScreenUtil.dip2px(this, 210);
            int logoH = ScreenUtil.dip2px(this, 65);
            int topMargin = ScreenUtil.dip2px(this, 79);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoW, logoH);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            params.setMargins(0, topMargin, 0, 0);
            logoView.setLayoutParams(params);
        } else {//钱包
            logoView.setImageResource(R.drawable.keyvox_wallet);
            logoLine.setBackgroundResource(R.color.color_trans);

            int logoW = ScreenUtil.dip2px(this, 65);
            int logoH = ScreenUtil.dip2px(this, 65);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoW, logoH);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivBack) {
                onBackPressed();
            } else if (id == R.id.tvLogin) {
                login();
            } else {
                Bundle b = getIntentData();
                if (id == R.id.tvRegister) {
                    // The "flags" entry in the bundle asks navigateTo to open the target with
                    // FLAG_ACTIVITY_SINGLE_TOP.
                    b.putInt("flags", Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    navigateTo("/bcllogin/view/activities/registeractivity", b);
                } else if (id == R.id.tvForgetPwd) {
                    b.putInt("flags", Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    navigateTo("/bcllogin/view/activities/forgetpwdactivity", b);
                } else if (id == R.id.rlArea) {
                    // Request code 900 is the one onActivityResult checks for.
                    navigateTo("/bcllogin/view/activities/areaactivity", 900);
                } else if (id == R.id.login_type) {
                    // Each press flips between phone and username login, with the same field
                    // clearing and input setup as selecting a tab.
                    mEtAccount.setText("");
                    mEtPwd.setText("");
                    if (mLoginType == BCLLoginConstants.LOGIN_TYPE_PHONE) {
                        mLoginType = BCLLoginConstants.LOGIN_TYPE_USER_NAME;
                        mAreaV.setVisibility(View.GONE);
                        mLoginTypeV.setText(getString(R.string.username_login));
                        mAccountInputLayout.setHint(getString(R.string.user_name));
                        mEtAccount.setKeyListener(DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM@."));
                        mEtAccount.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        mLoginType = BCLLoginConstants.LOGIN_TYPE_PHONE;
                        mAreaV.setVisibility(View.VISIBLE);
                        mLoginTypeV.setText(getString(R.string.phone_login));
                        mAccountInputLayout.setHint(getString(R.string.mobile_no));
                        mEtAccount.setKeyListener(DigitsKeyListener.getInstance("1234567890"));
                        mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    closeKeyboard();
                    showKeyboard(mEtAccount);
                }
            }
        }
    };

    private void closeKeyboard() {
        // peekDecorView returns null when the window has no decor view yet; in that case nothing
        // is hidden.
        View v = this.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Validates the input, tags the shared Api with the package name, then logs in. The success
     * path forks on the app type.
     */
    private void login() {
        String account = mEtAccount.getText().toString().trim();
        String pwd = mEtPwd.getText().toString().trim();
        boolean ret = checkInput(account, pwd);
        if (!ret) {
            return;
        }
        Api.getInstance().addHeader("package", getPackageName());

        // Username login sends a null area code, so only phone login sends the selected country
        // code.
        String area_code = null;
        if (mLoginType == BCLLoginConstants.LOGIN_TYPE_PHONE) {
            area_code = mAreaModel.getCode();
        }

        Observable observable = ApiWrapper.getInstance().login(area_code, account, pwd);
        showLoading();
        mAction.addSubscription(observable, new NetCallbackBase<UserAccount>() {
            @Override
            public void onSuccess(UserAccount result) {
                // Sets the logged-in flag before the key step. If key generation or upload fails
                // later, the flag stays true while the user remains on this screen.
                SharePreUtil.putBoolean("pref_user", LoginActivity.this, "islogin", true);
                //判断跳转到哪个模块
                if (LoginActivity.this.type == BCLLoginConstants.APP_TYPE_BASIC) {
                    generateAndUpdateKey(result);
                } else {//钱包
                    go2Main(result);
                }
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
     * Generates the RSA pair and stores both keys on the account object before uploading. Any
     * exception is only printed, so go2Main is not reached.
     */
    private void generateAndUpdateKey(final UserAccount userAccount) {
        try {
            Map<String, Object> keyMap = RSAUtil.genKeyPair();
            String publicKey = RSAUtil.getPublicKey(keyMap);
            String privateKey = RSAUtil.getPrivateKey(keyMap);

            userAccount.setPublicKey(publicKey);
            userAccount.setPrivateKey(privateKey);
            updateKey(userAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateKey(final UserAccount userAccount) {
        // Sends the uid, the new public key and this device's id together.
        Observable ob = ApiWrapper.getInstance().updatePublicKey(userAccount.getUid(), userAccount.getPublicKey(), SystemUtil.getDeviceId(this));
        showLoading();
        mAction.addSubscriptionChain(ob, new Function<HttpResult<Object>, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(HttpResult<Object> result) throws Exception {
                // Only a result code of "0" leads to saving the keys locally. Anything else
                // becomes an error, so nothing is saved and go2Main is not called.
                if (result != null && "0".equals(result.getCode())) {
                    return DBOperator.getInstance().addUserKey(userAccount);
                }
                return Observable.error(new NullPointerException("updateKey failure"));
            }
        }, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                go2Main(userAccount);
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
     * Records the user in BCLLogin. An empty redirect URL just finishes this screen and returns to
     * the one below it.
     */
    private void go2Main(UserAccount user) {
        ToastUtil.normal(getString(R.string.login_success));
        BCLLogin.getInstance().setUser(user);
        String redirectUrl = BCLLogin.getInstance().getRedirectUrl();
        if (TextUtils.isEmpty(redirectUrl)) {
            finish();
            return;
        }
        Bundle data = getIntentData();
        L.e("go2Main bundle data:" + data.getString("test"));
        // The basic type finishes every tracked activity and opens the redirect with NEW_TASK and
        // CLEAR_TASK, so it becomes the root. The other type opens the redirect and finishes only
        // this screen.
        if (this.type == BCLLoginConstants.APP_TYPE_BASIC) {
            ActivityStack.getInstance().finishAllActivity();
            data.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            navigateTo(redirectUrl, data);
        } else {//钱包
            navigateTo(redirectUrl, data);
            finish();
        }

    }

    /**
     * Checks only for empty fields; the account format is not checked here.
     */
    private boolean checkInput(String account, String pwd) {
        boolean isValid = true;
        if (TextUtils.isEmpty(account)) {
            isValid = false;
            ToastUtil.normal(getString(R.string.pls_input_account));
            return isValid;
        }
        if (TextUtils.isEmpty(pwd)) {
            isValid = false;
            ToastUtil.normal(getString(R.string.pls_input_pwd));
            return isValid;
        }
        return isValid;
    }

    @Override
    public void onBackPressed() {
        if (mCanBack) {
            super.onBackPressed();
        } else {
            exitApp();
        }
    }

    /**
     * The exit fires only when two presses come within 2000 ms. For example, a press at 10000 ms
     * shows the toast; a press at 11500 ms (1500 < 2000) finishes all activities and ends the
     * process. A press at 12500 ms instead (2500 ms later) shows the toast again and restarts the
     * window.
     */
    private void exitApp() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastTime < 2000) {
            ActivityStack.getInstance().finishAllActivity();
            System.exit(0);
        } else {
            ToastUtil.normal(getString(R.string.press_backkey_again_to_exit));
            lastTime = currentTime;
        }
    }
}
