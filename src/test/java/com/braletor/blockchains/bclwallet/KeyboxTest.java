package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.DoorStand.await;
import static com.braletor.blockchains.bclwallet.DoorStand.logIn;
import static com.braletor.blockchains.bclwallet.DoorStand.notices;
import static com.braletor.blockchains.bclwallet.DoorStand.ops;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braletor.blockchains.bclwallet.image.RoundTransformCenterCrop;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.tools.bluetoothdevice.standin.StandInLock;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.backend.BackendServer;

/**
 * The Keys tab of the main tab module: the user's rooms as pages with their state, lock and PIN,
 * and the door opened from the page over BLE.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboxTest {
    /**
     * Read by the notices helper to see what the backend received during a test.
     */
    private BackendServer server;
    /**
     * Only openHome sets this, so page() can be used only after openHome has run.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        // The first two tests call logIn and openHome, and both run after this start.
        server = DoorStand.start();
    }

    @After
    public void tearDown() throws Exception {
        DoorStand.stop(server);
    }

    /** Opens the app's entry, the main tab module, whose first tab is Keys. */
    private void openHome() throws Exception {
        // A throwaway activity that serves only as the origin for navigateTo.
        Activity from = DoorStand.show(Robolectric.buildActivity(Activity.class));
        ActivityStack.getInstance().navigateTo(from, ModuleManager.getInstance().getEntryModule(), new Bundle(), -1);
        // Robolectric records the started intent instead of launching it, so the test takes that
        // intent and builds the ModuleContainer from it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        home = DoorStand.show(Robolectric.buildActivity(ModuleContainer.class, next));
    }

    /** The key page of that room (its root view), or null while there is none. */
    private View page(String roomNo) {
        // The search starts at the decor view, so it covers the whole window, including pages the
        // ViewPager holds off screen as children.
        return find(home.getWindow().getDecorView(), roomNo);
    }

    private static View find(View v, String roomNo) {
        // The match needs both the room_no id and equal text; the page returned is the direct
        // parent of that TextView.
        if (v.getId() == R.id.room_no && roomNo.equals(((TextView) v).getText().toString())) {
            return (View) v.getParent();
        }
        // Depth-first in child order, and the first match wins. Views that are not groups never
        // enter the loop.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), roomNo);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * findViewById searches only within this page, so two pages with the same ids do not clash.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String hint(View page) {
        // The line that shows the lock's state; the tests expect "Tap to open", "Tap to lock" or
        // "Disconnected" here.
        return text(page, R.id.tvText);
    }

    @Test
    public void theKeysTabShowsTheRoomWithItsPinAndOpensTheDoor() throws Exception {
        StandInLock lock = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        logIn();
        openHome();
        // The page is looked up again on each poll because it may not exist yet; the null check
        // comes first so hint is never called on a missing page.
        await(() -> page("Room 101") != null && "Tap to open".equals(hint(page("Room 101"))));
        View room = page("Room 101");
        assertEquals("Checked in", text(room, R.id.status_text));
        assertEquals("Harbor View Hotel", text(room, R.id.place_name));
        assertTrue(room.findViewById(R.id.lockView).isEnabled());

        room.findViewById(R.id.key).performClick(); // the PIN of the door's keypad instead of Bluetooth
        // The PIN container is awaited rather than checked right after the click.
        await(() -> room.findViewById(R.id.password_container).getVisibility() == View.VISIBLE);
        assertEquals("654321", text(room, R.id.pin));
        // The PIN is shown read-only, and while it is shown the lock button is hidden.
        assertFalse(room.findViewById(R.id.pin).isFocusable());
        assertEquals(View.GONE, room.findViewById(R.id.lockView).getVisibility());
        // A second click on the key toggles back to the lock button.
        room.findViewById(R.id.key).performClick();
        assertEquals(View.VISIBLE, room.findViewById(R.id.lockView).getVisibility());

        room.findViewById(R.id.lockView).performClick();
        // The test waits for both the new hint and exactly one notice on the backend, so the
        // assertions below do not race the open.
        await(() -> "Tap to lock".equals(hint(room)) && notices(server).size() == 1);
        assertTrue(lock.firmware.open);
        // One notice in total, carrying 0.
        assertEquals("[0]", notices(server).toString());
    }

    @Test
    public void withoutALockNearThePageShowsDisconnectedAndARefreshKeepsOnePagePerRoom() throws Exception {
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true); // the phone's Bluetooth is on, no lock near
        logIn();
        openHome();
        // The page must exist and a scan must have begun before the test moves time on.
        await(() -> page("Room 101") != null && ops.contains(BluetoothService.OPERATION_BEGIN_SCAN));
        DoorStand.later(11); // the scan ends without the room's lock
        assertEquals("Disconnected", hint(page("Room 101")));
        // With no lock found, the lock button stays on screen but disabled.
        assertFalse(page("Room 101").findViewById(R.id.lockView).isEnabled());
        assertEquals("No lock found nearby. Stand close to the door and try again", ShadowToast.getTextOfLatestToast());

        ViewPager pager = home.findViewById(R.id.rootViewPager);
        int rooms = pager.getAdapter().getCount();
        // There is one pager page per room in BluetoothService's list; the count is kept so it can
        // be compared after the refresh.
        assertEquals(BluetoothService.mRoomList.size(), rooms);
        DoorStand.clear();
        Thread.sleep(1100); // BluetoothService skips a reload less than a second (of real time) after its last start
        ((SmartRefreshLayout) home.findViewById(R.id.refreshLayout)).autoRefresh(); // the user pulls the list down
        DoorStand.later(1); // its header opens
        // Both the start and the finish of the room refresh must have been recorded before the
        // page count is compared.
        await(() -> ops.contains(BluetoothService.OPERATION_REFRESH_ROOM_START) && ops.contains(BluetoothService.OPERATION_REFRESH_ROOM_FINISH));
        // An unchanged count shows that the refresh replaced the pages instead of adding a second
        // set.
        assertEquals(rooms, pager.getAdapter().getCount());
    }

    /** The room pictures' rounding (30 px corners in the banner): a square cut of any picture, the same corners for each. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBannersRoundingCutsPortraitPicturesSquareAndKeepsItsCornersForEveryPicture() {
        Context app = RuntimeEnvironment.getApplication();
        RoundTransformCenterCrop round = new RoundTransformCenterCrop(app, 30);
        Bitmap portrait = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(Color.RED);
        // A 100x200 portrait asked for 50x50 comes back 100x100. The cut is a square on the
        // shorter side, not the requested size.
        Bitmap cut = round.transform(new BitmapResource(portrait, Glide.get(app).getBitmapPool()), 50, 50).get();
        assertEquals(100, cut.getWidth());
        assertEquals(100, cut.getHeight());
        for (int picture = 0; picture < 2; picture++) { // at 200 px the corner's radius is 60 px, for each picture
            Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.RED);
            Bitmap rounded = round.transform(new BitmapResource(square, Glide.get(app).getBitmapPool()), 100, 100).get();
            // The corner's circle is centred at (60,60). (5,5) lies about 78 px from it, outside
            // the radius, so it is transparent. (20,20) lies about 57 px from it, inside, so it
            // stays red.
            assertEquals(0, Color.alpha(rounded.getPixel(5, 5)));
            assertEquals(Color.RED, rounded.getPixel(20, 20));
        }
    }
}
