/*
 * Manages the signed-in user through one lazily created instance. It checks a stored uid against
 * the server, then saves the resulting account in the app preferences, the Flutter preferences and
 * the local database. It then opens the next screen through ActivityStack. initLogin registers
 * each Api so a response interceptor can copy acctoken and acckey onto every registered Api, and
 * setAppType and loginOut add or remove the shared atype and token headers on that same list. The
 * entry methods store redirectUrl and appType before any navigation, so other code can read them
 * later through the getters, and one action holds the network subscriptions that destroy cancels.
 */
package com.braletor.blockchains.bcllogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.net.ApiWrapper;
import com.braletor.blockchains.bcllogin.net.DataCallback;
import com.braletor.blockchains.bcllogin.net.NetCallbackBase;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SettingsHolder;
import com.braletor.eagle.base.utils.SharePreUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.json.JSONObject;

import static com.braletor.blockchains.bcllogin.BCLLoginConstants.*;

/**
 * 注意: 调用 initLogin 初始化账户拦截器，url 为空默认从配置文件中读取
 */
public class BCLLogin {
    /**
     * Cached account. isLogin reads only this field, and getUser refills it from preferences when
     * it is null.
     */
    private UserAccount mUserAccount;

    //跳转url，用于登录后跳转
    private String redirectUrl = null;
    /**
     * The last type given to setAppType, read through getAppType. It stays APP_TYPE_BASIC until an
     * entry method sets it.
     */
    private int appType = APP_TYPE_BASIC;
    /**
     * Every Api that has received the token interceptor. Header changes are applied to all of
     * them, and the list also stops one Api from getting a second interceptor.
     */
    private List<Api> mApiList = new ArrayList<>();
    /**
     * Holds the loginVerify subscriptions so destroy can unsubscribe them.
     */
    private BaseRxAction mAction = new BaseRxAction();
    /**
     * Running initLogin here gives the default Api the interceptor and the settings URL on the
     * first getInstance call, before any caller runs its own initLogin.
     */
    private BCLLogin() {
        // 初始化账户拦截器，外部使用调用使用次方法，不调用，默认使用从配置文件中读取url
        initLogin(null, Api.getInstance());
    }

    private static BCLLogin instance;

    public static BCLLogin getInstance() {
        if (instance == null) {
            instance = new BCLLogin();
        }
        return instance;
    }

    /**
     * A non-empty url overrides MOBILE_URL. Otherwise the url field of the
     * settings/modules/bcllogin entry is used, and if that entry or field is missing, MOBILE_URL
     * keeps its current value. Calling this again with an Api already in mApiList changes only the
     * URL.
     */
    public void initLogin(String url, Api api) {
        // 增加 响应拦截器，用于缓存acctoken，acckey
        addAccInterceptor(api);
        if (!TextUtils.isEmpty(url)) {
            L.e("initLogin external login url:" + url);
            BaseApplication.getDefault().getUrlConfig().setMOBILE_URL(url);
        } else {
            //外部传入地址可以为空，默认从App 配置文件中读取地址
            JSONObject json = (JSONObject) SettingsHolder.getInstance().getSettingValue("settings/modules/bcllogin", "/");
            if (json != null) {
                String urlLogin = json.optString("url");
                if (!TextUtils.isEmpty(urlLogin)) {
                    L.e("initLoginSetting url:" + urlLogin);
                    BaseApplication.getDefault().getUrlConfig().setMOBILE_URL(urlLogin);
                } else {
                    L.e("initLogin", "url in settings.json is null ,skip set login url");
                }

            }
        }
        L.e("initLogin  其他接口 baseURL:" + BaseApplication.getDefault().getUrlConfig().getBASE_URL());
        L.e("initLogin  登录专用 getMOBILE_URL:" + BaseApplication.getDefault().getUrlConfig().getMOBILE_URL());
    }

