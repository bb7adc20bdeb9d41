/*
 * Checks that FileRequestBody and FileResponseBody report progress while a large log record goes
 * up and comes back through Api's string service. The upload wraps a JSON body of about 100000
 * characters in FileRequestBody. The download adds a network interceptor that wraps each response
 * body in FileResponseBody. Each listener call is kept as a {total, done} pair, and assertProgress
 * checks that the first pair is partial and the last is complete.
 */
package com.braletor.eagle.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.logutil.LogParams;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.web.EagleWebViewService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FileProgressTest {

    private BackendServer server;
    /**
     * Kept in a field so that tearDown can remove it even when an assert fails.
     */
    private Interceptor download;

    @After
    public void tearDown() {
        // Clears the debuggable flag and syncs SystemUtil so later tests see a release build
        // again.
        BaseApplication.getDefault().getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SystemUtil.syncIsDebug(BaseApplication.getDefault());
        Api.getInstance().removeInterceptor(download);
        Api.getInstance().clearAllApi();
        server.stop();
    }

    /** Progress came in steps, the last one with the whole length. */
    private static void assertProgress(long length, List<long[]> steps) {
        // A first step below the length means progress came in more than one step. The last pair
        // must be {length, length}, the total and the count done.
        assertTrue(steps.get(0)[1] < length);
        assertArrayEquals(new long[]{length, length}, steps.get(steps.size() - 1));
    }

    @Test
    public void uploadAndDownloadReportTheirProgress() throws Exception {
        // a debug build, whose client also logs the bodies it sends
        BaseApplication.getDefault().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        SystemUtil.syncIsDebug(BaseApplication.getDefault());
        server = Backend.start();
        String root = "http://127.0.0.1:" + server.port() + "/";
        StringBuilder trace = new StringBuilder();
        // Appends numbered stack-like lines until the text reaches 100000 characters, so the body
        // is large enough for the first progress step to be partial.
        while (trace.length() < 100000) {
            trace.append("at com.braletor.eagle.base.core.BaseActivity.onCreate(BaseActivity.java:").append(trace.length()).append(")\n");
        }
        LogParams params = new LogParams();
        params.act = "crash";
        params.message = trace.toString();
        // The body is built here so that json.contentLength() is the exact size of what is sent.
        RequestBody json = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        List<long[]> up = new CopyOnWriteArrayList<>();
        String reply = new Backend.Outcome<String>().await(Api.getInstance().applySchedulers(Api.getInstance()
                .createStringApi(EagleWebViewService.class).postService(root + "LogServe/LogUpload",
                        new FileRequestBody<String>(json, (total, done) -> up.add(new long[]{total, done}))))).value;
        // The regex keeps only the reply's data object, which must be {"id":2}.
        assertEquals("{\"id\":2}", reply.replaceAll(".*\"data\":(\\{[^}]*\\}).*", "$1"));
        assertProgress(json.contentLength(), up);

        List<long[]> down = new CopyOnWriteArrayList<>();
        // The interceptor wraps the body the network returned, so progress is counted as the reply
        // is read.
        download = chain -> {
            Response response = chain.proceed(chain.request());
            return response.newBuilder().body(new FileResponseBody<String>(response.body(),
                    (total, done) -> down.add(new long[]{total, done}))).build();
        };
        Api.getInstance().addNetworkInterceptor(download);
        // The services are built again so that their client includes the interceptor just added.
        Api.getInstance().clearAllApi();
        String found = new Backend.Outcome<String>().await(Api.getInstance().applySchedulers(Api.getInstance()
                .createStringApi(EagleWebViewService.class).fetchService(root + "LogServe/LogSearch",
                        Collections.singletonMap("act", "crash")))).value;
        // The searched record's message equals the uploaded trace, so the whole text made the
        // round trip.
        assertEquals(params.message, new Gson().fromJson(found, JsonObject.class).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("message").getAsString());
        // Progress counts bytes, so the expected length is the UTF-8 size of the body, not its
        // character count.
        assertProgress(found.getBytes("UTF-8").length, down);
    }
}
