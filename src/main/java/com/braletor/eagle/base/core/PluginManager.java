package com.braletor.eagle.base.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

/**
 * Starts the activities that ActivityStack addresses by package and class name. There is no plugin
 * framework: the class is started inside this app.
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param requestCode greater than 0 starts for a result that returns to the activity
     */
    public void start(Activity activity, Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component != null) {
            intent.setClassName(activity, component.getClassName());
        }
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
