/*
 * Drives the sign-out item in the home tab's navigation drawer through its confirmation dialog
 * twice. The negative button must leave everything as it was. The positive one must end the login,
 * clear the acctoken header, stop BluetoothService, finish the home screen and restart the app
 * from LauncherActivity with a cleared task. The test then runs that restart intent and checks the
 * logged-out home. confirm() runs the main looper so the dialog is showing before its buttons are
 * pressed.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ProfileStand.calls;
import static com.braletor.blockchains.bclwallet.ProfileStand.next;
import static com.braletor.blockchains.bclwallet.ProfileStand.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.module.ModuleContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.lorvoza.yologo.LauncherActivity;
import stubs.backend.BackendServer;

/**
 * Signing out from the wallet's drawer: after a confirmation the login ends, the door-key service
 * stops and the app starts again from its launcher, logged out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = ProfileStand.start();
    }

    @After
    public void tearDown() {
        ProfileStand.stop(server);
    }

    @Test
    public void signingOutFromTheDrawerEndsTheLoginAndRestartsTheApp() throws Exception {
        // Tab 0 is the home screen whose drawer holds the sign-out item; the item shows only while
        // logged in, as the end of the test checks.
        ModuleContainer home = tabs(0);
        View signOut = home.findViewById(R.id.navigation_drawer).findViewById(R.id.sign_out);
        assertEquals(View.VISIBLE, signOut.getVisibility());

        signOut.performClick(); // the user thinks again
        confirm().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BCLLogin.getInstance().isLogin());
        // Cancelling keeps the login and leaves the home screen open.
        assertFalse(home.isFinishing());

        signOut.performClick();
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BCLLogin.getInstance().isLogin());
        assertNull(Api.getInstance().getHeader("acctoken")); // later calls go without the login
        // The first service stopped after confirming is BluetoothService.
        assertEquals(BluetoothService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The home screen is finished rather than left under the new task.
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), restart.getComponent().getClassName());
        // NEW_TASK with CLEAR_TASK drops every open screen before the launcher starts.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());

        // the app starts again into the keys tab of nobody, which offers the login, and stays so
        ProfileStand.show(Robolectric.buildActivity(LauncherActivity.class, restart));
        // The launcher starts a module container, which next() shows.
        ModuleContainer again = next(ModuleContainer.class);
        // Logged out, the keys tab offers the login button and the drawer hides sign-out.
        assertEquals(View.VISIBLE, again.findViewById(R.id.fragment_container).findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.navigation_drawer).findViewById(R.id.sign_out).getVisibility());
        // The restarted app makes no loginVerify call to the backend.
        assertTrue(calls(server, "user/loginVerify").isEmpty());
    }

    private static AlertDialog confirm() {
        // The click posts the dialog to the main thread, so the looper runs before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message text confirms that this is the sign-out dialog and not another dialog shown
        // earlier.
        assertEquals("Are you sure you want to sign out?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }
}
