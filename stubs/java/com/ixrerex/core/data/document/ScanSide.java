package com.ixrerex.core.data.document;

/** Stand-in for the identity-verification vendor SDK's ScanSide (not obtainable): a part of a custom scan, the document (front, then its back) or the face. */
public enum ScanSide {
    FRONT, FACE
}
