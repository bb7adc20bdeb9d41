/*
 * Checks under Robolectric that a field marked @State on a web page activity keeps its value
 * through recreation. The test builds the page with a url extra, sets the field, recreates the
 * activity and reads the field back from the new instance.
 */
package com.braletor.eagle.base.core;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.evernote.android.state.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InstanceStateTest {

    /** A web page with a field the app keeps across recreation. */
    public static class DraftPage extends EagleWebViewActivity {
        @State
        String draft;
    }

    @Test
    public void stateFieldsSurviveRecreation() {
        ActivityController<DraftPage> page = Robolectric.buildActivity(DraftPage.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftPage.class).putExtra("url", "https://example.org/")).setup();
        page.get().draft = "half-typed";
        // recreate() builds a new instance from the saved state, so page.get() on the next line
        // reads the field from that new object.
        page.recreate();
        assertEquals("half-typed", page.get().draft);
    }
}
