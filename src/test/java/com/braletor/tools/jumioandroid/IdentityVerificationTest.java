/*
 * Runs identity-document verification and face authentication three ways: through the module's
 * manager, through its routed demo screens, and through the SDK's own API. Camera input is
 * simulated. scan() broadcasts a part (front, back or face) with the text the camera sees, and a
 * face matches when its text equals the first and last name from the front. Screens are built from
 * the intents Robolectric records, using started(), which also registers them so closeFinished()
 * can destroy finished ones between rounds and after each test. Going offline is simulated by
 * clearing the active network info and restoring it.
 */
package com.braletor.tools.jumioandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.eagle.base.utils.SettingsHolder;
import com.ixrerex.auth.AuthenticationActivity;
import com.ixrerex.auth.AuthenticationCallback;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.auth.AuthenticationSDK;
import com.ixrerex.auth.custom.AuthenticationCancelReason;
import com.ixrerex.auth.custom.AuthenticationCustomSDKController;
import com.ixrerex.auth.custom.AuthenticationCustomSDKInterface;
import com.ixrerex.auth.custom.AuthenticationCustomScanInterface;
import com.ixrerex.auth.custom.AuthenticationCustomScanView;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.nv.NetverifyActivity;
import com.ixrerex.nv.NetverifyDocumentData;
import com.ixrerex.nv.NetverifySDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentityVerificationTest {

    /**
     * Query-string style front-side text. Country, names and number come back as document data;
     * gender is not checked.
     */
    private static final String JANE = "country=USA&first=Jane&last=Doe&number=X1234567&gender=F";

    private Activity host;

    @Before
    public void phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A plain activity acts as the app screen that asks for verification.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The identity SDK's camera sees a document side or a face. */
    private static void scan(String part, String text) {
        // LocalBroadcastManager delivers sendBroadcast through the main looper, so idling right
        // after is what makes the scan reach the SDK screen.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.ixrerex.standin.SCAN").putExtra("part", part).putExtra("text", text));
        ShadowLooper.idleMainLooper();
    }

    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts the screen from asker asked for, with that request code. */
    private <T extends Activity> T started(Activity asker, Class<T> type, int requestCode) {
        // Takes, and so removes, the next for-result intent. Callers that need the intent again
        // must peek it first.
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        ActivityController<T> screen = Robolectric.buildActivity(type, asked.intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screens that finished go away, as Android takes them down. */
    @After
    public void closeFinished() {
        // Robolectric does not take a finished activity down on its own; pausing, stopping and
        // destroying it here runs its teardown in lifecycle order.
        for (ActivityController<?> screen : screens) {
            // The isDestroyed check makes the @After pass skip screens an earlier mid-test call
            // already destroyed.
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens a module screen by its route, as the app does. */
    private ModuleContainer open(String route) {
        ActivityStack.getInstance().navigateTo(host, route, null, -1);
        return Robolectric.buildActivity(ModuleContainer.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Clicks the view of screen that shows text. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Android collects every view whose text contains the string, ignoring case, visiting the
        // tree depth-first; the first match is clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts the screen shows. */
    private static String shown(Activity screen) {
        StringBuilder text = new StringBuilder();
        collect(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collect(View v, StringBuilder text) {
        // A hidden view hides its whole subtree, so text inside a gone panel is never reported.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their labels count; each text is
            // followed by a '|'.
            text.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    /** Verifies Jane Doe's ID card as the wallet's KYC screen does; returns the result intent. */
    private Intent verifyJane(Activity asker) {
        // Starts verification from asker; scanJane then takes the screen that this call launched.
        IxrerexManager.getInstance().identityVerify(asker, IxrerexManager.DEFAULT);
        return scanJane(asker);
    }

    /** Jane Doe scans her ID card and face in the verification screen asker started. */
    private Intent scanJane(Activity asker) {
        NetverifyActivity nv = started(asker, NetverifyActivity.class, NetverifySDK.REQUEST_CODE);
        // Front, then back with empty text, then a face matching the front's names. After these
        // three scans the screen must finish with RESULT_OK.
        scan("front", JANE);
        scan("back", "");
        scan("face", "Jane Doe");
        assertTrue(nv.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(nv).getResultCode());
        return shadowOf(nv).getResultIntent();
    }

    @Test
    public void verifyingAnIdDocumentReturnsItsReferenceAndData() {
        Intent result = verifyJane(host);
        // A scan reference must be present; the face tests use it as the enrolment reference.
        assertNotNull(result.getStringExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_REFERENCE"));
        NetverifyDocumentData data = result.getParcelableExtra("com.ixrerex.nv.NetverifySDK.EXTRA_SCAN_DATA");
        assertEquals("Jane", data.getFirstName());
        assertEquals("Doe", data.getLastName());
        assertEquals("X1234567", data.getIdNumber());
        assertEquals("USA", data.getSelectedCountry());
        // The document type is checked by its localised name in the host's locale.
        assertEquals("Identity card", data.getSelectedDocumentType().getLocalizedName(host));
    }

    @Test
    public void theVerificationScreenAsksAgainAndReportsErrors() throws Exception {
        IxrerexManager.getInstance().identityVerify(host, IxrerexManager.DEFAULT);
        NetverifyActivity nv = started(host, NetverifyActivity.class, NetverifySDK.REQUEST_CODE);
        // A back scanned before the front is not taken; the screen keeps asking for the front.
        scan("back", "");
        assertTrue(shown(nv).contains("Scan the front of your ID document"));
        scan("front", JANE);
        scan("back", "");
        // A face that doesn't match the document leaves the screen open and shows an error.
        scan("face", "John Roe");
        assertTrue(shown(nv), shown(nv).contains("The face does not match the document"));
        assertTrue(!nv.isFinishing());
        // Backing out after the mismatch reports a user cancel as the error message.
        nv.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(nv).getResultCode());
        assertEquals("Cancelled by the user", shadowOf(nv).getResultIntent().getStringExtra(NetverifySDK.EXTRA_ERROR_MESSAGE));

        // a merchant secret the servers don't know
        org.json.JSONObject node = (org.json.JSONObject) SettingsHolder.getInstance().getSettingValue("settings/jumioandroid", "/");
        try {
            node.put("apiSecret", "wrong");
            ModuleManager.getInstance().moduleInit();
            IxrerexManager.getInstance().identityVerify(host, IxrerexManager.DEFAULT);
            nv = started(host, NetverifyActivity.class, NetverifySDK.REQUEST_CODE);
            // With the bad secret, the verification screen finishes at once with an authorization
            // error.
            assertTrue(nv.isFinishing());
            assertEquals("Authorization failed", shadowOf(nv).getResultIntent().getStringExtra(NetverifySDK.EXTRA_ERROR_MESSAGE));
        } finally {
            // Restored and re-read even when an assertion fails, because the settings are shared
            // with later tests.
            node.put("apiSecret", "placeholder-api-secret");
            ModuleManager.getInstance().moduleInit();
        }
    }

    @Test
    public void theCustomDocumentScanTakesFrontAndBackWithConfirmOrRetry() {
        // iButton1 prepares the custom scan and iButton2 starts a document part, as its second
        // click after Cancel shows.
        ModuleContainer screen = open("/jumioandroid/ixrerexandroidnativemoduletest");
        click(screen, R.id.iButton1);
        click(screen, R.id.iButton2);
        View scanView = screen.findViewById(R.id.netverifyCustomScanView);
        View confirmation = screen.findViewById(R.id.netverifyCustomConfirmationView);
        assertTrue(shown(screen).contains("Scan the front of your ID document"));
        // cancel ends the part; the next part starts afresh
        tap(scanView, "Cancel");
        // Cancel hides the scan view.
        assertEquals(View.GONE, scanView.getVisibility());
        click(screen, R.id.iButton2);

        scan("front", JANE);
        // A scan shows the confirmation view with the parsed document summary.
        assertEquals(View.VISIBLE, confirmation.getVisibility());
        assertTrue(shown(screen).contains("IDENTITY_CARD USA: Jane Doe, X1234567 (front)"));
        // Retry drops the shown scan, and the next front scan, with another number, replaces it.
        tap(confirmation, "Retry");
        scan("front", "country=USA&first=Jane&last=Doe&number=X7654321");
        tap(confirmation, "Confirm");
        // Confirming the front moves the scan on to the back.
        assertTrue(shown(screen).contains("Turn the document over and scan its back"));
        scan("back", "");
        tap(confirmation, "Confirm");
        String toast = ShadowToast.getTextOfLatestToast();
        // Confirming the back completes the document; the toast starts with the first and last
        // name from the front.
        assertTrue(toast, toast.startsWith("Jane Doe: "));
        // Both views are hidden once the document is done.
        assertEquals(View.GONE, scanView.getVisibility());
        assertEquals(View.GONE, confirmation.getVisibility());
    }

    @Test
    public void faceAuthenticationEnrolsAgainstTheIdThenAuthenticates() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        ModuleContainer screen = open("/jumioandroid/ixrerexandroidnativemodule");
        click(screen, R.id.iButton1);
        // Peeked, not taken: scanJane's started() must still find this intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).peekNextStartedActivityForResult();
        // Hands the finished verification's result intent to the module screen as its activity
        // result.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, scanJane(screen));

        // The same button runs twice, labelled enrolment and then authentication, and each round
        // must end in SUCCESS.
        for (String round : new String[]{"enrolment", "authentication"}) {
            click(screen, R.id.iButton2);
            // Peeked so that started() below can take it, while this intent stays available for
            // receiveResult.
            Intent faceAsked = shadowOf(screen).peekNextStartedActivityForResult().intent;
            AuthenticationActivity face = started(screen, AuthenticationActivity.class, AuthenticationSDK.REQUEST_CODE);
            ShadowLooper.idleMainLooper();
            assertTrue(round, shown(face).contains("Look straight into the camera"));
            scan("face", "John Roe");
            // A mismatching face offers Try again; after it, the matching face succeeds.
            tap(face.getWindow().getDecorView(), "Try again");
            scan("face", "Jane Doe");
            assertTrue(round, face.isFinishing());
            assertEquals(round, Activity.RESULT_OK, shadowOf(face).getResultCode());
            Intent result = shadowOf(face).getResultIntent();
            assertEquals(AuthenticationResult.SUCCESS, result.getSerializableExtra(AuthenticationSDK.EXTRA_SCAN_DATA));
            shadowOf(screen).receiveResult(faceAsked, Activity.RESULT_OK, result);
            assertEquals("Face authentication: SUCCESS", ShadowToast.getTextOfLatestToast());
            // Destroys this round's finished face screen before the next round starts another.
            closeFinished();
        }
    }

    /** An app's face authentication through the SDK's API. */
    private AuthenticationSDK initiate(Activity app, String enrolment, List<String> told) {
        try {
            // A new SDK per call, tied by the enrolment reference to an earlier verification.
            AuthenticationSDK sdk = AuthenticationSDK.create(app, "placeholder-api-token", "placeholder-api-secret", IxrerexDataCenter.US);
            sdk.setEnrollmentTransactionReference(enrolment);
            sdk.initiate(new AuthenticationCallback() {
                @Override
                public void onAuthenticationInitiateSuccess() {
                    told.add("ready");
                }

                @Override
                public void onAuthenticationInitiateError(String errorCode, String errorMessage, boolean retryPossible) {
                    told.add(errorMessage);
                }
            });
            // Initiation reports through the callback via the main looper; idling lets told hold
            // "ready" or the error message before returning.
            ShadowLooper.idleMainLooper();
            return sdk;
        } catch (Exception e) {
            // Checked exceptions from create or initiate become a test failure.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theCustomFaceScanReportsEachStepAndTheResult() throws Exception {
        // The verification's scan reference is the enrolment that face authentication checks
        // against.
        String reference = verifyJane(host).getStringExtra(NetverifySDK.EXTRA_SCAN_REFERENCE);
        List<String> told = new ArrayList<>();
        AuthenticationSDK sdk = initiate(host, reference, told);
        assertEquals("[ready]", told.toString());
        AuthenticationCustomScanView view = new AuthenticationCustomScanView(host);
        // The custom scan draws into this view, shown as the host's content.
        host.setContentView(view);
        AuthenticationCustomSDKController controller = sdk.start(new AuthenticationCustomSDKInterface() {
            @Override
            public void onAuthenticationFinished(AuthenticationResult result, String transactionReference) {
                told.add("finished " + result);
            }

            @Override
            public void onAuthenticationError(String errorCode, String message, boolean retry, String transactionReference) {
                told.add("error " + message);
            }
        });
        controller.resume();
        controller.startScan(view, new AuthenticationCustomScanInterface() {
            @Override
            public void onAuthenticationScanCanceled(AuthenticationCancelReason reason) {
                told.add("canceled " + reason);
            }

            @Override
            public void onAuthenticationScanProcessing() {
                told.add("processing");
            }

            @Override
            public void onAuthenticationScanForPartFinished() {
                told.add("part finished");
            }

            @Override
            public void onAuthenticationFaceInLandscape() {
                told.add("landscape");
            }
        });
        ShadowLooper.idleMainLooper();
        // A face with no text yields no processing, only help text and a cancel with
        // ERROR_GENERIC.
        scan("face", "");
        assertEquals("Look straight into the camera", controller.getHelpText());
        controller.retryScan();
        // A wrong face is processed and then cancelled with ERROR_GENERIC; retryScan() restarts
        // after each cancel.
        scan("face", "John Roe");
        controller.retryScan();
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the phone looks offline, so the matching face is processed but
        // ends in the offline error.
        shadowOf(network).setActiveNetworkInfo(null);
        scan("face", "Jane Doe");
        shadowOf(network).setActiveNetworkInfo(online);
        // retry() after coming back online sends the scan again; the part finishes and
        // authentication ends in SUCCESS.
        controller.retry();
        ShadowLooper.idleMainLooper();
        // The trace in order: ready; empty face → cancel; wrong face → processing, cancel; offline
        // → processing, error; retry → part finished, finished SUCCESS.
        assertEquals("[ready, canceled ERROR_GENERIC, processing, canceled ERROR_GENERIC, processing, error The device is offline,"
                + " part finished, finished SUCCESS]", told.toString());
        controller.destroy();
        sdk.destroy();
    }

    @Test
    public void faceAuthenticationRules() throws Exception {
        // an enrolment the servers don't know
        List<String> told = new ArrayList<>();
        // An unknown enrolment fails in initiate itself, before any screen is started.
        initiate(host, "no-such-scan", told).destroy();
        assertEquals("[The enrolment could not be found]", told.toString());

        // offline: the error may be retried once the phone is online again
        String reference = verifyJane(host).getStringExtra(NetverifySDK.EXTRA_SCAN_REFERENCE);
        told.clear();
        AuthenticationSDK sdk = initiate(host, reference, told);
        sdk.start();
        // start() with no arguments launches the SDK's own face screen for result.
        AuthenticationActivity face = started(host, AuthenticationActivity.class, AuthenticationSDK.REQUEST_CODE);
        ShadowLooper.idleMainLooper();
        ConnectivityManager network = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        scan("face", "Jane Doe");
        // The offline error is shown on the screen rather than ending it.
        assertTrue(shown(face), shown(face).contains("The device is offline"));
        shadowOf(network).setActiveNetworkInfo(online);
        // Retry, offered for the offline error, sends the face again once the network is back.
        tap(face.getWindow().getDecorView(), "Retry");
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        assertEquals(AuthenticationResult.SUCCESS, shadowOf(face).getResultIntent().getSerializableExtra(AuthenticationSDK.EXTRA_SCAN_DATA));
        sdk.destroy();
        // Destroys this face screen so the next started() takes the new one.
        closeFinished();

        // three faces that aren't the holder's end the authentication as FAILED

        told.clear();
        sdk = initiate(host, reference, told);
        sdk.start();
        face = started(host, AuthenticationActivity.class, AuthenticationSDK.REQUEST_CODE);
        ShadowLooper.idleMainLooper();
        // Two Try again taps allow three attempts; the third mismatch finishes the screen.
        scan("face", "John Roe");
        tap(face.getWindow().getDecorView(), "Try again");
        scan("face", "John Roe");
        tap(face.getWindow().getDecorView(), "Try again");
        scan("face", "John Roe");
        assertTrue(face.isFinishing());
        // A failed authentication still delivers a result intent, carrying FAILED.
        assertEquals(AuthenticationResult.FAILED, shadowOf(face).getResultIntent().getSerializableExtra(AuthenticationSDK.EXTRA_SCAN_DATA));
        sdk.destroy();
    }
}
