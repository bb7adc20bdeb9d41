/*
 * Robolectric tests that drive the login module's screens end to end, as a user would. Each test
 * gets a running backend from LoginStand.start in setUp. It opens screens by router path or picks
 * up the next started activity, types into fields and clicks. It then checks the toasts, the
 * request bodies and headers the server recorded, the server's account records, the local database
 * rows and shared preferences. Steps within a test depend on their order: an app type set on the
 * BCLLogin singleton, or a password the test changed, carries into the steps after it.
 */
package com.braletor.blockchains.bcllogin;

import static com.braletor.blockchains.bcllogin.BCLLoginConstants.APP_TYPE_WALLET_GUEST;
import static com.braletor.blockchains.bcllogin.BCLLoginConstants.APP_TYPE_WALLET_HOST;
import static com.braletor.blockchains.bcllogin.BCLLoginConstants.ROUTER;
import static com.braletor.blockchains.bcllogin.LoginStand.account;
import static com.braletor.blockchains.bcllogin.LoginStand.await;
import static com.braletor.blockchains.bcllogin.LoginStand.calls;
import static com.braletor.blockchains.bcllogin.LoginStand.code;
import static com.braletor.blockchains.bcllogin.LoginStand.host;
import static com.braletor.blockchains.bcllogin.LoginStand.next;
import static com.braletor.blockchains.bcllogin.LoginStand.open;
import static com.braletor.blockchains.bcllogin.LoginStand.tap;
import static com.braletor.blockchains.bcllogin.LoginStand.text;
import static com.braletor.blockchains.bcllogin.LoginStand.toast;
import static com.braletor.blockchains.bcllogin.LoginStand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.utils.MD5Utils;
import com.braletor.blockchains.bcllogin.view.activities.AreaActivity;
import com.braletor.blockchains.bcllogin.view.activities.ForgetPwdActivity;
import com.braletor.blockchains.bcllogin.view.activities.ForgetPwdEmailActivity;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.blockchains.bcllogin.view.activities.RegisterActivity;
import com.braletor.blockchains.bcllogin.view.activities.VerifyCodeActivity;
import com.braletor.blockchains.bcllogin.view.activities.user.CheckNewPhoneActivity;
import com.braletor.blockchains.bcllogin.view.activities.user.ModifyInfoActivity;
import com.braletor.blockchains.bcllogin.view.activities.user.ModifyPhoneCheckActivity;
import com.braletor.blockchains.bcllogin.view.activities.user.PersonalInfoActivity;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.eagle.base.utils.SystemUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.backend.LoginHandlers;

