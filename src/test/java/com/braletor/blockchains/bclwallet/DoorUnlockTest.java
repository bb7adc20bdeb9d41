/*
 * Checks the door-key flow of BluetoothService from a logged-in user's rooms to an opened or
 * closed lock. Each test starts the service or sends it operation codes through DoorStand.request.
 * It then polls shared recorders with await: ops for the operation codes, notices(server) for what
 * the backend was told, and contents for shown messages. The lock's firmware.open flag gives the
 * door's real state. setUp logs in before every test, so each test begins with rooms available.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.DoorStand.await;
import static com.braletor.blockchains.bclwallet.DoorStand.contents;
import static com.braletor.blockchains.bclwallet.DoorStand.later;
import static com.braletor.blockchains.bclwallet.DoorStand.logIn;
import static com.braletor.blockchains.bclwallet.DoorStand.notices;
import static com.braletor.blockchains.bclwallet.DoorStand.ops;
import static com.braletor.blockchains.bclwallet.DoorStand.request;
import static com.braletor.blockchains.bclwallet.DoorStand.room101;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.tools.bluetoothdevice.standin.StandInLock;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import stubs.backend.BackendServer;

/**
 * Door keys through BluetoothService: the logged-in user's rooms from the orders, the room's lock
 * found, connected and opened over BLE (a stand-in lock), the backend told, the screens told.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorUnlockTest {
    /**
     * A new backend for each test, from setUp, stopped again in tearDown.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = DoorStand.start();
        logIn();
    }

    @After
    public void tearDown() throws Exception {
        DoorStand.stop(server);
    }

    /** Android starts the service as MainTabModule and the Keys tab ask it to. */
    private static void startService() {
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), BluetoothService.class));
    }

    @Test
    public void theRoomsLockIsFoundOpenedAndClosedAndTheBackendTold() throws Exception {
        startService(); // Bluetooth is off: the service asks the user to switch it on
        // getNextStartedActivity takes each started intent off the queue, so any other activity
        // started first is skipped while polling for the enable request.
        await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction());
        });
        StandInLock lock = StandInLock.fuki("Door-101", "AABBCCDDEEFF"); // switched on, the system tells the service
        await(() -> ops.contains(BluetoothService.OPERATION_SUCCESS_SCAN)); // found, connected, logged in with the room's pin
        // The room found by the scan must belong to order O1001.
        assertEquals("O1001", BluetoothService.sCurrentSelectedRoom.getOrderId());

        request(BluetoothService.OPERATION_UNLOCK);
        await(() -> notices(server).size() == 1);
        assertTrue(lock.firmware.open);
        assertEquals("0", notices(server).get(0)); // UnlockParams: 0 opened
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());
        // The last operation code recorded must be the unlock, not only some earlier entry in ops.
        assertEquals(BluetoothService.OPERATION_UNLOCK, (int) ops.get(ops.size() - 1));
        assertFalse(BluetoothService.isLocked);

        // The same OPERATION_UNLOCK is sent again; with the door now open it closes the lock,
        // which the second report and the firmware flag confirm.
        request(BluetoothService.OPERATION_UNLOCK);
        await(() -> notices(server).size() == 2);
        assertFalse(lock.firmware.open);
        assertEquals("1", notices(server).get(1)); // 1 closed
        assertEquals("Locked", ShadowToast.getTextOfLatestToast());
        // The path unitList[0].unitDevices[0] is the same device this class's MK test edits; after
        // the reports it must carry an "open" property.
        assertTrue(room101(server).getAsJsonArray("unitList").get(0).getAsJsonObject()
                .getAsJsonArray("unitDevices").get(0).getAsJsonObject().has("open"));
    }

    @Test
    public void anMkLockOpensAndClosesWithTheRoomsPassword() throws Exception {
        // The room data is changed on the backend before startService, so the service reads the MK
        // device and pin from its first refresh.
        JsonObject device = room101(server).getAsJsonArray("unitList").get(0).getAsJsonObject()
                .getAsJsonArray("unitDevices").get(0).getAsJsonObject();
        device.addProperty("moduleId", "1003"); // an MK (TL series) lock, found by its 16-character id
        device.addProperty("deviceId", "0123456789ABCDEF");
        // The pin is set to the password the MK lock below is created with, so the login succeeds.
        room101(server).getAsJsonObject("pin").addProperty("pin", "123456");
        StandInLock lock = StandInLock.mk("Room-101", "C0FFEE000001", "0123456789ABCDEF");
        startService();
        await(() -> ops.contains(BluetoothService.OPERATION_SUCCESS_SCAN));

        request(BluetoothService.OPERATION_UNLOCK);
        await(() -> notices(server).size() == 1);
        assertTrue(lock.firmware.open);
        request(BluetoothService.OPERATION_UNLOCK);
        await(() -> notices(server).size() == 2);
        assertFalse(lock.firmware.open); // the MK close command (3)
        // Both reports in order: the opening first, then the closing.
        assertEquals("[0, 1]", notices(server).toString());
    }

    @Test
    public void aSecondRefreshReplacesTheRoomsAndEveryRoomHasAConnectStatus() throws Exception {
        startService();
        // Both conditions are needed: the finish code alone could come before any room is stored.
        await(() -> ops.contains(BluetoothService.OPERATION_REFRESH_ROOM_FINISH) && !BluetoothService.mRoomList.isEmpty());
        int rooms = BluetoothService.mRoomList.size();
        // Runs before the second refresh, so the later wait on the finish code is not met by the
        // first refresh's entry.
        DoorStand.clear();
        DoorStand.request(BluetoothService.OPERATION_REFRESH_ROOM_START); // pull to refresh; the selected room stays
        await(() -> ops.contains(BluetoothService.OPERATION_REFRESH_ROOM_FINISH));
        // An equal count after the second refresh shows the rooms were replaced, not appended to
        // the first list.
        assertEquals(rooms, BluetoothService.mRoomList.size());
        Set<String> ids = new HashSet<>();
        for (StayListModel room : BluetoothService.mRoomList) {
            // HashSet.add returns false for an order id seen before, so a duplicated room fails
            // with its id as the message.
            assertTrue(room.getOrderId(), ids.add(room.getOrderId()));
            assertNotNull(room.getOrderId(), room.getConnectStatus());
        }
    }

    @Test
    public void noLockInRangeOrAWrongPasswordLeavesTheDoorShutAndTheBackendUntold() throws Exception {
        // With the adapter already on, the service skips the enable request and goes straight to
        // scanning.
        shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter()).setEnabled(true); // the phone's Bluetooth is on, no lock near
        startService();
        await(() -> ops.contains(BluetoothService.OPERATION_BEGIN_SCAN));
        later(11); // the scan ends without the room's lock
        // contents.toString() is the failure message, so a mismatch shows every message that was
        // shown.
        assertTrue(contents.toString(), contents.contains("No lock found nearby. Stand close to the door and try again"));

        room101(server).getAsJsonObject("pin").addProperty("pin", "000000000000"); // not the lock's password
        StandInLock lock = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        request(BluetoothService.OPERATION_REFRESH_ROOM_START);
        await(() -> contents.contains("Login Ble fail"));
        // The failures so far are counted so the wait below proves the unlock tap caused a new
        // login attempt, not the refresh's one.
        int fails = Collections.frequency(contents, "Login Ble fail");
        request(BluetoothService.OPERATION_UNLOCK); // the user taps the lock: it connects again and fails again
        await(() -> Collections.frequency(contents, "Login Ble fail") > fails);
        assertFalse(lock.firmware.open);
        // No backend report is made while the door stays shut.
        assertEquals(0, notices(server).size());
    }
}
