/*
 * Checks the environment picker: choose() opens SwitchEnvActivity, clicks the radio button whose
 * Env tag has the given name and expects the screen to finish. After picking product and then IT,
 * the URLs follow IT, and running onCreate again reapplies the stored choice.
 */
package com.braletor.eagle.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.env.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchEnvTest {

    private static void choose(String name) {
        // Each call builds a fresh screen, as a user reopening the picker would.
        SwitchEnvActivity screen = Robolectric.buildActivity(SwitchEnvActivity.class).setup().get();
        RadioGroup group = screen.findViewById(R.id.env_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            // Each button's tag holds its Env. A name with no button clicks nothing, and the
            // finishing assert then fails.
            if (((Env) button.getTag()).name.equals(name)) {
                button.performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theChosenEnvironmentSetsTheUrlsAndOutlastsARestart() {
        BaseApplication app = BaseApplication.getDefault();
        assertEquals("https://api.walletvendor.example/bacs/", app.getUrlConfig().getBASE_URL());
        choose("product");
        choose("IT");
        assertEquals("http://127.0.0.1:8080/bacs/", app.getUrlConfig().getBASE_URL());
        assertEquals("http://127.0.0.1:8080/bacs/", app.getUrlConfig().getMOBILE_URL());

        // onCreate reloads the stored setting, so the business URL also points at IT.
        app.onCreate(); // the app starts again with its stored settings
        assertEquals("http://127.0.0.1:8080/bacs/", app.getUrlConfig().getBIZ_URL());
    }
}
