/*
 * Static entry point that builds API calls, points them at the US or EU endpoint of the caller's
 * data center and hands them to one shared QueueProcessor. Each call method wraps the credentials
 * in a DefaultCredentialsProvider, whose encryption provider is built around a single ALECore
 * shared by all calls. Subscribers are registered for a call's class before the call is queued,
 * and abortAndReset or shutdown swap in a fresh queue; shutdown also deletes the core so the next
 * use builds a new one. Failures are mapped to one error object with a case, an action number and
 * a status code.
 */
package ixrerex.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.alejwt.swig.ALESettings;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.enums.IxrerexDataCenter;
import com.ixrerex.core.environment.Environment;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.core.network.EncryptionProvider;
import com.ixrerex.core.network.PinningConfig;
import com.ixrerex.core.network.ale.AleEncryptionProvider;
import com.ixrerex.core.network.ale.AleSecurityConfig;
import com.ixrerex.core.network.ale.SynchronizedAleCore;
import com.ixrerex.sdk.api.QueueProcessor;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;

import java.io.File;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

/**
 * Static client that queues and executes the API calls
 */
public class ApiClient {

    /**
     * Base URLs are computed once at class load; the non-final usServerUrl and euServerUrl start
     * as these and are what endpointFor returns.
     */
    private static final String usBaseUrl = StringObfuscater.format(new byte[]{}, -8629620379668018696L);
    private static final String euBaseUrl = StringObfuscater.format(new byte[]{}, -5220551819524131551L);
    private static String usServerUrl = usBaseUrl;
    private static String euServerUrl = euBaseUrl;
    /**
     * Key ids and public keys per data center, read only when the ALECore is first created.
     */
    private static String usKeyId = AleSecurityConfig.ALE_KEY_ID_US;
    private static String euKeyId = AleSecurityConfig.ALE_KEY_ID_EU;
    private static String usPublicKey = AleSecurityConfig.ALE_PUBLIC_KEY_US;
    private static String euPublicKey = AleSecurityConfig.ALE_PUBLIC_KEY_EU;
    /**
     * Shared by every call method, backed by a single-thread executor, and replaced whenever
     * abortAndReset runs.
     */
    private static QueueProcessor requestQueue = new QueueProcessor(Executors.newSingleThreadExecutor());
    /**
     * Created lazily by createEncryptionProvider and kept until shutdown; null means the next
     * encryption request builds it.
     */
    private static ALECore aleCore;


    public static synchronized void shutdown() {
        if (requestQueue != null) {
            requestQueue.destroy();
        }
        // a fresh queue for the next SDK session
        abortAndReset();

        // Deleting the core and clearing the field lets the next call create a new one, possibly
        // for another data center.
        if (aleCore != null) {
            aleCore.delete();
            aleCore = null;
        }
    }

    public static int abortAndReset() {
        // The count is read before clearing, so the result is how many calls were still queued,
        // e.g. 3 pending gives 3.
        int count = requestQueue.getQueueSize();
        requestQueue.abortAndClear();
        // Later calls go to this new queue; calls built earlier were handed the old one in their
        // constructors.
        requestQueue = new QueueProcessor(Executors.newSingleThreadExecutor());
        return count;
    }

    public static void proceedQueue() {
        requestQueue.proceed();
    }

    public static void startEnrollment(Context context, CredentialsModel credentialsModel, MerchantSettingsModel settingsModel, Subscriber<AuthSettingsModel> subscriber) {
        // Each call receives requestQueue as it is now, plus a credentials provider it can ask for
        // encryption and pinning data when it runs.
        enqueue(context, subscriber, new IdentityCreateCall(context, new DefaultCredentialsProvider(context, credentialsModel),
                settingsModel, requestQueue), credentialsModel);
    }

    public static void uploadImage(Context context, CredentialsModel credentialsModel, byte[] data, Subscriber<String> subscriber) {
        enqueue(context, subscriber, new FaceMapUploadCall(context, new DefaultCredentialsProvider(context, credentialsModel),
                data, requestQueue), credentialsModel);
    }

