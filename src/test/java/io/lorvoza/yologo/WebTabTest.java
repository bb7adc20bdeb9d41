/*
 * Checks that a web page in the main tab screen receives the result of a screen it opens through
 * the eagle bridge: the test registers a fragment route for a WebModule subclass, launches the app
 * on it, sends a bridge URL to the WebView's client and delivers a result to the activity.
 */
package io.lorvoza.yologo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.braletor.eagle.base.module.WebModule;

import io.lorvoza.yologo.tab.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest {

    /** A web module of the app, as a module's own WebModule subclass names its page. */
    public static class TabPage extends WebModule {
        @Override
        public String getWebUrl() {
            return "https://example.org/tab";
        }
    }

    @Test
    public void aWebPageInATabGetsTheResultOfWhatItOpened() throws Exception {
        // its route, as ARouter's compiler declares one for an @Route class
        LogisticsCenter.addRouteGroupDynamic("webtab", atlas -> atlas.put("/webtab/page",
                RouteMeta.build(RouteType.FRAGMENT, TabPage.class, "/webtab/page", "webtab", null, -1, Integer.MIN_VALUE)));
        AppJson.use("{nativeapp:{type:0,urls:['/webtab/page?title=Web']}}");
        MainTabActivity home = (MainTabActivity) AppJson.launch();
        // Runs the main looper's queued tasks so the tab's WebView exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = home.findViewById(R.id.iEagleWebView);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "eagle://_eagle_bridge_?{handlerName:'_openQRCode_',data:{needResult:true,callbackId:'t1'}}"));
        // Robolectric only records the screen started for a result, so the test hands back
        // RESULT_OK with a result extra, as that screen would.
        IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ROOM-7"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"resp\":{\"data\":\"ROOM-7\"}"));
    }
}
