/*
 * Tests for the web page screen, run under Robolectric: each test opens an EagleWebViewActivity,
 * plays the page's part by calling the WebView's client and chrome client by hand, and checks what
 * the screen shows, which activities it starts and what script it evaluates back. Messages go in
 * through send as bridge URLs, and idling the main looper runs their handling to completion.
 * Replies are read back from the last evaluated script with toPage, awaitPage or answer. Results
 * from other screens are fed in with receiveResult, and the network test runs against a local
 * BackendServer on a free port.
 */
package com.braletor.eagle.base.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.ActivityStack;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;

import stubs.backend.BackendServer;

/**
 * The web container and its JS bridge. The page's script is not run here: what it sends are
 * eagle://_eagle_bridge_ URLs given to the WebView's client, and what it gets is the script the
 * bridge evaluates.
 */
@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {

    /**
     * The WebView is looked up by id on each call, so the helpers work for any page a test builds.
     */
    private static WebView web(Activity page) {
        return page.findViewById(R.id.iEagleWebView);
    }

    /** The page navigates to eagle://_eagle_bridge_?MESSAGE (URL-encoded); true when the app took it. */
    private static boolean send(Activity page, String message) {
        // Returns the client's own verdict, so a test can tell whether the bridge claimed the URL;
        // the message is URL-encoded the way a page script would put it in a link.
        boolean taken = shadowOf(web(page)).getWebViewClient().shouldOverrideUrlLoading(web(page),
                "eagle://_eagle_bridge_?" + Uri.encode(message));
        // Handlers may post their work to the main thread, so the looper is idled before the
        // caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /** The message the bridge last sent to the page: the argument of EagleBridge._callJsHandlerFromNative. */
    private static JSONObject toPage(Activity page) throws Exception {
        // Only the most recent script is read, so a later evaluation hides an earlier one.
        String js = shadowOf(web(page)).getLastEvaluatedJavascript();
        String call = "EagleBridge._callJsHandlerFromNative(";
        assertTrue(js, js.startsWith(call));
        // Drops the prefix and the last two characters, which are the closing parenthesis and
        // semicolon of a call written as prefix + JSON + ");", leaving only the JSON argument.
        return new JSONObject(js.substring(call.length(), js.length() - 2));
    }

    /** Waits (the main looper running) until the page is answered for that callback id. */
    private static JSONObject awaitPage(Activity page, String callbackId) throws Exception {
        // Polls at most 500 times with 20 ms sleeps, about ten seconds in all, and idles the main
        // looper each round so results posted from worker threads reach the page.
        for (int i = 0; i < 500; i++) {
            String js = shadowOf(web(page)).getLastEvaluatedJavascript();
            // Matches the id as it appears in serialized JSON, e.g. "callbackId":"c1"; the closing
            // quote is part of the pattern, so c1 does not match c10.
            if (js != null && js.contains("\"callbackId\":\"" + callbackId + "\"")) {
                return toPage(page);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no answer for " + callbackId);
    }

    /** The content of the callback that a query (callback id "q") got. */
    private static JSONObject answer(Activity page, String handler, String data) throws Exception {
        // The message uses unquoted keys and single-quoted strings; the bridge takes this form as
        // well as the strict one sent raw in the last test.
        send(page, "{handlerName:'" + handler + "',callbackId:'q',data:" + data + "}");
        JSONObject response = toPage(page);
        // A query reply is addressed by responseId rather than callbackId, and it wraps its
        // payload as data.status and data.content.
        assertEquals("q", response.getString("responseId"));
        assertEquals(200, response.getJSONObject("data").getInt("status"));
        return response.getJSONObject("data").getJSONObject("content");
    }

    /**
     * A full press, a down event followed by an up event, as the framework would deliver it.
     */
    private static void back(Activity page) {
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Another app (camera, crop) saves a picture of that size where the request asked it to. */
    private static void picture(Intent request, int width, int height) throws Exception {
        // The screen chose this output uri when it built the request, so a picture written here is
        // the one it reads back after the result.
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream os = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
    }

    /**
     * Opens a page by url, then a second one through ActivityStack.navigateTo, and walks the
     * second through loading, a failed load and retry, pull-to-refresh switched on by the page,
     * and link history with the back key.
     */
    @Test
    public void pagesOpenByUrlAndShowTitleProgressErrorsRefreshAndHistory() throws Exception {
        EagleWebViewActivity entry = Robolectric.buildActivity(EagleWebViewActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), EagleWebViewActivity.class)
                .putExtra("url", "file:///android_asset/www/index.html")).setup().get();
        assertEquals("file:///android_asset/www/index.html", shadowOf(web(entry)).getLastLoadedUrl());
        // navigateTo only starts an intent, so the test builds the next activity itself from the
        // intent the entry page started.
        ActivityStack.getInstance().navigateTo(entry, "https://example.org/a", null, -1);
        EagleWebViewActivity page = Robolectric.buildActivity(EagleWebViewActivity.class,
                shadowOf(entry).getNextStartedActivity()).setup().get();
        WebView web = web(page);
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        TextView title = page.findViewById(R.id.toolbar_title);

        client.onPageStarted(web, "https://example.org/a", null);
        // The progress bar is the second child of the WebView's wrapper, so this index follows the
        // layout order.
        View progress = ((ViewGroup) page.findViewById(R.id.iEagleWebViewWrap)).getChildAt(1);
        assertTrue(progress instanceof EagleWebViewProgress && progress.getVisibility() == View.VISIBLE);
        chrome.onProgressChanged(web, 60);
        chrome.onReceivedTitle(web, "Page A");
        assertEquals("Page A", title.getText().toString());
        client.onPageFinished(web, "https://example.org/a");
        assertEquals(View.GONE, progress.getVisibility());

        // A host lookup failure shows the error view; clicking it reloads once, and only a new
        // load that finishes hides it again.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.org/a");
        View error = page.findViewById(R.id.load_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageStarted(web, "https://example.org/a", null);
        client.onPageFinished(web, "https://example.org/a");
        assertEquals(View.GONE, error.getVisibility());

        SmartRefreshLayout refresh = page.findViewById(R.id.refreshLayout);
        // Before the page enables refresh, autoRefresh is refused and returns false; after the
        // bridge message it starts.
        assertFalse(refresh.autoRefresh());
        send(page, "{handlerName:'_setEnableRefresh_',data:{enable:true}}");
        assertTrue(refresh.autoRefresh());
        // Letting two seconds pass ends the refresh with a reload, bringing the reload count from
        // one to two.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(2, shadowOf(web).getReloadInvocations());

        shadowOf(web).pushEntryToHistory("https://example.org/a");
        // Ordinary http links return false, so the WebView follows them itself and the test pushes
        // the history by hand.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/b")); // a link the WebView follows
        shadowOf(web).pushEntryToHistory("https://example.org/b");
        chrome.onReceivedTitle(web, "Page B");
        back(page);
        assertEquals("https://example.org/a", web.getUrl());
        // When the earlier URL starts loading again its title "Page A" returns, although "Page B"
        // was the last title received.
        client.onPageStarted(web, "https://example.org/a", null);
        assertEquals("Page A", title.getText().toString());
        assertFalse(page.isFinishing());
        // With no history left, back finishes the page instead of going back.
        back(page);
        assertTrue(page.isFinishing());
    }

    /**
     * With press_back_exit set, the first back press only shows a toast and the second ends the
     * process with status 0; keys other than back are left unhandled.
     */
    @Test
    public void backExitsOnlyOnASecondPressWhereAskedAndOtherKeysReachTheScreen() {
        EagleWebViewActivity page = WebPages.open("press_back_exit", "true");
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        back(page);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // System.exit must not stop the test JVM, so this security manager turns an exit into a
        // SecurityException carrying the status and allows every other check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(page);
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The default is restored even when an assertion fails, so later tests run without
            // this manager.
            System.setSecurityManager(null);
        }
        assertTrue(page.isFinishing());
    }

    /**
     * Runs fetch messages against a local backend: a POST with a loading dialog, a GET without
     * one, a path the server lacks, and a body holding an escaped newline.
     */
    @Test
    public void pageFetchesGoThroughTheAppToTheBackendAndAnswerThePage() throws Exception {
        BackendServer server = new BackendServer();
        // start(0) lets the server pick a free port and returns it.
        String base = "http://127.0.0.1:" + server.start(0) + "/LogServe/";
        try {
            EagleWebViewActivity page = WebPages.open();
            send(page, "{handlerName:'_fetchData_',data:{url:'" + base + "LogUpload',method:'POST',"
                    + "param:'{\"act\":\"web\",\"message\":\"hi\"}',callbackId:'c1'}}");
            // _fetchData_ shows a loading dialog while the request runs, and the dialog is gone
            // once the reply arrives.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            JSONObject success = awaitPage(page, "c1");
            assertEquals("__fetchSuccess__", success.getString("handlerName"));
            // The body reaches the page Base64-encoded with isBase64 true, so the test decodes it
            // as UTF-8 before reading the JSON.
            assertTrue(success.getJSONObject("data").getBoolean("isBase64"));
            String body = new String(Base64.decode(success.getJSONObject("data").getString("resp"), 0), "UTF-8");
            assertEquals(0, new JSONObject(body).getInt("code"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            send(page, "{handlerName:'_fetchDataWithoutLoading_',data:{url:'" + base + "LogSearch',method:'GET',"
                    + "param:'{\"act\":\"web\"}',progressBar:false,callbackId:'c2'}}");
            body = new String(Base64.decode(awaitPage(page, "c2").getJSONObject("data").getString("resp"), 0), "UTF-8");
            assertEquals("hi", new JSONObject(body).getJSONArray("data").getJSONObject(0).getString("message"));
            // For a GET the param object is sent as a query string: {"act":"web"} becomes act=web
            // on the second recorded request.
            assertEquals("act=web", server.requests().get(1).query);

            send(page, "{handlerName:'_fetchData_',data:{url:'" + base + "Nothing',method:'GET',param:'{}',callbackId:'c3'}}");
            JSONObject failure = awaitPage(page, "c3");
            assertEquals("__fetchError__", failure.getString("handlerName"));
            // A failed request answers __fetchError__ with the app's own retry message under
            // resp.data.
            assertEquals(page.getString(R.string.server_error_pls_retry),
                    failure.getJSONObject("data").getJSONObject("resp").getString("data"));

            // The Java text a\\\\nb becomes a\\nb inside the message; the fourth recorded body
            // shows the escape kept as a backslash and an n, not turned into a newline.
            send(page, "{handlerName:'_fetchData_',data:{url:'" + base + "LogUpload',method:'POST',"
                    + "param:'{\"act\":\"web\",\"message\":\"a\\\\nb\"}',callbackId:'c4'}}");
            awaitPage(page, "c4");
            assertEquals("{\"act\":\"web\",\"message\":\"a\\nb\"}", server.requests().get(3).body);
        } finally {
            server.stop();
        }
    }

    /**
     * Takes a camera photo and an album pick through the crop step and checks that the page gets
     * each one as a JPEG data URL.
     */
    @Test
    public void photosFromCameraOrAlbumAreCroppedAndReachThePageAsBase64() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // FileProvider maps this test's folders
        // With the permission granted up front, opening the camera starts the capture intent at
        // once instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EagleWebViewActivity page = WebPages.open();
        send(page, "{handlerName:'_openCamera_',data:{cropX:200,cropY:200,ratioX:1,ratioY:1,url:'',callbackId:'cam'}}");
        IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        picture(camera.intent, 640, 480);
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop runs as request 102, with outputX taken from cropX.
        assertEquals(102, crop.requestCode);
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));
        picture(crop.intent, 480, 320);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
        String image = awaitPage(page, "cam").getJSONObject("data").getJSONObject("resp").getString("data");
        assertTrue(image.startsWith("data:image/jpg;base64,"));
        // The prefix data:image/jpg;base64, is 22 characters long, so the rest is the Base64 JPEG.
        byte[] jpeg = Base64.decode(image.substring(22), 0);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The crop app wrote 480 by 320 and the page received 240 by 160, half in each direction.
        assertEquals(240, sent.getWidth());
        assertEquals(160, sent.getHeight());

        // an upload url without an uploader set: the page still gets its picture
        send(page, "{handlerName:'_openAlbum_',data:{cropX:300,cropY:150,ratioX:2,ratioY:1,url:'https://example.org/up',callbackId:'alb'}}");
        IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        // The album runs as request 101, and its result carries the picked file's uri as data.
        assertEquals(101, album.requestCode);
        File picked = new File(page.getCacheDir(), "picked.jpg");
        try (OutputStream os = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadowOf(page).getNextStartedActivityForResult();
        // The crop is handed a FileProvider content uri for the picked file, under the package's
        // .fileprovider authority, rather than the file uri the album returned.
        assertEquals(FileProvider.getUriForFile(page, page.getPackageName() + ".fileprovider", picked), crop.intent.getData());
        // aspectX follows ratioX from the message.
        assertEquals(2, crop.intent.getIntExtra("aspectX", 0));
        picture(crop.intent, 300, 150);
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(awaitPage(page, "alb").getJSONObject("data").getJSONObject("resp").getString("data").startsWith("data:image/jpg;base64,"));
    }

    /**
     * Scans QR codes for a page that wants the result, shows the result in a local page when it
     * does not, and starts the generator.
     */
    @Test
    public void qrCodesAreScannedForThePageOrShownAndGenerated() throws Exception {
        EagleWebViewActivity page = WebPages.open();
        send(page, "{handlerName:'_openQRCode_',data:{needResult:true,callbackId:'q1'}}");
        IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.braletor.tools.eagleqrcode.QRScannerActivity", scan.intent.getComponent().getClassName());
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "ROOM-101"));
        // With needResult true the scanned text goes back to the page under callback q1.
        JSONObject scanned = toPage(page).getJSONObject("data");
        assertEquals("q1", scanned.getString("callbackId"));
        assertEquals("ROOM-101", scanned.getJSONObject("resp").getString("data"));

        send(page, "{handlerName:'_openQRCode_',data:{callbackId:'q2'}}");
        scan = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "Room 101"));
        Intent shown = shadowOf(page).getNextStartedActivity();
        // Without needResult the result opens qrcode.result.html with the text appended unencoded,
        // space included.
        assertEquals("file:///android_asset/www/qrcode.result.html?result=Room 101", shown.getStringExtra("url"));
        // Opening the asset throws if the result page is not packaged, so this checks the page
        // exists.
        page.getAssets().open("www/qrcode.result.html").close();

        send(page, "{handlerName:'_generateQRCode_',data:{data:'https://example.org/'}}");
        Intent generate = shadowOf(page).getNextStartedActivity();
        assertEquals("com.braletor.tools.eagleqrcode.QRGenerateActivity", generate.getComponent().getClassName());
        assertEquals("https://example.org/", generate.getStringExtra("data"));
        // The default given here is true, so a false value shows the intent sets useDefaultIcon to
        // false itself.
        assertFalse(generate.getBooleanExtra("useDefaultIcon", true));
    }

    /**
     * Opens windows with and without a result, reloads the page in both ways, and picks a place
     * from the map screen.
     */
    @Test
    public void windowsOpenWithOrWithoutResultCloseWithDataAndPagesReloadOrPickAPlace() throws Exception {
        EagleWebViewActivity page = WebPages.open();
        send(page, "{handlerName:'_openWindow_',data:{url:'https://example.org/form',needResult:true,callbackId:'w1'}}");
        IntentForResult form = shadowOf(page).getNextStartedActivityForResult();
        // A window opened for a result gets a request code from 1000 to 2000.
        assertTrue(form.requestCode >= 1000 && form.requestCode <= 2000);
        EagleWebViewActivity opened = Robolectric.buildActivity(EagleWebViewActivity.class, form.intent).setup().get();
        send(opened, "{handlerName:'_closeWindow_',data:{data:'Room 101 booked'}}");
        assertTrue(opened.isFinishing());
        // The opened page's result code and intent are passed back to the caller by hand, as the
        // system would do once it finishes.
        shadowOf(page).receiveResult(form.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        JSONObject result = toPage(page).getJSONObject("data");
        assertEquals("w1", result.getString("callbackId"));
        assertEquals("Room 101 booked", result.getJSONObject("resp").getString("data"));

        // Without needResult the window is started plainly and nothing is sent back.
        send(page, "{handlerName:'_openWindow_',data:{url:'https://example.org/news'}}");
        assertEquals("https://example.org/news", shadowOf(page).getNextStartedActivity().getStringExtra("url"));

        // With no url the page reloads; with one it loads that url instead.
        send(page, "{handlerName:'_reloadWebView_',data:{}}");
        assertEquals(1, shadowOf(web(page)).getReloadInvocations());
        send(page, "{handlerName:'_reloadWebView_',data:{url:'https://example.org/other'}}");
        assertEquals("https://example.org/other", shadowOf(web(page)).getLastLoadedUrl());

        send(page, "{handlerName:'_getLocationInfo_',data:{url:'/eaglegooglemap/mapsactivity',callbackId:'l1'}}");
        IntentForResult map = shadowOf(page).getNextStartedActivityForResult();
        // The map screen runs as request 104, and its name and address extras come back to the
        // page as one object.
        assertEquals(104, map.requestCode);
        shadowOf(page).receiveResult(map.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "Bund Hotel").putExtra("address", "1 The Bund"));
        assertEquals("Bund Hotel", toPage(page).getJSONObject("data").getJSONObject("resp").getJSONObject("data").getString("name"));
    }

    /**
     * Each query must answer with status 200, and one field of its content is checked.
     */
    @Test
    public void queriesAnswerWithAppSystemNetworkAndSettingsInfoAndCopyText() throws Exception {
        EagleWebViewActivity page = WebPages.open();
        assertEquals("io.lorvoza.yologo", answer(page, "_getAppInfo_", "{}").getString("appId"));
        assertEquals(page.getPackageManager().getPackageInfo(page.getPackageName(), 0).versionName,
                answer(page, "_getAppVersion_", "{}").getString("data"));
        assertEquals("android", answer(page, "_getSystemInfo_", "{}").getString("systemName"));
        assertEquals("networkStatus", answer(page, "_getNetworkType_", "{}").getString("type"));
        assertTrue(answer(page, "_getSettings_", "{}").has("envs"));
        // The path picks a branch of the settings: modules.base returns that object, while a leaf
        // path such as modules.base.urlSuffix puts the value under data.
        assertEquals("bacs", answer(page, "_getSettings_", "{path:'modules.base'}").getString("urlSuffix"));
        assertEquals("bacs", answer(page, "_getSettings_", "{path:'modules.base.urlSuffix'}").getString("data"));
        // Copying answers success and leaves the text as the first item of the primary clip.
        assertEquals("success", answer(page, "_copyToClipboard_", "{text:'ROOM-101'}").getString("data"));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ROOM-101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void thePageStylesTheHeaderSetsMenusRefreshAndInlineAndIsToldTheBridgeIsReady() throws Exception {
        EagleWebViewActivity page = WebPages.open();
        // A visible style sets the title and keeps the action bar shown; isHidden true then hides
        // it.
        send(page, "{handlerName:'_setNavBarStyle_',data:{title:'Styled',backgroundColor:'#FF336699'}}");
        assertEquals("Styled", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(page.getSupportActionBar().isShowing());
        send(page, "{handlerName:'_setNavBarStyle_',data:{isHidden:true}}");
        assertFalse(page.getSupportActionBar().isShowing());

        // Two menus are both shown as items; clicking the second reports index 1 to the page, and
        // an empty list removes them all.
        send(page, "{handlerName:'_setOptionMenu_',data:{menus:[{title:'Share'},{title:'Help'}]}}");
        ViewGroup menus = page.findViewById(R.id.toolbar_menu_container);
        assertEquals(2, menus.getChildCount());
        menus.getChildAt(1).performClick();
        JSONObject click = toPage(page);
        assertEquals("__clickOptionMenuCallback__", click.getString("handlerName"));
        assertEquals(1, click.getJSONObject("data").getInt("index"));
        send(page, "{handlerName:'_setOptionMenu_',data:{menus:[]}}");
        assertEquals(0, menus.getChildCount());

        send(page, "{handlerName:'_setEnableRefresh_',data:{enable:true}}");
        assertTrue(((SmartRefreshLayout) page.findViewById(R.id.refreshLayout)).autoRefresh());
        // The page starts with getInternal true, and setInline false turns it off.
        assertTrue(page.getComponent().getInternal());
        send(page, "{handlerName:'setInline',data:{setInline:false}}");
        assertFalse(page.getComponent().getInternal());

        // Once the page reports the bridge done, the app calls EagleBridge._deviceReady through a
        // javascript: URL.
        send(page, "{handlerName:'_eagle_bridge_done_',data:{}}");
        assertEquals("javascript:EagleBridge._deviceReady();", shadowOf(web(page)).getLastEvaluatedJavascript());
    }

    @Test
    public void theBridgeTakesOnlyItsOwnMessagesFromLinksOrPrompts() throws Exception {
        EagleWebViewActivity page = WebPages.open();
        WebView web = web(page);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/next"));
        // The eagle scheme alone is not enough: a URL with another host is left to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "eagle://eaglebase/opencamera"));
        // An unknown handler is still taken from the page, but nothing is evaluated back.
        assertTrue(send(page, "{handlerName:'_no_such_handler_',callbackId:'x',data:{}}"));
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        // The JSON may also arrive unencoded in the URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "eagle://_eagle_bridge_?{\"handlerName\":\"_getNetworkType_\",\"callbackId\":\"raw\",\"data\":{}}"));
        assertEquals("raw", toPage(page).getString("responseId"));
        // A prompt reaches the same handlers as a URL does.
        WebPages.js(page, "{handlerName:'_getNetworkType_',callbackId:'prompt',data:{}}");
        assertEquals("prompt", toPage(page).getString("responseId"));
    }
}
