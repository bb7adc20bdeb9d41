package com.ixrerex.nv.custom;

import com.ixrerex.nv.NetverifyDocumentData;

import java.util.HashMap;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomSDKInterface (not obtainable): what a custom-UI verification reports to the app. */
public interface NetverifyCustomSDKInterface {

    void onNetverifyError(String errorCode, String errorMessage, boolean retryPossible, String scanReference);

    void onNetverifyFinished(NetverifyDocumentData documentData, String scanReference);

    void onNetverifyCountriesReceived(HashMap<String, NetverifyCountry> countries, String scanReference);

    void onNetverifyResourcesLoaded();
}
