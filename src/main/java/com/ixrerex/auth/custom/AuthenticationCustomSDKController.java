/*
 * Embeds an authentication face scan in an app-supplied view and reports scan events, results and
 * errors back to the app through callbacks. The constructor builds an InternalController, which
 * keeps the activity, context and credentials that all later calls rely on. startScan attaches an
 * AuthenticationScanPresenter to the view, and that presenter turns face scan events into
 * AuthenticationCustomScanInterface calls. Final results reach the app through
 * InternalController.finishSDK, and errors through InternalController.onError. The isValid flag is
 * shared between the outer and inner classes; once destroy runs, the lifecycle and scan methods
 * throw SDKNotConfiguredException.
 */
package com.ixrerex.auth.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.facetec.zoom.sdk.ZoomRetryReason;
import com.ixrerex.auth.AuthenticationResult;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.commons.view.SVGImageView;
import com.ixrerex.face.R;
import com.ixrerex.face.custom.FaceCustomResult;
import com.ixrerex.face.custom.FaceCustomScanPresenter;
import com.ixrerex.face.utils.FaceHelpAnimation;
import com.ixrerex.face.view.fragment.ZoomFragment;
import com.ixrerex.face.view.interactors.ZoomView;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import ixrerex.auth.ApiClient;
import ixrerex.auth.AuthErrorCase;
import ixrerex.auth.AuthSettingsModel;
import ixrerex.auth.AuthenticationController;
import ixrerex.auth.CloseSdkIntent;
import ixrerex.auth.FaceScanPresenter;

public final class AuthenticationCustomSDKController {
    // controller is valid / invalid
    private boolean isValid;

    /**
     * Created once in the constructor and kept for the whole life of this controller; every scan
     * part shares its activity, context and credentials.
     */
    private InternalController internalController;

    /**
     * A non-null value means a part is in progress. It is set by startScan and cleared only in
     * destroy.
     */
    private AuthenticationScanPresenter authenticationCustomScanPresenter;
    private AuthenticationCustomScanView authenticationCustomScanView;

    /**
     * showCloseAlert is always passed as true to the base controller's create.
     */
    public AuthenticationCustomSDKController(Activity activity, Context context, CredentialsModel credentialsModel, AuthenticationCustomSDKInterface authenticationCustomSDKInterface) {
        // create internal controller
        internalController = new InternalController(authenticationCustomSDKInterface);
        // initialize the sdk
        internalController.create(activity, context, credentialsModel, true);
        // set valid
        isValid = true;
    }

