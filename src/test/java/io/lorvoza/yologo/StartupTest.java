package io.lorvoza.yologo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.web.EagleWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherOpensTheWebappEntryOfAppJson() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(EagleWebViewActivity.class.getName(), next.getComponent().getClassName());

        EagleWebViewActivity web = Robolectric.buildActivity(EagleWebViewActivity.class, next).setup().get();
        WebView webView = web.findViewById(R.id.iEagleWebView);
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