    /**
     * @param act                当前activity
     * @param callback           登录callback
     * @param appType            APP_TYPE_BASIC、APP_TYPE_WALLET_HOST 或 APP_TYPE_WALLET_GUEST
     * @param redirectUrl        登录后跳转url，可为空
     * @param externalBundle     外部传入数据（跳转参数等),如需要跳转到 loginActivity，Bundle中需要传入
     * @param skipNetworkFailure 网络接口请求失败时是否跳过
     */
    public void loginVerifyTo(final Activity act, final ILoginListener callback, final int appType, final String redirectUrl,
                              final Bundle externalBundle, final boolean skipNetworkFailure) {
        // The stored uid is the only sign of an earlier login. setUser writes it and loginOut
        // clears it, and an empty value ends in ERROR_NO_LOGIN_INFO with no database or network
        // call.
        String uid = SharePreUtil.getString(SHARED_PREF_USER, BaseApplication.getDefault(), KEY_USER_UID);
        // These are stored before any check, so the redirect target and the atype header are in
        // place even when verification fails.
        setRedirectUrl(redirectUrl);
        setAppType(appType);
        L.e("loginVerifyTo uid:" + uid);
        if (!TextUtils.isEmpty(uid)) {
            // The database copy is used only as the skipNetworkFailure fallback; on success the
            // server's account replaces it.
            DBOperator.getInstance().getUserAccountInfo(uid).subscribe(new DataCallback<UserAccount>() {
                @Override
                public void onSuccess(UserAccount account) {
                    L.e("getUserAccountInfo db account:" + account);
                    // Only the default Api gets the package header, not every Api in mApiList.
                    Api.getInstance().addHeader("package", BaseApplication.getDefault().getPackageName());
                    // The request is added to mAction, so destroy can unsubscribe it while it is
                    // pending.
                    mAction.addSubscription(ApiWrapper.getInstance().loginVerify(null, uid, null), new NetCallbackBase<UserAccount>() {
                        @Override
                        public void onSuccess(UserAccount user) {
                            L.e("loginVerify onSuccess ");
                            // Saving first means the callback and the next screen already see the
                            // fresh account through getUser.
                            setUser(user);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                            redirectTo(act, appType, redirectUrl, externalBundle);
                        }

                        @Override
                        public void onFailure(String code, String msg) {
                            L.e(code + "onFailure:" + msg);
                            // The caller hears the error even when skipNetworkFailure then
                            // installs the database account and redirects, so onError and a
                            // navigation can both happen.
                            if (callback != null) {
                                callback.onError(ERROR_LOGIN_VERIFY_FAIL, code + ":" + msg);
                            }
                            if (skipNetworkFailure) {
                                //用本地缓存用户信息
                                setUser(account);
                                // 网络失败，仍直接跳转
                                redirectTo(act, appType, redirectUrl, externalBundle);
                            }
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                }

                @Override
                public void onFailure(String code, String msg) {
                    // A database failure never redirects, whatever skipNetworkFailure is.
                    if (callback != null) {
                        callback.onError(ERROR_DATABASE_ERROR, "ERROR_DATABASE_ERROR");
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            if (callback != null) {
                callback.onError(ERROR_NO_LOGIN_INFO, "ERROR_NO_LOGIN_INFO");
            }
        }
    }

    /**
     * @param act                当前activity
     * @param callback           登录callback
     * @param appType            APP_TYPE_BASIC、APP_TYPE_WALLET_HOST 或 APP_TYPE_WALLET_GUEST
     * @param redirectUrl        登录后跳转url，可为空
     * @param externalBundle     外部传入数据（跳转参数等),如需要跳转到 loginActivity，Bundle中需要传入
     * @param skipNetworkFailure 网络接口请求失败时是否跳过
     */
    public void navigateTo(final Activity act, final ILoginListener callback, final int appType, final String redirectUrl, final Bundle externalBundle,
                           final boolean skipNetworkFailure) {
        // Adds one behaviour to loginVerifyTo: when no uid is stored, it also opens the login
        // screen after reporting the error. Verify and database errors are only forwarded. The
        // redirect URL given here is already stored, so getRedirectUrl still returns it during the
        // login.
        loginVerifyTo(act, new ILoginListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (callback != null) {
                    callback.onError(code, msg);
                }
                if (code == ERROR_NO_LOGIN_INFO) {
                    // LOGIN_ACTIVITY takes the first branch of redirectTo, so the login screen
                    // opens without closing other activities.
                    redirectTo(act, appType, ROUTER.LOGIN_ACTIVITY, externalBundle);
                }
            }
        }, appType, redirectUrl, externalBundle, skipNetworkFailure);
    }

    /**
     * 进入登录页面，不走 loginVerify 接口
     *
     * @param act
     * @param appType        app类型
     * @param actionType     登录后跳转url
     * @param externalBundle
     */
    public void goToLogin(Activity act, int appType, String actionType, Bundle externalBundle) {
        // actionType is kept as redirectUrl for use after login, and no verification or network
        // call happens.
        setRedirectUrl(actionType);
        setAppType(appType);
        // Callers may pass null; an empty bundle is sent instead.
        if (externalBundle == null) {
            externalBundle = new Bundle();
        }
        ActivityStack.getInstance().navigateTo(act, ROUTER.LOGIN_ACTIVITY, externalBundle, -1);
    }

    /**
     * 进入注册页面，不走 loginVerify 接口
     *
     * @param act
     * @param appType        app类型
     * @param actionType     登录后跳转url
     * @param externalBundle
     */
    public void goToRegister(Activity act, int appType, String actionType, Bundle externalBundle) {
        setRedirectUrl(actionType);
        setAppType(appType);
        if (externalBundle == null) {
            externalBundle = new Bundle();
        }
        ActivityStack.getInstance().navigateTo(act, ROUTER.REGISTER_ACTIVITY, externalBundle, -1);
    }

    public void loginOut(Context context) {
        // Clearing the whole pref_user file removes the uid and current_user, so a later
        // loginVerifyTo reports ERROR_NO_LOGIN_INFO.
        SharePreUtil.clearPref(SHARED_PREF_USER, context);
        // flutter
        context.getSharedPreferences(FLUTTER_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(FLUTTER_PREFIX + KEY_USER_UID)
                .remove(KEY_USER_UID)
                .remove(FLUTTER_PREFIX + KEY_USER_INFO)
                .remove(KEY_USER_INFO)
                .apply();
        mUserAccount = null;
        // Removes the token and atype headers from every Api in mApiList. The package header added
        // in loginVerifyTo stays.
        removeLoginHeaders();
    }

    public void setAppType(int appType) {
        this.appType = appType;
        // Guest maps to atype 0 and host to atype 2. APP_TYPE_BASIC sets nothing, so an atype
        // added earlier stays on the Apis.
        if (appType == APP_TYPE_WALLET_GUEST) {
            addAllApiHeader("atype", "0");
        } else if (appType == APP_TYPE_WALLET_HOST) {
            addAllApiHeader("atype", "2");
        }
    }

    public boolean isLogin() {
        // Looks only at the in-memory field. After a restart it stays false, even with an account
        // stored, until getUser or setUser fills the field.
        return mUserAccount != null;
    }

    public UserAccount getUser() {
        // Loads from pref_user/current_user. A null result leaves the field null, and the next
        // call tries again.
        if (mUserAccount == null) {
            mUserAccount = SharePreUtil.getObject(SHARED_PREF_USER, BaseApplication.getDefault(), KEY_CURRENT_USER, UserAccount.class);
        }
        return mUserAccount;
    }

    private void redirectTo(Activity act, int appType, String url, Bundle externalBundle) {

        // An empty target stops here, after the callbacks have already run.
        if (TextUtils.isEmpty(url)) {
            L.e("url is null skip navigate");
            return;
        }
        if (externalBundle == null) {
            externalBundle = new Bundle();
        }
        // The login screen opens on top of the current stack with the bundle as given.
        if (ROUTER.LOGIN_ACTIVITY.equals(url)) {
            //跳转到专用登录界面
            ActivityStack.getInstance().navigateTo(act, url, externalBundle, -1);
        } else if (appType == APP_TYPE_BASIC) {
            //把当前页面的参数作为登录后的参数传递到下一个页面
            if (act instanceof BaseActivity) {
                // For APP_TYPE_BASIC, the current activity's own intent data replaces the caller's
                // bundle when present, so the next page gets the current page's parameters.
                Bundle tmp = ((BaseActivity) act).getIntentData();
                if (tmp != null) {
                    externalBundle = tmp;
                }
            }
            Intent intent = act.getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // Example: if the current activity was opened from a URI ending in
                    // ?shareUrl=abc, the bundle gets shareUrl=abc.
                    String shareUrl = uri.getQueryParameter("shareUrl");
                    if (!TextUtils.isEmpty(shareUrl)) {
                        externalBundle.putString("shareUrl", shareUrl);
                    }
                }
            }

            //之前页面全部关闭
            ActivityStack.getInstance().finishAllActivity();
            // Sent in the bundle under the key flags after finishAllActivity, so the target starts
            // as the root of a new task.
            externalBundle.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityStack.getInstance().navigateTo(act, url, externalBundle, -1);
        } else {
            // Wallet types open the target over the existing stack without closing anything.
            ActivityStack.getInstance().navigateTo(act, url, externalBundle, -1);
        }
    }

    //设置用户信息，并添加进shareperference
    public void setUser(UserAccount user) {
        // A null user skips all storage and only clears the cached field, so the next getUser
        // loads any stored account back.
        if (user != null) {
            SharePreUtil.putString(SHARED_PREF_USER, BaseApplication.getDefault(), KEY_USER_UID, user.getUid());
            // flutter
            SharePreUtil.putString(FLUTTER_SHARED_PREFERENCES, BaseApplication.getDefault(), FLUTTER_PREFIX + KEY_USER_UID, user.getUid());
            // The Flutter file gets each value twice, as flutter.uid and as plain uid, which are
            // the keys loginOut removes.
            SharePreUtil.putString(FLUTTER_SHARED_PREFERENCES, BaseApplication.getDefault(), KEY_USER_UID, user.getUid());


            SharePreUtil.putObject(SHARED_PREF_USER, BaseApplication.getDefault(), KEY_CURRENT_USER, UserAccount.class, user);
            // flutter
            SharePreUtil.putObject(FLUTTER_SHARED_PREFERENCES, BaseApplication.getDefault(), FLUTTER_PREFIX + KEY_USER_INFO, UserAccount.class, user);
            SharePreUtil.putObject(FLUTTER_SHARED_PREFERENCES, BaseApplication.getDefault(), KEY_USER_INFO, UserAccount.class, user);
            // and in the database, which loginVerifyTo reads (and falls back to when the server fails)
            DBOperator.getInstance().addUserAccount(user).subscribe();

        }
        mUserAccount = user;
        if (user != null) {
            // the screens that show the user (the wallet's tabs and drawer) refresh on it
            org.greenrobot.eventbus.EventBus.getDefault().post(user);
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    private void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public int getAppType() {
        return appType;
    }

    /**
     * 增加账户token 和密钥的截取验证
     * @param api
     */

    private void addAccInterceptor(Api api) {
        // A null Api is ignored, so initLogin still sets the URL.
        if (api == null) {
            return;
        }
        // The check uses the list's contains, so an Api already recorded keeps its single
        // interceptor.
        if (!mApiList.contains(api)) {
            //记录下已经添加了拦截器的api ，避免重复添加
            mApiList.add(api);
            api.addResponseMonitor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    // Headers are read from the finished response. A token from any registered
                    // Api's response is then attached to later requests of every registered Api.
                    Response response = chain.proceed(chain.request());
                    String mAccToken = response.header("acctoken");
                    String mAccKey = response.header("acckey");
                    // Missing or empty headers leave the previous values in place.
                    if (!TextUtils.isEmpty(mAccToken)) {
                        L.e("Login module intercept mAccToken");
                        addAllApiHeader("acctoken", mAccToken);
                    }
                    if (!TextUtils.isEmpty(mAccKey)) {
                        addAllApiHeader("acckey", mAccKey);
                    }
                    return response;
                }
            });
        }
    }

    private void addAllApiHeader(String key, String value){
        L.e("addAllApiHeader key:"+key);
        for (Api a : mApiList) {
            a.addHeader(key, value);
        }
    }

    private void removeLoginHeaders(){
        removeAllApiHeader("acctoken");
        removeAllApiHeader("acckey");
        removeAllApiHeader("atype");
    }
    private void removeAllApiHeader(String key){
        L.e("addAllApiHeader key:"+key);
        if(mApiList==null){
            return;
        }
        for (Api a : mApiList) {
            a.removeHeader(key);
        }
    }

    public void destroy(){
        // Unsubscribes every request added through mAction, such as pending loginVerify calls.
        if(mAction!=null){
            mAction.unSubscribe();
        }
    }
}
