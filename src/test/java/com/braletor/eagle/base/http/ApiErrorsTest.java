/*
 * Checks how failures of the string service and of log uploads reach callbacks as an error code
 * and a user message. fetch sends a GET through Api's string service and waits for its Outcome.
 * assertFailure checks that no value came, then compares the code and the message with a string
 * resource. The first test walks through HTTP errors, a server that throws, a client timeout, an
 * unknown host and an offline device. The second feeds LogUploader replies whose envelope reports
 * a failure or cannot be read.
 */
package com.braletor.eagle.base.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.logutil.ApiResponseCallback;
import com.braletor.eagle.base.logutil.LogParams;
import com.braletor.eagle.base.logutil.LogUploader;
import com.braletor.eagle.base.web.EagleWebViewService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApiErrorsTest {

    private BackendServer server;

    @After
    public void tearDown() {
        // Restores the 20 second timeout lowered in the first test, then drops cached services so
        // that new ones are built with it.
        Api.TIME_OUT_SECONDS = 20;
        Api.getInstance().clearAllApi();
        server.stop();
    }

    private static Backend.Outcome<String> fetch(String url) throws InterruptedException {
        return new Backend.Outcome<String>().await(Api.getInstance().applySchedulers(Api.getInstance()
                .createStringApi(EagleWebViewService.class).fetchService(url, Collections.<String, String>emptyMap())));
    }

    /**
     * message is a string resource id, resolved against the application before comparing.
     */
    private static void assertFailure(String code, int message, Backend.Outcome<String> outcome) {
        assertNull(outcome.value);
        assertEquals(code, outcome.code);
        assertEquals(BaseApplication.getDefault().getString(message), outcome.message);
    }

    @Test
    public void serverErrorsTimeoutsUnknownHostsAndOfflineGiveTheirCodesAndMessages() throws Exception {
        server = Backend.start();
        String root = "http://127.0.0.1:" + server.port() + "/";
        // a gateway before the server answers 502 when the service behind it is down, 504 when it is too slow
        server.handle("/gateway/down", call -> call.reply(502, "text/html", "<h1>502 Bad Gateway</h1>"));
        server.handle("/gateway/slow", call -> call.reply(504, "text/html", "<h1>504 Gateway Time-out</h1>"));
        server.handle("/broken", call -> {
            throw new IOException("the service failed");
        });
        // 404 and 502 both map to server_error_pls_retry, while 504 gets service_not_available.
        assertFailure("404", R.string.server_error_pls_retry, fetch(root + "no/such/path"));
        assertFailure("502", R.string.server_error_pls_retry, fetch(root + "gateway/down"));
        assertFailure("504", R.string.service_not_available, fetch(root + "gateway/slow"));
        Backend.Outcome<String> failed = fetch(root + "broken");
        // The throwing handler leads to code "500" with the literal message "Network error 500"
        // rather than a resource text.
        assertEquals("500", failed.code);
        assertEquals("Network error 500", failed.message);

        // a server that takes longer than the client's timeout
        server.handle("/hangs", call -> {
            try {
                // The 3000 ms sleep outlasts the 1 second timeout set below. The interrupt case
                // returns without replying, so a stopped server does not write to a closed
                // exchange.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            call.ok("late");
        });
        Api.TIME_OUT_SECONDS = 1;
        // The cached services are cleared after the change so that the call below uses a client
        // built with the shorter timeout.
        Api.getInstance().clearAllApi();
        // Timeouts and unknown hosts come with the code "Err" rather than an HTTP status.
        assertFailure("Err", R.string.connect_timeout, fetch(root + "hangs"));
        // The reserved .invalid top-level name never resolves, so this call reaches the
        // cannot_connect_server case.
        assertFailure("Err", R.string.cannot_connect_server, fetch("http://nohost.invalid/LogServe/LogSearch"));

        // offline: the request is not sent
        int seen = server.requests().size();
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getDefault().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFailure("400", R.string.network_error, fetch(root + "LogServe/LogSearch"));
        // The count is unchanged, so the offline check failed the call with code 400 before any
        // request left.
        assertEquals(seen, server.requests().size());
    }

    /** What an ApiResponseCallback was told about one log upload. */
    private static String[] upload(String act) throws InterruptedException {
        // Slot 0 holds the success data, or an empty string once the call finished without any.
        // Slot 1 holds the error code and slot 2 the message.
        String[] told = new String[3];
        LogParams params = new LogParams();
        params.act = act;
        LogUploader.getInstance().upload(params).subscribe(new ApiResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                told[0] = String.valueOf(data);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                told[1] = errorCode;
                told[2] = errorMsg;
            }

            @Override
            public void onFinish() {
                // Fills slot 0 when onSuccess did not, so the wait below also ends on failures.
                told[0] = told[0] == null ? "" : told[0];
            }
        });
        Backend.await(() -> told[0] != null);
        return told;
    }

    @Test
    public void envelopeFailureCodesAndUnreadableBodiesReachOnFailure() throws Exception {
        server = Backend.start();
        // An empty act is refused in the server's envelope with code 2. Its message is passed on
        // as it is, and onSuccess is never called.
        assertArrayEquals(new String[]{"", "2", "act is required"}, upload(""));
        String unreadable = BaseApplication.getDefault().getString(R.string.parse_json_error);
        // a proxy's maintenance page, then a body of JSON null, where the envelope should be
        server.handle("/LogServe/LogUpload", call -> call.reply(200, "application/json", "<html><body>Down for maintenance</body></html>"));
        // A 200 reply whose body is HTML, not JSON, gives code 11 with the parse_json_error text.
        assertArrayEquals(new String[]{"", "11", unreadable}, upload("start"));
        server.handle("/LogServe/LogUpload", call -> call.reply(200, "application/json", "null"));
        // A JSON null body parses but holds no envelope, and ends in the same code 11 case.
        assertArrayEquals(new String[]{"", "11", unreadable}, upload("start"));
    }
}
