package com.ixrerex.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ixrerex.MobileActivity;
import com.ixrerex.MobileContext;
import com.ixrerex.MobileSDK;
import com.ixrerex.analytics.DismissType;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.auth.custom.AuthenticationCustomSDKController;
import com.ixrerex.auth.custom.AuthenticationCustomSDKInterface;
import com.ixrerex.commons.log.LogUtils;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.exceptions.MissingPermissionException;
import com.ixrerex.core.exceptions.PlatformNotSupportedException;
import com.ixrerex.core.mvp.model.InvokeOnUiThread;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.plugins.PluginRegistry;
import com.ixrerex.core.util.IxrerexUrlValidator;
import com.ixrerex.persistence.DataAccess;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import java.util.UUID;

import ixrerex.auth.ApiClient;
import ixrerex.auth.AuthCredentialsModel;
import ixrerex.auth.AuthErrorCase;
import ixrerex.auth.AuthSettingsModel;
import ixrerex.auth.FaceScanPresenter;
import ixrerex.auth.IdentityCreateCall;
import ixrerex.auth.MerchantSettingsModel;
import ixrerex.auth.ZoomVersionCheck;

/**
 * AuthenticationSDK Interface
 */
public final class AuthenticationSDK extends MobileSDK {
  /**
   * Ready-to-use errorCode extra
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_ERROR_CODE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_CODE";

  /**
   * Ready-to-use errorMessage extra
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_ERROR_MESSAGE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_ERROR_MESSAGE";

  /**
   * Ready-to-use transaction reference extra
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_TRANSACTION_REFERENCE = "com.ixrerex.auth.AuthenticationSDK.EXTRA_TRANSACTION_REFERENCE";

  /**
   * Ready-to-use scan data extra
   */
  @SuppressWarnings("unused")
  public static final String EXTRA_SCAN_DATA = "com.ixrerex.auth.AuthenticationSDK.EXTRA_SCAN_DATA";

  /**
   * General callback request code for Activity#onActivityResult
   */
  @SuppressWarnings("unused")
  public static final int REQUEST_CODE = 500;

  private CredentialsModel credentials;
  private InitiateSubscriber subscriber;

  private boolean ready = false;
  private String userReference = null;
  private String callbackUrl = null;
  private String enrollmentTransactionReference = null;
  private String authenticationTransactionReference = null;

  /**
   * Holds the single instance. It stays set until destroy calls resetInstance.
   */
  private static AuthenticationSDK instance;

  /**
   * Creates a new AuthenticationSDK instance. Note: This instance is a singleton as long as it is not destroyed explicitly.
   * A second call to create will return the same instance created before.
   *
   * @param activity    for callback when operation has been finished
   * @param apiToken    that is used for {@code Authorization}
   * @param apiSecret   that is used for {@code Authorization}
   * @param dataCenter  to use for this instance
   * @throws PlatformNotSupportedException if the platform is not supported
   * @throws NullPointerException          if one of the args is null
   */
  private AuthenticationSDK(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter)
      throws PlatformNotSupportedException, NullPointerException {

    super(activity);

    // Throws before any credentials are stored, so an unsupported platform never yields an
    // instance.
    checkSDKRequirements(activity, false);

    // Init credential model
    credentials = new AuthCredentialsModel();
    credentials.setApiToken(apiToken);
    credentials.setApiSecret(apiSecret);
    credentials.setDataCenter(dataCenter);
  }

  /**
   * Creates a new AuthenticationSDK instance. Note: This instance is a singleton as long as it is not destroyed explicitly.
   * A second call to create will return the same instance created before.
   *
   * @param activity    for callback when operation has been finished
   * @param apiToken    that is used for {@code Authorization}
   * @param apiSecret   that is used for {@code Authorization}
   * @param dataCenter  to use for this instance
   * @throws PlatformNotSupportedException if the platform is not supported
   * @throws NullPointerException          if one of the args is null
   */
  public static AuthenticationSDK create(Activity activity, String apiToken, String apiSecret, IxrerexDataCenter dataCenter) throws PlatformNotSupportedException, NullPointerException {
    // A later call returns the existing instance and ignores the new activity, token, secret and
    // data center.
    if (instance == null) {
      instance = new AuthenticationSDK(activity, apiToken, apiSecret, dataCenter);
    }

    return instance;
  }

