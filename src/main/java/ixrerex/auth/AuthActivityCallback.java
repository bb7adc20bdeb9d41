/*
 * Declares no members of its own, so implementers carry exactly the IBaseActivityCallback
 * contract.
 */
package ixrerex.auth;

import com.ixrerex.sdk.view.fragment.IBaseActivityCallback;

public interface AuthActivityCallback extends IBaseActivityCallback {
}
