/*
 * Drives ActivityStack's navigateTo and finish methods from an EagleWebViewActivity built by
 * Robolectric, then reads what was started through the activity's shadow. A route path opens a
 * screen that gets the route's query and the given extras. A full web address opens the web view
 * for a result, with its query pairs as extras. Unknown targets only raise a toast. The last test
 * relies on the stack being one shared instance that pages join when they are set up, so it
 * empties the stack first.
 */
package com.braletor.eagle.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.web.EagleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Every page built here goes through the full setup, so its web view has loaded the intent's
     * url before the asserts run.
     */
    private static EagleWebViewActivity page(Intent intent) {
        return Robolectric.buildActivity(EagleWebViewActivity.class, intent).setup().get();
    }

    private static EagleWebViewActivity page() {
        return page(new Intent(RuntimeEnvironment.getApplication(), EagleWebViewActivity.class)
                .putExtra("url", "file:///android_asset/www/index.html"));
    }

    @Test
    public void routesAndWebUrlsOpenTheirScreensWithTheirExtras() {
        EagleWebViewActivity from = page();
        Bundle extras = new Bundle();
        extras.putString("url", "https://example.org/a");
        // A request code of -1 gives a plain start, read with getNextStartedActivity. The query's
        // hideActionBar=true reaches the opened page, whose action bar is then hidden.
        ActivityStack.getInstance().navigateTo(from, "/eaglebase/web/eaglewebview?hideActionBar=true", extras, -1);
        Intent route = shadowOf(from).getNextStartedActivity();
        assertEquals(EagleWebViewActivity.class.getName(), route.getComponent().getClassName());
        // needBack is 1 on the routed intent, though neither the route nor the extras set it.
        assertEquals(1, route.getIntExtra("needBack", 0));
        EagleWebViewActivity opened = page(route);
        assertEquals("https://example.org/a", shadowOf((WebView) opened.findViewById(R.id.iEagleWebView)).getLastLoadedUrl());
        assertFalse(opened.getSupportActionBar().isShowing());

        // Discards whatever for-result start is queued, so the read after the next call sees only
        // that call's intent.
        shadowOf(from).getNextStartedActivityForResult();
        // A web address with request code 9 is started for a result. The whole address goes in the
        // url extra, and each query pair becomes a string extra, here x=1.
        ActivityStack.getInstance().navigateTo(from, "https://example.org/b?x=1", null, 9);
        ShadowActivity.IntentForResult web = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(9, web.requestCode);
        assertEquals("https://example.org/b?x=1", web.intent.getStringExtra("url"));
        assertEquals("1", web.intent.getStringExtra("x"));

        // A path that matches no route shows the plain text "module not exist!" rather than a
        // string resource.
        ActivityStack.getInstance().navigateTo(from, "/no/such", null, -1);
        assertEquals("module not exist!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eagleHelpersMissingFromTheAppAndNonHtmlFilesShowCannotFindModule() {
        EagleWebViewActivity from = page();
        ActivityStack.getInstance().navigateTo(from, "eagle://eaglelocation/map", null, -1);
        assertEquals(from.getString(R.string.can_not_find_module), ShadowToast.getTextOfLatestToast());
        ActivityStack.getInstance().navigateTo(from, "file:///sdcard/a.pdf", null, -1);
        // A file address that is not HTML gives the same toast. The count of 2 shows that each
        // call raised its own toast, and the null below shows that neither call started anything.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(from.getString(R.string.can_not_find_module), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void aRouteWhoseQueryHoldsAWebAddressOpensTheWebView() {
        EagleWebViewActivity from = page();
        // The url value in the query is itself a full web address. It is passed whole and becomes
        // the address the opened web view loads.
        ActivityStack.getInstance().navigateTo(from, "/eaglebase/web/eaglewebview?url=https://example.com", null, -1);
        Intent route = shadowOf(from).getNextStartedActivity();
        assertEquals(EagleWebViewActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("https://example.com", shadowOf((WebView) page(route).findViewById(R.id.iEagleWebView)).getLastLoadedUrl());
    }

    @Test
    public void theStackFinishesOneAllOrDownToTheRoot() {
        ActivityStack stack = ActivityStack.getInstance();
        // Empties the shared stack first, because pages from earlier tests may still be on it.
        stack.finishAllActivity();
        EagleWebViewActivity root = page();
        EagleWebViewActivity second = page();
        EagleWebViewActivity third = page();
        assertEquals(third, stack.currentActivity());
        // finishToRoot finishes every page above the first one and leaves the root running.
        stack.finishToRoot();
        assertTrue(second.isFinishing() && third.isFinishing());
        assertFalse(root.isFinishing());

        EagleWebViewActivity other = page();
        stack.finishActivity(other);
        assertTrue(other.isFinishing());
        // A size of 1 shows that finishToRoot and finishActivity both took their pages off the
        // stack, leaving only root.
        assertEquals(1, stack.getActivitySize());
        stack.finishAllActivity();
        assertTrue(root.isFinishing());
    }
}
