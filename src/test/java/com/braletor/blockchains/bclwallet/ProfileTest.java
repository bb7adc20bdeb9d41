/*
 * Drives the wallet's profile tab under Robolectric against a BackendServer that ProfileStand
 * starts on a free port, logs into and later tears down again. The avatar tests click Change photo
 * and answer the album's pick request with a PNG. They then check the crop request and act as the
 * crop app, writing a JPEG to the URI in its EXTRA_OUTPUT and returning. The upload request and
 * the account row are then read back from the server. The info tests go from the profile tab to
 * PersonalInfoActivity and then ModifyInfoActivity, type, tap Done, and compare the toast, the
 * server's accounts table and BCLLogin's cached user.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ProfileStand.account;
import static com.braletor.blockchains.bclwallet.ProfileStand.await;
import static com.braletor.blockchains.bclwallet.ProfileStand.calls;
import static com.braletor.blockchains.bclwallet.ProfileStand.next;
import static com.braletor.blockchains.bclwallet.ProfileStand.tabs;
import static com.braletor.blockchains.bclwallet.ProfileStand.tap;
import static com.braletor.blockchains.bclwallet.ProfileStand.text;
import static com.braletor.blockchains.bclwallet.ProfileStand.toast;
import static com.braletor.blockchains.bclwallet.ProfileStand.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.views.activities.user.ModifyInfoActivity;
import com.braletor.blockchains.bclwallet.views.activities.user.PersonalInfoActivity;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.backend.BackendServer;
import stubs.backend.LoginHandlers;

/**
 * The profile tab and personal info of the logged-in user jane: a new avatar from the album, cut
 * by the crop app and kept on the backend; her name and email changed on the backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Set anew by setUp before each test, so the requests and rows that account, calls and code
     * read belong to the current test only.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Besides starting the server, start resets process-wide state and logs in through the
        // login screen. It also consumes the login toast, so later toast() calls return only
        // toasts raised by the test.
        server = ProfileStand.start();
    }

    @After
    public void tearDown() {
        // Destroys every screen shown through ProfileStand before stopping the server and logging
        // out, so no screen outlives the server it talks to.
        ProfileStand.stop(server);
    }

    @Test
    public void anAvatarPickedFromTheAlbumIsCroppedSavedAndShown() throws Exception {
        // Index 2 opens the profile tab, where the change_avatar and user_info views are found.
        ModuleContainer home = tabs(2);
        ShadowActivity.IntentForResult crop = pickAndCrop(home);
        // The crop request must ask for a square. The same size is then used for the cut that
        // cropApp writes, so the uploaded image's width can be checked against it.
        int size = crop.intent.getIntExtra("outputX", 0);
        assertEquals(size, crop.intent.getIntExtra("outputY", 0));
        // cropApp writes a size x size JPEG where the crop request pointed and returns RESULT_OK,
        // which makes the app upload it.
        cropApp(home, crop, size);
        // toast() waits for a toast newer than those already read and returns its text.
        assertEquals("头像保存成功", toast());

        // the square cut was sent as a JPEG data URI and is now the account's picture, served by the backend
        String image = new JsonParser().parse(calls(server, "user/uploadHeaderPic").get(0).body).getAsJsonObject().get("image").getAsString();
        assertTrue(image.startsWith("data:image/jpg;base64,"));
        // The prefix "data:image/jpg;base64," is 22 characters long, so substring(22) leaves only
        // the Base64 payload.
        byte[] jpeg = Base64.decode(image.substring(22), Base64.DEFAULT);
        assertEquals(size, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // Account 10001 is the row the logged-in user edits throughout these tests. After the
        // upload, its headerpic holds the URL the server assigned, and the cached user must hold
        // the same URL.
        String url = account(server, "10001").get("headerpic").getAsString();
        assertEquals(url, BCLLogin.getInstance().getUser().getHeaderpic());
        await(() -> calls(server, url.substring(url.indexOf("/bacs/") + 1)).size() == 1); // the tab loads it
    }

    @Test
    public void aCancelledCropSendsNothingAndAnEndedLoginKeepsTheOldAvatar() throws Exception {
        ModuleContainer home = tabs(2);
        ShadowActivity.IntentForResult crop = pickAndCrop(home);
        // A cancelled crop returns no data and writes no file, so nothing may be uploaded.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_CANCELED, null); // no picture written
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls(server, "user/uploadHeaderPic").isEmpty());

        LoginHandlers.later(31); // the login's token has run out when the next cut arrives
        try {
            // Size 100 is arbitrary here, because only the server's rejection matters.
            cropApp(home, pickAndCrop(home), 100);
            assertEquals("token expired or missing", toast());
        } finally {
            // Runs in finally so that a failing assertion still undoes the shift of 31 and does
            // not carry it into later tests.
            LoginHandlers.later(-31);
        }
        // The rejected upload changed neither the cached user nor the server's row, both of which
        // still have no picture.
        assertNull(BCLLogin.getInstance().getUser().getHeaderpic());
        assertTrue(account(server, "10001").get("headerpic").isJsonNull());
    }

    @Test
    public void personalInfoChangesNameAndEmailOnTheBackend() throws Exception {
        ModuleContainer home = tabs(2);
        // On the profile tab, the user_info view opens the personal info screen.
        home.findViewById(R.id.user_info).performClick();
        PersonalInfoActivity info = next(PersonalInfoActivity.class);
        assertEquals("jane@example.com", text(info.getWindow().getDecorView(), R.id.email));

        info.findViewById(R.id.ll_name).performClick();
        ModifyInfoActivity modify = next(ModifyInfoActivity.class);
        // The edit screen opens prefilled with the current name from the account.
        assertEquals("Jane Doe", text(modify.getWindow().getDecorView(), R.id.input_content));
        type(modify, R.id.input_content, "Jane Q");
        // tap searches the window for a TextView reading "Done" and clicks its nearest clickable
        // ancestor, because the header bar's text view may itself not be clickable. It returns
        // false if no such text is found.
        assertTrue(tap(modify.getWindow().getDecorView(), "Done"));
        assertEquals("Changes saved", toast());
        // A successful save closes the edit screen.
        assertTrue(modify.isFinishing());
        assertEquals("Jane Q", account(server, "10001").get("name").getAsString());
        ProfileStand.backTo(info); // the edit screen has closed
        assertEquals("Jane Q", text(info.getWindow().getDecorView(), R.id.name));

        info.findViewById(R.id.ll_email).performClick();
        modify = next(ModifyInfoActivity.class);
        type(modify, R.id.input_content, "jq@example.com");
        // Asking for a code makes the server store it in its vcodes table, which code() reads
        // back.
        modify.findViewById(R.id.get_verify_code).performClick();
        assertEquals("The verification code has been sent", toast());
        assertFalse(modify.findViewById(R.id.get_verify_code).isEnabled()); // until the countdown ends
        // Types the code the server stored for the new address, so the check on Done succeeds.
        type(modify, R.id.verify_code, code("jq@example.com"));
        tap(modify.getWindow().getDecorView(), "Done");
        assertEquals("Changes saved", toast());
        assertEquals("jq@example.com", account(server, "10001").get("email").getAsString());
        assertEquals("jq@example.com", BCLLogin.getInstance().getUser().getEmail());
        assertEquals("Jane Q", BCLLogin.getInstance().getUser().getName()); // the earlier change is kept
    }

    @Test
    public void anEmailChangeNeedsAnAddressAndTheCodeSentToIt() throws Exception {
        tabs(2).findViewById(R.id.user_info).performClick();
        next(PersonalInfoActivity.class).findViewById(R.id.ll_email).performClick();
        ModifyInfoActivity modify = next(ModifyInfoActivity.class);
        // An address without a domain suffix is refused before any code is requested.
        type(modify, R.id.input_content, "jq@example");
        modify.findViewById(R.id.get_verify_code).performClick();
        assertEquals("That is not a valid email address", toast());
        type(modify, R.id.input_content, "jq@example.com");
        // Done without a code is refused, and the assertion below shows that no user/vcode request
        // reached the server.
        tap(modify.getWindow().getDecorView(), "Done");
        assertEquals("Please enter the verification code", toast());
        assertTrue(calls(server, "user/vcode").isEmpty());

        modify.findViewById(R.id.get_verify_code).performClick();
        // Discards the code-sent toast, so the next toast() returns the server's answer to the
        // wrong code.
        toast();
        String code = code("jq@example.com");
        // Picks six digits that surely differ from the real code: 111111 if the sent code is
        // 000000, otherwise 000000.
        type(modify, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        tap(modify.getWindow().getDecorView(), "Done");
        assertEquals("vcode mismatch", toast());
        // On the mismatch, the edit screen stays open, and both the server row and the cached user
        // keep the old address.
        assertFalse(modify.isFinishing());
        assertEquals("jane@example.com", account(server, "10001").get("email").getAsString());
        assertEquals("jane@example.com", BCLLogin.getInstance().getUser().getEmail());
    }

    /** Change photo, then the album returns a picture: the crop app asked for the picture. */
    private ShadowActivity.IntentForResult pickAndCrop(ModuleContainer home) throws Exception {
        // Clicks Change photo, then idles the looper so the chooser dialog is shown before
        // getLatestDialog reads it.
        home.findViewById(R.id.change_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // A 400 x 300 picture is deliberately not square, so the crop step is what makes the
        // upload square.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (OutputStream os = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // The album answers with a plain file URI. The app must then hand the crop app a content
        // URI from its FileProvider (authority: package name plus ".fileprovider") for that same
        // file, as checked below.
        shadowOf(home).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(FileProvider.getUriForFile(home, home.getPackageName() + ".fileprovider", file), crop.intent.getData());
        return crop;
    }

    /** The crop app writes a size x size cut where it was asked and returns. */
    private static void cropApp(ModuleContainer home, ShadowActivity.IntentForResult crop, int size) throws Exception {
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap cut = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.BLUE);
        // Writes through the app's own content resolver to the URI the app chose, so the app finds
        // the cut where it asked for it.
        try (OutputStream os = home.getContentResolver().openOutputStream(out)) {
            cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result carries no data, because the crop's output is the written file and not the
        // returned intent.
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    /** The code the backend sent (printed) to that address. */
    private String code(String sid) {
        // The loop runs over the whole table without stopping. If several codes were sent to the
        // address, the last stored one wins, and null comes back when none was sent.
        String code = null;
        for (JsonElement e : server.table("vcodes")) {
            if (sid.equals(e.getAsJsonObject().get("sid").getAsString())) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        return code;
    }
}
