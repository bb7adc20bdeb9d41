/*
 * Robolectric tests of the rules under the login jobs, each against a fresh server started in
 * setUp and stopped in tearDown. A saved login fails with distinct error types: 3 when no account
 * row is kept, 2 when verification fails, and without the fallback no screen opens. Registration
 * checks its input locally, in a fixed order, before any request is sent. The default area follows
 * the SIM until one is kept, and it is mirrored into the Flutter preferences. An error reply whose
 * data does not parse still shows the text mapped from its code.
 */
package com.braletor.blockchains.bcllogin;

import static com.braletor.blockchains.bcllogin.BCLLoginConstants.APP_TYPE_WALLET_GUEST;
import static com.braletor.blockchains.bcllogin.BCLLoginConstants.ROUTER;
import static com.braletor.blockchains.bcllogin.LoginStand.await;
import static com.braletor.blockchains.bcllogin.LoginStand.calls;
import static com.braletor.blockchains.bcllogin.LoginStand.host;
import static com.braletor.blockchains.bcllogin.LoginStand.open;
import static com.braletor.blockchains.bcllogin.LoginStand.toast;
import static com.braletor.blockchains.bcllogin.LoginStand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.braletor.blockchains.bcllogin.db.DBOperator;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bcllogin.utils.LoginCommonUtils;
import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.blockchains.bcllogin.view.activities.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The rules and error paths the login jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private BackendServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = LoginStand.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSavedLoginNeedsItsStoredAccountAndOnlyFallsBackWhenAskedTo() throws Exception {
        // Only a uid is saved in preferences, with no row in the database yet.
        app.getSharedPreferences("pref_user", 0).edit().putString("uid", "10001").commit();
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
        Activity from = host();
        BCLLogin.getInstance().navigateTo(from, listener, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, null, false);
        // The missing row is caught locally: error 3 arrives at once, and no request is made.
        assertEquals("[error 3]", told.toString()); // no account row in the database
        assertTrue(calls(server, "user/loginVerify").isEmpty());

        UserAccount kept = new UserAccount();
        kept.setUid("10001");
        kept.setPhone("9012345678");
        // Adding the same uid twice succeeds both times, and the second call replaces the row
        // instead of adding a duplicate.
        assertTrue(DBOperator.getInstance().addUserAccount(kept).blockingFirst());
        kept.setName("Jane Doe");
        assertTrue(DBOperator.getInstance().addUserAccount(kept).blockingFirst()); // replaces the row
        assertEquals("Jane Doe", DBOperator.getInstance().getUserAccountInfo("10001").blockingFirst().getName());
        // The last argument is false this time, so no fallback on failure.
        BCLLogin.getInstance().navigateTo(from, listener, APP_TYPE_WALLET_GUEST, ROUTER.PERSONAL_INFO, null, false);
        await(() -> told.size() == 2);
        // Verification fails with error 2, and with no fallback nothing is started from the host.
        assertEquals("error 2", told.get(1)); // this device never logged in: no acckey
        assertNull(shadowOf(from).getNextStartedActivity()); // and no fallback without skipNetworkFailure
    }

    @Test
    public void registrationChecksItsInputBeforeTheServerAndTheServerChecksTheCode() throws Exception {
        RegisterActivity register = open(host(), ROUTER.REGISTER_ACTIVITY, RegisterActivity.class);
        // With an empty phone field the code request stops at a prompt.
        register.findViewById(R.id.tvGetVerify).performClick();
        assertEquals("Please enter the mobile number", toast());
        type(register, R.id.etPhone, "8015550000");
        type(register, R.id.etVcode, "123456");
        // Each row holds the first password, the second and the expected toast; they fail in turn
        // on length, then on letter-and-digit mix, then on matching, so the checks run in that
        // order.
        String[][] cases = {{"abc12", "abc12", "The password needs at least 6 characters"},
                {"abcdef", "abcdef", "The password needs both letters and digits"},
                {"abc123", "abc124", "The two passwords are not the same"}};
        for (String[] c : cases) {
            type(register, R.id.etPwd1, c[0]);
            type(register, R.id.etPwd2, c[1]);
            register.findViewById(R.id.tvRegister).performClick();
            assertEquals(c[2], toast());
        }
        // None of these reached the server.
        assertTrue(calls(server, "user/register").isEmpty());
        type(register, R.id.etPwd2, "abc123");
        register.findViewById(R.id.tvRegister).performClick();
        // Once the input is valid the request goes out, and the server rejects the code because it
        // never sent one.
        assertEquals("The verification code is wrong or has expired", toast()); // no code was sent
    }

    @Test
    public void theDefaultAreaComesFromTheSimOnlyUntilOneIsKept() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // "fr" has no entry of its own, so the fallback is Japan 81.
        shadowOf(phone).setSimCountryIso("fr");
        AreaModel area = LoginCommonUtils.getDefaultArea(app);
        assertEquals("Japan 81", area.getCountry() + " " + area.getCode()); // a country without its own entry
        // The picked area is kept in pref_area, so it is cleared before the SIM can matter again.
        app.getSharedPreferences("pref_area", 0).edit().clear().commit();
        shadowOf(phone).setSimCountryIso("us");
        area = LoginCommonUtils.getDefaultArea(app);
        assertEquals("United States 1", area.getCountry() + " " + area.getCode());
        shadowOf(phone).setSimCountryIso("cn");
        // The area kept from "us" wins over the new SIM country, and the same code is written to
        // flutter.areacode.
        assertEquals("1", LoginCommonUtils.getDefaultArea(app).getCode());
        assertEquals("1", app.getSharedPreferences("FlutterSharedPreferences", 0).getString("flutter.areacode", null));
    }

    @Test
    public void aReplyWhoseDataDoesNotFitStillShowsItsErrorText() throws Exception {
        // The login reply keeps code E1001 but its data is a plain string, not the expected
        // object.
        server.handle("/bacs/user/login", call -> call.envelope("E1001", "account or pwd mismatch", "no account here"));
        LoginActivity login = open(host(), ROUTER.LOGIN_ACTIVITY, LoginActivity.class);
        type(login, R.id.etAccount, "9012345678");
        type(login, R.id.etPwd, "abc123");
        login.findViewById(R.id.tvLogin).performClick();
        assertEquals("Wrong account or password", toast());
    }
}
