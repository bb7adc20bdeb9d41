/*
 * Uploads the document images and then the selfie as one multipart request to a URI built around
 * the stored transaction reference, and reports completion with a null result. Each file is read
 * with the session key, so the dynamic provider passed in must be a CredentialsProvider.
 * prepareData relies on getUri having run first, because the part names read the reference that
 * getUri caches.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.log.Log;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.utils.FileUtil;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.ApiCall;
import com.ixrerex.core.network.multipart.MultipartApiCall;
import com.ixrerex.persistence.DataAccess;

import java.util.Locale;

public class ImageUploadCall extends MultipartApiCall<Void> {
    private String transactionReference = null;
    /**
     * Paths that fail to read are skipped, not uploaded.
     */
    private String[] imagePaths;
    private String selfiePath;

    private static int mockErrorCode = 0;

    @Override
    protected Void parseResponse(String response) {
        return parseResult(response);
    }

    ImageUploadCall(Context context, ApiCall.DynamicProvider dynamicProvider, String[] imagePaths, String selfiePath, Subscriber<Void> subscriber) {
        super(context, dynamicProvider, subscriber);
        this.imagePaths = imagePaths;
        this.selfiePath = selfiePath;
    }

    /**
     * Returns null whatever the body, so subscribers learn only that the upload finished.
     */
    protected Void parseResult(String response) {
        //this can parse returned response if needed...
        return null;
    }

    @Override
    public String getUri() {
        // Resolves the reference once and caches it for later calls and for the part names.
        if(transactionReference == null){
            AuthSettingsModel settings = DataAccess.load(context, AuthSettingsModel.class);
            if (settings == null){
                // Without stored settings there is no reference, so building the URI fails with
                // IllegalStateException.
                throw new IllegalStateException("AuthSettingsModel cannot be null!");
            }
            transactionReference = settings.getTransactionReference();
        }
        return StringObfuscater.format(new byte[]{}, -3313769153878628791L) + transactionReference + StringObfuscater.format(new byte[]{}, 3208529460629745120L);
    }

    @Override
    protected void responseReceived(int responseCode, long payloadSize) {
        // Records the request under the "images" label, with its status code and payload size.
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "images", responseCode, payloadSize));
    }

    @Override
    protected void prepareData() throws Exception {
        // imagePaths must be non-null; an empty array sends only the selfie part.
        for (int i = 0; i < imagePaths.length; i++) {
            byte[] imageData;
            try {
                // A failed read skips only that image, so part indexes can have gaps. For example,
                // if image 1 fails, the parts are ref_0 and ref_2.
                imageData = FileUtil.readFile(imagePaths[i], ((CredentialsProvider) dynamicProvider).getCredentials().getSessionKey());
            } catch (Exception e){
                Log.printStackTrace(e);
                continue;
            }
            // Parts are named from the reference and the index. For example, reference AB with
            // index 0 gives name AB_0 and filename AB_0.jpg.
            addPart(new String[]{
                    String.format(Locale.ENGLISH, "Content-Disposition: form-data; name=\"%s_%d\"; filename=\"%s_%d.jpg\"", transactionReference, i, transactionReference, i),
                    "Content-Type: image/jpeg",
                    String.format(Locale.ENGLISH, "Content-Length: %d", imageData.length)
            }, imageData);
        }
        // Unlike the images, a failed selfie read is not caught, so it aborts prepareData.
        byte[] imageData = FileUtil.readFile(selfiePath, ((CredentialsProvider) dynamicProvider).getCredentials().getSessionKey());
        addPart(new String[]{
                "Content-Disposition: form-data; name=\"selfie\"; filename=\"image.webp\"",
                "Content-Type: image/webp",
                String.format(Locale.ENGLISH, "Content-Length: %d", imageData.length)
        }, imageData);
    }
    @Override
    protected int networkErrorMock() {
        return mockErrorCode;
    }
}
