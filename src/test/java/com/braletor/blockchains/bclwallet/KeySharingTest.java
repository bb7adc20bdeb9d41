package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ShareStand.await;
import static com.braletor.blockchains.bclwallet.ShareStand.calls;
import static com.braletor.blockchains.bclwallet.ShareStand.next;
import static com.braletor.blockchains.bclwallet.ShareStand.open;
import static com.braletor.blockchains.bclwallet.ShareStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.views.activities.ShareInfoConfirmActivity;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * Sharing a room's key: its booker shares it from the key box as a link, another user receives it
 * by that link and the key then shows in the receiver's key box (seed: jane's checked-in order
 * O1001, room 101; her open share S1000; the second account bob / bob456).
 */
@RunWith(RobolectricTestRunner.class)
public class KeySharingTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ShareStand.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        ShareStand.stop(server);
    }

    @Test
    public void aKeySharedFromTheKeyBoxIsReceivedByItsLinkAndShowsInTheReceiversKeys() throws Exception {
        ShareStand.logIn("jane", "abc123");
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule");
        View share = shown(home, R.id.share_btn);
        share.performClick();
        Intent[] sheet = new Intent[1];
        await(() -> (sheet[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(sheet[0].getAction()));
        String link = ((Intent) sheet[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("{\"orderUnitId\":\"OU1001\"}", calls(server, "go/createShare").get(0).body);
        assertTrue(link, link.startsWith("http://203.0.113.10:8008/bcllock/shareKey/index.html?shareId=S"));

        // bob gets the link and pastes it into the drawer's "receive shared key"
        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        ShareStand.logIn("bob", "bob456");
        ModuleContainer bobs = open("/bclwalletmodule/tab/maintabmodule");
        View receive = receiveDialog(bobs);
        ((EditText) receive.findViewById(R.id.share_key)).setText(link);
        receive.findViewById(R.id.confirm).performClick();
        ShareInfoConfirmActivity confirm = next(ShareInfoConfirmActivity.class);
        await(() -> "O1001".equals(text(confirm, R.id.reservation_id)));
        assertEquals("Jane Doe", text(confirm, R.id.last_name));
        assertNotEquals(View.VISIBLE, confirm.findViewById(R.id.password).getVisibility()); // a room's key needs no password
        confirm.findViewById(R.id.receive).performClick();
        await(() -> "Received successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(link.substring(link.indexOf('=') + 1), body("go/receiveShare").get("shareId").getAsString());

        long read = System.currentTimeMillis() + 1100; // the user reads the toast while the keys open
        await(() -> System.currentTimeMillis() > read); // (the key service skips a refresh within 1 s of the last)
        ModuleContainer keys = next(ModuleContainer.class); // back to the keys, on the received one
        assertEquals("O1001", BluetoothService.sSelectedOrderId);
        assertEquals("O1001", ((TextView) shown(keys, R.id.reservation_id)).getText().toString());
        assertNotEquals(View.VISIBLE, keys.findViewById(R.id.fragment_container).findViewById(R.id.share_btn).getVisibility()); // a guest can't pass it on
    }

    @Test
    public void aShareIsReceivedOnceAndNeverByItsBooker() throws Exception {
        ShareStand.logIn("jane", "abc123");
        ShareInfoConfirmActivity own = confirm("S1000");
        await(() -> "O1001".equals(text(own, R.id.reservation_id)));
        own.findViewById(R.id.receive).performClick();
        await(() -> "the key is already yours".equals(ShadowToast.getTextOfLatestToast()));

        BCLLogin.getInstance().loginOut(RuntimeEnvironment.getApplication());
        ShareStand.logIn("bob", "bob456");
        ShareInfoConfirmActivity first = confirm("S1000");
        await(() -> "O1001".equals(text(first, R.id.reservation_id)));
        first.findViewById(R.id.receive).performClick();
        await(() -> "Received successfully".equals(ShadowToast.getTextOfLatestToast()));

        ShareInfoConfirmActivity again = confirm("S1000");
        await(() -> "the share has already been received".equals(ShadowToast.getTextOfLatestToast()));
        again.findViewById(R.id.receive).performClick(); // nothing loaded: nothing to receive
        assertEquals(2, calls(server, "go/receiveShare").size());
    }

    @Test
    public void anUnknownOrEmptyShareCodeIsTurnedDown() throws Exception {
        ShareStand.logIn("bob", "bob456");
        confirm("S9999");
        await(() -> "no such share".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, calls(server, "go/orderUnitDetail").size());

        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule");
        receiveDialog(home).findViewById(R.id.confirm).performClick();
        assertEquals("Please enter the share code", ShadowToast.getTextOfLatestToast());
        assertTrue(((DialogFragment) drawerChild(home, "receiveKeyDialog")).getDialog().isShowing());
    }

    /** The confirmation of a share code, as the receive dialog opens it. */
    private static ShareInfoConfirmActivity confirm(String code) {
        return ShareStand.show(Robolectric.buildActivity(ShareInfoConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareInfoConfirmActivity.class).putExtra("result", code)));
    }

    /** The drawer's "receive shared key" dialog, opened. */
    private static View receiveDialog(ModuleContainer home) throws InterruptedException {
        home.findViewById(R.id.navigation_drawer).findViewById(R.id.ll_receive_share).performClick();
        await(() -> drawerChild(home, "receiveKeyDialog") != null);
        return drawerChild(home, "receiveKeyDialog").getView();
    }

    /** A fragment the drawer showed (in the main tab module's own fragments). */
    private static Fragment drawerChild(ModuleContainer home, String tag) {
        Fragment tabs = home.getSupportFragmentManager().findFragmentById(R.id.module_container);
        return tabs.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Waits until the screen shows a view with that id (a key box page's, once the keys are in). */
    private static View shown(ModuleContainer screen, int id) throws InterruptedException {
        View container = screen.findViewById(R.id.fragment_container);
        await(() -> container.findViewById(id) != null && container.findViewById(id).isShown());
        return container.findViewById(id);
    }

    private JsonObject body(String path) {
        return new JsonParser().parse(calls(server, path).get(0).body).getAsJsonObject();
    }
}
