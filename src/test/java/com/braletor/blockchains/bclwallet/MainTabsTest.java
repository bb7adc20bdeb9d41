package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ShareStand.await;
import static com.braletor.blockchains.bclwallet.ShareStand.calls;
import static com.braletor.blockchains.bclwallet.ShareStand.next;
import static com.braletor.blockchains.bclwallet.ShareStand.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.braletor.blockchains.bclwallet.views.activities.ScanToAddOrderActivity;
import com.braletor.blockchains.bclwallet.views.activities.ShareInfoConfirmActivity;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import io.lorvoza.yologo.LauncherActivity;
import stubs.backend.BackendServer;

/**
 * The main tabs' links and scans: a place link shows the place, a key-share link and a scanned
 * share code open the share's confirmation, and a login refreshes the open tabs and drawer
 * (ModuleStartTest covers the tabs themselves).
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static final String LINK = "http://203.0.113.10:8008/bcllock/shareKey/index.html?shareId=S1000";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ShareStand.start();
    }

    @After
    public void tearDown() {
        ShareStand.stop(server);
    }

    @Test
    public void aLinkThatOpensTheAppShowsThePlaceOrTheKeyShared() throws Exception {
        // a link with a placeId, as the shared place's page opens the app: the launcher hands it to the tabs
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/open?placeId=P100"))).setup();
        ModuleContainer home = next(ModuleContainer.class);
        DialogFragment place = dialog(home, "HotelInfoDialogFragment");
        assertEquals("Harbor View Hotel", ((TextView) place.getView().findViewById(R.id.title)).getText().toString());
        assertTrue(calls(server, "go/placeList").get(0).body.contains("\"eid\""));

        // a key-share link: the share code goes to the receive dialog, which opens its confirmation
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).setup();
        next(ModuleContainer.class);
        assertEquals("S1000", next(ShareInfoConfirmActivity.class).getIntent().getStringExtra("result"));
    }

    @Test
    public void aShareCodeScannedFromTheDrawerOpensItsConfirmation() throws Exception {
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule");
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.scan_qr).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(103, asked.requestCode);
        ScanToAddOrderActivity scan = ShareStand.show(Robolectric.buildActivity(ScanToAddOrderActivity.class, asked.intent));
        scan.handleResult(new Result(LINK, null, null, BarcodeFormat.QR_CODE)); // the camera read the code
        shadowOf(home).receiveResult(asked.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(LINK, next(ShareInfoConfirmActivity.class).getIntent().getStringExtra("result"));

        // a scan left without a code, or a place link of no known place, opens nothing
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        ModuleContainer other = open("/bclwalletmodule/tab/maintabmodule?placeId=P999");
        await(() -> calls(server, "go/placeList").size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(other.getSupportFragmentManager().findFragmentByTag("HotelInfoDialogFragment"));
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(ShareInfoConfirmActivity.class.getName(), String.valueOf(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void loggingInRefreshesTheOpenDrawerAndKeys() throws Exception {
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule");
        View signOut = home.findViewById(R.id.navigation_drawer).findViewById(R.id.sign_out);
        View keysLogin = home.findViewById(R.id.fragment_container).findViewById(R.id.login_btn);
        assertEquals(View.GONE, signOut.getVisibility());
        assertEquals(View.VISIBLE, keysLogin.getVisibility());

        ShareStand.logIn("jane", "abc123"); // on the login screen, while the tabs wait behind it
        assertEquals(View.VISIBLE, signOut.getVisibility());
        assertEquals(View.GONE, keysLogin.getVisibility()); // the keys tab shows the user's keys instead
    }

    /** Waits until the screen shows the dialog fragment with that tag. */
    private static DialogFragment dialog(FragmentActivity screen, String tag) throws InterruptedException {
        ShareStand.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
