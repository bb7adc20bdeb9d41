package com.braletor.eagle.base.http;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.http.env.Env;
import com.braletor.eagle.base.http.env.EnvManager;
import com.braletor.eagle.base.utils.SettingsHolder;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;

import stubs.backend.BackendServer;

/**
 * Starts the stand-in backend on a free port and points the app at it through its own settings:
 * a self-defined environment (as SwitchEnvActivity stores one) and the settings' hosts map.
 */
public final class Backend {

    private Backend() {
    }

    public static BackendServer start() throws Exception {
        com.braletor.eagle.base.NewProcess.start(); // no subscribers or receivers of earlier tests
        return onFreePort();
    }

    /** The backend on a free port, the app pointed at it (without starting its event channels over). */
    public static BackendServer onFreePort() throws Exception {
        BackendServer server = new BackendServer();
        int port = server.start(0);
        EnvManager.getInstance().setCurrentEnv(new Env("custom", "http://127.0.0.1:" + port + "/", "", null, true));
        EnvManager.resolveEnv(null);
        JSONObject hosts = (JSONObject) SettingsHolder.getInstance().getSettingValue("settings/hosts", "/");
        for (Iterator<String> it = hosts.keys(); it.hasNext(); ) {
            hosts.put(it.next(), "127.0.0.1:" + port);
        }
        return server;
    }

    /** Runs the main looper until done holds (replies come to the main thread), at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer within 10 s");
            }
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What a BaseApiCallback was told. */
    static class Outcome<T> extends BaseApiCallback<T> {
        T value;
        String code;
        String message;
        boolean finished;

        @Override
        protected void safeOnNext(T t) {
            value = t;
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            code = errorCode;
            message = errorMsg;
        }

        @Override
        public void onFinish() {
            finished = true;
        }

        /** Subscribes to the call and waits for its end. */
        Outcome<T> await(Observable<T> call) throws InterruptedException {
            call.subscribe(this);
            Backend.await(() -> finished);
            return this;
        }
    }
}
