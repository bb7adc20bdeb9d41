/*
 * Extends ApiCall's dynamic provider so calls can also read the raw credentials model.
 */
package ixrerex.auth;

import com.ixrerex.core.network.ApiCall;
import com.ixrerex.sdk.models.CredentialsModel;

public interface CredentialsProvider extends ApiCall.DynamicProvider {

    public CredentialsModel getCredentials();

}
