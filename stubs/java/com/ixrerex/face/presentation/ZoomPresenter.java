package com.ixrerex.face.presentation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.facetec.zoom.sdk.ZoomDevicePartialLivenessResult;
import com.facetec.zoom.sdk.ZoomRetryReason;
import com.facetec.zoom.sdk.ZoomVerificationResult;
import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.utils.StringUtil;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.face.view.interactors.ZoomView;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorCase;
import com.ixrerex.standin.Camera;

import java.io.File;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

/**
 * Stand-in for the identity-verification vendor SDK's ZoomPresenter (not obtainable): runs the face-scan
 * library for its view. Once the scan is started (startZoom), the presenter started and the view laid out,
 * the camera is open; a face it sees ends the scan (finishZoom, then zoomProcessed with the face map, the
 * face picture and its frames). No face in front of the camera asks the view for a new try.
 */
public abstract class ZoomPresenter {

    private static final int ZOOM_REQUEST = 1001;
    private static final String EXTRA_RESULT = "zoomsdk.signup.verifyResult";

    protected int zoomRetryCount;
    protected int maxAttempts;
    protected String[] frames;
    protected Bitmap faceImage;
    protected byte[] faceMap;
    protected float partialLivenessResultScore;
    protected ZoomDevicePartialLivenessResult partialLivenessResult;

    private ZoomView view;
    private boolean active;
    private boolean scanning;
    private boolean started;
    private boolean layoutIsReady;
    private final Camera.Listener camera = (part, text) -> {
        if ("face".equals(part)) {
            deactivate();
            finishZoom(ZOOM_REQUEST, Activity.RESULT_OK, new Intent().putExtra(EXTRA_RESULT, new ZoomVerificationResult(text)));
        }
    };

    /** Loads the face-scan library ahead; nothing to load in this stand-in. */
    public static void preload(Activity activity) {
    }

    public void takeView(ZoomView view) {
        this.view = view;
    }

    public void dropView() {
        stop();
        view = null;
        active = false;
    }

    public void onCreate() {
        active = true;
    }

    /** The view is showing: the presenter's subscriptions start, and the camera opens if it scans. */
    public void start() {
        started = true;
        onStart();
        openCamera();
    }

    public void stop() {
        if (started) {
            started = false;
            Camera.close(camera);
            onStop();
        }
    }

    protected void onStart() {
    }

    protected void onStop() {
    }

    public void layoutReady(boolean ready) {
        layoutIsReady = ready;
        openCamera();
    }

    /** Starts a face scan with the library's token and key; without them the SDK can't start. */
    public void startZoom() {
        if (StringUtil.nullOrEmpty(getToken()) || StringUtil.nullOrEmpty(getKey())) {
            cancel(new IxrerexError(getOcrLoadingFailed()));
            return;
        }
        scanning = true;
        openCamera();
    }

    /** Ends the scan: the camera closes. */
    public void deactivate() {
        scanning = false;
        Camera.close(camera);
    }

    private void openCamera() {
        if (scanning && started && layoutIsReady && view != null) {
            Camera.open(view.getContext(), camera);
        }
    }

    public void finishZoom(int requestCode, int resultCode, Intent data) {
        if (!hasView()) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            view.userCanceled();
            return;
        }
        if (!zoomProcessed(data.<ZoomVerificationResult>getParcelableExtra(EXTRA_RESULT), 0)) {
            view.displayHelpView(ZoomRetryReason.GENERIC);
        }
    }

    /** Takes the scan's face map, picture and frames; false when the scan found no face. */
    protected boolean zoomProcessed(ZoomVerificationResult result, int faceMapRetentionMode) {
        if (result == null || result.getFaceMap() == null) {
            return false;
        }
        faceMap = result.getFaceMap();
        partialLivenessResult = ZoomDevicePartialLivenessResult.PARTIAL_LIVENESS_SUCCESS;
        partialLivenessResultScore = 1f;
        faceImage = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        faceImage.eraseColor(Color.HSVToColor(new float[]{Math.abs(result.getFace().hashCode()) % 360, 0.3f, 0.9f}));
        File frame = new File(Environment.getDataDirectory(view.getContext()), String.format(Locale.ENGLISH, "tmp_frame_%d", System.currentTimeMillis()));
        CameraUtils.saveBitmap(faceImage, frame, Bitmap.CompressFormat.JPEG, 90, view.getCredentialsModel().getSessionKey());
        frames = new String[]{frame.getAbsolutePath()};
        return true;
    }

    public abstract void cancel(IxrerexError error);

    protected abstract String getToken();

    protected abstract String getKey();

    protected abstract IxrerexErrorCase getOcrLoadingFailed();

    public abstract void retry();

    public boolean isActive() {
        return active;
    }

    public boolean hasView() {
        return view != null;
    }

    public ZoomView getView() {
        return view;
    }

    /** The face-map key must be an RSA public key. */
    protected void checkPublicKey(byte[] key) throws Exception {
        KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
    }
}
