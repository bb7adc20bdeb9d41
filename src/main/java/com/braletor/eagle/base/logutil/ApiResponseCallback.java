/*
 * Adapts the base API callback to the reply envelope. Subclasses implement onSuccess to receive
 * the unwrapped payload, and failures arrive through onFailure, which comes from BaseApiCallback.
 */
package com.braletor.eagle.base.logutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;

/**
 * Only code "0" reaches onSuccess; other codes go to onFailure with the envelope's code and
 * message. A null envelope goes to onFailure with the parse-error string.
 */
public abstract class ApiResponseCallback<T> extends BaseApiCallback<ApiResponse<T>> {

    @Override
    protected void safeOnNext(ApiResponse<T> tApiResponse) {
        if (tApiResponse == null) {
            onFailure("Err", BaseApplication.getDefault().getString(R.string.parse_json_error));
            return;
        }
        // A null code becomes the empty string so that the switch does not throw. It then falls to
        // default, which passes the original null code to onFailure.
        switch (tApiResponse.getCode() == null ? "" : tApiResponse.getCode()) {
            case "0":
                onSuccess(tApiResponse.getData());
                break;
            default:
                onFailure(tApiResponse.getCode(), tApiResponse.getMessage());
        }
    }

    /**
     * Builds a Bundle marked isLogout. When the current activity is not the class loaded by name,
     * it also adds flags to start a new task and clear the old one.
     */
    private void errGo2Login(String message) {
        Bundle extras = new Bundle();
        extras.putBoolean("isLogout", true);

        try {
            //获取该类所在的包名以及类名
            Class clazz = Class.forName("com.braletor.blockchains.bcllogin.view.activities.LoginActivity");
            Activity activity = ActivityStack.getInstance().currentActivity();
            if (!activity.getClass().equals(clazz)) {
                extras.putInt("flags", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public abstract void onSuccess(T data);
}
