/*
 * Checks the QR features end to end: a web page's bridge call opens the scanner or the generator,
 * scanned or picked images are decoded, and generated bitmaps are read back. ZXing encodes test
 * codes into bitmaps and decodes what the app shows. That needs the native graphics mode, so that
 * bitmaps hold real pixels. Each test starts from a page loaded in @Before; bridge calls go in
 * through the page's WebChromeClient as JS prompts, and background work is awaited with
 * idleUntil().
 */
package com.braletor.tools.eagleqrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.ImageView;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {

    /**
     * The page activity and its web view, built again before every test.
     */
    private EagleWebViewActivity page;
    private WebView web;

    @Before
    public void openPage() {
        // Camera for the live scanner, storage for the album pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page = Robolectric.buildActivity(EagleWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EagleWebViewActivity.class).putExtra("url", "file:///android_asset/www/index.html")).setup().get();
        // The web view id comes from the base library's R, not from this module's.
        web = page.findViewById(com.braletor.eagle.base.R.id.iEagleWebView);
    }

    /** The page's script calls the app bridge, as JS prompt() does. */
    private void js(String message) {
        // The message is the JSON the page would pass to prompt(). The prompt result's callback
        // does nothing, because answers are checked through the JavaScript the page evaluates.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", message, "", new JsPromptResult(result -> { }));
    }

    private ShadowActivity.IntentForResult scanAsked;

    /** The page asks for a scan; the scanner opens by its route. */
    private QRScannerActivity scanner() {
        // needResult asks for the scan to come back to the page under callback id cb7.
        js("{\"handlerName\":\"_openQRCode_\",\"data\":{\"needResult\":true,\"callbackId\":\"cb7\"}}");
        scanAsked = shadowOf(page).getNextStartedActivityForResult();
        // The first test feeds the scanner's result back to the page under this same request code,
        // 103.
        assertEquals(103, scanAsked.requestCode);
        return Robolectric.buildActivity(QRScannerActivity.class, scanAsked.intent).setup().get();
    }

    private static Bitmap code(String text) throws Exception {
        // The UTF-8 hint keeps non-ASCII text intact; 200 × 200 pixels, one BitMatrix cell per
        // pixel.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Set cells become black and the rest white, giving the plain two-colour image the
                // scanner decodes.
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    private static Result read(Bitmap bmp) throws Exception {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        // Reads all pixels row by row, with stride equal to the width, into one array for the
        // luminance source.
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        // ZXing throws NotFoundException when no code is found, so a failed read fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))));
    }

    private static Uri picture(Bitmap bmp) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (OutputStream os = new FileOutputStream(file)) {
            // PNG keeps the pixels exactly; the quality value has no effect on it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return Uri.fromFile(file);
    }

    /** Lets background tasks finish and their results reach the main thread. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s. On timeout it returns quietly and leaves the
        // following assertions to fail.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Sleeping gives background threads time to run; idling then delivers what they posted
            // to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCodeSeenByTheCameraGoesBackToThePageThatAskedForIt() throws Exception {
        QRScannerActivity scanner = scanner();
        ViewGroup frame = scanner.findViewById(R.id.content_frame);
        // The camera view must be the frame's last child.
        assertTrue(frame.getChildAt(frame.getChildCount() - 1) instanceof ZXingScannerView);
        int cameras = 0;
        for (int i = 0; i < frame.getChildCount(); i++) {
            cameras += frame.getChildAt(i) instanceof ZXingScannerView ? 1 : 0;
        }
        assertEquals(1, cameras); // one camera view, not one per granted permission

        // Hands the scanner a real decoded Result, as the camera would.
        scanner.handleResult(read(code("Room 7 key")));

        assertTrue(scanner.isFinishing());
        // Delivers the scanner's result to the page under request code 103, as Android would.
        shadowOf(page).callOnActivityResult(103, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The page answers its script by evaluating JavaScript that carries both the scanned text
        // and the callback id.
        assertTrue(js, js.contains("Room 7 key") && js.contains("cb7"));
    }

    @Test
    public void theBenchScansACodeAndShowsWhatItRead() throws Exception {
        // Routing from the page opens the QR bench inside a ModuleContainer.
        ActivityStack.getInstance().navigateTo(page, "/eagleqrcode/eagleqrcodenativemodule", null, -1);
        ModuleContainer bench = Robolectric.buildActivity(ModuleContainer.class, shadowOf(page).getNextStartedActivity()).setup().get();
        bench.findViewById(R.id.btn_normal).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(bench).getNextStartedActivityForResult();
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, asked.intent).setup().get();
        scanner.handleResult(read(code("Room 9 key")));
        // The bench's callback receives the scanner's result and shows the text in a toast.
        shadowOf(bench).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("接受到callback里的result:  Room 9 key", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeInAPicturePickedFromTheAlbumIsReadAndReturned() throws Exception {
        QRScannerActivity scanner = scanner();
        scanner.findViewById(R.id.tv_open_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(picture(code("https://example.org/order/42"))));
        // The picked image is decoded off the main thread; the scanner finishes once the result is
        // ready.
        idleUntil(scanner::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The decoded text comes back under the extra named result.
        assertEquals("https://example.org/order/42", shadowOf(scanner).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void aPictureWithoutACodeOrACancelledPickLeavesTheScannerOpen() throws Exception {
        QRScannerActivity scanner = scanner();
        // A cancelled pick arrives with no data and must leave the scanner as it was.
        shadowOf(scanner).callOnActivityResult(101, Activity.RESULT_CANCELED, null);
        shadowOf(scanner).callOnActivityResult(101, Activity.RESULT_OK,
                new Intent().setData(picture(Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888))));
        String tip = scanner.getString(R.string.qr_code_parse_error);
        // Waits for the parse-error toast, which appears after the background decode fails.
        idleUntil(() -> tip.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(tip, ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void thePageShowsAReadableCodeWithTheDefaultIcon() throws Exception {
        // useDefaultIcon places the app icon in the middle, and the Chinese characters check that
        // the text survives encoding.
        js("{\"handlerName\":\"_generateQRCode_\",\"data\":{\"data\":\"Hello 你好\",\"useDefaultIcon\":true}}");
        // The generator is started without a request code, so the plain started intent is taken.
        QRGenerateActivity screen = Robolectric.buildActivity(QRGenerateActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ImageView image = screen.findViewById(R.id.iv_qrgenerate);
        // The image is only set once background encoding finishes.
        idleUntil(() -> image.getDrawable() != null);

        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals("Hello 你好", read(shown).getText());
        int middle = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(middle != Color.BLACK && middle != Color.WHITE); // the icon sits in the middle
    }

    @Test
    public void otherCallersGetCodesInTheirColourWithTheirIconAndFailuresForEmptyText() throws Exception {
        // One-element arrays let the anonymous callback store results that the test reads
        // afterwards.
        final Bitmap[] made = new Bitmap[1];
        final boolean[] failed = new boolean[1];
        QRCallback callback = new QRCallback() {
            @Override
            public void onQRSuccess(Bitmap bitmap) {
                made[0] = bitmap;
            }

            @Override
            public void onQRFail() {
                failed[0] = true;
            }
        };
        QRCodeEncoder.sLogoScaleFactor = 3.0f; // as the wallet's receive dialog sets it
        try {
            QRGenerateUtil.createQRCode(null, R.mipmap.ic_launcher, "0x5bf26ff9494c6e27ae0795fa", "#1565C0", callback);
            idleUntil(() -> made[0] != null);
        } finally {
            // sLogoScaleFactor is static, so it is put back to 5.0 even if encoding fails, keeping
            // other tests at the usual icon size.
            QRCodeEncoder.sLogoScaleFactor = 5.0f;
        }
        assertEquals("0x5bf26ff9494c6e27ae0795fa", read(made[0]).getText());
        int corner = 0;
        // Walks the diagonal from the top-left corner past the white margin to the first coloured
        // pixel, which lies in the corner finder pattern.
        while (made[0].getPixel(corner, corner) == Color.WHITE) {
            corner++;
        }
        assertEquals(Color.parseColor("#1565C0"), made[0].getPixel(corner, corner));
        // With factor 3 on width W, the icon spans W/2 ± W/6. The sample at W/2 − W/8 lies inside
        // it since W/8 < W/6; at factor 5 (± W/10) it would fall outside.
        int inIcon = made[0].getPixel(made[0].getWidth() / 2 - made[0].getWidth() / 8, made[0].getHeight() / 2);
        assertTrue(inIcon != Color.WHITE && inIcon != Color.parseColor("#1565C0")); // the icon is a third as wide

        // Empty text must end in onQRFail rather than a bitmap.
        QRGenerateUtil.createQRCode(null, 0, "", null, callback);
        idleUntil(() -> failed[0]);
        assertTrue(failed[0]);
        // Decoding a null bitmap returns null rather than throwing.
        assertNull(QRCodeDecoder.syncDecodeQRCode(null));
    }
}
