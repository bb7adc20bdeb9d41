package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.StayStand.add;
import static com.braletor.blockchains.bclwallet.StayStand.await;
import static com.braletor.blockchains.bclwallet.StayStand.logIn;
import static com.braletor.blockchains.bclwallet.StayStand.open;
import static com.braletor.blockchains.bclwallet.StayStand.row;
import static com.braletor.blockchains.bclwallet.StayStand.sent;
import static com.braletor.blockchains.bclwallet.StayStand.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.view.activities.AreaActivity;
import com.braletor.blockchains.bclwallet.views.activities.KYCActivity;
import com.ixrerex.nv.NetverifyActivity;
import com.ixrerex.nv.NetverifySDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubs.backend.BackendServer;

/** Identity verification (KYC) from its route against the stand-in backend and the identity vendor's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KycTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets the backend started here and stopped in tearDown.
        server = StayStand.start();
    }

    @After
    public void tearDown() {
        StayStand.stop(server);
    }

    /**
     * The lookup runs over the whole decor view, so ids inside the info and detail wrappers are
     * found too.
     */
    private static String text(Activity screen, int id) {
        return StayStand.text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, without simulated key presses.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens the KYC screen by its route and waits for the user's record. */
    private KYCActivity kyc() throws Exception {
        // Only requests counted before opening are excluded, so the wait below needs a kyc/check
        // sent after the screen opens.
        int checks = sent(server, "kyc/check").size();
        KYCActivity kyc = open(BCLWalletConstants.ROUTER.KYC_ACTIVITY, KYCActivity.class);
        await(() -> sent(server, "kyc/check").size() > checks);
        Thread.sleep(200); // its answer comes
        await(() -> true);
        return kyc;
    }

    /** Fills the form as the user does: names, gender from its pop-up, birthday, country from the area list. */
    private void fill(KYCActivity kyc, String first, String last) throws Exception {
        type(kyc, R.id.first_name, first);
        type(kyc, R.id.last_name, last);
        kyc.findViewById(R.id.id_gender).performClick();
        // Choosing the woman entry here is why the first test expects "Female".
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sex_woman).performClick();
        // The birthday is typed with dashes; the first test finds it stored in the backend as
        // 19900102.
        type(kyc, R.id.id_born_year_month_day, "1990-01-02");
        kyc.findViewById(R.id.country).performClick();
        // The country click starts the area list for a result. Robolectric only records it, so the
        // test builds AreaActivity from that intent.
        ShadowActivity.IntentForResult asked = shadowOf(kyc).getNextStartedActivityForResult();
        AreaActivity area = StayStand.show(Robolectric.buildActivity(AreaActivity.class, asked.intent));
        RecyclerView list = area.findViewById(R.id.area_list);
        // The RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        list.findViewHolderForAdapterPosition(7).itemView.performClick(); // Japan (81)
        // The area screen's result code and intent go back to KYC as the answer to its request;
        // this is what makes the country field read "Japan (81)".
        shadowOf(kyc).receiveResult(asked.intent, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        type(kyc, R.id.id_postal_code, "100-0001");
        type(kyc, R.id.address, "1-1 Chiyoda, Tokyo");
    }

    /** The vendor's scan screen the KYC screen started: the camera sees the ID's sides (and the face); its result goes back. */
    private void scan(KYCActivity kyc, String front, String face) throws Exception {
        ShadowActivity.IntentForResult asked;
        do { // the screens started before it are passed over
            // Each pass waits until some activity has been started for a result, then takes it;
            // the loop stops at the first one whose class is NetverifyActivity.
            await(() -> shadowOf(kyc).peekNextStartedActivityForResult() != null);
            asked = shadowOf(kyc).getNextStartedActivityForResult();
        } while (!NetverifyActivity.class.getName().equals(asked.intent.getComponent().getClassName()));
        // The request code must be the SDK's own, so that the KYC screen recognises the returned
        // result.
        assertEquals(NetverifySDK.REQUEST_CODE, asked.requestCode);
        NetverifyActivity nv = StayStand.show(Robolectric.buildActivity(NetverifyActivity.class, asked.intent));
        // The parts are sent in order: front, back with empty text, then face. The front text is
        // key=value pairs, and its number shows up later as the ID number.
        for (String[] seen : new String[][]{{"front", front}, {"back", ""}, {"face", face}}) {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                    .sendBroadcast(new Intent("com.ixrerex.standin.SCAN").putExtra("part", seen[0]).putExtra("text", seen[1]));
            await(() -> true);
        }
        // Once the face part arrives, the scan screen must already be finishing, so its result is
        // set before it is passed back.
        assertTrue(nv.isFinishing());
        shadowOf(kyc).receiveResult(asked.intent, shadowOf(nv).getResultCode(), shadowOf(nv).getResultIntent());
    }

    @Test
    public void janeVerifiesHerIdentityWithTheFormAndAnIdScan() throws Exception {
        logIn("9012345678", "abc123");
        KYCActivity kyc = kyc();
        // Before any submission, the status reads "Not verified".
        assertEquals("Not verified", text(kyc, R.id.iKycStatusText));
        assertEquals(View.GONE, kyc.findViewById(R.id.ll_verify_code).getVisibility()); // her login has an email
        assertEquals("jane@example.com", text(kyc, R.id.email));
        fill(kyc, "Jane", "Doe");
        assertEquals("Japan (81)", text(kyc, R.id.country));
        kyc.findViewById(R.id.start_kyc).performClick();
        scan(kyc, "first=Jane&last=Doe&number=X1234567&country=JPN", "Jane Doe");
        await(() -> "Verified".equals(text(kyc, R.id.iKycStatusText)));
        // Once verified, the detail wrapper is shown and the editable form is hidden.
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.iInfoDetailWrapper).getVisibility());
        assertEquals(View.GONE, kyc.findViewById(R.id.iInfoWrapper).getVisibility());
        assertEquals("Female", text(kyc, R.id.id_gender_info));
        // The number comes from the scan's front text, not from the form.
        assertEquals("X1234567", text(kyc, R.id.id_number_info));
        assertEquals("19900102", row(server, "kyc", "uid", "10001").get("birthday").getAsString());
        // Status values in this file: 1 with "Verified", -1 with "Verification failed", 2 with "In
        // review", and 0 after a resubmission.
        assertEquals(1, row(server, "kyc", "uid", "10001").get("status").getAsInt());
    }

    @Test
    public void withoutAnEmailTheCodeMailedIsNeededAndAnotherPersonsIdFailsUntilRetried() throws Exception {
        // The seeded account has no email field, which is why the verification code row becomes
        // visible.
        add(server, "accounts", "{\"uid\":\"10009\",\"act\":\"kim\",\"name\":\"Kim Lee\",\"phone\":\"9011112222\",\"area\":\"81\","
                + "\"pwd\":\"e99a18c428cb38d5f260853678922e03\"}");
        logIn("9011112222", "abc123");
        KYCActivity kyc = kyc();
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.ll_verify_code).getVisibility());
        type(kyc, R.id.email, "kim@example");
        kyc.findViewById(R.id.get_verify_code).performClick();
        toast("That is not a valid email address");
        // The malformed address is rejected on the phone, so no kyc/sendVcode request reaches the
        // backend.
        assertTrue(sent(server, "kyc/sendVcode").isEmpty());
        type(kyc, R.id.email, "kim@example.com");
        kyc.findViewById(R.id.get_verify_code).performClick();
        toast("The verification code has been sent");
        // After a send, the button stays disabled.
        assertFalse(kyc.findViewById(R.id.get_verify_code).isEnabled());

        fill(kyc, "Kim", "Lee");
        kyc.findViewById(R.id.start_kyc).performClick();
        toast("Please fill in all fields"); // no code typed
        // The real code is read from the backend's vcodes table, keyed by the email it was sent
        // to.
        String code = row(server, "vcodes", "sid", "kim@example.com").get("code").getAsString();
        // Two distinct candidates guarantee a six-digit code that differs from the real one.
        type(kyc, R.id.verify_code, code.equals("111111") ? "222222" : "111111");
        kyc.findViewById(R.id.start_kyc).performClick();
        toast("vcode mismatch");
        // A mismatched code creates no kyc record.
        assertNull(row(server, "kyc", "uid", "10009"));

        type(kyc, R.id.verify_code, code);
        kyc.findViewById(R.id.start_kyc).performClick();
        // The document carries Jane Doe's name while the form says Kim Lee, so verification fails
        // with that reason in the tips.
        scan(kyc, "first=Jane&last=Doe&number=X1234567&type=PASSPORT", "Jane Doe");
        await(() -> "Verification failed".equals(text(kyc, R.id.iKycStatusText)));
        assertEquals("The document is Jane Doe's, not the name in the form.", text(kyc, R.id.tips));
        kyc.findViewById(R.id.retry_kyc).performClick();
        // Retrying shows the form again, filled with the earlier names.
        assertEquals(View.VISIBLE, kyc.findViewById(R.id.iInfoWrapper).getVisibility());
        assertEquals("Kim", text(kyc, R.id.first_name));
        assertEquals("Lee", text(kyc, R.id.last_name));
    }

    @Test
    public void aRetriedFormShowsAndResendsTheMaleGenderOfTheFailedRecord() throws Exception {
        // A failed record (status -1) with gender "M", which the retried form must show as "Male".
        add(server, "kyc", "{\"uid\":\"10001\",\"status\":-1,\"surnam\":\"Jane\",\"name\":\"Doe\",\"gender\":\"M\",\"birthday\":\"19900102\","
                + "\"country\":\"Japan (81)\",\"zipcode\":\"100-0001\",\"telphone\":\"9012345678\",\"email\":\"jane@example.com\","
                + "\"address\":\"1-1 Chiyoda, Tokyo\"}");
        logIn("9012345678", "abc123");
        KYCActivity kyc = kyc();
        await(() -> "Verification failed".equals(text(kyc, R.id.iKycStatusText)));
        kyc.findViewById(R.id.retry_kyc).performClick();
        assertEquals("Male", text(kyc, R.id.id_gender));
        kyc.findViewById(R.id.start_kyc).performClick(); // resubmitted as it was
        // After resubmission the record's status becomes 0 and the gender stays "M".
        await(() -> row(server, "kyc", "uid", "10001").get("status").getAsInt() == 0);
        assertEquals("M", row(server, "kyc", "uid", "10001").get("gender").getAsString());
    }

    @Test
    public void aRecordInReviewShowsOnlyItsStatus() throws Exception {
        // Status 2 is a record in review.
        add(server, "kyc", "{\"uid\":\"10001\",\"status\":2,\"surnam\":\"Jane\",\"name\":\"Doe\"}");
        logIn("9012345678", "abc123");
        KYCActivity kyc = kyc();
        await(() -> "In review".equals(text(kyc, R.id.iKycStatusText)));
        assertEquals("Your information is being reviewed. Please wait.", text(kyc, R.id.tips));
        assertEquals(View.GONE, kyc.findViewById(R.id.iInfoWrapper).getVisibility());
        // In review, the form and the start button are hidden and only the status and tips remain.
        assertEquals(View.GONE, kyc.findViewById(R.id.start_kyc).getVisibility());
    }
}
