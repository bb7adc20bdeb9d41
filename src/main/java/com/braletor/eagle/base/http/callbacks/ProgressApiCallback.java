/*
 * Shows a progress dialog for the life of a request. onStart, which runs on subscription, shows
 * it. onComplete, reached after success and through the base onError after failure, dismisses it.
 * The Context is held weakly, so no dialog appears once it has been collected. A false
 * showProgress turns both steps into no-ops, and canCancel sets whether the dialog can be
 * cancelled.
 */
package com.braletor.eagle.base.http.callbacks;

import android.content.Context;

import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.utils.L;

import java.lang.ref.WeakReference;

/**
 * baseapicallback with progress ui,show progress while request & dismiss when finish request
 */
@Deprecated
public abstract class ProgressApiCallback<T> extends BaseApiCallback<T> {
    /**
     * Created lazily on the first show and reused afterwards.
     */
    private HHProgressAlertDialog progressAlertDialog;
    private boolean showProgress = true;
    private boolean canCancel = true;
    private WeakReference<Context> contextWeakReference;

    public ProgressApiCallback(Context context) {
        super();
        contextWeakReference = new WeakReference<Context>(context);
    }

    public ProgressApiCallback(Context context, boolean showProgress, boolean canCancel) {
        super();
        this.showProgress = showProgress;
        this.canCancel = canCancel;
        contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public void onComplete() {
        // onFinish runs while the dialog is still visible; dismissal comes after it.
        super.onComplete();
        dismissProgress();
    }

    private void dismissProgress() {
        if (!showProgress) {
            return;
        }
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        showProgress();
    }

    private void showProgress() {
        if (!showProgress) {
            return;
        }
        Context context = contextWeakReference.get();
        if (context == null) {
            return;
        }
        // Reusing one dialog and checking isShowing keeps repeated starts from stacking dialogs.
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(context);
            progressAlertDialog.setCancelable(canCancel);
        }
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
        L.e("ProgressApiCallback", "showProgress show");
    }

}
