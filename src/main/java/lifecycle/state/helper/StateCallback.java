package lifecycle.state.helper;

import android.os.Bundle;

/**
 * Does the actual saving and restoring of a target's state (the app registers one in
 * {@link ActivityStateHelper#init}).
 */
public interface StateCallback {
    void saveInstanceState(Object target, Bundle outState);

    void restoreInstanceState(Object target, Bundle savedInstanceState);
}
