package ixrerex.auth;

import androidx.fragment.app.Fragment;

import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback;

/**
 * The authentication screen as its fragments see it: its own fragment stack, the merchant's credentials,
 * the back/home callback of the top fragment, and the UI-automation label of the fragment container.
 */
public interface AuthActivityInterface extends IBaseFragmentCallback {

    void registerActivityCallback(AuthActivityCallback callback);

    CredentialsModel getCredentials();

    void startFragment(Fragment fragment, boolean popCurrentStackItem, int inAnim, int outAnim);

    void closeFragment(int inAnim, int outAnim);

    void setUiAutomationId(int id);

    void setUiAutomationString(String id);
}
