/*
 * Checks under Robolectric that the activity the launcher starts, a ModuleContainer, shows a
 * MainTabModule as its first fragment.
 */
package io.lorvoza.yologo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void launcherOpensTheEntryOfAppJson() {
        // Set up first so the provider exists before any activity of the app is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "io.lorvoza.yologo.firebaseinitprovider"); // as Android does
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Robolectric only records the launcher's start request, so the test builds the next
        // activity from that intent itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        FragmentActivity container = (FragmentActivity) Robolectric.buildActivity(ModuleContainer.class, next).setup().get();
        assertTrue(container.getSupportFragmentManager().getFragments().get(0) instanceof MainTabModule);
    }
}