  private static void resetInstance() {
    instance = null;
  }

  /**
   * Checks if all the requirements of the SDK are available. Includes base requirements from the commons
   * package plus the Auth SDK specific ones. If any SDK requirement is missing this method throws.
   *
   * @param ctx  {@code Context}
   * @param wait passed on to the base requirement check
   * @throws PlatformNotSupportedException If SDK specific requirement is not available
   */
  protected static boolean checkSDKRequirements(final Context ctx, final boolean wait) throws PlatformNotSupportedException {
    // Checks run in this order: auth plugin and its version, then tablet devices, then the base
    // SDK requirements.
    if (!PluginRegistry.hasPlugin(PluginRegistry.PluginMode.AUTH)) {
      throw new PlatformNotSupportedException("Ixrerex Face or Facetec ZoOm library missing!");
    } else {
      ZoomVersionCheck.checkVersion();
    }

    if (DeviceRotationManager.isTabletDevice(ctx)) {
      throw new PlatformNotSupportedException("Tablet devices are not supported");
    }

    return MobileSDK.checkSDKRequirements(ctx, wait);
  }

  /**
   * Whether the platform is supported or not.
   *
   * @param ctx {@code Context}
   * @return {@code boolean} indicating if the platform is supported
   */
  public static boolean isSupportedPlatform(final Context ctx) {
    // Runs the check with wait set to false.
    return isSupportedPlatform(ctx, false);
  }

  /**
   * Get debug id for current session
   *
   * @return debug id or null if it could not be retrieved
   */
  @SuppressWarnings("unused")
  public static String getDebugID() {
    String debugID = null;
    try {
      // Returns null when no session has started and the session id lookup throws
      // IllegalStateException.
      UUID sessionId = IxrerexAnalytics.getSessionId();
      if (sessionId != null) {
        debugID = sessionId.toString();
      }
    } catch (final IllegalStateException ignore) {
      // session id not available, returning null
    }
    return debugID;
  }


  @Override
  public void destroy() {
    // delete auth settingsModel
    DataAccess.delete(rootActivity, AuthSettingsModel.class, MerchantSettingsModel.class);
    // reset instance
    resetInstance();
    super.destroy();
  }

  /**
   * Finishes analytics and notifies the callback once that is done.
   *
   * @param callback Callback to receive the deallocation notification
   */
  public void checkDeallocation(final AuthenticationDeallocationCallback callback) {
    IxrerexAnalytics.finish(new Runnable() {
      @Override
      public void run() {
        callback.onAuthenticationDeallocated();
      }
    });
  }

  /**
   * Set user reference which will be assigned to the liveness check and the calculated face template.
   *
   * @param userReference user reference (max 100 characters, longer values are truncated)
   */
  public void setUserReference(final String userReference) {
    // null clears the reference to an empty string. Longer values keep their first 100 characters,
    // so a 150-character reference becomes its first 100.
    String ref = userReference;
    if (ref == null) {
      // reset
      ref = "";
    } else {
      // check max length
      if (ref.length() > 100) {
        ref = ref.substring(0, 100);
      }
    }
    this.userReference = ref;
  }

  /**
   * Set callback url where the results will be posted to after the transaction is finished.
   * Only valid https urls with at most 255 characters are accepted.
   *
   * @param url The complete URL (e.g. "https://example.com/callback?trxref=123") that will receive the transaction values.
   */
  public void setCallbackUrl(final String url) {
    // null is mapped to an empty string and then run through the same validation.
    String callbackUrl = url;
    if (callbackUrl == null) {
      // reset
      callbackUrl = "";
    }
    IxrerexUrlValidator urlValidator = new IxrerexUrlValidator(new String[]{"https"}, false, false, false, false);
    // Only https URLs of at most 255 characters are stored. Anything else leaves the previous
    // value unchanged and only logs a warning.
    if (urlValidator.isValid(callbackUrl) && callbackUrl.length() <= 255) {
      this.callbackUrl = callbackUrl;
    } else {
      Log.w("AuthenticationSDK", "The provided callback url is not valid!");
    }
  }

