package com.ixrerex.nv.nfc.custom;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomNfcInterface (not obtainable): the app's UI for reading a passport chip. The stand-in documents carry no chip. */
public interface NetverifyCustomNfcInterface {
}
