/*
 * Sends one face-map byte array as a single multipart part to a URI built around the stored
 * transaction reference, and hands the raw response text to its Subscriber. execute runs send,
 * which rejects a null face map before deferring to the base class's execute. getUri supplies the
 * address, prepareData supplies the body part and responseReceived records an analytics event.
 * FaceScanPresenter's liveness subscriber parses the returned text.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.NetworkException;
import com.ixrerex.core.network.PreconditionNotSatisfiedException;
import com.ixrerex.core.network.multipart.MultipartApiCall;
import com.ixrerex.persistence.DataAccess;

import java.net.SocketTimeoutException;
import java.util.Locale;

import javax.net.ssl.SSLException;

public class FaceMapUploadCall extends MultipartApiCall<String> {
    private String transactionReference = null;
    private byte[] faceMap;

    /**
     * Returned by networkErrorMock; nothing in this file changes it from 0.
     */
    private static int mockErrorCode = 0;

    @Override
    public String execute() throws SocketTimeoutException, NetworkException, UnexpectedResponseException, SSLException {
        return send();
    }

    @Override
    protected String parseResponse(String response) {
        return parseResult(response);
    }

    FaceMapUploadCall(Context context, CredentialsProvider dynamicProvider, byte[] faceMap, Subscriber<String> subscriber) {
        super(context, dynamicProvider, subscriber);
        this.faceMap = faceMap;
    }

    public String send() throws SocketTimeoutException, NetworkException, UnexpectedResponseException, SSLException {
        // Failing here with PreconditionNotSatisfiedException means prepareData never reads the
        // length of a null faceMap.
        if(null == faceMap) {
            throw new PreconditionNotSatisfiedException("image data cannot be null!");
        }

        return super.execute();
    }

    protected String parseResult(String response) {
        //this can parse returned response if needed...
        return response;
    }

    @Override
    public String getUri() {
        // Resolves the reference once and caches it, so later calls skip loading the stored
        // AuthSettingsModel.
        if(transactionReference == null){
            AuthSettingsModel settings = DataAccess.load(context, AuthSettingsModel.class);
            if (settings == null){
                // Without stored settings there is no reference to address, so building the URI
                // fails with IllegalStateException.
                throw new IllegalStateException("AuthSettingsModel cannot be null!");
            }
            transactionReference = settings.getTransactionReference();
        }
        // The reference sits between two fixed path segments formatted from constants.
        return StringObfuscater.format(new byte[]{}, -3030644116776786989L) + transactionReference + StringObfuscater.format(new byte[]{}, 2451042237947663609L);
    }

    @Override
    protected void responseReceived(int responseCode, long payloadSize) {
        // Records the request under the "facemaps" label, with its status code and payload size.
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "facemaps", responseCode, payloadSize));
    }

    @Override
    protected void prepareData() throws Exception {
        // Content-Length is the raw byte count, e.g. a 2048-byte face map gives "Content-Length:
        // 2048". Locale.ENGLISH keeps the digits ASCII.
        addPart(new String[]{
                "Content-Disposition: form-data; name=\"facemap\";",
                "Content-Type: application/octet-stream",
                String.format(Locale.ENGLISH, "Content-Length: %d", faceMap.length)
        }, faceMap);
    }
    @Override
    protected int networkErrorMock() {
        return mockErrorCode;
    }
}
