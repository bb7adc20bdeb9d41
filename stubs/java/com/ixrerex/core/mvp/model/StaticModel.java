package com.ixrerex.core.mvp.model;

/** Stand-in for the identity-verification vendor SDK's StaticModel (not obtainable): marks a model that DataAccess keeps. */
public interface StaticModel {
}
