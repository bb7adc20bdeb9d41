package ixrerex.auth;

import com.ixrerex.sdk.models.CredentialsModel;

/**
 * The merchant's credentials of an authentication session.
 */
public class AuthCredentialsModel extends CredentialsModel {
}
