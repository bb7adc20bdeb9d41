package com.ixrerex.nv.custom;

import android.os.Handler;
import android.os.Looper;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.DocumentScan;
import com.ixrerex.sdk.custom.SDKNotConfiguredException;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.standin.IdentityServer;

/**
 * Stand-in for the identity-verification vendor SDK's NetverifyCustomSDKController (not obtainable): an ID
 * verification in the app's own views, one scan part at a time. Once the servers accepted the merchant it
 * reports onNetverifyResourcesLoaded; when the parts have captured all the verification needs, it sends them
 * to the servers and reports onNetverifyFinished or onNetverifyError.
 */
public class NetverifyCustomSDKController {

    private final CredentialsModel credentials;
    private final NetverifyCustomSDKInterface callback;
    private final DocumentScan scan;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private NetverifyCustomScanPresenter running;
    private boolean destroyed;

    public NetverifyCustomSDKController(CredentialsModel credentials, boolean verification, NetverifyCustomSDKInterface callback) {
        this.credentials = credentials;
        this.callback = callback;
        scan = new DocumentScan(verification);
        final IdentityServer.Reply reply = IdentityServer.get().initiateVerification(
                IdentityServer.basic(credentials.getApiToken(), credentials.getApiSecret()));
        ui.post(() -> {
            if (reply.status == 200) {
                callback.onNetverifyResourcesLoaded();
            } else {
                destroyed = true;
                callback.onNetverifyError(String.valueOf(reply.status), "Authorization failed", false, null);
            }
        });
    }

    private void check() throws SDKNotConfiguredException {
        if (destroyed) {
            throw new SDKNotConfiguredException("Controller is already destroyed");
        }
    }

    public NetverifyCustomScanPresenter startScanForPart(ScanSide side, NetverifyCustomScanView scanView, NetverifyCustomConfirmationView confirmationView,
                                                         NetverifyCustomScanInterface scanInterface) throws SDKNotConfiguredException {
        check();
        if (running != null && running.isActive()) {
            throw new SDKNotConfiguredException("Another part is already in progress");
        }
        running = new NetverifyCustomScanPresenter(this, side, scan, scanView, confirmationView, scanInterface);
        return running;
    }

    public void resume() throws SDKNotConfiguredException {
        check();
    }

    public void pause() throws SDKNotConfiguredException {
        check();
    }

    public void destroy() throws SDKNotConfiguredException {
        check();
        destroyed = true;
        if (running != null) {
            running.destroy();
        }
    }

    /** A part is done: once the verification has all it needs, it goes to the servers. */
    void partFinished() {
        if (destroyed || scan.next() != DocumentScan.Step.DONE) {
            return;
        }
        destroyed = true;
        DocumentScan.Result result = scan.submit(credentials);
        if (result.status == 200) {
            callback.onNetverifyFinished(result.data, result.scanReference);
        } else {
            callback.onNetverifyError(result.errorCode(), result.errorMessage, false, null);
        }
    }
}
