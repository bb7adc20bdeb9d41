package com.ixrerex.core.network.ale;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.core.network.EncryptionProvider;

/** Stand-in for the identity-verification vendor SDK's AleEncryptionProvider (not obtainable): carries the merchant's Basic authorization; requests stay unencrypted in this stand-in. */
public class AleEncryptionProvider implements EncryptionProvider {

    private final String basicAuth;

    public AleEncryptionProvider(ALECore core, String basicAuth) {
        this.basicAuth = basicAuth;
    }

    @Override
    public String getAuthorization() {
        return "Basic " + basicAuth;
    }
}
