/*
 * Holds the per-transaction settings that IdentityCreateCall parses from its response. parseJson
 * fills every field from that JSON. The presenter and the upload calls later load the stored model
 * and read it through the getters. Callers should check isParsed first, because it stays false
 * when the text is not JSON or lacks the transaction reference.
 */
package ixrerex.auth;

import android.util.Base64;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.commons.log.Log;
import com.ixrerex.core.mvp.model.StaticModel;

import org.json.JSONException;
import org.json.JSONObject;

@PersistWith("AuthSettingsModel")
public class AuthSettingsModel implements StaticModel {
    private String transactionReference;
    private byte[] zoomEncryption;
    private String zoomToken;
    private String zoomKey;
    private int maxAttempts;
    private boolean zoomAnalytics;
    /**
     * Becomes true only when parseJson reaches its end without a JSONException.
     */
    private boolean parsed = false;

    public AuthSettingsModel() {

    }

    public void parseJson(String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A missing authenticationTransactionReference throws JSONException here, skips the
            // vendor block and leaves parsed false.
            transactionReference = json.getString("authenticationTransactionReference");

            // Vendor settings are optional. Any failure inside this block, including a missing key
            // or bad Base64, resets all vendor fields to empty values, yet the model still counts
            // as parsed.
            try {
                JSONObject vendorConfig = json.getJSONObject("vendorConfiguration");
                // Falls back to 3 attempts when authMaxAttempts is absent or not numeric.
                maxAttempts = vendorConfig.optInt("authMaxAttempts", 3);
                zoomEncryption = Base64.decode(vendorConfig.getString("zoomEncryption"), Base64.DEFAULT);
                zoomKey = new String(Base64.decode(vendorConfig.getString("zoomKey"), Base64.DEFAULT));
                zoomToken = vendorConfig.getString("zoomToken");
                zoomAnalytics = vendorConfig.optBoolean("zoomAnalytics");
            } catch (Exception e) {
                zoomEncryption = null;
                // After a vendor failure this is 0, not the default 3, so the presenter's retry
                // limit ends the scan on the first result.
                maxAttempts = 0;
                zoomKey = null;
                zoomToken = null;
                zoomAnalytics = false;
            }
            parsed = true;
        } catch (JSONException e) {
            Log.w("JSONException ", e);
            parsed = false;
        }
    }


    public boolean isParsed() {
        return parsed;
    }

    public byte[] getZoomEncryption() {
        return zoomEncryption;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public String getZoomToken() {
        return zoomToken;
    }

    public String getZoomKey() {
        return zoomKey;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public boolean isZoomAnalytics() {
        return zoomAnalytics;
    }
}
