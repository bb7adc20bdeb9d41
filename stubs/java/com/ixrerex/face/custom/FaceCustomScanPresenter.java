package com.ixrerex.face.custom;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facetec.zoom.sdk.ZoomRetryReason;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.face.presentation.ZoomPresenter;
import com.ixrerex.face.utils.FaceHelpAnimation;
import com.ixrerex.face.view.interactors.ZoomView;
import com.ixrerex.sdk.custom.IxrerexCustomScanView;

/**
 * Stand-in for the identity-verification vendor SDK's FaceCustomScanPresenter (not obtainable): runs a face scan
 * in the app's own scan view. The subclass supplies the face-scan presenter and the internal view it drives
 * (initPresenter); the scan starts on the next turn of the UI thread. The scan view shows what the scan asks
 * and a cancel button where the internal view places it.
 */
public abstract class FaceCustomScanPresenter {

    protected ZoomPresenter presenter;
    protected InternalScanPresenter internalScanPresenter;

    private final IxrerexCustomScanView scanView;
    private final TextView message;
    private ZoomRetryReason helpReason;
    private boolean begun;
    private boolean destroyed;

    public FaceCustomScanPresenter(IxrerexCustomScanView scanView) {
        this.scanView = scanView;
        initPresenter();
        message = new TextView(scanView.getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        scanView.setBackgroundColor(Color.DKGRAY);
        scanView.removeAllViews();
        scanView.addView(message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).post(this::begin);
    }

    protected abstract void initPresenter();

    private void begin() {
        if (destroyed) {
            return;
        }
        begun = true;
        Rect at = internalScanPresenter.getCancelButtonLocation();
        ImageButton cancel = new ImageButton(scanView.getContext());
        cancel.setImageResource(internalScanPresenter.getCancelButtonImage());
        cancel.setContentDescription("Cancel");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(at.right > 0 ? at.right : 48), dp(at.bottom > 0 ? at.bottom : 48));
        params.leftMargin = dp(at.left);
        params.topMargin = dp(at.top);
        cancel.setOnClickListener(v -> internalScanPresenter.userCanceled());
        scanView.addView(cancel, params);
        message.setText(getHelpText());
        presenter.takeView(internalScanPresenter);
        presenter.onCreate();
        presenter.start();
        presenter.layoutReady(true);
    }

    private int dp(int value) {
        return ScreenUtil.dpToPx(scanView.getContext(), value);
    }

    public void pause() {
        if (begun && !destroyed) {
            presenter.stop();
        }
    }

    public void resume() {
        if (begun && !destroyed) {
            presenter.start();
        }
    }

    public void destroy() {
        destroyed = true;
        if (begun) {
            presenter.dropView();
        }
    }

    public String getHelpText() {
        if (helpReason == ZoomRetryReason.FACE_ANGLE) {
            return "Hold your phone at eye level";
        } else if (helpReason == ZoomRetryReason.BAD_LIGHTING || helpReason == ZoomRetryReason.BAD_LIGHTING_FAILURE_TO_ACQUIRE) {
            return "Avoid bright light behind you";
        }
        return "Look straight into the camera";
    }

    /** Puts the help animation for the last retry reason into group. */
    public void getHelpAnimation(ViewGroup group) {
        FaceHelpAnimation animation = new FaceHelpAnimation();
        group.removeAllViews();
        if (helpReason == ZoomRetryReason.FACE_ANGLE) {
            animation.badAngle(group);
        } else if (helpReason == ZoomRetryReason.BAD_LIGHTING || helpReason == ZoomRetryReason.BAD_LIGHTING_FAILURE_TO_ACQUIRE) {
            animation.badLightning(group);
        } else {
            animation.general(group);
        }
        group.setTag(animation);
    }

    /** Scans again after a failed try. */
    public void retryScan() {
        if (begun && !destroyed) {
            helpReason = null;
            message.setText(getHelpText());
            presenter.startZoom();
        }
    }

    /** The view the face-scan presenter drives; it reports the scan to the app. */
    public abstract class InternalScanPresenter implements ZoomView {

        protected abstract boolean isLandscape();

        @Override
        public void displayHelpView(ZoomRetryReason retryReason) {
            helpReason = retryReason;
            message.setText(getHelpText());
        }
    }
}
