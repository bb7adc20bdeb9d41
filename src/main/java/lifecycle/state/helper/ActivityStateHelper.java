package lifecycle.state.helper;

import android.content.Context;
import android.os.Bundle;

/**
 * Process-wide hook for instance state: screens report their lifecycle here, and the registered
 * {@link StateCallback} saves and restores their fields. Nothing happens before {@link #init}.
 */
public class ActivityStateHelper {
    private static StateCallback sCallback;

    public static void init(Context context, StateCallback callback) {
        sCallback = callback;
    }

    /**
     * Restores the target's state when it is being recreated (savedInstanceState not null).
     */
    public static void onCreate(Object target, Bundle savedInstanceState) {
        if (sCallback != null && savedInstanceState != null) {
            sCallback.restoreInstanceState(target, savedInstanceState);
        }
    }

    public static void onSaveInstanceState(Object target, Bundle outState) {
        if (sCallback != null && outState != null) {
            sCallback.saveInstanceState(target, outState);
        }
    }

    /**
     * The state lives only in the Bundles, so nothing is held for the target.
     */
    public static void onDestroy(Object target) {
    }
}
