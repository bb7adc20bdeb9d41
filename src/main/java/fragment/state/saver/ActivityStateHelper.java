/*
 * Gives fragments their own names for the lifecycle helper's static hooks: restoreState, saveState
 * and release pass the fragment and its Bundle unchanged to onCreate, onSaveInstanceState and
 * onDestroy, so the callback registered there does the work.
 */
package fragment.state.saver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Instance state of fragments, handed on to {@link lifecycle.state.helper.ActivityStateHelper}.
 */
public class ActivityStateHelper {

    public static void restoreState(Fragment fragment, Bundle savedInstanceState) {
        lifecycle.state.helper.ActivityStateHelper.onCreate(fragment, savedInstanceState);
    }

    public static void saveState(Fragment fragment, Bundle outState) {
        lifecycle.state.helper.ActivityStateHelper.onSaveInstanceState(fragment, outState);
    }

    public static void release(Fragment fragment) {
        lifecycle.state.helper.ActivityStateHelper.onDestroy(fragment);
    }
}