  /**
   * Sets enrollment transaction reference. Set it to initiate enrollment.
   * <p><b>Either enrollment or authentication transaction reference must be set.</b></p>
   *
   * @param enrollmentTransactionReference Merchant provided enrollment transaction reference
   */
  public void setEnrollmentTransactionReference(final String enrollmentTransactionReference) {
    this.enrollmentTransactionReference = enrollmentTransactionReference;
  }

  /**
   * Sets the authentication transaction reference. Set it to initiate authentication.
   * <p><b>Either enrollment or authentication transaction reference must be set.</b></p>
   *
   * @param authenticationTransactionReference Merchant provided/generated authentication transaction reference
   */
  public void setAuthenticationTransactionReference(final String authenticationTransactionReference) {
    this.authenticationTransactionReference = authenticationTransactionReference;
  }

  /**
   * Requires exactly one of the two transaction references, plus all required permissions. While a
   * subscriber is set, further calls do nothing.
   */
  public void initiate(final AuthenticationCallback callback) throws MissingPermissionException, IllegalArgumentException {
    if (callback == null) {
      throw new IllegalArgumentException("AuthenticationCallback must be set!");
    }

    if ((enrollmentTransactionReference == null) && (authenticationTransactionReference == null)) {
      throw new IllegalArgumentException("enrollmentTransactionReference or authenticationTransactionReference must be set");
    }

    if ((enrollmentTransactionReference != null) && (authenticationTransactionReference != null)) {
      throw new IllegalArgumentException("Only enrollmentTransactionReference or authenticationTransactionReference should be set");
    }

    // Check for required permissions
    if (!hasAllRequiredPermissions(rootActivity)) {
      throw new MissingPermissionException(getMissingPermissions(rootActivity));
    }

    // The subscriber is cleared only by onError, start or getIntent, so an unparsed result also
    // blocks later initiate calls.
    if (subscriber == null) {
      FaceScanPresenter.preload(rootActivity);

      // update settings
      MerchantSettingsModel settings = new MerchantSettingsModel();
      settings.setEnrollmentReference(enrollmentTransactionReference);
      settings.setAuthenticationReference(authenticationTransactionReference);
      settings.setUserReference(userReference);
      settings.setCallbackUrl(callbackUrl);

      // reset ready flag
      ready = false;
      subscriber = new InitiateSubscriber(callback);

      // Must run before the two calls below, because it creates the context they use.
      startSession();

      DataAccess.update(context, MerchantSettingsModel.class, settings);
      ApiClient.startEnrollment(context, credentials, settings, subscriber);
    }
  }

