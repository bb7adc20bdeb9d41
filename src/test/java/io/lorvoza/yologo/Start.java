package io.lorvoza.yologo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.core.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Starts the program as Android would, under Robolectric, and plays the user's steps.
 * Run through ./start (see README): the steps come from the system property "steps", either a
 * file name or the steps themselves separated by ";". After each step it prints what the screen
 * shows and writes target/screens/NN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {

    /** One screen on the back stack, with the request code it was started for. */
    private static class Screen {
        final ActivityController<Activity> controller;
        final int requestCode;

        Screen(ActivityController<Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Deque<Screen> stack = new ArrayDeque<>();
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>(); // running started services by class
    private int servicesSeen; // started-service intents already run
    private int shot;
    private int toasts;
    private int logsSeen;
    private static final java.util.Map<String, String> SHOWN = new java.util.HashMap<>(); // id name -> text last printed
    private String pageSeen; // the page's last answer that a "page" step waited for
    private String lastJs;
    private String lastPage;
    private Intent outside; // the latest intent for another app (camera, crop...)

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        File file = new File(steps);
        if (!steps.isEmpty() && file.isFile()) {
            steps = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace('\n', ';');
        }
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers (FirebaseInitProvider starts the default FirebaseApp); Robolectric does not
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        // a device has an ANDROID_ID, which Robolectric leaves unset (the gesture store keys its protected data with it)
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== start: " + launch.getComponent().getClassName());
        // the stand-in backend (stubs/backend) on this machine, and the app's environment "IT" that points at it
        stubs.backend.BackendServer backend = new stubs.backend.BackendServer();
        try {
            backend.start(8080);
            com.braletor.eagle.base.http.env.EnvManager.resolveEnv("IT");
        } catch (java.net.BindException e) { // another run holds 8080: this one's server gets a port of its own
            String local = "127.0.0.1:" + backend.start(0);
            com.braletor.eagle.base.http.env.EnvManager.getInstance().setCurrentEnv(
                    new com.braletor.eagle.base.http.env.Env("custom", "http://" + local + "/", "", null, true));
            com.braletor.eagle.base.http.env.EnvManager.resolveEnv(null);
            org.json.JSONObject hosts = (org.json.JSONObject) com.braletor.eagle.base.utils.SettingsHolder.getInstance()
                    .getSettingValue("settings/hosts", "/");
            for (java.util.Iterator<String> it = hosts.keys(); it.hasNext(); ) {
                hosts.put(it.next(), local);
            }
        }
        // the Ethereum node (npm ganache in stubs/server) on 127.0.0.1:8545 or a free port; the backend hands out its URL
        stubs.ethereum.Ganache ganache = stubs.ethereum.Ganache.installed() ? stubs.ethereum.Ganache.start(8545) : null;
        if (ganache != null) {
            stubs.backend.WebThreeJHandlers.useNode(backend, ganache.url());
        }
        open(launch, -1);
        settle();
        show("start");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            try {
                play(step);
                if (step.startsWith("umeng")) { // that step runs the push services it starts itself
                    servicesSeen = shadowOf(app).getAllStartedServices().size();
                }
            } catch (Exception e) {
                System.out.println("!! step failed: " + e);
            }
            settle();
            show(step);
        }
        backend.stop();
        if (ganache != null) {
            ganache.stop();
        }
    }

    private void play(String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        String arg = w.length > 1 ? w[1] : "";
        Activity top = top();
        switch (w[0]) {
            case "open": // open <route or url> [requestCode]
                ActivityStack.getInstance().navigateTo(top, arg, new Bundle(),
                        w.length > 2 ? Integer.parseInt(w[2].trim()) : -1);
                break;
            case "click":
                View clicked = find(arg);
                if (pressable(clicked, arg)) {
                    clicked.performClick();
                }
                break;
            case "type":
                ((EditText) find(arg)).setText(w.length > 2 ? w[2] : "");
                break;
            case "row": { // row <list id> <position>
                View list = find(arg);
                int position = Integer.parseInt(w[2].trim());
                if (list instanceof RecyclerView) {
                    RecyclerView rv = (RecyclerView) list;
                    rv.scrollToPosition(position);
                    layout(top);
                    View item = rv.findViewHolderForAdapterPosition(position).itemView;
                    if (pressable(item, step)) {
                        item.performClick();
                    }
                } else {
                    AdapterView<?> av = (AdapterView<?>) list;
                    View row = av.getChildAt(position - av.getFirstVisiblePosition());
                    if (pressable(row != null ? row : av, step)) {
                        av.performItemClick(row, position, av.getItemIdAtPosition(position));
                    }
                }
                break;
            }
            case "pick": // pick <drop-down id> <position>: picks that entry of a Spinner's drop-down
                ((android.widget.Spinner) find(arg)).setSelection(Integer.parseInt(w[2].trim()));
                break;
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else { // the back key as Android delivers it (a screen that doesn't take the key goes back)
                    List<View> webs = views(top.getWindow().getDecorView(), android.webkit.WebView.class);
                    String page = webs.isEmpty() ? null : ((android.webkit.WebView) webs.get(0)).getUrl();
                    top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    if (page != null && !top.isFinishing() && !page.equals(((android.webkit.WebView) webs.get(0)).getUrl())) {
                        loaded((android.webkit.WebView) webs.get(0)); // the WebView went back in its history and loads that page
                    }
                }
                break;
            case "result": { // result <requestCode> <resultCode> [key=value&key=value]
                String[] r = (arg + " " + (w.length > 2 ? w[2] : "")).trim().split("\\s+");
                Intent data = new Intent();
                if (r.length > 2) {
                    for (String kv : r[2].split("&")) {
                        String[] p = kv.split("=", 2);
                        data.putExtra(p[0], p.length > 1 ? p[1] : "");
                    }
                }
                shadowOf(top).callOnActivityResult(Integer.parseInt(r[0]), Integer.parseInt(r[1]), data);
                break;
            }
            case "allow": { // the user allows the permissions the top screen asked for
                org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                int[] grants = new int[asked.requestedPermissions.length]; // all 0 = PERMISSION_GRANTED
                shadowOf(top.getApplication()).grantPermissions(asked.requestedPermissions);
                stack.peek().controller.pause(); // the system dialog covers the screen
                permissionsResult(top, asked.requestedPermissions, grants);
                stack.peek().controller.resume();
                break;
            }
            case "qr": { // qr TEXT-or-IMAGE: the showing camera view reads that QR code, as from a frame
                me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler handler = null;
                java.lang.reflect.Field field = me.dm7.barcodescanner.zxing.ZXingScannerView.class.getDeclaredField("mResultHandler");
                field.setAccessible(true);
                for (View v : views(top.getWindow().getDecorView(), me.dm7.barcodescanner.zxing.ZXingScannerView.class)) {
                    if (field.get(v) != null) { // the view hands one frame's result over, then stops its preview
                        handler = (me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler) field.get(v);
                        field.set(v, null);
                        ((me.dm7.barcodescanner.zxing.ZXingScannerView) v).stopCameraPreview();
                    }
                }
                if (handler == null) {
                    throw new IllegalStateException("no started camera view showing");
                }
                handler.handleResult(decodeQr(qrImage(step.substring(3).trim())));
                break;
            }
            case "qrpick": { // qrpick REQUEST TEXT-or-IMAGE: the album app returns a picture of that QR code
                File picture = new File(top.getExternalCacheDir(), "picked_" + System.currentTimeMillis() + ".png");
                try (OutputStream os = new FileOutputStream(picture)) {
                    qrImage(w.length > 2 ? w[2] : "").compress(Bitmap.CompressFormat.PNG, 100, os);
                }
                shadowOf(top).callOnActivityResult(Integer.parseInt(arg), Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(picture)));
                break;
            }
            case "start": // start <activity class> [URI], as `am start -n` would (-d URI: a link that opens the app)
                top.startActivity(new Intent(w.length > 2 ? Intent.ACTION_VIEW : null).setClassName(top, arg)
                        .setData(w.length > 2 ? android.net.Uri.parse(w[2].trim()) : null));
                break;
            case "tap": { // tap <text>: clicks the view that shows that text, or its clickable parent
                String text = step.substring(4).trim();
                Dialog shown = dialog();
                View view = shown != null ? findText(shown.getWindow().getDecorView(), text) : null;
                view = view == null && popup() != null ? findText(popup().getContentView(), text) : view;
                view = view != null ? view : findText(top.getWindow().getDecorView(), text);
                while (view != null && !view.isClickable() && view.getParent() instanceof View) {
                    view = (View) view.getParent();
                }
                if (view == null) {
                    throw new IllegalArgumentException("no view shows " + text);
                }
                if (pressable(view, text)) {
                    view.performClick();
                }
                break;
            }
            case "open-loc": { // open-loc ROUTE LAT,LNG [NAME]: opens ROUTE with the place as Location extra "loc"
                String[] r = (w.length > 2 ? w[2] : "").split("\\s+", 2);
                String[] latLng = r[0].split(",");
                android.location.Location loc = new android.location.Location(r.length > 1 ? r[1] : "place");
                loc.setLatitude(Double.parseDouble(latLng[0]));
                loc.setLongitude(Double.parseDouble(latLng[1]));
                Bundle extras = new Bundle();
                extras.putParcelable("loc", loc);
                ActivityStack.getInstance().navigateTo(top, arg, extras, -1);
                break;
            }
            case "open-extras": { // open-extras ROUTE REQUEST k=v&k:int=N&k:bool=B: opens ROUTE with typed extras, as a screen's Bundle would
                String[] r = (w.length > 2 ? w[2] : "").trim().split("\\s+", 2);
                ActivityStack.getInstance().navigateTo(top, arg, extras(r.length > 1 ? r[1] : ""), Integer.parseInt(r[0]));
                break;
            }
            case "start-extras": // start-extras CLASS k=v&k:TYPE=V: starts that activity with typed extras, as a screen's explicit intent would
                top.startActivity(new Intent().setClassName(top, arg).putExtras(extras(w.length > 2 ? w[2].trim() : "")));
                break;
            case "install": { // install PACKAGE SCHEME: the phone has another app that opens SCHEME links (ACTION_VIEW)
                android.content.ComponentName other = new android.content.ComponentName(arg, arg + ".Main");
                android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme(w[2].trim());
                shadowOf(top.getPackageManager()).addActivityIfNotPresent(other);
                shadowOf(top.getPackageManager()).addIntentFilterForActivity(other, filter);
                break;
            }
            case "push-token": // push-token TOKEN: FCM hands the app a new registration token
                messagingService().onNewToken(arg);
                break;
            case "push": { // push k=v&k=v: FCM delivers a message with these data; gcm.n.* keys are its notification part
                Bundle message = new Bundle();
                for (String kv : step.substring(4).trim().split("&")) {
                    String[] p = kv.split("=", 2);
                    message.putString(p[0], p.length > 1 ? p[1] : "");
                    if (p[0].startsWith("gcm.n.")) {
                        message.putString("gcm.n.e", "1"); // how FCM marks a notification message
                    }
                }
                messagingService().onMessageReceived(new com.google.firebase.messaging.RemoteMessage(message));
                for (android.app.Notification n : shadowOf((android.app.NotificationManager)
                        top.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    System.out.println("notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE) + " / "
                            + n.extras.get(android.app.Notification.EXTRA_TEXT) + " -> "
                            + shadowOf(n.contentIntent).getSavedIntent() + " " + extras(shadowOf(n.contentIntent).getSavedIntent()));
                }
                break;
            }
            case "umeng": { // umeng k=v&k=v: Umeng's channel delivers a message; title and text are its body, the rest its extra "data"
                org.json.JSONObject body = new org.json.JSONObject();
                org.json.JSONObject data = new org.json.JSONObject();
                for (String kv : step.substring(5).trim().split("&")) {
                    String[] p = kv.split("=", 2);
                    ("title".equals(p[0]) || "text".equals(p[0]) ? body : data).put(p[0], p.length > 1 ? p[1] : "");
                }
                body.put("ticker", body.optString("text"));
                Application app = RuntimeEnvironment.getApplication();
                int before = shadowOf(app).getAllStartedServices().size();
                com.umeng.message.UmengChannel.deliver(app, new org.json.JSONObject().put("msg_id", "uumsg" + before).put("body", body)
                        .put("extra", new org.json.JSONObject().put("data", data.toString())).toString());
                for (int i = before; i < shadowOf(app).getAllStartedServices().size(); i++) { // the push service, then what it starts
                    Intent started = shadowOf(app).getAllStartedServices().get(i);
                    Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                            .asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
                }
                for (android.app.Notification n : shadowOf((android.app.NotificationManager)
                        top.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    System.out.println("notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE) + " / "
                            + n.extras.get(android.app.Notification.EXTRA_TEXT) + " -> "
                            + shadowOf(n.contentIntent).getSavedIntent() + " " + extras(shadowOf(n.contentIntent).getSavedIntent()));
                }
                break;
            }
            case "notification": { // the user taps the latest notification
                List<android.app.Notification> shown = shadowOf((android.app.NotificationManager)
                        top.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
                if (shown.isEmpty()) {
                    throw new IllegalStateException("no notification showing");
                }
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            }
            case "pattern": { // pattern ID 0,1,2,5,8: draws over those dots (0-8, row by row) of that 3x3 pattern view
                layout(top);
                View pad = find(arg);
                String[] cells = (w.length > 2 ? w[2] : "").trim().split(",");
                float cell = pad.getWidth() / 3f;
                long t = android.os.SystemClock.uptimeMillis();
                float x = 0;
                float y = 0;
                for (int i = 0; i < cells.length; i++) {
                    int n = Integer.parseInt(cells[i].trim());
                    float nx = (n % 3 + 0.5f) * cell;
                    float ny = (n / 3 + 0.5f) * cell;
                    for (int k = i == 0 ? 10 : 1; k <= 10; k++) { // a finger moves through the points between
                        int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
                        float px = x + (nx - x) * k / 10;
                        float py = y + (ny - y) * k / 10;
                        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, action, px, py, 0));
                    }
                    x = nx;
                    y = ny;
                }
                pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "js": { // js MESSAGE: the page's script calls the app through the bridge: goes to an eagle:// MESSAGE, else prompt(MESSAGE)
                android.webkit.WebView web = (android.webkit.WebView) views(top.getWindow().getDecorView(), android.webkit.WebView.class).get(0);
                if (step.substring(2).trim().startsWith("eagle://")) {
                    navigate(web, step.substring(2).trim());
                } else {
                    shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), step.substring(2).trim(), "", new android.webkit.JsPromptResult(r -> { }));
                }
                break;
            }
            case "link": // link URL: the user follows a link in the page
                navigate((android.webkit.WebView) find("iEagleWebView"), arg);
                break;
            case "webtitle": { // webtitle TEXT: the page's <title> arrives; the WebView tells its chrome client
                android.webkit.WebView web = (android.webkit.WebView) find("iEagleWebView");
                shadowOf(web).getWebChromeClient().onReceivedTitle(web, step.substring(8).trim());
                break;
            }
            case "webprogress": { // webprogress N: the page's load reaches N % (0: it starts, 100: it has finished), as the WebView tells its clients
                android.webkit.WebView web = (android.webkit.WebView) find("iEagleWebView");
                int progress = Integer.parseInt(arg);
                if (progress == 0) {
                    shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
                }
                shadowOf(web).getWebChromeClient().onProgressChanged(web, progress);
                if (progress == 100) {
                    shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
                }
                break;
            }
            case "weberror": { // weberror: the page fails to load (no network); the WebView tells its client
                android.webkit.WebView web = (android.webkit.WebView) find("iEagleWebView");
                shadowOf(web).getWebViewClient().onReceivedError(web, request(web.getUrl()), new android.webkit.WebResourceError() {
                    public int getErrorCode() {
                        return android.webkit.WebViewClient.ERROR_HOST_LOOKUP;
                    }

                    public CharSequence getDescription() {
                        return "net::ERR_NAME_NOT_RESOLVED";
                    }
                });
                break;
            }
            case "pull": { // pull ID: a finger drags the view with that id name down, as to refresh it
                layout(top);
                View pulled = find(arg);
                long t = android.os.SystemClock.uptimeMillis();
                pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 200, 50, 0));
                for (int k = 1; k <= 20; k++) {
                    pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, android.view.MotionEvent.ACTION_MOVE, 200, 50 + k * 20, 0));
                }
                pulled.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, 200, 450, 0));
                break;
            }
            case "touch": { // touch ID N: a finger taps row N of that list, through the list's own touch handling (e.g. a date gallery)
                RecyclerView touched = (RecyclerView) find(arg);
                int position = Integer.parseInt(w[2].trim());
                if (touched.findViewHolderForAdapterPosition(position) == null) {
                    touched.scrollToPosition(position);
                    layout(top);
                }
                View item = touched.findViewHolderForAdapterPosition(position).itemView;
                float x = item.getLeft() + item.getWidth() / 2f;
                float y = item.getTop() + item.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                touched.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                touched.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the list scrolls to it
                break;
            }
            case "swipe": { // swipe ID N: a finger drags row N of that list to the side (right, or left with -N)
                RecyclerView swiped = (RecyclerView) find(arg);
                int position = Math.abs(Integer.parseInt(w[2].trim()));
                float dir = w[2].trim().startsWith("-") ? -1 : 1;
                swiped.scrollToPosition(position);
                layout(top);
                View item = swiped.findViewHolderForAdapterPosition(position).itemView;
                float x = 240 - dir * 100;
                float y = item.getTop() + item.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
                for (int k = 1; k <= 20; k++) {
                    swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, android.view.MotionEvent.ACTION_MOVE, x + dir * k * 15, y, 0));
                }
                swiped.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, x + dir * 300, y, 0));
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the row slides out
                break;
            }
            case "edge": { // edge ID: a finger swipes in from the screen's left edge over that DrawerLayout, as to open its side drawer
                layout(top);
                View edged = find(arg);
                float y = edged.getHeight() / 2f;
                long t = android.os.SystemClock.uptimeMillis();
                edged.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 2, y, 0));
                for (int k = 1; k <= 20; k++) {
                    edged.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 16, android.view.MotionEvent.ACTION_MOVE, 2 + k * 15, y, 0));
                }
                edged.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 16, android.view.MotionEvent.ACTION_UP, 302, y, 0));
                break;
            }
            case "photo": { // photo REQUEST [TEXT-OR-IMAGE]: the camera (a QR picture of TEXT or the image file) or crop app the screen started saves its picture where asked and returns
                android.net.Uri source = outside.getData();
                Bitmap picture = source != null
                        ? android.graphics.BitmapFactory.decodeStream(top.getContentResolver().openInputStream(source)) : qrImage(w.length > 2 ? w[2] : "photo");
                if (outside.hasExtra("outputX")) { // the crop app cuts to the size asked
                    picture = Bitmap.createScaledBitmap(picture, outside.getIntExtra("outputX", 320), outside.getIntExtra("outputY", 320), true);
                }
                android.net.Uri output = outside.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                try (OutputStream os = top.getContentResolver().openOutputStream(output)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                shadowOf(top).callOnActivityResult(Integer.parseInt(arg), Activity.RESULT_OK, null);
                break;
            }
            case "deny": { // the user denies the permissions the top screen asked for and ticks "don't ask again"
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                int[] denials = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(denials, android.content.pm.PackageManager.PERMISSION_DENIED);
                shadowOf(top.getApplication()).denyPermissions(asked.requestedPermissions);
                stack.peek().controller.pause(); // the system dialog covers the screen
                permissionsResult(top, asked.requestedPermissions, denials);
                stack.peek().controller.resume();
                break;
            }
            case "rotate": // the user turns the phone: the top screen is recreated from its saved state
                stack.peek().controller.recreate();
                break;
            case "locale": // locale zh: the user switches the phone's language in the system settings
                RuntimeEnvironment.setQualifiers("+" + arg);
                break;
            case "file": // file REQUEST PATH: the file picker returns that file
                shadowOf(top).callOnActivityResult(Integer.parseInt(arg), Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new File(w[2].trim()))));
                break;
            case "lock": { // lock NAME MAC [ID16]: a stand-in door lock comes in range (with a 16-character id an MK lock)
                String[] m = (w.length > 2 ? w[2] : "").trim().split("\\s+");
                com.braletor.tools.bluetoothdevice.standin.StandInLock.inRange(arg, m[0], m.length > 1 ? m[1] : null);
                break;
            }
            case "page": { // page: waits (up to 10 s) for the app's next answer to the page's script, e.g. to a js fetch
                android.webkit.WebView web = (android.webkit.WebView) find("iEagleWebView");
                awaitReal(() -> !java.util.Objects.equals(pageSeen, shadowOf(web).getLastEvaluatedJavascript()));
                pageSeen = shadowOf(web).getLastEvaluatedJavascript();
                java.util.regex.Matcher base64 = java.util.regex.Pattern.compile("\"resp\":\"([A-Za-z0-9+/=]+)\".*\"isBase64\":true").matcher(String.valueOf(pageSeen));
                if (base64.find()) {
                    System.out.println("resp decoded: " + new String(android.util.Base64.decode(base64.group(1), 0), StandardCharsets.UTF_8));
                }
                break;
            }
            case "log": { // log ACT MESSAGE: a module uploads a log record with LogUploader
                com.braletor.eagle.base.logutil.LogParams params = new com.braletor.eagle.base.logutil.LogParams();
                params.act = arg;
                params.message = w.length > 2 ? w[2] : "";
                boolean[] done = new boolean[1];
                com.braletor.eagle.base.logutil.LogUploader.getInstance().upload(params).subscribe(
                        new com.braletor.eagle.base.logutil.ApiResponseCallback<Object>() {
                            @Override
                            public void onSuccess(Object data) {
                                System.out.println("log uploaded: " + data);
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                System.out.println("log upload failed: " + code + " " + message);
                            }

                            @Override
                            public void onFinish() {
                                done[0] = true;
                            }
                        });
                awaitReal(() -> done[0]);
                break;
            }
            case "scan": // scan front|back|face [TEXT]: the identity SDK's camera sees a document side (TEXT: k=v&k=v on it) or TEXT's face
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(top).sendBroadcast(new Intent("com.ixrerex.standin.SCAN")
                        .putExtra("part", arg).putExtra("text", w.length > 2 ? w[2] : ""));
                break;
            case "eth": // eth key HEX | balance ADDRESS | send KEY TO ETHER | sign HEX KEY: the wallet tools' calls no screen makes yet
                Class.forName("com.braletor.tools.webthreej.EthStep").getMethod("play", String.class).invoke(null, step.substring(3).trim());
                break;
            case "retype": // retype ID SRC: types into ID what view SRC showed when last printed, as a user who wrote it down
                ((EditText) find(arg)).setText(SHOWN.get(w[2].trim()));
                break;
            case "sleep": // sleep MS: MS milliseconds of real time pass while the app works in the background (a server, the node)
                for (long end = System.currentTimeMillis() + Long.parseLong(arg); System.currentTimeMillis() < end; Thread.sleep(10)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "later": // later MINUTES: that much time passes on the stand-in backend's clock (its login tokens expire)
                stubs.backend.LoginHandlers.later(Long.parseLong(arg));
                break;
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * Hands the permission controller's answer back the way Android does, so that the screen may ask
     * again later (calling onRequestPermissionsResult directly leaves its request open, and the next
     * request is answered at once with nothing granted).
     */
    private static void permissionsResult(Activity top, String[] permissions, int[] results) {
        shadowOf(top).receiveResult(top.getPackageManager().buildRequestPermissionsIntent(permissions), Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Typed extras k=v&k:int=N&k:bool=B&k:CLASS=JSON (a Serializable model read from JSON with Gson). */
    private static Bundle extras(String spec) {
        Bundle extras = new Bundle();
        for (String kv : spec.split("&")) {
            String[] p = kv.split("=", 2);
            String[] key = p[0].split(":");
            String value = p.length > 1 ? p[1] : "";
            if (key.length > 1 && key[1].equals("int")) {
                extras.putInt(key[0], Integer.parseInt(value));
            } else if (key.length > 1 && key[1].equals("bool")) {
                extras.putBoolean(key[0], Boolean.parseBoolean(value));
            } else if (key.length > 1) {
                try {
                    extras.putSerializable(key[0], (java.io.Serializable) new com.google.gson.Gson().fromJson(value, Class.forName(key[1])));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("no class " + key[1]);
                }
            } else if (!key[0].isEmpty()) {
                extras.putString(key[0], value);
            }
        }
        return extras;
    }

    /** The page goes to url (a link, a script): the WebView asks its client and, unless the client takes it, loads it. */
    private static void navigate(android.webkit.WebView web, String url) {
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        if (!client.shouldOverrideUrlLoading(web, request(url))) {
            if (web.copyBackForwardList().getSize() == 0) {
                shadowOf(web).pushEntryToHistory(web.getUrl()); // the first page, which the shadow's loadUrl keeps out of the history
            }
            shadowOf(web).pushEntryToHistory(url);
            loaded(web);
        }
    }

    /** The WebView loads the page of its url: it tells its client that the page started and finished. */
    private static void loaded(android.webkit.WebView web) {
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** A main-frame request for url, as the WebView hands its client. */
    private static android.webkit.WebResourceRequest request(String url) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() {
                return android.net.Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public java.util.Map<String, String> getRequestHeaders() {
                return new java.util.HashMap<>();
            }
        };
    }

    /** Runs the main looper while the app waits for a server, until done holds (at most 10 s). */
    private static void awaitReal(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    /** The views of that type under root. */
    private static List<View> views(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** A QR picture: the image file named by arg, else a QR code of the text arg drawn with zxing. */
    private static Bitmap qrImage(String arg) throws Exception {
        if (new File(arg).isFile()) {
            return android.graphics.BitmapFactory.decodeFile(arg);
        }
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(arg,
                com.google.zxing.BarcodeFormat.QR_CODE, 300, 300,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8"));
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bmp;
    }

    /** Reads the code in a picture with zxing, as the scanner does with a camera frame. */
    private static com.google.zxing.Result decodeQr(Bitmap bmp) throws Exception {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.CHARACTER_SET, "utf-8"));
    }

    /** The showing pop-up window, e.g. a header bar's overflow menu. */
    private static android.widget.PopupWindow popup() {
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pop != null && pop.isShowing() ? pop : null;
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context owner = shown.get(i).getContext();
            while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (shown.get(i).isShowing() && (owner == top() || !(owner instanceof Activity))) { // a screen below keeps its dialogs hidden
                return shown.get(i);
            }
        }
        return null;
    }

    /** Whether a finger can press the view: one that is disabled or not shown does nothing (the step says so). */
    private static boolean pressable(View view, String name) {
        if (!view.isShown() || !view.isEnabled()) {
            System.out.println("!! " + name + " is " + (view.isShown() ? "disabled" : "hidden") + ": nothing happens");
            return false;
        }
        return true;
    }

    /** Finds a view by id name in the showing dialog, else in the top screen. */
    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View view = null;
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null && top() != null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName);
        }
        return view;
    }

    /** The app's service for FCM's MESSAGING_EVENT, created as Android would for a message. */
    private static com.google.firebase.messaging.FirebaseMessagingService messagingService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        return (com.google.firebase.messaging.FirebaseMessagingService) Robolectric.setupService(
                Class.forName(name).asSubclass(android.app.Service.class));
    }

    private void open(Intent intent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        @SuppressWarnings("unchecked")
        ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(cls, intent);
        stack.push(new Screen(controller, requestCode));
        controller.setup();
    }

    /** Runs the main looper, starts the activities that were asked for and closes finished ones. */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // the started-activity lists are kept for the whole app, whichever activity is asked
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                shadowOf(top()).getNextStartedActivity();
                if (next.intent.getComponent() == null) {
                    outside = next.intent;
                    System.out.println("-> outside app: " + next.intent + (next.intent.getData() == null ? "" : " " + next.intent.getDataString()));
                    continue;
                }
                System.out.println("-> " + next.intent.getComponent().getShortClassName()
                        + (next.requestCode >= 0 ? " for result " + next.requestCode : "") + " " + extras(next.intent));
                open(next.intent, next.requestCode);
                changed = true;
            }
            Screen top = stack.peek();
            while (top != null && top.activity().isFinishing()) {
                stack.pop();
                ShadowActivity shadow = shadowOf(top.activity());
                top.controller.pause().stop().destroy();
                Screen under = stack.peek();
                if (under != null) {
                    if (top.requestCode >= 0) {
                        System.out.println("<- result " + top.requestCode + " " + shadow.getResultCode() + " "
                                + (shadow.getResultIntent() == null ? "" : extras(shadow.getResultIntent())));
                        shadowOf(under.activity()).callOnActivityResult(top.requestCode, shadow.getResultCode(),
                                shadow.getResultIntent());
                    }
                    under.controller.restart().resume();
                }
                top = under;
                changed = true;
            }
            changed |= runServices();
            if (!changed) {
                return;
            }
        }
    }

    /** Runs the services the app started (one instance per class, created once) and destroys those it stopped, as Android would. */
    private boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        boolean ran = servicesSeen < started.size();
        for (; servicesSeen < started.size(); servicesSeen++) {
            Intent intent = started.get(servicesSeen);
            try {
                String name = intent.getComponent().getClassName();
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(name);
                if (service == null) {
                    System.out.println("-> service " + name);
                    service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, servicesSeen + 1);
            } catch (Exception e) {
                System.out.println("!! service failed: " + e);
            }
        }
        for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ran = true) {
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> service =
                    stopped.getComponent() == null ? null : services.remove(stopped.getComponent().getClassName());
            if (service != null) {
                System.out.println("<- service stopped " + stopped.getComponent().getClassName());
                service.destroy();
            }
        }
        return ran;
    }

    private static String extras(Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String k : b.keySet()) {
            sb.append(k).append('=').append(b.get(k)).append(' ');
        }
        return sb.append('}').toString();
    }

    /**
     * Lets a DrawerLayout's drawer that is sliding (dragged, settling) come to rest: the display draws the screen every 16 ms,
     * as a phone's does, and the layout moves its drawer on as it is drawn (in computeScroll).
     */
    private void slideToRest(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && sliding(activity.getWindow().getDecorView()); frame++) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
            layout(activity);
        }
    }

    private static boolean sliding(View root) {
        for (View layout : views(root, androidx.drawerlayout.widget.DrawerLayout.class)) {
            for (String dragger : new String[] {"mLeftDragger", "mRightDragger"}) {
                if (((androidx.customview.widget.ViewDragHelper) org.robolectric.util.ReflectionHelpers.getField(layout, dragger))
                        .getViewDragState() != androidx.customview.widget.ViewDragHelper.STATE_IDLE) {
                    return true;
                }
            }
        }
        return false;
    }

    private void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Prints the screen: activity, title, visible views, toasts and dialogs, and writes a PNG. */
    private void show(String step) throws Exception {
        shot++;
        System.out.println("== " + shot + ": " + step);
        Activity top = top();
        if (top == null) {
            System.out.println("(no screen: the app has closed)");
            return;
        }
        List<org.robolectric.shadows.ShadowLog.LogItem> logs = org.robolectric.shadows.ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) { // the app's own log (L / Logger), which a debug build prints
            org.robolectric.shadows.ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.startsWith(com.braletor.eagle.base.utils.L.STagPrefix) // Logger's box: its message lines alone
                    && !item.msg.matches("[┌├└].*|│ Thread: .*|│ +\\S+ +\\(\\S+\\.java:\\d+\\)")) {
                System.out.println("log " + item.tag.substring(3) + ": " + item.msg.substring(2));
            }
        }
        System.out.println("activity: " + top.getClass().getName() + "  title: " + top.getTitle());
        layout(top);
        slideToRest(top);
        print(top.getWindow().getDecorView(), "  ");
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (shown.size() > toasts) {
            toasts = shown.size();
            StringBuilder text = new StringBuilder();
            Toast latest = ShadowToast.getLatestToast();
            if (latest.getView() != null) {
                collectText(latest.getView(), text);
            } else {
                text.append(ShadowToast.getTextOfLatestToast());
            }
            System.out.println("toast: " + text.toString().trim());
        }
        Dialog dialog = dialog();
        Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        top.getWindow().getDecorView().draw(canvas);
        for (View web : views(top.getWindow().getDecorView(), android.webkit.WebView.class)) {
            String js = shadowOf((android.webkit.WebView) web).getLastEvaluatedJavascript();
            if (!java.util.Objects.equals(lastPage, ((android.webkit.WebView) web).getUrl())) {
                System.out.println("page: " + (lastPage = ((android.webkit.WebView) web).getUrl()));
            }
            if (js != null && !js.equals(lastJs)) {
                System.out.println("js to page: " + (lastJs = js));
            }
        }
        if (popup() != null) {
            System.out.println("pop-up:");
            View pv = popup().getContentView();
            pv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST));
            pv.layout(0, 0, pv.getMeasuredWidth(), pv.getMeasuredHeight());
            print(pv, "  ");
            canvas.save();
            canvas.translate(480 - pv.getMeasuredWidth(), 56 * top.getResources().getDisplayMetrics().density);
            pv.draw(canvas);
            canvas.restore();
        }
        if (dialog != null && dialog.getWindow() != null) {
            System.out.println("dialog:");
            View dv = dialog.getWindow().getDecorView();
            dv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.AT_MOST));
            dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
            print(dv, "  ");
            canvas.drawColor(Color.argb(100, 0, 0, 0));
            canvas.translate((480 - dv.getMeasuredWidth()) / 2f, (800 - dv.getMeasuredHeight()) / 2f);
            dv.draw(canvas);
        }
        File out = new File(System.getProperty("screens", "target/screens"), String.format("%02d.png", shot));
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("png: " + out.getPath());
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        if ((v.getId() >>> 24) == 0x7f || (v.getId() >>> 24) == 0x01) { // generated ids have no name
            try {
                line.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            if (line.length() > 0) {
                SHOWN.put(line.substring(1).trim(), ((TextView) v).getText().toString());
            }
            line.append('"').append(((TextView) v).getText()).append("\" ");
        }
        if (v instanceof EditText && ((EditText) v).getHint() != null) {
            line.append("hint \"").append(((EditText) v).getHint()).append("\" ");
        }
        if (v instanceof android.widget.CompoundButton) {
            line.append(((android.widget.CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
        }
        if (!v.isEnabled() && line.length() > 0) {
            line.append("[disabled] ");
        }
        boolean named = line.length() > 0;
        if (named) {
            System.out.println(indent + v.getClass().getSimpleName() + " " + line.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), named ? indent + "  " : indent);
            }
        }
    }
}
