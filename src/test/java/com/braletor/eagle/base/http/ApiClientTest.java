/*
 * Checks the request side of the Api singleton against the local backend: which services it
 * caches, which headers each request carries, and how a response cache answers offline. The first
 * test sends a request through the string service and reads its recorded headers. It then points
 * the mobile host at the backend and sends a call tagged url_name:mobile, whose recorded request
 * lacks that tag and carries the cookie set by the first reply. The second test enables a cache,
 * drops the network and expects the same body, with only one request reaching the server.
 */
package com.braletor.eagle.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.cache.CacheStrategy;
import com.braletor.eagle.base.logutil.LogUploadApi;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.web.EagleWebViewService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** A call declared the way LoginApiService declares its calls (that interface is the login part's). */
    interface MobileLogSearch {
        /**
         * The url_name:mobile header sends a relative path to the host in MOBILE_URL. The recorded
         * request shows the header itself is removed before sending.
         */
        @Headers({"url_name:mobile"})
        @GET("LogServe/LogSearch")
        Observable<String> search(@Query("act") String act);
    }

    private BackendServer server;

    @After
    public void tearDown() {
        // Extra headers live on the singleton, so without this the acctoken added below would go
        // out with later tests' requests.
        Api.getInstance().clearExternalHeaders();
        server.stop();
    }

    @Test
    public void requestsCarryCommonHeadersTokenCookiesAndExtraHeadersAndUrlNameMovesThem() throws Exception {
        server = Backend.start();
        BaseApplication app = BaseApplication.getDefault();
        String root = "http://127.0.0.1:" + server.port() + "/";
        // The stored token is sent in the token header, as the asserts on the first request show.
        SharePreUtil.putString("token", app, "token", "t-42");
        Api api = Api.getInstance();
        api.addHeader("acctoken", "acc-7");
        // createApi returns the same cached service for the same interface, while createNewApi
        // builds a new one on each call.
        assertSame(api.createApi(LogUploadApi.class), api.createApi(LogUploadApi.class));
        assertNotSame(api.createNewApi(LogUploadApi.class), api.createNewApi(LogUploadApi.class));
        EagleWebViewService web = api.createStringApi(EagleWebViewService.class);
        // createStringApi also caches one service per interface.
        assertSame(web, api.createStringApi(EagleWebViewService.class));

        // the string service hands the body over as it came
        String body = new Backend.Outcome<String>().await(api.applySchedulers(
                web.fetchService(root + "LogServe/LogSearch", Collections.singletonMap("act", "install")))).value;
        assertTrue(body, body.startsWith("{\"code\":\"0\"") && body.contains("first start after install"));
        // Backend.start gave a fresh server, so index 0 is the fetch above.
        BackendServer.Recorded first = server.requests().get(0);
        assertEquals("android:15", first.header("phoneSystem"));
        assertEquals("1.0.1.0", first.header("appVersion"));
        assertEquals("1.0", first.header("apiVersion"));
        assertEquals("en", first.header("language"));
        assertEquals("application/json;charset=utf-8", first.header("Content-Type"));
        assertTrue(first.header("deviceID") != null && first.header("phoneType") != null);
        assertEquals("t-42", first.header("token"));
        assertEquals("acc-7", first.header("acctoken"));
        // No Cookie goes out yet, because the server has set none before this request.
        assertNull(first.header("Cookie"));

        // the session cookie the server set comes back; the login's MOBILE_URL takes url_name:mobile calls
        app.getUrlConfig().setMOBILE_URL(root);
        // After removeHeader the acctoken header no longer goes out, which the second request
        // confirms.
        api.removeHeader("acctoken");
        new Backend.Outcome<String>().await(api.applySchedulers(
                api.createStringApi(MobileLogSearch.class).search("install")));
        List<BackendServer.Recorded> seen = server.requests();
        BackendServer.Recorded second = seen.get(seen.size() - 1);
        assertEquals("/LogServe/LogSearch", second.path);
        assertEquals(200, second.status);
        assertNull(second.header("url_name"));
        assertNull(second.header("acctoken"));
        // The JSESSIONID cookie was set by the first reply, so the client keeps cookies across
        // requests and across the two services.
        assertTrue(second.header("Cookie"), second.header("Cookie").matches("JSESSIONID=\\w+"));
    }

    @Test
    public void anEnabledCacheAnswersOfflineWithTheLastReply() throws Exception {
        server = Backend.start();
        Api api = Api.getInstance();
        // 1 << 20 = 1048576 sets the cache size. NETWORK_ELSE_CACHE asks the network while one is
        // up and falls back to the stored reply otherwise.
        api.enableCache(1 << 20, CacheStrategy.NETWORK_ELSE_CACHE);
        try {
            String url = "http://127.0.0.1:" + server.port() + "/LogServe/LogSearch";
            String online = new Backend.Outcome<String>().await(api.applySchedulers(
                    api.createStringApi(EagleWebViewService.class).fetchService(url, Collections.<String, String>emptyMap()))).value;
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Clearing the active network makes the app see itself as offline, so the second fetch
            // must be answered from the cache.
            shadowOf(cm).setActiveNetworkInfo(null);
            String offline = new Backend.Outcome<String>().await(api.applySchedulers(
                    api.createStringApi(EagleWebViewService.class).fetchService(url, Collections.<String, String>emptyMap()))).value;
            assertEquals(online, offline);
            // Only the online fetch reached the server.
            assertEquals(1, server.requests().size());
        } finally {
            // The cache is turned off in finally so that a failed assert does not leave it on for
            // later tests.
            api.disableCache();
        }
    }
}
