/*
 * Robolectric tests of the two kinds of home screen. Each test first calls AppJson.use with a
 * nativeapp section, then AppJson.launch, so the screen is built from that section. The tests then
 * click views or drag a finger over the screen and check which fragment shows. A tab home is
 * checked through its tab bar; a menu home through its side drawer.
 */
package io.lorvoza.yologo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.braletor.eagle.base.widget.TabLayout;

import io.lorvoza.yologo.menu.MainMenuActivity;
import io.lorvoza.yologo.tab.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Two quoted route entries that the tests paste into a JSON urls array. The query string
     * carries each entry's title, icon and colors, and "Two" is the title that the tests search
     * for.
     */
    private static final String URLS = "'/bluetoothdevice/bluetoothdevicenativemodule?icon=601&title=One&color=#999999&selectColor=#1E88E5',"
            + "'/bluetoothdevice/mkblemodule?title=Two&color=#999999&selectColor=#1E88E5'";

    @Test
    public void tabHomeHasATabPerUrlAndShowsItsPageOnClick() throws Exception {
        // Type 0 with the two entries gives a tab home with one tab per entry.
        AppJson.use("{nativeapp:{type:0,urls:[" + URLS + "]}}");
        MainTabActivity home = (MainTabActivity) AppJson.launch();
        TabLayout bar = home.findViewById(R.id.tab_menu);
        assertEquals(2, bar.getChildCount());
        // Inside each tab, the TextView holding the title is the tab's second child.
        assertEquals("Two", ((TextView) ((ViewGroup) bar.getChildAt(1)).getChildAt(1)).getText().toString());
        bar.getChildAt(1).performClick();
        // The click takes effect only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals(1, home.getSelectedPosition());
        assertTrue(home.getFragments().get(1).isVisible() && !home.getFragments().get(0).isVisible());
    }

    @Test
    public void tabHomeWithAddButtonOpensItsPopMenuEntries() throws Exception {
        // Type 2 with an "add" extra adds a centre button; each extraParams entry becomes one item
        // of its pop menu.
        AppJson.use("{nativeapp:{type:2,urls:[" + URLS + "],extra:{type:'add',style:{image:'add.png',column:3},"
                + "extraParams:[{icon:'scan.png',name:'Web',url:'https://example.org/'}]}}}");
        AppJson.launch();
        MainTabActivity home = (MainTabActivity) AppJson.launch(); // a second start keeps one blank slot
        TabLayout bar = home.findViewById(R.id.tab_menu);
        // The two tabs plus the blank slot for the add button.
        assertEquals(3, bar.getChildCount());

        home.findViewById(R.id.iv_add).performClick();
        // findText returns null if no pop menu item shows "Web", and the next line then throws
        // NullPointerException.
        View item = findText(home.getWindow().getDecorView(), "Web");
        ((View) item.getParent()).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EagleWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.org/", next.getStringExtra("url"));
    }

    @Test
    public void anAddButtonWithoutEntriesDoesNothingAndEntriesWithoutAStyleLeaveTheTabsAsTheyAre() throws Exception {
        AppJson.use("{nativeapp:{type:2,urls:[" + URLS + "],extra:{type:'add',style:{image:'add.png',column:3}}}}");
        MainTabActivity home = (MainTabActivity) AppJson.launch();
        // With no extraParams, the click opens nothing and the screen stays shown.
        home.findViewById(R.id.iv_add).performClick();
        assertTrue(home.getWindow().getDecorView().isShown());

        AppJson.use("{nativeapp:{type:2,urls:[" + URLS + "],extra:{type:'add',"
                + "extraParams:[{icon:'scan.png',name:'Web',url:'https://example.org/'}]}}}");
        home = (MainTabActivity) AppJson.launch();
        // Without a style, only the tabs are built.
        assertEquals(2, ((TabLayout) home.findViewById(R.id.tab_menu)).getChildCount());
    }

    @Test
    public void menuHomeListsEveryEntryInItsDrawer() throws Exception {
        AppJson.use("{nativeapp:{type:1,urls:[" + URLS + "]}}");
        MainMenuActivity home = (MainMenuActivity) AppJson.launch();
        DrawerLayout drawer = home.findViewById(R.id.root_drawerLayout);
        View screen = home.getWindow().getDecorView();
        // Measure and lay out the screen at 480x800 first, so the drawer has a size and the edge
        // touch lands on it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis(); // a finger swipes in from the left edge: the menu slides out
        // The finger goes down 2 px from the left edge. Twenty moves of 15 px, 16 ms apart, carry
        // it to x = 2 + 20*15 = 302, where it lifts.
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 400, 0));
        for (int k = 1; k <= 20; k++) {
            drawer.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 2 + k * 15, 400, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 302, 400, 0));
        drawFrames(screen);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        RecyclerView rows = home.findViewById(R.id.rv_slidemenu_container);
        assertEquals(3, rows.getAdapter().getItemCount()); // two entries and the list's footer
        assertTrue(home.getFragments().get(0).isVisible());
        ((View) findText(rows, "Two").getParent()).performClick();
        drawFrames(screen);
        assertTrue(home.getFragments().get(1).isVisible() && !home.getFragments().get(0).isVisible());
        assertFalse(drawer.isDrawerVisible(GravityCompat.START)); // the menu slid back in
    }

    /** A second passes while the display draws the screen every 16 ms: a drawer moves as it is drawn. */
    private static void drawFrames(View screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each add up to 960 ms, and each draw lets the drawer move on.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
    }

    static View findText(View v, String text) {
        // Searches depth first and returns the first TextView whose whole text equals text, or
        // null if none does.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
