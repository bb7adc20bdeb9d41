package com.ixrerex.sdk.models;

import com.ixrerex.core.enums.IxrerexDataCenter;

import java.io.Serializable;
import java.util.UUID;

/** Stand-in for the identity-verification vendor SDK's CredentialsModel (not obtainable): the merchant's API token and secret, data center and the session's key. */
public class CredentialsModel implements Serializable {

    private String apiToken;
    private String apiSecret;
    private IxrerexDataCenter dataCenter;
    private String sessionKey;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public IxrerexDataCenter getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IxrerexDataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

    public void generateSessionKey() {
        sessionKey = UUID.randomUUID().toString();
    }

    public String getSessionKey() {
        return sessionKey;
    }
}