    /**
     * Starts an authentication scan part in the given view.
     *
     * @param authenticationCustomScanView the view in which the scan is shown
     * @param authenticationScanInterface delivers information about the currently running part directly to the implementing app
     * @throws SDKNotConfiguredException If the controller is already destroyed or another part is already in progress
     */
    public void startScan(AuthenticationCustomScanView authenticationCustomScanView, AuthenticationCustomScanInterface authenticationScanInterface) throws SDKNotConfiguredException, IllegalArgumentException {
        // The destroyed check runs before the in-progress check, so a destroyed controller always
        // reports "already destroyed".
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        } else if (authenticationCustomScanPresenter != null) {
            throw new SDKNotConfiguredException("Another part is already in progress");
        } else {
            this.authenticationCustomScanView = authenticationCustomScanView;
            authenticationCustomScanPresenter = new AuthenticationScanPresenter(internalController, authenticationCustomScanView, authenticationScanInterface);
        }
    }

    /**
     * Retry method for failed parts.
     *
     * @throws SDKNotConfiguredException If the controller is already destroyed
     */
    public void retry() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        } else {
            // Does not touch the presenter; it only advances the shared ApiClient queue. retryScan
            // is the method that restarts the scan part itself.
            ApiClient.proceedQueue();
        }
    }

    /**
     * Pauses the running part and the internal controller.
     *
     * @throws SDKNotConfiguredException If the controller is already destroyed
     */
    public void pause() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        } else {
            // The presenter is paused before the internal controller, which is the reverse of the
            // order used in resume.
            if (authenticationCustomScanPresenter != null) {
                authenticationCustomScanPresenter.pause();
            }
            internalController.pause(internalController.context);
            internalController.stop();
        }
    }

    /**
     * Resumes the internal controller and the running part.
     *
     * @throws SDKNotConfiguredException If the controller is already destroyed
     */
    public void resume() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        } else {
            // The internal controller is started and resumed before the presenter resumes, so the
            // scan part comes back on top of a running controller.
            internalController.start();
            internalController.resume(internalController.context);
            if (authenticationCustomScanPresenter != null) {
                authenticationCustomScanPresenter.resume();
            }
        }
    }

    /**
     * Cleans up the SDK and all its components.
     *
     * @throws SDKNotConfiguredException If the controller is already destroyed
     */
    public void destroy() throws SDKNotConfiguredException {
        if (!isValid) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        } else {
            // Cleared first so that any call made during teardown is already rejected;
            // InternalController.destroy clears it again for the case where it runs on its own.
            isValid = false;
            if (authenticationCustomScanPresenter != null) {
                authenticationCustomScanPresenter.destroy();
                authenticationCustomScanPresenter = null;
            }
            // If no final result has been delivered yet, this reports a user-cancel error to the
            // app before the ApiClient is reset.
            internalController.destroy();
        }
    }

    /**
     * Used to retrieve the currently running action's help text.
     *
     * @return String to display as help text
     */
    public String getHelpText() {
        // Priority order: the running part's own text first, then the landscape hint, then the
        // general help text. Unlike the lifecycle methods, this does not check isValid.
        if (authenticationCustomScanPresenter != null) {
            return authenticationCustomScanPresenter.getHelpText();
        } else if(internalController.getRotationManager().isScreenLandscape()) {
            return internalController.context.getString(R.string.face_helpview_landscape_description);
        }

        return internalController.context.getString(com.ixrerex.auth.R.string.zoom_helpview_general);
    }

    /**
     * @param ixrerexAnimationViewGroup the view that receives the animation for the current action
     */
    public void getHelpAnimation(AuthenticationCustomAnimationView ixrerexAnimationViewGroup) {
        if (authenticationCustomScanPresenter != null) {
            authenticationCustomScanPresenter.getHelpAnimation(ixrerexAnimationViewGroup);
        } else if(internalController.getRotationManager().isScreenLandscape()) {
            // The resolved face_helpImage theme attribute supplies the colour; typedValue.data is
            // used directly as the paint colour.
            TypedValue typedValue = new TypedValue();
            ixrerexAnimationViewGroup.getContext().getTheme().resolveAttribute(com.ixrerex.auth.R.attr.face_helpImage, typedValue, true);
            SVGImageView svgImageView = new SVGImageView(ixrerexAnimationViewGroup.getContext());
            svgImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            svgImageView.setPaintColor(typedValue.data);
            svgImageView.setPathStringStack(ZoomFragment.SVG_LIVENESS_ROTATE_IMAGE);
            // Existing children are removed first, so repeated calls replace the image instead of
            // stacking copies.
            ixrerexAnimationViewGroup.removeAllViews();
            ixrerexAnimationViewGroup.addView(svgImageView);
        } else {
            FaceHelpAnimation faceHelpAnimation = new FaceHelpAnimation();
            // This branch also clears the group first; the animation object is kept in the view's
            // tag so it stays reachable from the view.
            ixrerexAnimationViewGroup.removeAllViews();
            faceHelpAnimation.general(ixrerexAnimationViewGroup);
            ixrerexAnimationViewGroup.setTag(faceHelpAnimation);
        }
    }

    /**
     * Retries the currently running part internally.
     */
    public void retryScan() {
        // Does nothing when no part has been started.
        if(authenticationCustomScanPresenter != null) {
            authenticationCustomScanPresenter.retryScan();
        }
    }

    /**
     * Scan presenter that forwards the face scan events to the {@link AuthenticationCustomScanInterface}.
     */
    final class AuthenticationScanPresenter extends FaceCustomScanPresenter {
        /**
         * Set by the constructor, before the events below can call back into the app.
         */
        private AuthenticationCustomScanInterface scanInterface;
        private InternalController controller;

        AuthenticationScanPresenter(InternalController controller, AuthenticationCustomScanView view, AuthenticationCustomScanInterface scanInterface) {
            super(view);
            this.controller = controller;
            this.scanInterface = scanInterface;
        }

        @Override
        protected void initPresenter() {
            // Both fields are inherited from FaceCustomScanPresenter; the internal presenter
            // defined below handles the scan callbacks.
            presenter = new FaceScanPresenter();
            internalScanPresenter = new AuthenticationInternalScanPresenter();
        }

        class AuthenticationInternalScanPresenter extends InternalScanPresenter implements FaceCustomResult, ZoomView {
            private AuthenticationInternalScanPresenter() {
                super();
            }

            @Override
            public Activity getActivity() {
                return controller.activity;
            }

            @Override
            public CredentialsModel getCredentialsModel() {
                return controller.credentialsModel;
            }

            @Override
            public Rect getCancelButtonLocation() {
                Rect r = new Rect();
                // Each pixel value from the scan view goes through ScreenUtil.pxToDp. Right and
                // bottom hold the width and height, not edge coordinates.
                r.left = ScreenUtil.pxToDp(getContext(), authenticationCustomScanView.getCloseButtonLeft());
                r.top = ScreenUtil.pxToDp(getContext(), authenticationCustomScanView.getCloseButtonTop());
                r.right = ScreenUtil.pxToDp(getContext(), authenticationCustomScanView.getCloseButtonWidth());
                r.bottom = ScreenUtil.pxToDp(getContext(), authenticationCustomScanView.getCloseButtonHeight());

                return r;
            }

            @Override
            public int getCancelButtonImage() {
                return authenticationCustomScanView.getCloseButtonResId();
            }

            @Override
            protected boolean isLandscape() {
                return controller.getRotationManager().isScreenLandscape();
            }

            @Override
            public void displayHelpView(ZoomRetryReason zoomRetryReason) {
                super.displayHelpView(zoomRetryReason);
                // This default stays in place for any retry reason that is not matched below.
                AuthenticationCancelReason cancelReason = AuthenticationCancelReason.NOT_AVAILABLE;

                // A null reason is mapped to NOT_AVAILABLE because switching on a null enum throws
                // a NullPointerException.
                switch(zoomRetryReason == null ? ZoomRetryReason.NOT_AVAILABLE : zoomRetryReason) {
                    case FACE_ANGLE:
                        cancelReason = AuthenticationCancelReason.ERROR_BAD_ANGLE;
                        break;
                    case GENERIC:
                        cancelReason = AuthenticationCancelReason.ERROR_GENERIC;
                        break;
                    case NOT_AVAILABLE:
                        cancelReason = AuthenticationCancelReason.NOT_AVAILABLE;
                        break;
                    // Both lighting reasons fall through to the same cancel reason; there is no
                    // break because this is the last case.
                    case BAD_LIGHTING:
                    case BAD_LIGHTING_FAILURE_TO_ACQUIRE:
                        cancelReason = AuthenticationCancelReason.ERROR_BAD_LIGHTNING;

                }

                // With a null reason the help view is still shown, but the app gets no cancel
                // callback.
                if(zoomRetryReason != null) {
                    scanInterface.onAuthenticationScanCanceled(cancelReason);
                }
            }

            @Override
            public void startExtraction() {
                // The presenter is deactivated before the app learns that processing has started.
                presenter.deactivate();
                scanInterface.onAuthenticationScanProcessing();
            }

            @Override
            public void scanComplete(boolean finishSdk) {
                // The finishSdk flag is ignored here; the final result reaches the app separately
                // through InternalController.finishSDK.
                scanInterface.onAuthenticationScanForPartFinished();
            }

            @Override
            public void userCanceled() {
                scanInterface.onAuthenticationScanCanceled(AuthenticationCancelReason.USER_CANCEL);
            }

            @Override
            public void displayRotated() {
                // The callback is posted to the activity's UI thread so the app's handler runs
                // there.
                controller.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanInterface.onAuthenticationFaceInLandscape();
                    }
                });
            }

            @Override
            public void userClickBack() {
                scanInterface.onAuthenticationScanCanceled(AuthenticationCancelReason.USER_BACK);
            }

            @Override
            public Context getContext() {
                return controller.context;
            }

            @Override
            public void onError(final Throwable e) {
                // Posted to the UI thread before being routed to InternalController.onError, which
                // decides whether the app hears about it.
                controller.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        controller.onError(e);
                    }
                });
            }
        }
    }


    /**
     * Internal Controller class used to do InternalWork for the AuthenticationCustomSDKController.
     */
    public class InternalController extends AuthenticationController implements AuthenticationController.FinishListener {
        private Activity activity;
        private Context context;
        private CredentialsModel credentialsModel;

        /**
         * Set by finishSDK and checked by destroy, so the synthetic cancel is sent only when no
         * result has been delivered.
         */
        private boolean isFinished = false;
        private AuthenticationCustomSDKInterface authenticationCustomSDKInterface;

        private InternalController(AuthenticationCustomSDKInterface authenticationCustomSDKInterface) {
            this.authenticationCustomSDKInterface = authenticationCustomSDKInterface;
        }

        void onError(Throwable e) {
            // Only IxrerexError reaches the app; any other Throwable is dropped without a callback.
            if (e instanceof IxrerexError) {
                // get the transaction reference
                AuthSettingsModel settings = DataAccess.load(context, AuthSettingsModel.class);
                // call the onError method
                authenticationCustomSDKInterface.onAuthenticationError(
                        ((IxrerexError) e).getErrorCode(),
                        ((IxrerexError) e).getLocalizedError(context),
                        ((IxrerexError) e).isRetryable(),
                        settings != null ? settings.getTransactionReference() : null
                );
            }
        }

        @Override
        public void create(Activity activity, Context context, CredentialsModel credentialsModel, boolean showCloseAlert) {
            // Registering this object as the finish listener routes the base controller's finish
            // events to finishSDK below. The fields are stored after the super call returns.
            super.create(activity, context, credentialsModel, showCloseAlert);
            super.setInterface(this);
            // save the activity and context
            this.activity = activity;
            this.context = context;
            // save the credentials model
            this.credentialsModel = credentialsModel;
        }

        @Override
        public void destroy() {
            // mark the controller as invalid
            AuthenticationCustomSDKController.this.isValid = false;

            // only once
            if (!isFinished) {
                // get the transaction reference
                AuthSettingsModel settings = DataAccess.load(context, AuthSettingsModel.class);
                // call and simulate the finishSDK callback
                IxrerexError error = new IxrerexError(AuthErrorCase.CANCEL_TYPE_USER);
                // Sends a user-cancel IxrerexError down the base class's finish path, along with
                // the persisted transaction reference, or null if none is stored.
                finishSDK(context, new CloseSdkIntent(error.getErrorCode(), error.getLocalizedError(context), settings != null ? settings.getTransactionReference() : null));
            }

            // cleanup the api client
            ApiClient.abortAndReset();

            // The base class is torn down last, after the finish callback and the ApiClient reset.
            super.destroy();
        }

        @Override
        public void finishSDK(Intent data) {
            isFinished = true;
            // The result code defaults to 1, which equals neither RESULT_OK (-1) nor
            // RESULT_CANCELED (0). An intent without a result code therefore produces no callback,
            // although isFinished is already true.
            if (data.getIntExtra("com.ixrerex.auth.RESULT", 1) == Activity.RESULT_OK) {
                authenticationCustomSDKInterface.onAuthenticationFinished((AuthenticationResult) data.getSerializableExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA"),
                        data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE"));
            } else if (data.getIntExtra("com.ixrerex.auth.RESULT", 1) == Activity.RESULT_CANCELED) {
                String transactionRef = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE");
                String errorCode = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE");
                String errorMessage = data.getStringExtra("com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE");
                // Cancelled finishes always report retry as false, whatever the error was.
                authenticationCustomSDKInterface.onAuthenticationError(errorCode, errorMessage, false, transactionRef);
            }
        }
    }
}
