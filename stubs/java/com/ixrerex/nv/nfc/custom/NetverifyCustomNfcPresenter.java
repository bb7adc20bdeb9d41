package com.ixrerex.nv.nfc.custom;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomNfcPresenter (not obtainable): drives a passport chip read. The stand-in documents carry no chip. */
public class NetverifyCustomNfcPresenter {
}
