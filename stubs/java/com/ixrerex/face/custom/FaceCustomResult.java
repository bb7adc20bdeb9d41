package com.ixrerex.face.custom;

/** Stand-in for the identity-verification vendor SDK's FaceCustomResult (not obtainable): marks the view that takes a custom face scan's results. */
public interface FaceCustomResult {
}