    public static void submitImages(Context context, CredentialsModel credentialsModel, Subscriber<Void> subscriber,
                                    String[] images, String callbackUrl) {
        enqueue(context, subscriber, new ImageUploadCall(context, new DefaultCredentialsProvider(context, credentialsModel),
                images, callbackUrl, requestQueue), credentialsModel);

    }


    public static void registerSubscriber(Context context, Class<? extends ApiCall> call, Subscriber subscriber) {
        requestQueue.register(context, call, subscriber);
    }

    public static void unregisterSubscriber(Class<? extends ApiCall> call, Subscriber subscriber) {
        requestQueue.unregister(call, subscriber);
    }

    public static void unlockAnalytics(Context context, CredentialsModel credentialsModel) {
        IxrerexAnalytics.unlock(context,
                new DefaultCredentialsProvider(context, credentialsModel),
                endpointFor(credentialsModel),
                "Ixrerex Authentication Android SDK JMSDK 3.3.2 (0-86)");
    }

    private static void enqueue(Context context, Subscriber subscriber, ApiCall call, CredentialsModel credentialsModel) {
        // Registering before addToQueue means the subscriber is known by the time the queue can
        // run the call.
        requestQueue.register(context, call.getClass(), subscriber);
        call.configure(endpointFor(credentialsModel), "Ixrerex Authentication Android SDK JMSDK 3.3.2 (0-86)");
        requestQueue.addToQueue(call);
    }

    private static String endpointFor(CredentialsModel credentialsModel) {
        // Example: EU credentials give euServerUrl, US gives usServerUrl, any other value gives
        // null.
        switch (credentialsModel.getDataCenter()) {
            case EU:
                return euServerUrl;
            case US:
                return usServerUrl;
            default:
                return null;
        }
    }

    /**
     * synchronized so two first requests cannot both build an ALECore.
     */
    private synchronized static EncryptionProvider createEncryptionProvider(Context context, CredentialsModel credentialsModel) {
        String keyId, publicKey;

        // Keys and directory are chosen only here, so the first caller's data center fixes the
        // core until shutdown clears it.
        if (aleCore == null) {
            String subfolder = "";

            switch (credentialsModel.getDataCenter()) {
                case EU:
                    keyId = euKeyId;
                    publicKey = euPublicKey;
                    break;

                case US:
                    keyId = usKeyId;
                    publicKey = usPublicKey;
                    break;

                default:
                    keyId = null;
                    publicKey = null;
                    break;
            }

            Environment.loadAleLib();

            // Folder picked by AleSecurityConfig from the same data center's endpoint; it may be
            // null, in which case nothing is appended.
            subfolder = AleSecurityConfig.getFolder(endpointFor(credentialsModel));

            ALESettings settings = new ALESettings();
            settings.setKeyID(keyId);
            settings.setPublicKey(publicKey);

            String dataDirectory = Environment.getDataDirectory(context).getAbsolutePath() + "";

            if (subfolder != null) {
                dataDirectory += subfolder + "/";
            }

            File fd = new File(dataDirectory);
            // An existing directory is reused; a failed mkdirs throws and leaves aleCore null, so
            // the next request tries again.
            if (!fd.exists()) {
                if (!fd.mkdirs()) {
                    throw new RuntimeException("cannot create directory " + fd);
                }
            }

            settings.setDirectory(dataDirectory);
            aleCore = new SynchronizedAleCore(settings);
        }

        // create encryption provider for Ixrerex backend services
        String basicAuth = Base64.encodeToString(
                (credentialsModel.getApiToken() + ":" + credentialsModel.getApiSecret()).getBytes(), Base64.NO_WRAP);
        // The Basic value is token and secret joined by a colon, Base64 encoded without line
        // breaks, e.g. "a" and "b" become "a:b" and then "YTpi"; it is rebuilt on every call while
        // the core is reused.
        return new AleEncryptionProvider(aleCore, basicAuth);
    }

