/*
 * Holds the references the integrating app supplies, and IdentityCreateCall reads them to build
 * its request. Every field starts null and changes only through its setter.
 */
package ixrerex.auth;

import com.ixrerex.commons.PersistWith;
import com.ixrerex.core.mvp.model.StaticModel;

@PersistWith("AuthMerchantSettingsModel")
public class MerchantSettingsModel implements StaticModel {
    private String enrollmentReference;
    /**
     * When non-null, takes precedence over enrollmentReference in the identity request.
     */
    private String authenticationReference;
    private String userReference;
    /**
     * Sent only when non-empty, as is userReference.
     */
    private String callbackUrl;

    public MerchantSettingsModel() {

    }

    public String getEnrollmentReference() {
        return enrollmentReference;
    }

    public void setEnrollmentReference(String enrollmentReference) {
        this.enrollmentReference = enrollmentReference;
    }

    public String getAuthenticationReference() {
        return authenticationReference;
    }

    public void setAuthenticationReference(String authenticationReference) {
        this.authenticationReference = authenticationReference;
    }

    public String getUserReference() {
        return userReference;
    }

    public void setUserReference(String userReference) {
        this.userReference = userReference;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
