package com.ixrerex.nv.custom;

/** Stand-in for the identity-verification vendor SDK's NetverifyScanMode (not obtainable): how the running part captures, a document picture or the face. */
public enum NetverifyScanMode {
    MANUAL, FACE
}