    static class DefaultCredentialsProvider implements CredentialsProvider {

        private CredentialsModel credentials;
        private Context context;

        public DefaultCredentialsProvider(Context context, CredentialsModel credentials) {
            this.context = context;
            this.credentials = credentials;
        }

        @Override
        public EncryptionProvider getEncryptionProvider() {
            // Each request yields a new AleEncryptionProvider over the shared core.
            return createEncryptionProvider(context, credentials);
        }

        @Override
        public byte[][] getPublicKeys() {
            // Only EU selects the EU pinning keys; every other data center gets the US keys.
            return credentials.getDataCenter() == IxrerexDataCenter.EU ?
                    PinningConfig.PUBLIC_KEY_EU : PinningConfig.PUBLIC_KEY_US;
        }

        @Override
        public CredentialsModel getCredentials() {
            return credentials;
        }

        @Override
        public boolean isOffline() {
            return false;
        }
    }

    /**
     * Maps the failure of an API call to a single IxrerexError
     */
    public static IxrerexError toIxrerexError(Context context, Throwable ex, Class<?> call) {
        // Errors already of this type pass through unchanged, keeping their own case and codes.
        if (ex instanceof IxrerexError)
            return (IxrerexError) ex;

        NetworkInfo info = null;

        // Without a context no network info is read, so the failure is reported as offline.
        if (context != null) {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
        }

        // Action numbers: 1 enrollment, 2 face map upload, 3 image upload, 0 any other call class.
        int action = 0;
        if (call == IdentityCreateCall.class) {
            action = 1;
        } else if (call == FaceMapUploadCall.class) {
            action = 2;
        } else if (call == ImageUploadCall.class) {
            action = 3;
        }

        AuthErrorCase errorcase = null;

        // Order matters: a lost connection wins over any HTTP status, and the enrollment check
        // runs before the general status checks.
        if (info == null || !info.isConnected()) {
            // offline error
            errorcase = AuthErrorCase.DEVICE_IS_OFFLINE;
        } else if (ex instanceof UnexpectedResponseException &&
                action == 1 &&
                (((UnexpectedResponseException) ex).getStatusCode() == 400 ||
                        ((UnexpectedResponseException) ex).getStatusCode() == 404 ||
                        ((UnexpectedResponseException) ex).getStatusCode() == 412)) {

            // 400, 404 and 412 mean an invalid enrollment only for action 1; a 412 from other
            // calls falls through to TRANSACTION_FINISHED.
            errorcase = AuthErrorCase.ENROLLMENT_INVALID;

        } else if (ex instanceof UnexpectedResponseException &&
                ((UnexpectedResponseException) ex).getStatusCode() == 401) {
            errorcase = AuthErrorCase.AUTH_FAILED;
        } else if (ex instanceof UnexpectedResponseException &&
                ((UnexpectedResponseException) ex).getStatusCode() == 403) {
            errorcase = AuthErrorCase.INVALID_CREDENTIALS;
        } else if (ex instanceof UnexpectedResponseException &&
                ((UnexpectedResponseException) ex).getStatusCode() == 305) {
            errorcase = AuthErrorCase.ALE_KEY_NOT_VALID;
        } else if (ex instanceof UnexpectedResponseException &&
                ((UnexpectedResponseException) ex).getStatusCode() == 412) {
            errorcase = AuthErrorCase.TRANSACTION_FINISHED;
        } else if (ex instanceof SSLException) {
            errorcase = AuthErrorCase.CERTIFICATE_ERROR;
        } else {
            // unspecified network error
            errorcase = AuthErrorCase.GENERAL_NETWORK_ERROR;
        }

        // Example: a 403 from FaceMapUploadCall while online gives INVALID_CREDENTIALS, action 2,
        // code 403; an SSLException gives CERTIFICATE_ERROR with code 0.
        int code = 0;
        if (ex instanceof UnexpectedResponseException) {
            code = ((UnexpectedResponseException) ex).getStatusCode();
        }

        return new IxrerexError(errorcase, action, code);
    }

}
