/*
 * Mutable value object that carries one navigation's target class, request code and extras Bundle.
 * The constructor takes them in that order, and each field has a getter and a setter.
 */
package com.braletor.eagle.base.core;

import android.os.Bundle;

public class ActivityRoute {
    private int requestCode;
    private Class<?> target;
    private Bundle extras;

    /**
     * No argument is checked, so a null target or null extras is stored as given.
     */
    public ActivityRoute(Class<?> target, int requestCode, Bundle extras) {
        this.target = target;
        this.requestCode = requestCode;
        this.extras = extras;
    }

    public void setTarget(Class<?> target) {
        this.target = target;
    }

    public Class<?> getTarget() {
        return target;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
}