/**
 * The login module's jobs, each from its entry as the app reaches it, against the stand-in login
 * server (seed account: uid 10001 "jane", +81 9012345678, jane@example.com, password abc123).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * A new server is created for every test, so calls(server, path) counts only the current
     * test's requests, starting at index 0.
     */
    private BackendServer server;
    /**
     * The Robolectric application; tests read its preferences and shadow its system services, such
     * as the SIM country.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every request the app sends during the test reaches this server and is recorded there,
        // which is what calls, account and code read back.
        server = LoginStand.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failing ones, since JUnit runs @After regardless.
        server.stop();
    }

    /** Opens the login screen by its route, types the account and password and taps "Log in". */
    private LoginActivity logIn(String account, String pwd) throws InterruptedException {
        // Opened from the host activity by route, so the screen is reached the way the app reaches
        // it and not by class.
        LoginActivity login = open(host(), ROUTER.LOGIN_ACTIVITY, LoginActivity.class);
        type(login, R.id.etAccount, account);
        type(login, R.id.etPwd, pwd);
        // The click sends the login request; callers check the toast right after, and use the
        // returned screen for checks such as isFinishing.
        login.findViewById(R.id.tvLogin).performClick();
        return login;
    }

    private JsonObject body(String path, int index) {
        // Parses the body of the index-th recorded call to path, counted from 0 within this test,
        // as a JSON object; a missing call fails through get.
        return new JsonParser().parse(calls(server, path).get(index).body).getAsJsonObject();
    }

    @Test
    public void logInByPhoneOrUserNameAndTheBasicAppKeepsItsKeys() throws Exception {
        // The first login runs with the default (basic) app type and a phone number as the
        // account.
        LoginActivity login = logIn("9012345678", "abc123");
        assertEquals("Logged in", toast());
        assertTrue(login.isFinishing()); // no redirect: back to where the login was opened
        // The comparison is on the exact string, so key order matters; the area is the default
        // "81", loguid is the number as typed, and pwd does not carry the typed text.
        assertEquals("{\"area\":\"81\",\"pwd\":\"e99a18c428cb38d5f260853678922e03\",\"loguid\":\"9012345678\"}",
                calls(server, "user/login").get(0).body);
        // blockingFirst waits for the database read; the key pair is stored under the uid the
        // server returned.
        UserAccount keys = DBOperator.getInstance().getUserKeyInfo("10001").blockingFirst();
        // The public key the server holds for this device id equals the one kept locally, so the
        // login uploaded this device's key.
        assertEquals(account(server, "10001").getAsJsonObject("pubKeys").get(SystemUtil.getDeviceId(app)).getAsString(), keys.getPublicKey());
        assertNotNull(keys.getPrivateKey());
        assertTrue(app.getSharedPreferences("pref_user", 0).getBoolean("islogin", false));
        assertEquals("Jane Doe", BCLLogin.getInstance().getUser().getName());

        // From here on the app type is wallet guest, which changes what the next login sends.
        BCLLogin.getInstance().setAppType(APP_TYPE_WALLET_GUEST);
        login = open(host(), ROUTER.LOGIN_ACTIVITY, LoginActivity.class);
        ((TabLayout) login.findViewById(R.id.tabs)).getTabAt(1).select();
        assertEquals(View.GONE, login.findViewById(R.id.rlArea).getVisibility());
        type(login, R.id.etAccount, "jane");
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("Logged in", toast());
        // Index 1 is this second login; with a user name the body carries no area at all.
        assertFalse(body("user/login", 1).has("area"));
        // One upload across both logins: only the first, basic-app login sent a key.
        assertEquals(1, calls(server, "user/updatePubKey").size()); // only the basic app sends a key
    }

    @Test
    public void theAreaDefaultsToTheSimCountryAndIsPickedFromTheList() throws Exception {
        // With SIM country "hk" and nothing kept yet, the area shown on open follows the SIM.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("hk");
        LoginActivity login = open(host(), ROUTER.LOGIN_ACTIVITY, LoginActivity.class);
        assertEquals("Hong Kong (852)", text(login, R.id.tvArea));

        login.findViewById(R.id.rlArea).performClick();
        // The area row starts the picker for a result; its request code is 900, and the reply is
        // routed to the login screen by that code.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(900, asked.requestCode);
        AreaActivity areas = org.robolectric.Robolectric.buildActivity(AreaActivity.class, asked.intent).setup().get();
        RecyclerView list = areas.findViewById(R.id.area_list);
        // Robolectric gives the list no size of its own, so it is measured and laid out at 480 by
        // 2000 to bind rows that text and tap can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The first bound row reads Australia (61), which shows the list is sorted by country name
        // and not by code.
        assertEquals("Australia (61)", text(areas, R.id.textView)); // sorted by country
        tap(list, "Japan (81)");
        assertTrue(areas.isFinishing());
        // Robolectric does not hand results back by itself; receiveResult passes the picker's
        // result code and intent to the login screen.
        shadowOf(login).receiveResult(asked.intent, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        assertEquals("Japan (81)", text(login, R.id.tvArea));
        ForgetPwdActivity reset = open(login, ROUTER.FORGET_PWD_ACTIVITY, ForgetPwdActivity.class);
        // The picked area carries on to the password-reset screen opened from the login screen.
        assertEquals("Japan (81)", text(reset, R.id.tvArea)); // kept for the next screens
    }

    @Test
    public void theSavedLoginIsVerifiedBeforeTheRedirectAndServesOfflineFromTheDatabase() throws Exception {
        Activity from = host();
        List<String> told = new ArrayList<>();
        ILoginListener listener = new ILoginListener() {
            @Override
            public void onSuccess() {
                told.add("ok");
            }

            @Override
            public void onError(int type, String data) {
                told.add("error " + type);
            }
        };
        Bundle extras = new Bundle();
        extras.putString("test", "123d");
        // The last argument asks for a fallback on a network failure; with nothing saved the
        // listener gets error 1 and the login screen opens.
        BCLLogin.getInstance().navigateTo(from, listener, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, extras, true);
        assertEquals("[error 1]", told.toString()); // nothing saved: log in first
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etAccount, "9012345678");
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        // After logging in, the redirect given to navigateTo is carried out and the personal-info
        // screen shows the name.
        assertEquals("Jane Doe", text(next(PersonalInfoActivity.class), R.id.name));

        BCLLogin.getInstance().navigateTo(from, listener, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, extras, true);
        // With a saved login, navigateTo first verifies it with the server in the background, so
        // the test waits for the second callback.
        await(() -> told.size() == 2);
        assertEquals("ok", told.get(1));
        // The extras given to navigateTo reach the redirect target.
        assertEquals("123d", next(PersonalInfoActivity.class).getIntent().getStringExtra("test"));
        // The verification request carries only the uid.
        assertEquals("{\"uid\":\"10001\"}", calls(server, "user/loginVerify").get(0).body);

        // With the server gone, verification ends in error 2, yet the fallback still opens the
        // screen, filled from the account kept in the database.
        server.stop(); // no server: the account kept in the database
        BCLLogin.getInstance().navigateTo(from, listener, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, extras, true);
        await(() -> told.size() == 3);
        assertEquals("error 2", told.get(2));
        assertEquals("9012345678", text(next(PersonalInfoActivity.class), R.id.mobile));
    }

    @Test
    public void goToLoginOrRegisterKeepsTheRedirectAndSendsTheAppType() throws Exception {
        Activity from = host();
        Bundle extras = new Bundle();
        extras.putString("hotel", "7");
        // Registering as wallet host sets the atype header to "2" on the shared Api before any
        // request.
        BCLLogin.getInstance().goToRegister(from, APP_TYPE_WALLET_HOST, ROUTER.PERSONAL_INFO, extras);
        next(RegisterActivity.class);
        assertEquals("2", Api.getInstance().getHeader("atype"));

        // goToLogin with wallet guest resets the header; the login call below is recorded with
        // atype "0".
        BCLLogin.getInstance().goToLogin(from, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, extras);
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.etAccount, "9012345678");
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        // The extras reach the redirect target, and the login screen finishes instead of staying
        // under it.
        assertEquals("7", next(PersonalInfoActivity.class).getIntent().getStringExtra("hotel"));
        assertTrue(login.isFinishing());
        assertEquals("0", calls(server, "user/login").get(0).header("atype"));
    }

    @Test
    public void logOutClearsTheUserItsPreferencesAndTheLoginHeaders() throws Exception {
        logIn("9012345678", "abc123");
        assertEquals("Logged in", toast());
        assertTrue(BCLLogin.getInstance().isLogin());
        assertEquals("10001", app.getSharedPreferences("pref_user", 0).getString("uid", null));
        // A login leaves acctoken and acckey headers on the shared Api for later calls.
        assertNotNull(Api.getInstance().getHeader("acctoken"));
        assertNotNull(Api.getInstance().getHeader("acckey"));
        BCLLogin.getInstance().setAppType(APP_TYPE_WALLET_GUEST);

        // The module container is opened by its path; idling the main looper runs its posted
        // setup, so its views exist before they are looked up.
        ModuleContainer module = open(host(), "/bcllogin/bclloginnativemodule", ModuleContainer.class);
        ShadowLooper.idleMainLooper();
        // Logging out clears the login, the whole pref_user file and all three headers, including
        // atype set through setAppType.
        module.findViewById(R.id.exit_login).performClick();
        assertFalse(BCLLogin.getInstance().isLogin());
        assertTrue(app.getSharedPreferences("pref_user", 0).getAll().isEmpty());
        assertNull(Api.getInstance().getHeader("acctoken"));
        assertNull(Api.getInstance().getHeader("acckey"));
        assertNull(Api.getInstance().getHeader("atype"));
        // After logout the basic entry leads to the login screen.
        module.findViewById(R.id.iBasic).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void registerWithTheCodeSentToThePhone() throws Exception {
        // Registration by phone; the code comes from what the server recorded for that number.
        RegisterActivity register = open(host(), ROUTER.REGISTER_ACTIVITY, RegisterActivity.class);
        type(register, R.id.etPhone, "8015550000");
        register.findViewById(R.id.tvGetVerify).performClick();
        assertEquals("The verification code has been sent", toast());
        type(register, R.id.etVcode, code(server, "8015550000"));
        type(register, R.id.etPwd1, "secret9");
        type(register, R.id.etPwd2, "secret9");
        register.findViewById(R.id.tvRegister).performClick();
        assertEquals("Registered and logged in", toast());
        // Registering also logs in and closes the screen.
        assertTrue(register.isFinishing());
        JsonObject account = account(server, "10002");
        // The account is stored with the default area 81 and the password as MD5Utils.Md5 of the
        // typed one.
        assertEquals("81", account.get("area").getAsString());
        assertEquals(MD5Utils.Md5("secret9"), account.get("pwd").getAsString());
        // As with a login, a key pair is kept locally, and its public key is held by the server
        // for this device id.
        UserAccount keys = DBOperator.getInstance().getUserKeyInfo("10002").blockingFirst();
        assertEquals(account.getAsJsonObject("pubKeys").get(SystemUtil.getDeviceId(app)).getAsString(), keys.getPublicKey());
        assertEquals("8015550000", BCLLogin.getInstance().getUser().getPhone());
    }

    @Test
    public void resetThePasswordByPhoneOrByEmailWithACode() throws Exception {
        ForgetPwdActivity byPhone = open(host(), ROUTER.FORGET_PWD_ACTIVITY, ForgetPwdActivity.class);
        type(byPhone, R.id.etAccount, "9012345678");
        type(byPhone, R.id.etPwd1, "newpass1");
        type(byPhone, R.id.etPwd2, "newpass1");
        // tvNext checks the passwords, asks for a code and opens the verification screen.
        byPhone.findViewById(R.id.tvNext).performClick();
        assertEquals("The verification code has been sent", toast());
        VerifyCodeActivity verify = next(VerifyCodeActivity.class);
        // The tip joins the area code and the number.
        assertEquals("A verification code was sent to +81 9012345678", text(verify, R.id.tvVerifyTip));
        type(verify, R.id.etVcode, code(server, "9012345678"));
        verify.findViewById(R.id.tvConfirm).performClick();
        assertEquals("Password changed. Log in with the new one", toast());
        // Confirming changes the password and closes both the verification and the reset screens.
        assertTrue(verify.isFinishing() && byPhone.isFinishing());
        assertEquals(MD5Utils.Md5("newpass1"), account(server, "10001").get("pwd").getAsString());

        // The second reset in the same test starts again from the phone screen and switches to
        // email.
        byPhone = open(host(), ROUTER.FORGET_PWD_ACTIVITY, ForgetPwdActivity.class);
        byPhone.findViewById(R.id.tvSwitch).performClick();
        ForgetPwdEmailActivity byEmail = next(ForgetPwdEmailActivity.class);
        type(byEmail, R.id.etAccount, "jane@example.com");
        type(byEmail, R.id.etPwd1, "mailpass2");
        type(byEmail, R.id.etPwd2, "mailpass2");
        byEmail.findViewById(R.id.tvNext).performClick();
        assertEquals("The verification code has been sent", toast());
        verify = next(VerifyCodeActivity.class);
        type(verify, R.id.etVcode, code(server, "jane@example.com"));
        verify.findViewById(R.id.tvConfirm).performClick();
        assertEquals("Password changed. Log in with the new one", toast());
        // Both the email screen and the phone screen it was opened from close.
        assertTrue(byEmail.isFinishing() && byPhone.isFinishing());
        assertEquals(MD5Utils.Md5("mailpass2"), account(server, "10001").get("pwd").getAsString());
    }

    @Test
    public void personalInfoShowsTheUserAndChangesTheEmailAndThePhone() throws Exception {
        logIn("9012345678", "abc123");
        assertEquals("Logged in", toast());
        PersonalInfoActivity info = open(host(), ROUTER.PERSONAL_INFO, PersonalInfoActivity.class);
        assertEquals("jane", text(info, R.id.act_name));
        assertEquals("jane@example.com", text(info, R.id.email));

        // Changing the email needs a code sent to the new address.
        info.findViewById(R.id.ll_email).performClick();
        ModifyInfoActivity edit = next(ModifyInfoActivity.class);
        assertEquals("jane@example.com", text(edit, R.id.input_content));
        type(edit, R.id.input_content, "jane.doe@example.org");
        edit.findViewById(R.id.get_verify_code).performClick();
        assertEquals("The verification code has been sent", toast());
        type(edit, R.id.verify_code, code(server, "jane.doe@example.org"));
        tap(edit.getWindow().getDecorView(), "Done");
        toast(); // modify_success
        assertTrue(edit.isFinishing());
        assertEquals("jane.doe@example.org", text(open(host(), ROUTER.PERSONAL_INFO, PersonalInfoActivity.class), R.id.email));

        // The phone row only opens in debug builds, so the flag is set and synced around the
        // click, then cleared and synced again for the steps after.
        ApplicationInfo debuggable = app.getApplicationInfo(); // the phone row works in debug builds
        debuggable.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SystemUtil.syncIsDebug(app);
        info.findViewById(R.id.ll_phone_number).performClick();
        debuggable.flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SystemUtil.syncIsDebug(app);
        ModifyPhoneCheckActivity check = next(ModifyPhoneCheckActivity.class);
        assertEquals("9012345678", text(check, R.id.phone_number));
        type(check, R.id.password, "abc123");
        check.findViewById(R.id.confirm).performClick();
        CheckNewPhoneActivity newPhone = next(CheckNewPhoneActivity.class);
        // The old-account check sends the password as MD5Utils.Md5 of the typed one.
        assertEquals(MD5Utils.Md5("abc123"), body("user/checkOldAccount", 0).get("pwd").getAsString());
        type(newPhone, R.id.input_content, "8015550001");
        newPhone.findViewById(R.id.get_verify_code).performClick();
        assertEquals("The verification code has been sent", toast());
        type(newPhone, R.id.verify_code, code(server, "8015550001"));
        newPhone.findViewById(R.id.confirm).performClick();
        // The screen closes only after the asynchronous reply, so the test waits for it.
        await(newPhone::isFinishing);
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Masked to these two flags: the app restarts into a fresh task, while other flags on the
        // intent are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("8015550001", account(server, "10001").get("phone").getAsString());
        // A phone change ends the login, so the user must log in again with the new number.
        assertFalse(BCLLogin.getInstance().isLogin());
    }

    @Test
    public void serverCodesShowAsTextAndAnExpiredSessionIsRenewedOrSentToLogin() throws Exception {
        // The server answers with code E1001, and the app shows its own text for that code.
        LoginActivity login = logIn("9012345678", "wrong1");
        assertEquals("Wrong account or password", toast()); // E1001, not the server's own words
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("Logged in", toast());

        // The server's clock moves on by 31 in LoginHandlers' units.
        LoginHandlers.later(31); // the acctoken has expired, the acckey has not
        PersonalInfoActivity info = open(host(), ROUTER.PERSONAL_INFO, PersonalInfoActivity.class);
        info.findViewById(R.id.ll_name).performClick();
        ModifyInfoActivity edit = next(ModifyInfoActivity.class);
        type(edit, R.id.input_content, "Jane Q. Doe");
        tap(edit.getWindow().getDecorView(), "Done");
        toast(); // modify_success
        assertTrue(edit.isFinishing());
        assertEquals("Jane Q. Doe", account(server, "10001").get("name").getAsString());
        // The app got E0000 on the first try, verified the login once, then repeated the same
        // setUserInfo call, which went through.
        assertEquals(2, calls(server, "user/setUserInfo").size()); // E0000, verified again, repeated
        assertEquals(1, calls(server, "user/loginVerify").size());

        // A far larger step, to the point where the login itself has expired.
        LoginHandlers.later(31 * 24 * 60); // the login itself has expired
        info.findViewById(R.id.ll_name).performClick();
        edit = next(ModifyInfoActivity.class);
        type(edit, R.id.input_content, "Jane Roe");
        tap(edit.getWindow().getDecorView(), "Done");
        // Now the app gives up: it shows the session message, opens the login screen with isLogout
        // true, and leaves the server's name as it was.
        assertEquals("Your session has expired. Please log in again", toast());
        assertTrue(next(LoginActivity.class).getIntent().getBooleanExtra("isLogout", false));
        assertEquals("Jane Q. Doe", account(server, "10001").get("name").getAsString());
    }
}
