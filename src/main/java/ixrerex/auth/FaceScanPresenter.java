/*
 * Runs the authentication face scan. It loads the stored AuthSettingsModel, sets the ZoomSDK
 * encryption key and starts the scan, then uploads the face map and the captured selfie through
 * ApiClient. Two subscribers, registered in onStart and removed in onStop, carry the flow forward.
 * LivenessSubscriber reads the face-map response and either submits the images or asks the view to
 * show retry help. ResultSubscriber turns the image-upload outcome into a CloseSdkIntent
 * broadcast. authResult and tmpImageFile are the state shared between these steps.
 */
package ixrerex.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facetec.zoom.sdk.ZoomDevicePartialLivenessResult;
import com.facetec.zoom.sdk.ZoomRetryReason;
import com.facetec.zoom.sdk.ZoomSDK;
import com.facetec.zoom.sdk.ZoomVerificationResult;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MetaInfo;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.commons.camera.CameraUtils;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.log.LogUtils;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.exceptions.MockException;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ErrorMock;
import com.ixrerex.face.presentation.ZoomPresenter;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.exception.IxrerexErrorCase;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class FaceScanPresenter extends ZoomPresenter {
    private LivenessSubscriber livenessSubscriber;
    private ResultSubscriber resultSubscriber;
    private AuthSettingsModel settingsModel;
    /**
     * Stays null unless the liveness status is PASSED or FAILED; ResultSubscriber then reports
     * PROCESSING_FAILED instead of a result.
     */
    private AuthenticationResult authResult = null;
    /**
     * Written in zoomProcessed; its absolute path is what ApiClient.submitImages receives once
     * liveness finishes.
     */
    private File tmpImageFile = null;

    class ResultSubscriber implements Subscriber<Void> {

        @Override
        public void onResult(Void result) {
            broadcastResult(result);
        }

        public void broadcastResult(Void result) {
            // Activity is checked twice: here to avoid posting at all, and inside the runnable
            // because the view may detach before it runs.
            if (!isActive()) {
                return;
            }

            // new Handler() binds to the calling thread's Looper, so the broadcast runs later on
            // that thread's queue.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        AuthSettingsModel settings = DataAccess.load(getView().getContext(), AuthSettingsModel.class);
                        CloseSdkIntent closeIntent;
                        // With no liveness verdict, the close intent carries the PROCESSING_FAILED
                        // error in place of an authentication result.
                        if (authResult == null) {
                            IxrerexError failed = new IxrerexError(AuthErrorCase.PROCESSING_FAILED);
                            closeIntent = new CloseSdkIntent(failed.getErrorCode(), failed.getLocalizedError(getView().getContext()), settings != null ? settings.getTransactionReference() : null);
                        } else {
                            closeIntent = new CloseSdkIntent(authResult, settings.getTransactionReference());
                        }
                        LocalBroadcastManager.getInstance(getView().getContext()).sendBroadcast(closeIntent);
                    }
                }
            });

        }

        @Override
        public void onError(Throwable error) {
            if (!isActive()) {
                return;
            }
            // Errors are mapped with ImageUploadCall as the source, so they report as image-upload
            // failures.
            getView().onError(ApiClient.toIxrerexError(getView().getContext(), error, ImageUploadCall.class));
        }
    }

    class LivenessSubscriber implements Subscriber<String> {

        @Override
        public void onResult(String result) {
            handleLivenessResult(result);
        }

        public void handleLivenessResult(String result) {
            // These defaults apply when the response is not JSON or lacks the keys, so the scan
            // counts as FAILED with a generic retry reason.
            String status = "FAILED";
            String zoomStatus = "RETRY_REASON_GENERIC";
            try {
                // In mock mode this can throw MockException; its message becomes the retry reason
                // string and the status is forced to FAILED.
                ErrorMock.onLivenessResultMock();
                JSONObject json = new JSONObject(result);
                status = json.optString("authenticationTransactionResult", "FAILED");
                zoomStatus = json.optString("authenticationRetryReason", "RETRY_REASON_GENERIC");
            } catch (JSONException e) {
                Log.printStackTrace(e);
            } catch (MockException e) {
                zoomStatus = e.getMessage();
                status = "FAILED";
            }

            // Parsing runs even without a view, but no later step does.
            if (!hasView()) {
                return;
            }

            // The last attempt ends the scan whatever the status. For example, with maxAttempts 3,
            // counts 0 and 1 show help and count 2 (>= 3 - 1) submits the images. With maxAttempts
            // 0, the first result already ends it.
            if (status.equals("PASSED") || zoomRetryCount >= (maxAttempts - 1)) {
                authResult = null;
                if (status.equals("PASSED")) {
                    authResult = AuthenticationResult.SUCCESS;
                } else if (status.equals("FAILED")) {
                    authResult = AuthenticationResult.FAILED;
                }
                // tmpImageFile must have been set by zoomProcessed before this response arrives.
                // The outcome of this submission reaches ResultSubscriber.
                ApiClient.submitImages(getView().getContext(), getView().getCredentialsModel(), null, frames, tmpImageFile.getAbsolutePath());

                getView().scanComplete(true);
            } else {
                zoomRetryCount++;
                // Unknown or generic reason strings fall back to ZoomRetryReason.GENERIC.
                ZoomRetryReason retryReason = ZoomRetryReason.GENERIC;
                if ("RETRY_REASON_FACE_ANGLE".equals(zoomStatus)) {
                    retryReason = ZoomRetryReason.FACE_ANGLE;
                } else if ("RETRY_REASON_BAD_LIGHTING".equals(zoomStatus)) {
                    retryReason = ZoomRetryReason.BAD_LIGHTING;
                } else if ("RETRY_REASON_BAD_LIGHTING_FAILURE_TO_ACQUIRE".equals(zoomStatus)) {
                    retryReason = ZoomRetryReason.BAD_LIGHTING_FAILURE_TO_ACQUIRE;
                }
                getView().displayHelpView(retryReason);
            }
        }

        @Override
        public void onError(Throwable error) {
            if (!isActive()) {
                return;
            }
            // Errors are mapped with FaceMapUploadCall as the source.
            getView().onError(ApiClient.toIxrerexError(getView().getContext(), error, FaceMapUploadCall.class));
        }
    }

    public FaceScanPresenter() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A missing stored model fails the screen with OCR_LOADING_FAILED, and the scan is never
        // started.
        settingsModel = DataAccess.load(getView().getContext(), AuthSettingsModel.class);
        if (settingsModel == null)
            getView().onError(new IxrerexError(AuthErrorCase.OCR_LOADING_FAILED));
        else {
            // Must be set before any liveness result arrives, because the retry limit reads it.
            maxAttempts = settingsModel.getMaxAttempts();

            try {
                // The key check and the SDK key setup share one failure path. Any exception
                // reports OCR_LOADING_FAILED with two extra arguments and skips startZoom.
                checkPublicKey(settingsModel.getZoomEncryption());
                // new String(byte[]) uses the platform default charset to turn the decoded bytes
                // back into text.
                ZoomSDK.setFacemapEncryptionKey(new String(settingsModel.getZoomEncryption()));
            } catch (Exception e) {
                getView().onError(new IxrerexError(AuthErrorCase.OCR_LOADING_FAILED, 0, 1210));
                return;
            }

            startZoom();
        }
    }

    @Override
    protected void onStart() {
        // onStop unregisters these same instances, so the fields must not be replaced between
        // onStart and onStop.
        livenessSubscriber = new LivenessSubscriber();
        ApiClient.registerSubscriber(getView().getContext(), FaceMapUploadCall.class, livenessSubscriber);
        resultSubscriber = new ResultSubscriber();
        ApiClient.registerSubscriber(getView().getContext(), ImageUploadCall.class, resultSubscriber);
    }

    @Override
    protected void onStop() {
        ApiClient.unregisterSubscriber(FaceMapUploadCall.class, livenessSubscriber);
        ApiClient.unregisterSubscriber(ImageUploadCall.class, resultSubscriber);
    }

    @Override
    public void finishZoom(int requestCode, int resultCode, Intent data) {
        super.finishZoom(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only that case reads the verification result extra.
        if (resultCode == -1) {
            final ZoomVerificationResult result = data.getParcelableExtra("zoomsdk.signup.verifyResult");
            long startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected boolean zoomProcessed(ZoomVerificationResult result, int faceMapRetentionMode) {
        // When the base class rejects the result, nothing below runs and no upload starts.
        if (!super.zoomProcessed(result, faceMapRetentionMode)) {
            return false;
        }

        // The overlay goes up before the file save and the upload.
        getView().startExtraction();
        MetaInfo meta = new MetaInfo();
        meta.put("score", partialLivenessResultScore);
        // Liveness is logged as "true" only for PARTIAL_LIVENESS_SUCCESS, with the score in the
        // meta.
        IxrerexAnalytics.add(MobileEvents.liveness(IxrerexAnalytics.getSessionId(), String.valueOf(partialLivenessResult == ZoomDevicePartialLivenessResult.PARTIAL_LIVENESS_SUCCESS), meta));

        // The name is tmp_ followed by the current time in milliseconds, in the app data
        // directory.
        tmpImageFile = new File(Environment.getDataDirectory(getView().getContext()), String.format(Locale.ENGLISH, "tmp_%d", System.currentTimeMillis()));
        if (!faceImage.isRecycled()) {
            // Saved as WEBP at quality 75, using the credentials model's session key; a recycled
            // bitmap is not written.
            CameraUtils.saveBitmap(faceImage, tmpImageFile, Bitmap.CompressFormat.WEBP, 75, getView().getCredentialsModel().getSessionKey());
        }

        // The face map is written to a log file only when DEBUG logging is enabled.
        if (Log.isLogEnabledForLevel(Log.LogLevel.DEBUG)) {
            Log.data(faceMap, LogUtils.getSubFolder(""), "facemap.bin");
        }

        // Starts the face-map upload, whose response reaches LivenessSubscriber.
        ApiClient.uploadImage(getView().getContext(), getView().getCredentialsModel(), faceMap, null);

        return true;
    }

    @Override
    public void cancel(IxrerexError error) {
        // Without a view or context there is nothing to broadcast through, so cancel does nothing.
        if (getView() == null || getView().getContext() == null) {
            return;
        }

        AuthSettingsModel settings = DataAccess.load(getView().getContext(), AuthSettingsModel.class);

        // A null error sends nothing. Otherwise the transaction reference falls back to an empty
        // string, unlike the null fallback in ResultSubscriber.
        if (error != null) {
            CloseSdkIntent closeIntent = new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(getView().getContext()), settings != null ? settings.getTransactionReference() : "");
            LocalBroadcastManager.getInstance(getView().getContext()).sendBroadcast(closeIntent);
        }
    }

    @Override
    protected String getToken() {
        // settingsModel must have been loaded by onCreate, because these getters read it without a
        // null check.
        return settingsModel.getZoomToken();
    }

    @Override
    protected String getKey() {
        return settingsModel.getZoomKey();
    }

    @Override
    protected IxrerexErrorCase getOcrLoadingFailed() {
        return AuthErrorCase.OCR_LOADING_FAILED;
    }

    @Override
    public void retry() {
        // Retry resumes the ApiClient queue rather than restarting the scan.
        ApiClient.proceedQueue();
    }
}
