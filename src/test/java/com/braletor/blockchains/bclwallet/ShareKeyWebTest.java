/*
 * Drives the share-key web page's bridge from the test side. js() feeds a message to the
 * WebChromeClient's onJsPrompt, as the page's prompt() would, and toPage() parses the argument of
 * the last script the app evaluated in the WebView. setUp opens the share-key route with a local
 * page as its url and keeps the module container's web view. ShareStand's await() and next() run
 * the main looper and the started services until the app's reply arrives. The tests check the
 * replies to the base-URL handshake and to the colour, QR-code, clipboard and share calls, and
 * that the app itself sends no request to the page's server.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.ShareStand.await;
import static com.braletor.blockchains.bclwallet.ShareStand.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * The share-key web page (route /bclwallet/bclwalletsharekey, the page given as "url"): what its
 * script asks of the app through the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareKeyWebTest {

    /**
     * The link the page hands over; the QR and share checks compare against it exactly.
     */
    private static final String LINK = "http://203.0.113.10:8008/bcllock/shareKey/index.html?shareId=S1000";
    private BackendServer server;
    /**
     * The web view inside the route's module container; js() and toPage() work on it.
     */
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = ShareStand.start();
        Bundle page = new Bundle();
        // A local asset serves as the page, so loading it needs no network.
        page.putString("url", "file:///android_asset/www/index.html");
        // Opens the route from a plain host screen with request code -1. The app then starts a
        // ModuleContainer, which next() waits for and shows.
        ActivityStack.getInstance().navigateTo(ShareStand.host(), BCLWalletConstants.ROUTER.SHARE_KEY_MODULE, page, -1);
        ModuleContainer container = next(ModuleContainer.class);
        web = container.findViewById(R.id.iEagleWebView);
    }

    @After
    public void tearDown() {
        ShareStand.stop(server);
    }

    @Test
    public void thePageGetsTheAppsColourBaseUrlAndAQrCodeOfItsLink() throws Exception {
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        // When the page announces that its bridge is ready, the app calls _initBaseUrl_ on it.
        js("{\"handlerName\":\"_eagle_bridge_done_\",\"data\":{}}");
        String base = BaseApplication.getDefault().getUrlConfig().getBASE_URL(); // the page's own server follows the app's environment
        JSONObject call = toPage();
        assertEquals("__invokeJSMethod__", call.getString("handlerName"));
        assertEquals("_initBaseUrl_", call.getJSONObject("data").getString("methodName"));
        // The expected base depends on the app's configured base URL, so the check holds for
        // either setting.
        assertEquals(base.contains("210") ? "http://203.0.113.10:8008/iot/" : "https://api.example/iot-basic/",
                call.getJSONObject("data").getString("resp"));

        // Here the callbackId travels inside data and comes back inside the reply's data.
        js("{\"handlerName\":\"getPrimaryColor\",\"data\":{\"callbackId\":\"onColor\"}}");
        JSONObject reply = toPage().getJSONObject("data");
        assertEquals("onColor", reply.getString("callbackId"));
        // The reply's resp is Base64 of a JSON object whose data field holds the colour.
        assertEquals("#CA7B82", new JSONObject(new String(Base64.decode(reply.getString("resp"), Base64.DEFAULT))).getString("data"));

        // This request puts callbackId at the top level. The answer comes back as responseId, with
        // a status and a Base64 JPEG as content.
        js("{\"handlerName\":\"generateQRCodeBitmap\",\"callbackId\":\"qr1\",\"data\":{\"iconUrl\":\"\",\"drawableId\":0,\"code\":\""
                + LINK + "\",\"color\":\"#000000\"}}");
        await(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"qr1\"")); // drawn in the background
        JSONObject qr = toPage();
        assertEquals("qr1", qr.getString("responseId"));
        assertEquals(200, qr.getJSONObject("data").getInt("status"));
        byte[] jpeg = Base64.decode(qr.getJSONObject("data").getString("content"), Base64.DEFAULT);
        // Decoding the JPEG and reading the QR code in it must give back the exact link, so the
        // image is checked by what it encodes, not by its bytes.
        assertEquals(LINK, read(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
    }

    @Test
    public void thePageCopiesAndSharesTheLinkAndNeverCallsTheFixedHosts() throws Exception {
        js("{\"handlerName\":\"copyToClipboard\",\"data\":{\"text\":\"" + LINK + "\"}}");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The bridge put the text in as the clip's first item.
        assertEquals(LINK, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        js("{\"handlerName\":\"openShare\",\"data\":{\"title\":\"Share key\",\"content\":\"" + LINK + "\"}}");
        Intent sheet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!Intent.ACTION_CHOOSER.equals(sheet.getAction())) { // past the permission dialog
            sheet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The chooser wraps the send intent, and that intent's text is the link.
        assertEquals(LINK, ((Intent) sheet.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        js("{\"handlerName\":\"_eagle_bridge_done_\",\"data\":{}}");
        // Even after a second ready message, the base URL is only passed to the page; no recorded
        // request went to an /iot path.
        assertTrue(server.requests().stream().noneMatch(r -> r.path.contains("/iot")));
    }

    /** The page's script calls the bridge: prompt(message). */
    private void js(String message) {
        // Calls onJsPrompt directly with the page's URL, an empty default and a result that
        // ignores the answer, as WebView would for prompt(message).
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
        // Runs the work the bridge posted to the main thread, so the reply is evaluated before the
        // caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The message of the app's latest call to the page: EagleBridge._callJsHandlerFromNative(message). */
    private JSONObject toPage() throws Exception {
        // Only the latest evaluated script is kept, so this must be read right after the call it
        // answers.
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Takes the text between the first "(" and the last ")". For
        // EagleBridge._callJsHandlerFromNative({...}) that is the JSON object.
        return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /**
     * Reads a QR code from the bitmap with ZXing; decode throws if no code is found, which fails
     * the test.
     */
    private static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies all ARGB pixels row by row, using the width as the stride, as RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
