/*
 * POSTs a JSON body built from the stored merchant settings and parses the response into an
 * AuthSettingsModel for its Subscriber. getRequest picks either the authentication or the
 * enrollment reference and adds the optional user reference and callback URL. parseSettings
 * delegates to AuthSettingsModel.parseJson.
 */
package ixrerex.auth;

import android.content.Context;

import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.commons.obfuscate.StringObfuscater;
import com.ixrerex.commons.utils.StringUtil;
import com.ixrerex.core.mvp.model.Subscriber;
import com.ixrerex.core.network.SimpleApiCall;

import org.json.JSONObject;

public class IdentityCreateCall extends SimpleApiCall<AuthSettingsModel> {
    private MerchantSettingsModel merchantSettings;
    private static int mockErrorCode = 0;

    @Override
    protected AuthSettingsModel parseResponse(String response) {
        return parseSettings(response);
    }

    IdentityCreateCall(Context context, CredentialsProvider dynamicProvider, MerchantSettingsModel data, Subscriber<AuthSettingsModel> subscriber) {
        super(context, dynamicProvider, subscriber);
        merchantSettings = data;

    }

    @Override
    public String getUri() {
        // The URI is fixed and carries no transaction reference, since this call's response is
        // what supplies one.
        return StringObfuscater.format(new byte[]{}, -3327030493548695114L);
    }

    @Override
    protected void responseReceived(int responseCode, long payloadSize) {
        IxrerexAnalytics.add(MobileEvents.networkRequest(IxrerexAnalytics.getSessionId(), "identities", responseCode, payloadSize));
    }

    protected AuthSettingsModel parseSettings(String response) {
        // Always returns a model, even for unparseable text, so callers must check isParsed.
        AuthSettingsModel settings = new AuthSettingsModel();
        settings.parseJson(response);
        return settings;
    }

    @Override
    protected String getRequest() throws Exception {
        // Example body: {"authenticationTransactionReference":"A1","userReference":"u1"} when only
        // those two values are set.
        JSONObject json = new JSONObject();
        // The authentication reference wins when both are set. With neither set, JSONObject.put
        // with a null value leaves the enrollment key out.
        if(merchantSettings.getAuthenticationReference() != null){
            json.put("authenticationTransactionReference", merchantSettings.getAuthenticationReference());
        } else {
            json.put("enrollmentTransactionReference", merchantSettings.getEnrollmentReference());
        }
        // Null or empty optional values are left out rather than sent as empty strings.
        if(!StringUtil.nullOrEmpty(merchantSettings.getUserReference())){
            json.put("userReference", merchantSettings.getUserReference());
        }
        if(!StringUtil.nullOrEmpty(merchantSettings.getCallbackUrl())){
            json.put("callbackUrl", merchantSettings.getCallbackUrl());
        }
        return json.toString();

    }

    @Override
    protected int networkErrorMock() {
        return mockErrorCode;
    }

    @Override
    protected String getMethod() {
        return "POST";
    }
}
