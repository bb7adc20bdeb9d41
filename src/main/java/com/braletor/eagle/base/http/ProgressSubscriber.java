/*
 * Base RxJava subscriber for network calls that builds a cancelable dialog up front and ties it to
 * the subscription lifecycle, gated by isShowProgress. Errors are mapped by type to localized
 * messages and toasted unless isShowErrorMessage is false. onNext only logs, so results are
 * handled by overriding it.
 */
package com.braletor.eagle.base.http;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * Shows the dialog from onStart until onCompleted or onError (cancelling it unsubscribes), and
 * turns errors into a toast unless told not to.
 */
public abstract class ProgressSubscriber<T> extends Subscriber<T> implements ProgressCancelListener {

    private HHProgressAlertDialog progressAlertDialog;
    private WeakReference<Context> contextWeakReference;
    private boolean isShowProgress = true;
    private boolean isShowErrorMessage = true;

    public ProgressSubscriber(Context context) {
        contextWeakReference = new WeakReference<>(context);
        // Both constructors make the dialog cancelable, and it is built even when it will never be
        // shown.
        init(true);
    }

    public ProgressSubscriber(Context context, boolean isShowProgress, boolean isShowErrorMessage) {
        this.isShowProgress = isShowProgress;
        this.isShowErrorMessage = isShowErrorMessage;
        contextWeakReference = new WeakReference<>(context);
        init(true);
    }

    private void init(boolean isCancelable) {
        Context context = contextWeakReference.get();
        progressAlertDialog = new HHProgressAlertDialog(context);
        progressAlertDialog.setCancelable(isCancelable);
        progressAlertDialog.setOnCancelListener(dialog -> onCancelProgress());
    }

    private void dismissProgress() {
        if (!isShowProgress) {
            return;
        }
        // Checked for null and current state, so a second show or dismiss call does nothing.
        Dialog progressAlertDialog = this.progressAlertDialog;
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            this.progressAlertDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!isShowProgress) {
            return;
        }
        Dialog progressAlertDialog = this.progressAlertDialog;
        if (progressAlertDialog != null && !progressAlertDialog.isShowing()) {
            this.progressAlertDialog.show();
        }
    }

    @Override
    public void onCancelProgress() {
        // The dialog has already closed itself by cancelling. Unsubscribing here calls neither
        // onCompleted nor onError, so no toast appears.
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

    @Override
    public void onStart() {
        showProgress();
    }

    @Override
    public void onCompleted() {
        dismissProgress();
    }

    @Override
    public void onError(Throwable e) {
        // Dismissed before the message is built, whether or not the error is then shown.
        dismissProgress();
        String eMsg;
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // Example: 504 gives service_not_available, 502 and 404 share server_error_pls_retry,
            // and any other code such as 500 gives the network_error text with 500 appended.
            if (code == 504) {
                eMsg = BaseApplication.getDefault().getString(R.string.service_not_available);
            } else if (code == 502 || code == 404) {
                eMsg = BaseApplication.getDefault().getString(R.string.server_error_pls_retry);
            } else {
                eMsg = String.format("%s%d",BaseApplication.getDefault().getString(R.string.network_error), code);
            }
        } else if (e instanceof SocketTimeoutException) {
            eMsg = BaseApplication.getDefault().getString(R.string.connect_timeout);
        } else if (e instanceof UnknownHostException) {
            // An unresolved host reports the same message as a 502 or 404.
            eMsg = BaseApplication.getDefault().getString(R.string.server_error_pls_retry);
        } else {
            eMsg = e.getMessage();
            // A null or empty message falls back to unknown_error, so the toast is not left blank.
            if (TextUtils.isEmpty(eMsg)) {
                eMsg = BaseApplication.getDefault().getString(R.string.unknown_error);
            }
        }
        if (isShowErrorMessage) {
            ToastUtil.error(eMsg);
        }
    }

    @Override
    public void onNext(T t) {
        L.e("ProgressSubscriber next");
    }
}