  private void startSession() {
    // init logging
    LogUtils.init();
    // init analytics
    IxrerexAnalytics.start();
    IxrerexAnalytics.add(MobileEvents.sdkLifecycle(IxrerexAnalytics.getSessionId(), DismissType.INSTANCE_CREATED, null));
    // create merchant context
    context = new MobileContext(rootActivity, credentials);
    credentials.generateSessionKey();
    //clear auth settings model
    DataAccess.delete(context, AuthSettingsModel.class);

    // analytics data
    boolean hasNfcFeature = rootActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(rootActivity);
    boolean isNfcEnabled = nfcAdapter != null && nfcAdapter.isEnabled();

    String connection = null;
    try {
      ConnectivityManager cmgr = (ConnectivityManager)rootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cmgr.getActiveNetworkInfo();
      if (info != null && info.isConnected()) {
        // Any connected type other than mobile is reported as WIFI. An ethernet connection, for
        // example, gives WIFI.
        connection = info.getType() == ConnectivityManager.TYPE_MOBILE ? "CELLULAR" : "WIFI";
      } else {
        // When no network is active, a connected telephony data state still counts as CELLULAR.
        TelephonyManager telephonyManager = (TelephonyManager)rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED) {
          connection = "CELLULAR";
        }
      }
    } catch (final Exception ex) {
      // Any failure here leaves connection null in the analytics event.
      com.ixrerex.commons.log.Log.printStackTrace(ex);
    }
    IxrerexAnalytics.add(MobileEvents.mobileDeviceInformation(IxrerexAnalytics.getSessionId(), "3.3.2", connection, hasNfcFeature, isNfcEnabled, DeviceRotationManager.isTabletDevice(rootActivity)));
  }

  @Override
  public void start() throws MissingPermissionException, RuntimeException {
    // Goes through getIntent, so the same permission and ready checks apply. The caller's result
    // arrives with REQUEST_CODE 500.
    rootActivity.startActivityForResult(getIntent(), REQUEST_CODE);
  }

  /**
   * Starts Authentication with a callback interface.
   *
   * @param callback to register
   * @return {@code AuthenticationCustomSDKController}
   * @throws MissingPermissionException when not all required permissions are granted
   * @throws RuntimeException           if the initiate result has not been received yet
   */
  public AuthenticationCustomSDKController start(final AuthenticationCustomSDKInterface callback) throws MissingPermissionException, RuntimeException {
    if (!hasAllRequiredPermissions(rootActivity)) {
      throw new MissingPermissionException(getMissingPermissions(rootActivity));
    }

    MobileActivity.appendObject(null);

    // ready is true only after a parsed initiate result. start and getIntent both reset it, so
    // each successful initiate allows one start.
    if (!ready) {
      throw new RuntimeException("Authentication can not yet be started - wait for initiate result");
    }

    // Unregistering stops further initiate results from reaching this subscriber after the flow
    // has started.
    if (subscriber != null) {
      ApiClient.unregisterSubscriber(IdentityCreateCall.class, subscriber);
      subscriber = null;
    }

    // reset ready state
    ready = false;
    return new AuthenticationCustomSDKController(rootActivity, context, credentials, callback);
  }

  public Intent getIntent() throws MissingPermissionException, RuntimeException {
    if (!hasAllRequiredPermissions(rootActivity)) {
      throw new MissingPermissionException(getMissingPermissions(rootActivity));
    }

    if (!ready) {
      throw new RuntimeException("Authentication can not yet be started - wait for initiate result");
    }

    if (subscriber != null) {
      ApiClient.unregisterSubscriber(IdentityCreateCall.class, subscriber);
      subscriber = null;
    }

    // reset ready state
    ready = false;
    return super.getIntent(rootActivity, AuthenticationActivity.class, credentials);
  }

  /**
   * Receives the initiate call's result or error on the UI thread and reports it to the caller's
   * AuthenticationCallback.
   */
  class InitiateSubscriber implements Subscriber {
    private AuthenticationCallback callback;

    private InitiateSubscriber(final AuthenticationCallback callback) {
      this.callback = callback;
    }

    @InvokeOnUiThread(true)
    public void handleInitiateResult(AuthSettingsModel settingsModel) {
      // ready for scanning if parsed
      ready = settingsModel.isParsed();
      // update instance
      DataAccess.update(context, AuthSettingsModel.class, settingsModel);
      // The session log folder is named after the transaction reference, for example AUTH_
      // followed by the reference.
      if (com.ixrerex.commons.log.Log.isFileLoggingActivated()) {
        LogUtils.setSesssionLogFolderName("AUTH_" + settingsModel.getTransactionReference());
      }

      // setup analytics if required
      if (settingsModel.isZoomAnalytics()) {
        ApiClient.unlockAnalytics(context, credentials);
        IxrerexAnalytics.setScanReference(settingsModel.getTransactionReference());
      } else {
        IxrerexAnalytics.disable();
      }

      if (ready) {
        callback.onAuthenticationInitiateSuccess();
      } else {
        // An unparsed result is reported as ENROLLMENT_INVALID with retryable set to false.
        IxrerexError ixrerexError = new IxrerexError(AuthErrorCase.ENROLLMENT_INVALID);
        callback.onAuthenticationInitiateError(ixrerexError.getErrorCode(), ixrerexError.getLocalizedError(context), false);
      }
    }

    @Override
    @InvokeOnUiThread(true)
    public void onResult(Object result) {
      handleInitiateResult((AuthSettingsModel)result);
    }

    @Override
    @InvokeOnUiThread(true)
    public void onError(Throwable error) {
      ApiClient.abortAndReset();
      // Clearing the subscriber lets initiate run again after an error.
      subscriber = null;
      // With no context the error is not reported to the callback.
      if (context != null) {
        IxrerexError ixrerexError = ApiClient.toIxrerexError(context, error, IdentityCreateCall.class);
        callback.onAuthenticationInitiateError(ixrerexError.getErrorCode(), ixrerexError.getLocalizedError(context), ixrerexError.isRetryable());
      }
    }
  }
}
