/*
 * Sets the app language to zh and checks it in two places: a toast shown by a web page, and the
 * language header on a request sent through the page's JavaScript bridge. A JDK HttpServer on a
 * free port records that header and answers with an empty JSON object. The page asks the bridge's
 * _fetchData_ handler for a GET. The test then runs the main looper until the page is sent
 * __fetchSuccess__, for at most 250 rounds of 20 ms.
 */
package com.braletor.eagle.base.utils;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.braletor.eagle.base.web.WebPages;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @Test
    public void chosenLanguageShowsInTextsAndGoesOutAsRequestHeader() throws Exception {
        final String[] language = {null};
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            language[0] = exchange.getRequestHeaders().getFirst("language");
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            LanguageUtils.setAppLanguage(RuntimeEnvironment.getApplication(), "zh");
            EagleWebViewActivity page = WebPages.open("press_back_exit", "true");
            page.findViewById(R.id.toolbar_back).performClick();
            // With press_back_exit set, a back click shows a toast instead of leaving, and its
            // text comes from the zh resources.
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());

            WebPages.js(page, "{handlerName:'_fetchData_',data:{url:'http://127.0.0.1:" + server.getAddress().getPort()
                    + "/lang',param:'{}',method:'GET',callbackId:'c1'}}");
            // Each round sleeps 20 ms, then runs queued main-thread work, where the bridge reply
            // arrives. The 250 rounds cap the wait at about 5 s.
            for (int i = 0; i < 250 && !String.valueOf(WebPages.sentToPage(page)).contains("__fetchSuccess__"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The header carries the language chosen above.
            assertEquals("zh", language[0]);
        } finally {
            // Stopped in finally with no delay, so a failed assert does not leave the port bound.
            server.stop(0);
        }
    }
}
