/*
 * Robolectric tests of what application start-up leaves in place and of the entry route opening
 * the tabbed home screen. The first test only reads global singletons filled while the app was
 * created: the API header, the default uncaught-exception handler, the push registration id and
 * the module manager's tab list. The second routes from a blank activity to the entry module
 * through ActivityStack, builds the activity that the recorded intent names, and then inspects its
 * tab bar and fragment container.
 */
package com.braletor.blockchains.bclwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.util.AppCrashHandler;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.widget.TabLayout;
import com.google.firebase.provider.FirebaseInitProvider;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleStartTest {

    @Test
    public void appStartSetsHeaderCrashHandlerPushAndTabsOfBclwalletJson() {
        shadowOf(Looper.getMainLooper()).idle(); // the Umeng registration answers on the main looper
        assertEquals("YoloGO", Api.getInstance().getHeader("platName"));
        // the wallet's AppCrashHandler takes uncaught crashes; Bugly, set up after it, may wrap it and hands crashes on to it
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler == AppCrashHandler.getInstance() || handler.getClass().getName().startsWith("com.tencent.bugly."));
        // The registration id is filled only after the main looper has been idled, so the idle
        // call at the top of the test has to stay first.
        assertFalse(PushAgent.getInstance(RuntimeEnvironment.getApplication()).getRegistrationId().isEmpty());

        // Tab order is significant: index 0 is Keys, 1 is Discover and 2 is the profile tab, and
        // the home screen's tab bar is built in this same order.
        List<TabOrMenuConfig> tabs = ModuleManager.getInstance().getConfig();
        assertEquals(4, tabs.size());
        assertEquals("/bclwalletmodule/keyboxfragment", tabs.get(0).getUrl());
        assertEquals("Keys", tabs.get(0).getTitle());
        assertEquals("/bclwalletmodule/discoverfragment", tabs.get(1).getUrl());
        assertEquals("Discover", tabs.get(1).getTitle());
        assertEquals("/bclwalletmodule/profilefragment", tabs.get(2).getUrl());
        assertEquals("#FF00AFEC", tabs.get(2).getSelectColor());
        // This entry route is the one the second test navigates to.
        assertEquals("/bclwalletmodule/tab/maintabmodule", ModuleManager.getInstance().getEntryModule());
    }

    @Test
    public void mainTabModuleOpensByItsRouteWithTheKeysTabShowing() {
        // Android creates the manifest's FirebaseInitProvider before the app runs; Robolectric does not
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider");
        // A bare activity serves only as the origin for navigateTo, and Robolectric records the
        // intent it starts instead of launching anything.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().navigateTo(from, ModuleManager.getInstance().getEntryModule(), new Bundle(), -1);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The activity is built with the same intent so that its extras reach it, and setup()
        // drives it through create, start and resume.
        Activity home = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Fragment work posted during setup runs only when the looper is idled, so without this
        // the fragment container would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout bar = home.findViewById(R.id.tab_menu);
        // Each tab child is a ViewGroup holding the icon at index 0 and the title at index 1, as
        // the next lines read them.
        assertEquals(4, bar.getChildCount());
        assertEquals("Discover", ((TextView) ((ViewGroup) bar.getChildAt(1)).getChildAt(1)).getText().toString());
        TextView icon = (TextView) ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        // A fresh TextView carries the default typeface, so a different one shows that the icon
        // font was applied.
        assertNotEquals(new TextView(home).getTypeface(), icon.getTypeface()); // the icon font (assets/fonts/iconfont.ttf)
        ViewGroup shown = home.findViewById(R.id.fragment_container);
        assertTrue(shown.findViewById(R.id.login_btn) != null); // the Keys tab (its login button and key list) shows first
    }

    /**
     * Resolves the intent's component class name to an activity class, wrapping the checked
     * exception so that callers need not declare it.
     */
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
