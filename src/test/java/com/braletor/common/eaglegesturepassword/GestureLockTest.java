/*
 * Drives the gesture-password lock screen, the GestureHolder singleton and the per-store
 * preferences it writes. Before each test, the device gets a fixed ANDROID_ID and a plain activity
 * to launch from, and the holder is reset to the account strategy with no pattern in memory.
 * open() starts the lock screen through GestureHolder's own navigation and builds it from the
 * captured intent. draw() turns a dot sequence into touch events on the 3x3 pad. A stored pattern
 * is the SHA-256 of its dot digits, and sha256() rebuilds the expected value.
 */
package com.braletor.common.eaglegesturepassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.braletor.common.eaglegesturepassword.widget.lockpattern.GestureHolder;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * The screen every lock screen or bench is launched from. It is rebuilt before each test.
     */
    private Activity from;

    @Before
    public void device() {
        // a device has an ANDROID_ID; the protected data's key is built from it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        from = Robolectric.buildActivity(Activity.class).setup().get();
        // GestureHolder outlives each test, so a strategy or in-memory pattern left by an earlier
        // test would leak in. One test switches to STRATEGY_APP, for example.
        GestureHolder.getInstance().setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_ACCOUNT);
        GestureHolder.getInstance().setRawGesturePassword((String) null);
    }

    /** Opens the lock screen the way GestureHolder routes to it. */
    private GestureLockActivity open(int mode, String store, String data, int errorLimit) {
        // Starts the lock screen for a result. The test then builds the activity itself from the
        // recorded intent, because Robolectric only records the start.
        GestureHolder.navigateToGesturePassword(from, mode, store, data, errorLimit, false, 3);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(GestureLockActivity.class, intent).setup().get();
    }

    /** A finger drawn over these dots (0-8, row by row). */
    private static void draw(Activity screen, int... dots) {
        View pad = screen.findViewById(R.id.lockPatternView);
        // Each dot sits at the centre of its third of the pad. This relies on setup() having laid
        // the pad out; a zero width would put every dot at 0,0.
        float cell = pad.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Dot d is at column d % 3 and row d / 3. For dot 5, x = 2.5 cells and y = 1.5 cells.
            float x = (dots[i] % 3 + 0.5f) * cell;
            float y = (dots[i] / 3 + 0.5f) * cell;
            // The first dot presses down and the later dots are moves. All events share one
            // timestamp.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) {
                // The finger lifts at the last dot, which ends the pattern.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs work the pad posted to the main looper, so the message and button state are current
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String message(Activity screen) {
        return text(screen, R.id.messageTv);
    }

    private static byte[] sha256(String dots) throws Exception {
        // The digits are hashed as ISO-8859-1 bytes. Dots 0,1,2,5,8 hash the string "01258".
        return MessageDigest.getInstance("SHA-256").digest(dots.getBytes("ISO_8859_1"));
    }

    @Test
    public void setAPatternDrawnTwiceStoresItsHashAndTheProtectedData() throws Exception {
        GestureLockActivity lock = open(GestureConstants.MODE_SET_GESTURE, "guest", "wallet-key-1", 0);
        assertEquals("Set gesture password", text(lock, R.id.toolbar_title));
        // Three dots fall below the four-dot minimum and are rejected without starting
        // confirmation.
        draw(lock, 0, 1, 2);
        assertEquals("Connect at least 4 dots. Try again", message(lock));
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("Draw the pattern again to confirm", message(lock));
        assertFalse(lock.findViewById(R.id.confirmBtn).isEnabled());
        // This differs from the first pattern only in its last dot. The mismatch still keeps the
        // first pattern, since the next matching draw is accepted as its confirmation.
        draw(lock, 0, 1, 2, 5, 7);
        assertEquals("The patterns do not match. Try again", message(lock));
        draw(lock, 0, 1, 2, 5, 8);
        assertEquals("Pattern recorded. Tap Confirm to save it", message(lock));
        // Once a pattern is recorded, the pad is disabled until Confirm is tapped.
        assertFalse(lock.findViewById(R.id.lockPatternView).isEnabled());

        lock.findViewById(R.id.confirmBtn).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Each store name has its own preferences file, named with the store after a space.
        android.content.SharedPreferences store = lock.getSharedPreferences("Pref_prefix_GesturePassword guest", Context.MODE_PRIVATE);
        // The stored value is the digest bytes read back as ISO-8859-1, one character per byte.
        assertEquals(new String(sha256("01258"), "ISO_8859_1"), store.getString("Key_GesturePassword", null));
        // The protected data is kept under des_encrypted, not as plain text, yet the current store
        // decrypts it back.
        assertNotEquals("wallet-key-1", store.getString("des_encrypted", null));
        assertEquals("wallet-key-1", GestureHolder.getInstance().getCurrentStore().getDesDecryptData());
    }

    @Test
    public void verifyPassesTheRightPatternAndLocksInputAfterTooManyWrongOnes() throws Exception {
        GestureHolder.getInstance().switchStore("guest");
        // Pre-stores the hash of "0125" so the verify screen has a pattern to check.
        GestureHolder.getInstance().saveEncryptedGesturePassword(sha256("0125"));

        // errorLimit 3 allows three wrong patterns before input locks.
        GestureLockActivity lock = open(GestureConstants.MODE_VERIFY_GESTURE, "guest", null, 3);
        assertEquals("Verify gesture password", text(lock, R.id.toolbar_title));
        View pad = lock.findViewById(R.id.lockPatternView);
        // This first wrong attempt is followed by a second; the message is checked only after
        // both.
        draw(lock, 0, 1, 2, 4);
        draw(lock, 6, 7, 8, 5);
        assertEquals("Wrong pattern. Try again", message(lock));
        // The third wrong pattern reaches the limit. The pad is disabled and a 30-second countdown
        // starts.
        draw(lock, 0, 3, 6, 7);
        assertEquals("Too many wrong patterns. Try again in 30 s", message(lock));
        assertFalse(pad.isEnabled());
        // Even the right pattern is ignored while locked, so the screen stays open.
        draw(lock, 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        // Ten simulated seconds take the countdown from 30 to 20.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Too many wrong patterns. Try again in 20 s", message(lock));

        // Another 21 seconds (31 in all) passes the lockout, so the pad is enabled again.
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        assertTrue(pad.isEnabled());
        assertEquals("Draw your unlock pattern", message(lock));
        draw(lock, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // A correct verify leaves the raw pattern in memory, which later decrypts the store's
        // data.
        assertEquals("0125", GestureHolder.getInstance().getRawGesturePassword());
    }

    @Test
    public void theBenchSetsAPatternInTheAccountStoreThenVerifiesIt() throws Exception {
        GestureHolder.getInstance().setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_APP);
        GestureHolder.getInstance().switchStore("mockStore1");
        // The bench looks in the account store, so this app-wide hash is not found. Verify only
        // toasts and starts nothing.
        GestureHolder.getInstance().saveEncryptedGesturePassword(sha256("0125")); // the app-wide store, not the account's
        ActivityStack.getInstance().navigateTo(from, "/eaglegesturepassword/eaglegesturepasswordnativemodule", null, -1);
        ModuleContainer bench = Robolectric.buildActivity(ModuleContainer.class, shadowOf(from).getNextStartedActivity()).setup().get();
        bench.findViewById(R.id.verify_gesture).performClick();
        assertEquals("未找到手势密码！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bench).getNextStartedActivity());

        // Set starts the lock screen for a result. The pattern is drawn twice and then confirmed.
        bench.findViewById(R.id.set_gesture).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(bench).getNextStartedActivityForResult();
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, asked.intent).setup().get();
        draw(lock, 0, 1, 2, 5, 8);
        draw(lock, 0, 1, 2, 5, 8);
        lock.findViewById(R.id.confirmBtn).performClick();
        // Robolectric does not return results between activities, so the lock's result is
        // delivered to the bench's onActivityResult by hand.
        shadowOf(bench).receiveResult(asked.intent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals("设置密码成功！", ShadowToast.getTextOfLatestToast());
        // The bench passed mockPrivateKey1 as the data to protect, and it now decrypts from the
        // new store.
        assertEquals("mockPrivateKey1", GestureHolder.getInstance().getCurrentStore().getDesDecryptData());

        bench.findViewById(R.id.verify_gesture).performClick();
        asked = shadowOf(bench).getNextStartedActivityForResult();
        // The verify request uses the mode constant as its request code and names the store in an
        // extra.
        assertEquals(GestureConstants.MODE_VERIFY_GESTURE, asked.requestCode);
        assertEquals("mockStore1", asked.intent.getStringExtra("gesture_store_name"));
    }

    @Test
    public void storesFollowTheStrategyExpireByTimeAndOpenTheirDataAfterTheRightPattern() throws Exception {
        GestureHolder holder = GestureHolder.getInstance();
        // Under STRATEGY_APP every store name reads one shared record, so alice's hash is seen
        // under bob.
        holder.setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_APP);
        holder.switchStore("alice");
        holder.saveEncryptedGesturePassword("hashA");
        holder.switchStore("bob");
        assertEquals("hashA", holder.getEncryptedGesturePassword());
        // Under STRATEGY_ACCOUNT, bob has his own empty store, which reads as "".
        holder.setStoreStrategy(GestureConstants.STORE_STRATEGY.STRATEGY_ACCOUNT);
        holder.switchStore("bob");
        assertEquals("", holder.getEncryptedGesturePassword());

        holder.switchStore("carol");
        holder.saveEncryptedGesturePassword(sha256("3456"));
        holder.setRawGesturePassword("3456");
        holder.getCurrentStore().desEncryptAndSaveData("card-pin-2468");
        // Data saved a moment ago is not yet old, so this clean keeps it; it is still decryptable
        // at the end.
        holder.getCurrentStore().cleanByTime(GestureConstants.DEFAULT_CLEAR_DURATION);
        holder.setRawGesturePassword((String) null); // the app restarts: the pattern is no longer in memory
        // With no raw pattern in memory, decrypting does not give back the plain text.
        assertNotEquals("card-pin-2468", holder.getCurrentStore().getDesDecryptData());

        GestureLockActivity lock = open(GestureConstants.MODE_VERIFY_GESTURE, "carol", null, 0);
        // Drawing the right pattern puts it back in memory, which opens the data again.
        draw(lock, 3, 4, 5, 6);
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertEquals("card-pin-2468", holder.getCurrentStore().getDesDecryptData());

        // Backdates the store's modify time by 31 days (2,678,400,000 ms). The emptied hash below
        // shows this is beyond DEFAULT_CLEAR_DURATION.
        from.getSharedPreferences("Pref_prefix_GesturePassword carol", Context.MODE_PRIVATE).edit()
                .putString("store_modify_time", String.valueOf(System.currentTimeMillis() - 31 * 24 * 3600_000L)).commit();
        holder.getCurrentStore().cleanByTime(GestureConstants.DEFAULT_CLEAR_DURATION);
        assertEquals("", holder.getEncryptedGesturePassword());
        // With no stored pattern left, the verify screen finishes as soon as it opens.
        assertTrue(open(GestureConstants.MODE_VERIFY_GESTURE, "carol", null, 0).isFinishing());
    }
}
