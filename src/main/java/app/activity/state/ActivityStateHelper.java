/*
 * Forwards an activity's create, save-state and destroy callbacks, with their arguments unchanged,
 * to the matching static methods of lifecycle.state.helper.ActivityStateHelper; each method is one
 * call and keeps no state here.
 */
package app.activity.state;

import android.app.Activity;
import android.os.Bundle;

/**
 * Instance state of activities, handed on to {@link lifecycle.state.helper.ActivityStateHelper}.
 */
public class ActivityStateHelper {

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lifecycle.state.helper.ActivityStateHelper.onCreate(activity, savedInstanceState);
    }

    public static void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        lifecycle.state.helper.ActivityStateHelper.onSaveInstanceState(activity, outState);
    }

    public static void onActivityDestroyed(Object activity) {
        lifecycle.state.helper.ActivityStateHelper.onDestroy(activity);
    }
}
