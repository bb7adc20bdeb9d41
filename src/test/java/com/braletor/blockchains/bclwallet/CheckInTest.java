/*
 * Drives check-in and check-out on the Keys tab through Robolectric, against a backend server that
 * setUp starts and logs into before each test and that tearDown stops after it. Each test clicks
 * real views and then polls with await until the screen or the server's request log reaches the
 * awaited state. It then compares what the dialogs show with the server's own rows (kyc, orders,
 * orderImages), which the tests also seed or edit through add. photo plays the camera and crop
 * apps the screen starts, page narrows a lookup to one order's page, and checkInDialog shows the
 * room dialog alone on a bare FragmentActivity.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.StayStand.add;
import static com.braletor.blockchains.bclwallet.StayStand.await;
import static com.braletor.blockchains.bclwallet.StayStand.dialog;
import static com.braletor.blockchains.bclwallet.StayStand.dialogWith;
import static com.braletor.blockchains.bclwallet.StayStand.logIn;
import static com.braletor.blockchains.bclwallet.StayStand.open;
import static com.braletor.blockchains.bclwallet.StayStand.row;
import static com.braletor.blockchains.bclwallet.StayStand.sent;
import static com.braletor.blockchains.bclwallet.StayStand.showing;
import static com.braletor.blockchains.bclwallet.StayStand.text;
import static com.braletor.blockchains.bclwallet.StayStand.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.views.activities.KYCActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.CheckInSelectRoomDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.CheckInUploadPeerPassportDialogFragment;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.backend.BackendServer;

/**
 * Check-in and check-out from the Keys tab against the stand-in backend: jane's seed order OS2001
 * (paid, no room yet, 2 guests, Harbor View Hotel whose only free room is 201, a Double).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * Set anew in setUp for each test; the helpers add, sent and row read and change its tables
     * and its log of requests through this reference.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = StayStand.start();
        logIn("9012345678", "abc123");
    }

    @After
    public void tearDown() {
        StayStand.stop(server);
    }

    /** The camera or crop app the screen started saves a picture where asked and returns. */
    private static void photo(Activity host, String action) throws Exception {
        // getNextStartedActivityForResult takes the oldest request not yet taken, so two calls in
        // a row see the capture request first and then the crop request.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(action, asked.intent.getAction());
        // The picture is never returned in the result; the screen gives the Uri it wants written,
        // and the test writes there itself.
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme()); // Android 7.0+ lets no file Uri leave the app
        // Only a request that carries data has its input decoded, which proves the capture step's
        // output was written and is readable by the next step.
        if (asked.intent.getData() != null) { // the crop app reads the picture it was given
            assertEquals("content", asked.intent.getData().getScheme());
            assertNotNull(BitmapFactory.decodeStream(host.getContentResolver().openInputStream(asked.intent.getData())));
        }
        // A blank 64x64 JPEG written through the content resolver plays the part of the other
        // app's output.
        try (OutputStream os = host.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        // The result intent is null, so the screen must find the picture at the output Uri rather
        // than in the returned data.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
        await(() -> true);
    }

    /** The Keys tab's page of that order (its reservation id shows on it). */
    private static View page(Activity home, String orderId) {
        // The id is searched for under the whole window and its parent taken as the page, so later
        // lookups hit only that order's buttons.
        View id = showing(home.getWindow().getDecorView(), orderId);
        assertNotNull("no page of " + orderId, id);
        return (View) id.getParent();
    }

    @Test
    public void checkInWithACompanionsPassportPhotoThenCheckOut() throws Exception {
        // Status 1 lets check-in go straight through; the KYC test below shows what statuses 2 and
        // 0 do instead.
        add(server, "kyc", "{\"uid\":\"10001\",\"status\":1,\"surnam\":\"Jane\",\"name\":\"Doe\"}");
        Activity home = open(ModuleManager.getInstance().getEntryModule(), ModuleContainer.class);
        await(() -> showing(home.getWindow().getDecorView(), "O1002") != null);
        // O1002's page shows first; two taps on ifRight move on until OS2001's page is on screen.
        home.findViewById(R.id.ifRight).performClick();
        home.findViewById(R.id.ifRight).performClick();
        await(() -> showing(home.getWindow().getDecorView(), "OS2001") != null);
        showing(page(home, "OS2001"), "Check in").performClick();
        // Both the availableOrderUnitType request and a filled spinner are awaited, since the
        // dialog fills its room types from that reply.
        await(() -> sent(server, "go/availableOrderUnitType").size() == 1 && dialog().findViewById(R.id.select_room_type) != null
                && ((Spinner) dialog().findViewById(R.id.select_room_type)).getCount() == 1);
        // Held as checkIn because the passports dialog covers it next and dialog() will then
        // return that one.
        View checkIn = dialog();
        assertEquals("Double", ((Spinner) checkIn.findViewById(R.id.select_room_type)).getSelectedItem());
        ((Spinner) checkIn.findViewById(R.id.check_in_count)).setSelection(1); // 2 guests
        // With two guests the first tap does not check in; it opens the companions' passport
        // dialog.
        checkIn.findViewById(R.id.check_in_btn).performClick();
        await(() -> dialog().findViewById(R.id.image_list) != null);
        View passports = dialog();
        // One row in image_list, for the single companion beside the user.
        View peer = ((RecyclerView) passports.findViewById(R.id.image_list)).getChildAt(0);
        peer.findViewById(R.id.add_pic_1).performClick();
        // add_pic_1 opens a chooser offering take_photo and choose_photo.
        await(() -> dialog().findViewById(R.id.take_photo) != null && dialog().findViewById(R.id.choose_photo) != null);
        dialog().findViewById(R.id.take_photo).performClick();
        // The capture must come before the crop: photo takes started requests strictly in order.
        photo(home, MediaStore.ACTION_IMAGE_CAPTURE);
        photo(home, "com.android.camera.action.CROP");
        // pic1 visible shows the cropped picture reached the companion's row.
        assertEquals(View.VISIBLE, peer.findViewById(R.id.pic1).getVisibility());
        ((EditText) peer.findViewById(R.id.peer_name)).setText("John Doe");
        passports.findViewById(R.id.confirm).performClick();
        // The passports dialog leaves the window once its upload is done.
        await(() -> !passports.isAttachedToWindow());
        assertEquals(0, sent(server, "go/checkin").size()); // the companions are uploaded, the user checks in next
        // The same button, tapped again, now checks in since the companions are already uploaded.
        checkIn.findViewById(R.id.check_in_btn).performClick();
        await(() -> checkIn.findViewById(R.id.check_in_success_view).getVisibility() == View.VISIBLE);
        assertEquals("Room 201", text(checkIn, R.id.room_no));
        assertEquals("Guests: 2", text(checkIn, R.id.user_count));
        // The check-out assertions below read this same object again, so they rely on row
        // returning the server's live row.
        JsonObject order = row(server, "orders", "orderId", "OS2001");
        // The order's state moves to "I" on check-in; it is "O" after check-out below.
        assertEquals("I", order.get("orderStateCode").getAsString());
        // The dialog shows the pin the server stored in the order, prefixed by "Password:".
        assertEquals("Password:" + order.getAsJsonObject("pin").get("pin").getAsString(), text(checkIn, R.id.pin));
        JsonObject tenant = order.getAsJsonArray("tenantList").get(0).getAsJsonObject();
        assertEquals("John Doe", tenant.get("tenantName").getAsString());
        // The tenant's first image Url must be the one the upload recorded for that name in
        // orderImages.
        assertEquals(row(server, "orderImages", "targetName", "John Doe").get("imgUrl"), tenant.getAsJsonArray("imgList").get(0));

        Thread.sleep(1100); // BluetoothService skips a reload less than a second (of real time) after the last
        checkIn.findViewById(R.id.close).performClick(); // the Keys tab reloads its rooms
        await(() -> showing(home.getWindow().getDecorView(), "OS2001") != null
                && showing(page(home, "OS2001"), "Check out") != null);
        showing(page(home, "OS2001"), "Check out").performClick();
        await(() -> dialogWith("Are you sure you want to check out?") != null);
        dialogWith("Are you sure you want to check out?").findViewById(android.R.id.button1).performClick(); // "Confirm"
        toast("Checked out successfully");
        // Read from the object fetched before check-out, which the server changed in place.
        assertEquals("O", order.get("orderStateCode").getAsString());
        // Check-out drops the order's pin.
        assertTrue(!order.has("pin"));
    }

    /** The check-in dialog as the Keys tab opens it for an order without a room, on a screen of the app. */
    private FragmentActivity checkInDialog() throws Exception {
        // A bare FragmentActivity runs the dialog without the Keys tab around it.
        FragmentActivity host = StayStand.show(Robolectric.buildActivity(FragmentActivity.class));
        CheckInSelectRoomDialogFragment d = new CheckInSelectRoomDialogFragment();
        // The server's order row is turned by Gson into the model the dialog takes.
        d.setData(new Gson().fromJson(row(server, "orders", "orderId", "OS2001"), OrderDetailModel.class));
        d.show(host.getSupportFragmentManager(), "CheckInSelectRoomDialogFragment");
        // Returned only once the room-type spinner holds its one type, so callers can tap
        // check_in_btn at once.
        await(() -> ((Spinner) d.getView().findViewById(R.id.select_room_type)).getCount() == 1);
        return host;
    }

    @Test
    public void theKycStatusDecidesWhetherTheGuestChecksInOrIsSentToVerify() throws Exception {
        // The returned kyc object is kept and edited between taps, so each tap meets a new status:
        // 2, then 0, then 1.
        JsonObject kyc = add(server, "kyc", "{\"uid\":\"10001\",\"status\":2}");
        FragmentActivity host = checkInDialog();
        View checkIn = dialog();
        checkIn.findViewById(R.id.check_in_btn).performClick();
        // Status 2 only shows this toast; no check-in is sent.
        toast("KYC Your information is being reviewed. Please wait.");

        kyc.addProperty("status", 0);
        checkIn.findViewById(R.id.check_in_btn).performClick();
        await(() -> dialogWith("Identity not verified") != null);
        dialogWith("Identity not verified").findViewById(android.R.id.button1).performClick(); // "Yes"
        // "Yes" starts KYCActivity; the loop waits until any activity start is recorded before
        // taking it.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(KYCActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        kyc.addProperty("status", 1);
        checkIn.findViewById(R.id.check_in_btn).performClick();
        await(() -> checkIn.findViewById(R.id.check_in_success_view).getVisibility() == View.VISIBLE);
        // Only the status-1 tap reached go/checkin; the two earlier taps sent none.
        assertEquals(1, sent(server, "go/checkin").size());
        assertEquals("Room 201", text(checkIn, R.id.room_no));
    }

    @Test
    public void eachCompanionNeedsANameAndAFirstPhotoAndBothPhotosShowAndGoAway() throws Exception {
        FragmentActivity host = StayStand.show(Robolectric.buildActivity(FragmentActivity.class));
        CheckInUploadPeerPassportDialogFragment d = new CheckInUploadPeerPassportDialogFragment();
        // The second argument 1 asks for one companion, so image_list gets exactly one row.
        d.setData(new Gson().fromJson(row(server, "orders", "orderId", "OS2001"), OrderDetailModel.class), 1);
        d.show(host.getSupportFragmentManager(), "CheckInUploadPeerPassportDialogFragment");
        await(() -> ((RecyclerView) d.getView().findViewById(R.id.image_list)).getChildCount() == 1);
        // A JPEG file in the cache directory plays a photo already taken.
        String path = RuntimeEnvironment.getApplication().getCacheDir() + "/passport.jpg";
        try (OutputStream os = new FileOutputStream(path)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        View peer = ((RecyclerView) d.getView().findViewById(R.id.image_list)).getChildAt(0);
        ((EditText) peer.findViewById(R.id.peer_name)).setText("John Doe");
        d.mPeerInfoList.get(0).addPic(1, path); // the second photo only
        ((RecyclerView) d.getView().findViewById(R.id.image_list)).getAdapter().notifyDataSetChanged();
        await(() -> true);
        assertEquals(View.VISIBLE, peer.findViewById(R.id.pic2).getVisibility());
        assertEquals(View.VISIBLE, peer.findViewById(R.id.delete_2).getVisibility());
        // add_pic_1 still shows because the first slot stays empty.
        assertEquals(View.VISIBLE, peer.findViewById(R.id.add_pic_1).getVisibility());
        d.getView().findViewById(R.id.confirm).performClick();
        // Confirm is refused: the name is set but the first photo is missing.
        toast("Please fill in every field");

        peer.findViewById(R.id.delete_2).performClick();
        await(() -> true);
        // INVISIBLE, not GONE, so the second slot keeps its place in the row.
        assertEquals(View.INVISIBLE, peer.findViewById(R.id.pic2).getVisibility());
        d.mPeerInfoList.get(0).addPic(0, path);
        ((RecyclerView) d.getView().findViewById(R.id.image_list)).getAdapter().notifyDataSetChanged();
        await(() -> true);
        assertEquals(View.VISIBLE, peer.findViewById(R.id.delete_1).getVisibility());
        d.getView().findViewById(R.id.confirm).performClick();
        // A valid confirm uploads once to file/image/upload/order and dismisses the dialog.
        await(() -> sent(server, "file/image/upload/order").size() == 1 && d.getDialog() == null);
        assertEquals("John Doe", row(server, "orderImages", "targetId", "OS2001").get("targetName").getAsString());
        // Uploading the companions alone never checks in.
        assertEquals(0, sent(server, "go/checkin").size());
    }
}
