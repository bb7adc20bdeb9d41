package com.ixrerex.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrerex.commons.remote.exception.UnexpectedResponseException;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.standin.IdentityServer;

import org.json.JSONException;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

/**
 * Stand-in for the identity-verification vendor SDK's ApiCall (not obtainable): one request to the vendor's
 * servers, here the stand-in IdentityServer in the app's process, made only while the phone is online.
 */
public abstract class ApiCall<T> {

    /** What a call needs from its SDK: the request encryption, the certificate pins, whether to stay offline. */
    public interface DynamicProvider {
        EncryptionProvider getEncryptionProvider();

        byte[][] getPublicKeys();

        boolean isOffline();
    }

    protected final Context context;
    protected final DynamicProvider dynamicProvider;
    private String endpoint = "";
    private String userAgent;

    public ApiCall(Context context, DynamicProvider dynamicProvider, Subscriber<T> subscriber) {
        this.context = context;
        this.dynamicProvider = dynamicProvider;
    }

    public void configure(String endpoint, String userAgent) {
        this.endpoint = endpoint == null ? "" : endpoint;
        this.userAgent = userAgent;
    }

    public abstract String getUri();

    protected abstract T parseResponse(String response);

    protected void responseReceived(int responseCode, long payloadSize) {
    }

    /** A status the vendor's tests make the call fail with; 0 for none. */
    protected int networkErrorMock() {
        return 0;
    }

    /** Puts the call's body into the request. */
    protected abstract void fill(IdentityServer.Request request) throws Exception;

    protected String getMethod() {
        return "POST";
    }

    public T execute() throws SocketTimeoutException, NetworkException, UnexpectedResponseException, SSLException {
        if (networkErrorMock() != 0) {
            throw new UnexpectedResponseException(networkErrorMock(), "mocked");
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (dynamicProvider.isOffline() || network == null || !network.isConnected()) {
            throw new NetworkException("The device is offline", null);
        }
        IdentityServer.Request request = new IdentityServer.Request(getMethod(), endpoint + getUri(),
                dynamicProvider.getEncryptionProvider().getAuthorization());
        IdentityServer.Reply reply;
        try {
            fill(request);
            reply = IdentityServer.get().request(request);
        } catch (JSONException e) {
            throw new UnexpectedResponseException(400, e.getMessage());
        } catch (Exception e) {
            throw new NetworkException("The request could not be made", e);
        }
        responseReceived(reply.status, reply.body.length());
        if (reply.status / 100 != 2) {
            throw new UnexpectedResponseException(reply.status, reply.body);
        }
        return parseResponse(reply.body);
    }
}
