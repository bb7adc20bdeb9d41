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
    private int shot;
    private int toasts;

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps", "");
        File file = new File(steps);
        if (!steps.isEmpty() && file.isFile()) {
            steps = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace('\n', ';');
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("== start: " + launch.getComponent().getClassName());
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
            } catch (Exception e) {
                System.out.println("!! step failed: " + e);
            }
            settle();
            show(step);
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
                find(arg).performClick();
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
                    rv.findViewHolderForAdapterPosition(position).itemView.performClick();
                } else {
                    AdapterView<?> av = (AdapterView<?>) list;
                    av.performItemClick(av.getChildAt(position - av.getFirstVisiblePosition()), position,
                            av.getItemIdAtPosition(position));
                }
                break;
            }
            case "back":
                Dialog dialog = dialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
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
            case "wait":
                ShadowLooper.idleMainLooper(Long.parseLong(arg), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().activity();
    }

    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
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
                    System.out.println("-> outside app: " + next.intent);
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
                        shadowOf(under.activity()).callOnActivityResult(top.requestCode, shadow.getResultCode(),
                                shadow.getResultIntent());
                    }
                    under.controller.restart().resume();
                }
                top = under;
                changed = true;
            }
            if (!changed) {
                return;
            }
        }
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
        System.out.println("activity: " + top.getClass().getName() + "  title: " + top.getTitle());
        layout(top);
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
        if ((v.getId() >>> 24) != 0) { // generated ids have no name
            try {
                line.append('#').append(v.getResources().getResourceEntryName(v.getId())).append(' ');
            } catch (Exception ignored) {
                // a generated id has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append('"').append(((TextView) v).getText()).append("\" ");
        }
        if (v instanceof EditText && ((EditText) v).getHint() != null) {
            line.append("hint \"").append(((EditText) v).getHint()).append("\" ");
        }
        if (v instanceof android.widget.CompoundButton) {
            line.append(((android.widget.CompoundButton) v).isChecked() ? "[x] " : "[ ] ");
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
