/*
 * Parses a JSON string with Gson into AppConfig and writes its nativeapp section into private
 * fields of the BaseApplication singleton by reflection, in place of the section read at startup.
 * launch then builds LauncherActivity and the activity it started, so use must run before launch
 * for the new section to take effect.
 */
package io.lorvoza.yologo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.model.appconfig.AppConfig;
import com.braletor.eagle.base.model.appconfig.ExtraBean;
import com.google.gson.Gson;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Gives the running app another nativeapp section of config/app.json, as initAppConfig would
 * have read it (the asset itself is fixed in the resource package).
 */
final class AppJson {

    static void use(String json) throws Exception {
        BaseApplication app = BaseApplication.getDefault();
        AppConfig config = new Gson().fromJson(json, AppConfig.class);
        // Type 1 picks the menu route. Any other value picks the tab route, so type 0 and type 2
        // both open the tab home.
        int type = config.getNativeapp().getType();
        set(app, "webApp", null);
        set(app, "nativeApp", config.getNativeapp());
        set(app, "entryActivity", type == 1 ? "/eaglebase/menu/mainmenuactivity" : "/eaglebase/tab/maintabactivity");
        ExtraBean extra = config.getNativeapp().getExtra();
        // The add-button fields are written only for type 2 with an extra of type "add"; otherwise
        // they keep their earlier values.
        if (type == 2 && extra != null && "add".equals(extra.getType())) {
            set(app, "tabbarExtraStyle", extra.getStyle());
            set(app, "tabbarExtraParams", extra.getExtraParams());
        }
        ((List<?>) get(app, "tabOrMenuConfigs")).clear();
    }

    /** Starts the app from its launcher and builds the entry screen that the launcher opened. */
    static Activity launch() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Throws NullPointerException if the launcher started nothing; the intent is passed on so
        // its extras reach the entry screen.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Only fields declared on BaseApplication itself are found; setAccessible lets private
        // ones be read and written.
        Field f = BaseApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        field(name).set(target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(name).get(target);
    }
}
