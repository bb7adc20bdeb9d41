package com.ixrerex.nv.custom;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.DocumentScan;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.standin.Camera;

/**
 * Stand-in for the identity-verification vendor SDK's NetverifyCustomScanPresenter (not obtainable): one scan
 * part in the app's views. The document part takes the front and, unless it is a passport, the back; each
 * captured side shows in the confirmation view to confirm or retake. The face part takes the face. The scan
 * view shows what to hold up to the camera and a Cancel button.
 */
public class NetverifyCustomScanPresenter {

    private final NetverifyCustomSDKController controller;
    private final ScanSide side;
    private final DocumentScan scan;
    private final NetverifyCustomScanView scanView;
    private final NetverifyCustomConfirmationView confirmationView;
    private final NetverifyCustomScanInterface callbacks;
    private final TextView prompt;
    private final TextView captured;
    private final Camera.Listener camera = this::onScan;
    private DocumentScan.Step confirming;
    private boolean active = true;

    NetverifyCustomScanPresenter(NetverifyCustomSDKController controller, ScanSide side, DocumentScan scan,
                                 NetverifyCustomScanView scanView, NetverifyCustomConfirmationView confirmationView,
                                 NetverifyCustomScanInterface callbacks) {
        this.controller = controller;
        this.side = side;
        this.scan = scan;
        this.scanView = scanView;
        this.confirmationView = confirmationView;
        this.callbacks = callbacks;
        // The scan view gets a text prompt and a Cancel button, where the vendor SDK shows a live
        // camera preview; here, what the camera sees arrives as Camera broadcasts.
        prompt = new TextView(scanView.getContext());
        prompt.setGravity(Gravity.CENTER);
        prompt.setTextColor(Color.WHITE);
        Button cancel = new Button(scanView.getContext());
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> cancel());
        scanView.setBackgroundColor(Color.DKGRAY);
        scanView.removeAllViews();
        scanView.addView(prompt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanView.addView(cancel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));

        captured = new TextView(confirmationView.getContext());
        Button confirm = new Button(confirmationView.getContext());
        confirm.setText("Confirm");
        confirm.setOnClickListener(v -> confirm());
        Button retry = new Button(confirmationView.getContext());
        retry.setText("Retry");
        retry.setOnClickListener(v -> retry());
        confirmationView.setOrientation(LinearLayout.VERTICAL);
        confirmationView.removeAllViews();
        confirmationView.addView(captured);
        confirmationView.addView(confirm);
        confirmationView.addView(retry);
        capture();
    }

    private DocumentScan.Step expected() {
        DocumentScan.Step next = scan.next();
        return side == ScanSide.FACE ? (next == DocumentScan.Step.FACE ? next : null)
                : (next == DocumentScan.Step.FRONT || next == DocumentScan.Step.BACK ? next : null);
    }

    /** Shows the camera for the part's next side, or ends the part when it has all its sides. */
    private void capture() {
        DocumentScan.Step step = expected();
        if (step == null) {
            finishPart();
            return;
        }
        confirming = null;
        confirmationView.setVisibility(View.GONE);
        scanView.setVisibility(View.VISIBLE);
        prompt.setText(step.prompt);
        Camera.open(scanView.getContext(), camera);
        callbacks.onNetverifyCameraAvailable();
    }

    private void onScan(String part, String text) {
        DocumentScan.Step step = expected();
        if (step == null || confirming != null) {
            return;
        }
        if (!scan.take(part, text)) {
            if (!step.name().equalsIgnoreCase(part)) {
                callbacks.onNetverifyDisplayFlipDocumentHint();
            } else {
                callbacks.onNetverifyDisplayBlurHint();
            }
            return;
        }
        Camera.close(camera);
        if (step == DocumentScan.Step.FACE) {
            finishPart();
            return;
        }
        confirming = step;
        // The confirmation view lists the captured side as text, where the vendor SDK shows the
        // captured image.
        captured.setText(scan.describe());
        scanView.setVisibility(View.GONE);
        confirmationView.setVisibility(View.VISIBLE);
        callbacks.onNetverifyPresentConfirmationView();
    }

    private void confirm() {
        if (active && confirming != null) {
            if (confirming == DocumentScan.Step.FRONT && expected() == DocumentScan.Step.BACK) {
                callbacks.onNetverifyDisplayFlipDocumentHint();
            }
            capture();
        }
    }

    private void retry() {
        if (active && confirming != null) {
            scan.retake(confirming);
            capture();
        }
    }

    private void cancel() {
        if (active) {
            destroy();
            callbacks.onNetverifyScanForPartCanceled(side, NetverifyCancelReason.USER_CANCEL);
        }
    }

    private void finishPart() {
        destroy();
        callbacks.onNetverifyScanForPartFinished(side, false);
        controller.partFinished();
    }

    boolean isActive() {
        return active;
    }

    public void pause() throws SDKNotConfiguredException {
        Camera.close(camera);
    }

    public void resume() throws SDKNotConfiguredException {
        if (active && confirming == null) {
            Camera.open(scanView.getContext(), camera);
        }
    }

    public void destroy() {
        active = false;
        Camera.close(camera);
        scanView.setVisibility(View.GONE);
        confirmationView.setVisibility(View.GONE);
    }

    /**
     * Only MANUAL or FACE comes back here, while the vendor SDK also reports its automatic capture
     * modes.
     */
    public NetverifyScanMode getScanMode() {
        return side == ScanSide.FACE ? NetverifyScanMode.FACE : NetverifyScanMode.MANUAL;
    }
}
