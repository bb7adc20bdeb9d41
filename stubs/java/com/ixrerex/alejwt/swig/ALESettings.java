package com.ixrerex.alejwt.swig;

/** Stand-in for the identity-verification vendor SDK's ALESettings (not obtainable): key id, public key and working folder of the request encryption. */
public class ALESettings {

    private String keyID;
    private String publicKey;
    private String directory;

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }
}
