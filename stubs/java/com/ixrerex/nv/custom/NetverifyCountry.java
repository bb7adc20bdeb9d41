package com.ixrerex.nv.custom;

/** Stand-in for the identity-verification vendor SDK's NetverifyCountry (not obtainable): a country whose documents the servers accept. */
public class NetverifyCountry {
}
