/*
 * Drives the BLE lock test benches through their routed screens and checks two things: what each
 * screen shows, and what the StandInLock objects recorded (firmware flags, stored users, received
 * frames). Each test registers its locks first. open() then routes from a bare activity into a
 * ModuleContainer kept in screen, and every later click(), type(), status() and log() call reads
 * that field, so open() must come first and reopening replaces it. The main looper is driven by
 * hand: idle() runs posted work, and later() also moves the clock so delayed replies and timeouts
 * fire. Two tests skip the screens and drive device objects through listener().
 */
package com.braletor.tools.bluetoothdevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.tools.bluetoothdevice.bluetooth.device.DeviceFactory;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;
import com.braletor.tools.bluetoothdevice.standin.StandInLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The BLE door-lock test benches (Fuki and MK), opened by their routes, against stand-in locks.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLockTest {
    /**
     * The owner's 12-character password. The owner is user 0000, which is why fukiLoggedIn types
     * that id and the user listing reports a 12-digit password for it.
     */
    private static final String OWNER = "123456789012";
    private Activity screen;

    @Before
    public void allowBluetoothAndFiles() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the benches can scan, connect and read the picked
        // firmware file without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open(String route) {
        // Needed only as the caller for navigateTo. The route becomes a started intent that
        // Robolectric records rather than launching.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().navigateTo(from, route, null, -1);
        // Takes, and so removes, that recorded intent and builds the ModuleContainer from it, so
        // the route decides which bench the container shows.
        screen = Robolectric.buildActivity(ModuleContainer.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        // Robolectric's main looper does not run posted work by itself. Without this, click
        // results, BLE callbacks and status updates would stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets that many seconds pass at once (no animation frames in between). */
    private static void later(int seconds) {
        // The clock moves first and the looper idles after, so work posted with a delay of up to
        // that many seconds is due and runs in one pass. Idling alone would run only what is due
        // now.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        idle();
    }

    private void click(int id) {
        // Every click is followed by idle(), so assertions see the state after the command's reply
        // has been handled.
        screen.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.status)).getText().toString();
    }

    private String log() {
        return ((TextView) screen.findViewById(R.id.log)).getText().toString();
    }

    /** Fuki bench: finds the lock and logs in as the owner. */
    private void fukiLoggedIn(String mac, String password) {
        open("/bluetoothdevice/bluetoothdevicenativemodule");
        type(R.id.device_mac, mac);
        click(R.id.scan);
        type(R.id.user_id, "0000");
        type(R.id.password, password);
        // Connect does both the link and the login with user 0000 and the given password, so a
        // wrong password still connects but ends in a failed login.
        click(R.id.connect);
    }

    private void mkConnected(String id) {
        open("/bluetoothdevice/mkblemodule");
        type(R.id.device_mac, id);
        click(R.id.scan);
        // Unlike the other bench, connect takes no credentials here; MK passwords are typed per
        // command afterwards, as the open, bell and user tests do.
        click(R.id.connect);
    }

    @Test
    public void scansForTheGivenLockAndForAllNearby() {
        StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        // The MK lock is found by its 16-hex-digit id, the third argument, not by its MAC.
        StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        open("/bluetoothdevice/bluetoothdevicenativemodule");
        click(R.id.scan_Ble_nearby);
        // The nearby scan lists both locks, each address shown as colon-separated upper-case
        // pairs.
        assertTrue(log(), log().contains("addr: AA:BB:CC:DD:EE:FF") && log().contains("addr: C0:FF:EE:00:00:01"));

        // Lower case and no separators: the scan must still find AA:BB:CC:DD:EE:FF, so the typed
        // MAC is compared after normalising.
        type(R.id.device_mac, "aabbccddeeff");
        click(R.id.scan);
        assertTrue(status(), status().startsWith("找到设备:name: Door-101, addr: AA:BB:CC:DD:EE:FF"));

        // Reopening replaces screen; the earlier bench is no longer what the helpers read.
        open("/bluetoothdevice/mkblemodule");
        type(R.id.device_mac, "0123456789ABCDEF");
        click(R.id.scan);
        assertTrue(status(), status().startsWith("找到设备:name: Room-8"));
        // The id typed above is the one found in the logged manufacturer data, not the device's
        // name or address.
        assertTrue(log(), log().contains("manu:0123456789ABCDEF,manuId:89"));
    }

    @Test
    public void theDeviceBenchOpensTheFukiAndMkBenches() {
        open("/bluetoothdevice/bledevicemodule");
        // Kept because the builds below overwrite screen, while the MK button still has to be
        // clicked on this bench.
        Activity bench = screen;
        click(R.id.fuki);
        screen = Robolectric.buildActivity(ModuleContainer.class, shadowOf(bench).getNextStartedActivity()).setup().get();
        // The lookups of get_lock_info and do_bell are what tell the two opened benches apart
        // here.
        assertNotNull(screen.findViewById(R.id.get_lock_info));
        // Clicked on the saved bench, not on screen, which now holds the first bench opened from
        // it.
        bench.findViewById(R.id.mk).performClick();
        screen = Robolectric.buildActivity(ModuleContainer.class, shadowOf(bench).getNextStartedActivity()).setup().get();
        assertNotNull(screen.findViewById(R.id.do_bell));
    }

    @Test
    public void connectsAuthenticatesAndCloses() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        assertEquals("锁具登录成功", status());
        // Login sends two frames. commands() prints bytes 13 then 12, so a frame with 0x11 at byte
        // 12 and 0x60 at byte 13 reads 6011.
        assertEquals("6011 6021", commands(fuki));
        click(R.id.close);
        assertEquals("连接断开", status());
        // Close must also close the GATT connection the lock's device opened, not only change the
        // status text.
        assertTrue(shadowOf(shadowOf(fuki.device).getBluetoothGatts().get(0)).isClosed());

        StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        mkConnected("0123456789ABCDEF");
        // The MK bench reports it can take commands right after connect, with no login step.
        assertEquals("可以发送指令", status());
    }

    @Test
    public void opensAndClosesTheLock() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        click(R.id.open_lock);
        assertEquals("开锁成功", status());
        // The same button toggles: the first click opens and the second closes, each checked
        // against the firmware flag.
        assertTrue(fuki.firmware.open);
        click(R.id.open_lock);
        assertEquals("关锁成功", status());
        assertFalse(fuki.firmware.open);

        StandInLock mk = StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        // The battery level set here is echoed in both MK status messages, 100 after opening and
        // 100 after closing.
        mk.firmware.battery = 100;
        mkConnected("0123456789ABCDEF");
        // MK commands take the password from this field when clicked.
        type(R.id.password, "123456");
        click(R.id.open_lock);
        assertEquals("开锁成功，电量：100", status());
        assertTrue(mk.firmware.open);
        click(R.id.open_lock);
        assertEquals("关锁成功，电量：100", status());
        assertFalse(mk.firmware.open);
    }

    @Test
    public void readsInfoConfigAndStatusConfiguresAndSetsTheTime() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fuki.firmware.open = true;
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        click(R.id.get_lock_info);
        assertEquals("查询锁具基本信息成功", status());
        assertTrue(log(), log().contains("前面板（Front）版本 ：1.2--1.3") && log().contains("蓝牙(BLE)版本 ：2.0--5.0"));
        // Clearing the log before the config and status reads keeps the byte checks from matching
        // the info dump above.
        click(R.id.clear_log);
        click(R.id.get_lock_config);
        click(R.id.get_lock_status);
        // Config and status replies are logged as spaced hex bytes; only fragments of those dumps
        // are matched.
        assertTrue(log(), log().contains(" B0 60 01 ") && log().contains(" 90 60 01 3B"));
        click(R.id.config_lock);
        click(R.id.init_time);
        // One frame per click after the two login frames, in click order: info 6071, config 60B1,
        // status 6091, configure 60A1, time 6001. clear_log sends nothing.
        assertEquals("6011 6021 6071 60B1 6091 60A1 6001", commands(fuki));
        // init_time must set the lock clock to the phone's current time in seconds. Five seconds
        // of slack cover the time the test itself takes.
        assertTrue(Math.abs(fuki.firmware.clock() - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void managesUsers() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        type(R.id.user_id, "0012");
        type(R.id.password, "4321");
        // The use count is a hex field: FF is accepted, while G1 in a later test is refused.
        type(R.id.use_time, "FF");
        click(R.id.add_user);
        assertEquals("添加用户成功", status());
        // The lock stores the password under the hex user id 0012.
        assertEquals("4321", fuki.firmware.users.get("0012").text());
        click(R.id.get_user_info);
        // The record's start time is checked only up to its first digits, 20.
        assertTrue(log(), log().contains("查询到用户[0012] 长度4位密码 :4321\n开始时间：20"));
        click(R.id.clear_log);
        click(R.id.get_all_user);
        // Listing all users is not complete right after the click. Three seconds on the clock let
        // its remaining work run before the log is read.
        later(3);
        // Two users: the owner 0000 with its 12-digit password, and the 0012 just added.
        assertTrue(log(), log().contains("用户总数：2") && log().contains("查询到用户[0000] 长度12位密码 :" + OWNER));
        // Deletes the user id still in the field, 0012.
        click(R.id.delete_user);
        assertEquals("删除用户成功", status());
        assertFalse(fuki.firmware.users.containsKey("0012"));

        StandInLock mk = StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        mkConnected("0123456789ABCDEF");
        type(R.id.password, "123456");
        // password holds the current MK password, and new_password the one to store under user id
        // 02.
        type(R.id.new_password, "654321");
        type(R.id.user_id, "02");
        click(R.id.add_user);
        assertEquals("密码添加/修改成功", status());
        // Slot 2 comes from user id 02. The next click stores the same new password in slot 1, the
        // admin slot.
        assertEquals("654321", mk.firmware.mkPasswords.get(2));
        click(R.id.update_admin_pass);
        assertEquals("654321", mk.firmware.mkPasswords.get(1));
        click(R.id.get_lock_random_pass);
        // The random key is logged as eight upper-case hex digits followed by a newline.
        assertTrue(log(), log().matches("(?s).*获取随机秘钥：[0-9A-F]{8}\n.*"));
        // The admin password is now 654321, so the bell is sent with it.
        type(R.id.password, "654321");
        click(R.id.do_bell);
        assertEquals("执行门铃成功", status());
        click(R.id.set_lock_direct);
        assertEquals("设置右开门成功", status());
        // Right-opening is stored as direction 1 in the firmware.
        assertEquals(1, mk.firmware.direction);
    }

    @Test
    public void aShortScannedMacOrNonHexUserFieldsLeaveTheBenchWithATip() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        type(R.id.device_mac, "SN:0123456789 MAC:AB");
        // A scanned label much longer than a MAC stays in the field exactly as typed.
        assertEquals("SN:0123456789 MAC:AB", ((EditText) screen.findViewById(R.id.device_mac)).getText().toString());

        type(R.id.user_id, "0012");
        type(R.id.password, "4321");
        type(R.id.use_time, "G1");
        click(R.id.add_user);
        // Each invalid field gets its own toast, and the add command is not sent.
        assertEquals("使用次数必须是十六进制", ShadowToast.getTextOfLatestToast());
        type(R.id.user_id, "00ZZ");
        type(R.id.use_time, "FF");
        click(R.id.add_user);
        assertEquals("userId必须是十六进制", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fuki.firmware.users.size()); // only the owner
    }

    @Test
    public void readsLogsUpgradesFirmwareAndUpdatesTheVendorKey() throws Exception {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", OWNER);
        // Opening first gives the lock a log entry to read back.
        click(R.id.open_lock);
        click(R.id.clear_log);
        click(R.id.get_log);
        assertTrue(log(), log().contains(" 80 60 01 01 00 01 00 00 "));

        byte[] image = new byte[1000];
        // The fixed seed makes the 1000-byte image the same on every run, so the installed bytes
        // can be compared exactly.
        new Random(7).nextBytes(image);
        // Written to the bench's cache dir so that the file Uri handed back below can be read.
        File file = new File(screen.getCacheDir(), "lock.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(image);
        }
        click(R.id.select_file);
        // select_file asks for content with ACTION_GET_CONTENT; the test answers that request
        // itself with the file's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        type(R.id.device_type, "1");
        type(R.id.hardware_version, "0102");
        type(R.id.software_version, "0600");
        // update_file_info sends the typed device type and versions with the chosen file before
        // send_hardware transfers it. The log shows the lock's acceptance.
        click(R.id.update_file_info);
        assertTrue(log(), log().contains("升级认证成功 max Ram:128"));
        click(R.id.send_hardware);
        assertEquals("升级成功", status());
        // The lock must end up with every byte of the picked file.
        assertArrayEquals(image, fuki.firmware.installedFirmware);

        type(R.id.security_key_edit, "bcl");
        // The key text is sent as typed, and the firmware keeps it as its vendor key.
        click(R.id.update_security_key);
        assertEquals("bcl", fuki.firmware.vendorKey);
    }

    @Test
    public void smartLockSendsTheFramesItBuilds() {
        StandInLock smart = StandInLock.smart("Smart-1", "0A0B0C0D0E0F");
        List<String> results = new ArrayList<>();
        // The factory picks the device class from the module id and binds it to this lock's
        // BluetoothDevice; no screen is involved.
        IBLEDeviceInterface device = DeviceFactory.createFromModuleId(RuntimeEnvironment.getApplication(), "1001", smart.device);
        // No FukiLockDevice is passed, so listener() only records results.
        device.startConnect(listener(results, null));
        idle();
        // Both commands are issued before idling; results must come back in the order sent.
        device.getCommandCreator().sendGetLockStatus("");
        device.getCommandCreator().sendSupportedProtocol(1, "");
        idle();
        assertEquals("[sendGetLockStatus true, sendSupportedProtocol true]", results.toString());
        byte[] status = smart.firmware.frames.get(0);
        // Checks bytes 7 and 8 of the first frame the lock received, as the device built it.
        assertEquals(0x01, status[7]);
        assertEquals(0x0A, status[8]);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheLockStaysShut() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        fukiLoggedIn("AABBCCDDEEFF", "000000000000");
        assertEquals("登录失败", status());
        click(R.id.open_lock);
        assertEquals("操作失败", status());
        assertFalse(fuki.firmware.open);

        StandInLock mk = StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        mkConnected("0123456789ABCDEF");
        type(R.id.password, "999999");
        click(R.id.open_lock);
        click(R.id.do_bell);
        assertEquals("执行门铃失败", status());
        assertFalse(mk.firmware.open);
    }

    @Test
    public void aCommandWithoutReplyTimesOutAndTheQueueGoesOn() {
        StandInLock fuki = StandInLock.fuki("Door-101", "AABBCCDDEEFF");
        List<String> results = new ArrayList<>();
        FukiLockDevice device = new FukiLockDevice(RuntimeEnvironment.getApplication(), fuki.device);
        // 3000 ms of wait for a reply. later(3) below is exactly that long, so the timeout becomes
        // due.
        device.setReceiveTimeOut(3000);
        // Passing the device makes listener() answer the connect challenge and log in as the
        // owner.
        device.startConnect(listener(results, device));
        idle();
        device.getCommandCreator().sendSignature("00112233", "signature"); // the lock does not answer 6013
        // Queued behind the signature, so it waits for that command's reply or timeout.
        device.getCommandCreator().sendGetLockStatus("status");
        idle();
        // Only the login has reported: the signature is still waiting, and the status request is
        // held behind it.
        assertEquals("[loginBle true]", results.toString());
        later(3);
        // After the timeout the signature reports failure, and the queue goes on to the status
        // request, which the lock answers.
        assertEquals("[loginBle true, signature false, sendGetLockStatus true]", results.toString());
    }

    @Test
    public void aScanForAnUnknownLockEndsWithNotFound() {
        StandInLock.mk("Room-8", "C0FFEE000001", "0123456789ABCDEF");
        StandInLock.mk("Room-9", "C0FFEE000002", "FEDCBA9876543210");
        StandInLock.fuki("0123456789ABCDEF", "C0FFEE000003"); // a name is no MK id
        open("/bluetoothdevice/mkblemodule");
        type(R.id.device_mac, "FEDCBA9876543210");
        click(R.id.scan);
        // The device found is the one whose manufacturer data carries the id, Room-9 at
        // C0:FF:EE:00:00:02.
        assertTrue(status(), status().contains("addr: C0:FF:EE:00:00:02"));
        type(R.id.device_mac, "FFFFFFFFFFFFFFFF");
        click(R.id.scan);
        // No lock advertises this id. Ten seconds on the clock let the scan give up and report not
        // found.
        later(10);
        assertEquals(screen.getString(R.string.device_not_found), status());
    }

    /** Records "command success"; with a Fuki device it answers the challenge and logs in as the owner. */
    private static IDeviceConnectListener listener(final List<String> results, final FukiLockDevice fuki) {
        return new IDeviceConnectListener() {
            // Connection state changes are not recorded; only errors and command results appear in
            // the list.
            @Override
            public void onConnectStatus(int status) {
            }

            @Override
            public void onError(int code) {
                results.add("error " + code);
            }

            @Override
            public void onCommandResult(String command, BaseDeviceResponse value) {
                // The connect result carries the random challenge. The device answers it with
                // sendConnect and then logs in, and this result itself is not recorded, so lists
                // start with loginBle.
                if ("sendConnect".equals(command) && fuki != null) {
                    fuki.getCommandCreator().sendConnect(((ConnectResponse) value).getRandomData(), "sendConnect");
                    fuki.getCommandCreator().loginBle("00", OWNER, "loginBle");
                    return;
                }
                // Entries read as the reported command, a space and the success flag, for example
                // "loginBle true".
                results.add(command + " " + value.isSuccess());
            }
        };
    }

    /** The Fuki command codes the lock took in, in order. */
    private static String commands(StandInLock lock) {
        StringBuilder sb = new StringBuilder();
        for (byte[] f : lock.firmware.frames) {
            // Bytes 12 and 13 hold the command code. Printing f[13] before f[12] gives 6011, 6021
            // and so on, joined by single spaces with no leading space.
            sb.append(sb.length() > 0 ? " " : "").append(String.format("%02X%02X", f[13], f[12]));
        }
        return sb.toString();
    }
}
