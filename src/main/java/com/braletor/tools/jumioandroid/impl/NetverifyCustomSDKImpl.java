package com.braletor.tools.jumioandroid.impl;

import com.braletor.eagle.base.utils.ToastUtil;
import com.ixrerex.nv.NetverifyDocumentData;
import com.ixrerex.nv.custom.NetverifyCountry;
import com.ixrerex.nv.custom.NetverifyCustomSDKInterface;

import java.util.HashMap;

/**
 * Controller callbacks for the custom flow. Errors and results are shown as a toast; country lists
 * from the SDK are dropped.
 */
public class NetverifyCustomSDKImpl implements NetverifyCustomSDKInterface {
    @Override
    public void onNetverifyError(final String errorCode, final String errorMessage, final boolean retryable, final String scanReference) {
        ToastUtil.normal(errorMessage);
    }

    @Override
    public void onNetverifyFinished(final NetverifyDocumentData documentData, final String scanReference) {
        ToastUtil.normal(documentData.getFirstName() + " " + documentData.getLastName() + ": " + scanReference);
    }

    @Override
    public void onNetverifyCountriesReceived(final HashMap<String, NetverifyCountry> countries, final String scanReference) {
    }

    @Override
    public void onNetverifyResourcesLoaded() {
    }
}
