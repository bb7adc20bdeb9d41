/*
 * Checks the two ways a loading dialog is tied to a request: ProgressApiCallback on Api's RxJava 2
 * calls, and ApiFactory.setObservable on the RxJava 1 calls of LegacyLogApi. Each test starts a
 * request from a plain Robolectric activity, reads the dialog through ShadowDialog and waits with
 * Backend.await until the callback has its answer. The second test also checks setObservable's two
 * boolean arguments: set one way, an error shows no toast, and swapped, it shows one. It then
 * checks that cancelling the dialog with back keeps the answer from reaching the callback.
 */
package com.braletor.eagle.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.http.api.ApiFactory;
import com.braletor.eagle.base.http.callbacks.ProgressApiCallback;
import com.braletor.eagle.base.http.callbacks.RxCallback;
import com.braletor.eagle.base.logutil.ApiResponse;
import com.braletor.eagle.base.logutil.LogParams;
import com.braletor.eagle.base.web.EagleWebViewService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProgressCallbacksTest {

    /**
     * ApiFactory's services use the RxJava 1 call adapter and no interface of the project returns an
     * rx.Observable, so this is LogUploadApi's call as an RxJava 1 caller of ApiFactory would declare it.
     */
    interface LegacyLogApi {
        @POST("/LogServe/LogUpload")
        rx.Observable<ApiResponse<Object>> uploadLog(@Body LogParams logParams);

        /**
         * The backend has no handler for this path, so the call fails with an HTTP error.
         */
        @GET("/LogServe/Missing")
        rx.Observable<ApiResponse<Object>> missing();
    }

    /** What an RxCallback was told. */
    static class Told implements RxCallback<ApiResponse<Object>> {
        /**
         * Each field stays at its default until the matching callback runs. The cancel check at
         * the end relies on this.
         */
        ApiResponse<Object> next;
        Throwable error;
        boolean completed;

        @Override
        public void onNext(ApiResponse<Object> response) {
            next = response;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public void onCompleted() {
            completed = true;
        }
    }

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void progressApiCallbackShowsTheLoadingDialogUntilTheReplyComes() throws Exception {
        server = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] body = new String[2];
        Api.getInstance().applySchedulers(Api.getInstance().createStringApi(EagleWebViewService.class).fetchService(
                "http://127.0.0.1:" + server.port() + "/LogServe/LogSearch", Collections.<String, String>emptyMap()))
                .subscribe(new ProgressApiCallback<String>(activity) {
                    @Override
                    protected void safeOnNext(String s) {
                        body[0] = s;
                    }

                    @Override
                    public void onFinish() {
                        body[1] = "finished";
                    }
                });
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is already showing right after subscribing, before the looper has run the
        // reply.
        assertTrue(loading instanceof HHProgressAlertDialog && loading.isShowing());
        Backend.await(() -> body[1] != null);
        assertTrue(body[0].contains("first start after install"));
        // Once the reply has arrived, the dialog is no longer showing.
        assertFalse(loading.isShowing());
    }

    @Test
    public void legacyApiFactoryShowsProgressToastsErrorsWhenAskedAndStopsWhenTheDialogIsCancelled() throws Exception {
        server = Backend.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LegacyLogApi api = ApiFactory.getInstance().createApi(LegacyLogApi.class, activity);
        LogParams params = new LogParams();
        params.act = "legacy";

        Told ok = new Told();
        // Shows the loading dialog and subscribes the callback. The envelope's code "0" below
        // marks a successful upload.
        ApiFactory.getInstance().setObservable(activity, api.uploadLog(params), ok);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Backend.await(() -> ok.completed);
        assertEquals("0", ok.next.getCode());
        assertFalse(loading.isShowing());

        Told quiet = new Told();
        ApiFactory.getInstance().setObservable(activity, api.missing(), true, false, quiet);
        Backend.await(() -> quiet.error != null);
        // With true, false the failure reaches onError and no toast is shown.
        assertNull(ShadowToast.getLatestToast());
        Told loud = new Told();
        ApiFactory.getInstance().setObservable(activity, api.missing(), false, true, loud);
        Backend.await(() -> loud.error != null);
        // With the two flags swapped, the same failure shows the server error toast.
        assertEquals("Server error, please try again", ShadowToast.getTextOfLatestToast());

        // the user closes the loading dialog with back: the answer no longer arrives
        server.handle("/LogServe/LogUpload", call -> {
            try {
                // The 300 ms delay keeps the upload in flight, so the back press lands before any
                // reply.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            call.ok(null);
        });
        Told cancelled = new Told();
        ApiFactory.getInstance().setObservable(activity, api.uploadLog(params), cancelled);
        // Back on the dialog cancels it, and the request is cancelled with it.
        ShadowDialog.getLatestDialog().onBackPressed();
        long end = System.currentTimeMillis() + 800;
        // Keeps running the looper for 800 ms, well past the 300 ms delay, so a reply that had not
        // been dropped would have arrived.
        Backend.await(() -> System.currentTimeMillis() > end);
        // No callback fired, not even onError or onCompleted, so the cancelled call ends silently.
        assertTrue(cancelled.next == null && cancelled.error == null && !cancelled.completed);
    }
}
