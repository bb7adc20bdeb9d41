/*
 * Tests the screen's header bar and its helpers on a page opened through WebPages: titles and
 * menus set by page script, the three title modes, the loading dialog, the floating status bar,
 * and the settings dialog after the camera permission is denied. Page messages go in as prompts
 * through WebPages.js and replies are read with WebPages.sentToPage. Views inside popups and
 * dialogs have no known ids here, so findText locates them by their text.
 */
package com.braletor.eagle.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.enums.FloatColor;
import com.braletor.eagle.base.utils.ActionBarUtil;
import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.braletor.eagle.base.web.WebPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class HeaderBarTest {

    /**
     * A menu message with three titles, enough for the later ones to move into the overflow popup.
     */
    private static final String MENUS = "{handlerName:'_setOptionMenu_',data:{menus:[{title:'%s'},{title:'%s'},{title:'%s'}]}}";

    @Test
    public void pageSetsTitleAndMenusWithAnOverflowPopup() {
        EagleWebViewActivity page = WebPages.open();
        WebPages.js(page, "{handlerName:'_setNavBarStyle_',data:{title:'My Page',isHidden:false}}");
        assertEquals("My Page", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());

        WebPages.js(page, String.format(MENUS, "Share", "Copy", "Help"));
        ViewGroup menus = page.findViewById(R.id.toolbar_menu_container);
        // With three menus only the first title and the overflow button are in the bar; the rest
        // go in the popup.
        assertEquals(2, menus.getChildCount()); // "Share" and the "+" of the overflow
        assertEquals("Share", ((TextView) menus.getChildAt(0)).getText().toString());
        menus.getChildAt(1).performClick();
        PopupWindow overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) findText(overflow.getContentView(), "Help").getParent()).performClick();
        assertFalse(overflow.isShowing());
        // Choosing Help closes the popup and reports its index in the full list, 2, not its place
        // in the popup.
        assertTrue(WebPages.sentToPage(page).contains("\"handlerName\":\"__clickOptionMenuCallback__\",\"data\":{\"index\":2}"));

        WebPages.js(page, String.format(MENUS, "Share", "Print", "Delete")); // the overflow lists the new menus
        menus.getChildAt(1).performClick();
        assertNotNull(findText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete"));

        // The back arrow in the header finishes the page.
        page.findViewById(R.id.toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }

    /**
     * Checks that horizontal, compound and plain titles each hide the other two.
     */
    @Test
    public void titleModesShowOneAtATime() {
        EagleWebViewActivity page = WebPages.open();
        final String[] tapped = {""};
        page.setHorizontalTitle("Hotels", "Orders", new ActionBarUtil.OnHorizontalTitleClickListener() {
            @Override
            public void onLeftTitleClicked(TextView leftTitle, TextView rightTitle) {
                tapped[0] = "left";
            }

            @Override
            public void onRightTitleClicked(TextView leftTitle, TextView rightTitle) {
                tapped[0] = "right";
            }
        });
        assertOnlyShown(page, R.id.toolbar_title_horizontal);
        TextView left = page.findViewById(R.id.toolbar_title_left);
        TextView right = page.findViewById(R.id.toolbar_title_right);
        right.performClick();
        assertEquals("right", tapped[0]);
        // After a tap the tapped side takes colorLeftTitleFocused and the other side
        // colorLeftTitleUnFocused, even when the tapped side is the right one.
        assertEquals(page.getResources().getColor(R.color.colorLeftTitleFocused), right.getCurrentTextColor());
        assertEquals(page.getResources().getColor(R.color.colorLeftTitleUnFocused), left.getCurrentTextColor());

        page.getHeaderBar().setCompoundTitle("Room 301", "Hotel Aurora", 0, 0, 0, 0);
        assertOnlyShown(page, R.id.toolbar_title_compound);
        assertEquals("Hotel Aurora", ((TextView) page.findViewById(R.id.toolbar_title_bottom)).getText().toString());

        // A null listener is accepted, and setTitle afterwards brings back the plain title alone.
        page.setHorizontalTitle("Hotels", "Orders", null);
        page.setTitle("Keys", 0, 0);
        assertOnlyShown(page, R.id.toolbar_title);
    }

    /**
     * Checks that the loading dialog is reused and that the floating bar shows, takes its colour,
     * calls back and closes.
     */
    @Test
    public void loadingDialogAndFloatingBar() {
        EagleWebViewActivity page = WebPages.open();
        page.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        page.showLoading(false, "Saving");
        // A second showLoading reuses the dialog already showing instead of making another.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());
        page.closeLoading();
        assertFalse(loading.isShowing());

        ViewGroup root = (ViewGroup) page.findViewById(R.id.toolbar).getParent();
        final boolean[] connect = {false};
        page.initFloatLayout(root, null, 0, "Retry", () -> connect[0] = true);
        // initFloatLayout puts the banner first in the toolbar's parent and keeps it hidden until
        // setFloatLayout shows it.
        View banner = root.getChildAt(0);
        assertEquals(View.GONE, banner.getVisibility());
        page.setFloatLayout(true, FloatColor.RED, "Offline");
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Offline", ((TextView) banner.findViewById(R.id.tvContent)).getText().toString());
        // FloatColor.RED paints the banner with color_FFD4D4.
        assertEquals(page.getResources().getColor(R.color.color_FFD4D4), ((ColorDrawable) banner.getBackground()).getColor());
        banner.findViewById(R.id.tvConnect).performClick();
        assertTrue(connect[0]);
        banner.findViewById(R.id.ifClose).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Checks that denying the camera permission leads to the EasyPermissions settings dialog with
     * the app's texts.
     */
    @Test
    public void cameraDeniedForGoodOpensTheAppSettingsDialog() {
        EagleWebViewActivity page = WebPages.open();
        WebPages.js(page, "{handlerName:'_openCamera_',data:{cropX:0,cropY:0,ratioX:0,ratioY:0,url:'',callbackId:'c1'}}");
        ShadowActivity.PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(page.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The denial is delivered by hand through onRequestPermissionsResult with the request code
        // the screen used.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        Intent settings = shadowOf(page).getNextStartedActivity();
        assertNotNull(page.getPackageManager().resolveActivity(settings, 0)); // declared in the manifest
        // Building the holder activity from the started intent shows the dialog whose texts are
        // checked next.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(findText(dialog, "Permission required"));
        assertNotNull(findText(dialog, "No permission to use the camera"));
    }

    /**
     * Each of the three title views must be visible exactly when it is the given mode.
     */
    private static void assertOnlyShown(EagleWebViewActivity page, int mode) {
        for (int id : new int[]{R.id.toolbar_title, R.id.toolbar_title_compound, R.id.toolbar_title_horizontal}) {
            assertEquals(id == mode, page.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * string, or null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
