/*
 * Supplies the scan callbacks for the presenter that IxrerexAndroidNativeModuleTest.startFace
 * creates. No callback here acts on its event; the SDK's hints, cancel notices and part results
 * are all dropped.
 */
package com.braletor.tools.jumioandroid.impl;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.custom.NetverifyCancelReason;
import com.ixrerex.nv.custom.NetverifyCustomScanInterface;
import com.ixrerex.nv.nfc.custom.NetverifyCustomNfcInterface;
import com.ixrerex.nv.nfc.custom.NetverifyCustomNfcPresenter;

public class NetverifyCustomScanImpl implements NetverifyCustomScanInterface {

    @Override
    public NetverifyCustomNfcInterface getNetverifyCustomNfcInterface() {
        // Returning null gives the SDK no NFC handler, so onNetverifyStartNfcExtraction has
        // nothing to hand its presenter to.
        return null;
    }

    @Override
    public void onNetverifyStartNfcExtraction(final NetverifyCustomNfcPresenter nfcPresenter) {
    }

    @Override
    public void onNetverifyPresentConfirmationView() {
    }

    @Override
    public void onNetverifyCameraAvailable() {

    }

    @Override
    public void onNetverifyFaceInLandscape() {

    }

    @Override
    public void onNetverifyShowLegalAdvice(final String legalAdvice) {

    }

    /**
     * Nothing reacts when a part finishes, whether or not errorOccurred is set, so the module
     * never learns here that the scan ended.
     */
    @Override
    public void onNetverifyScanForPartFinished(final ScanSide scanSide, final boolean errorOccurred) {

    }

    @Override
    public void onNetverifyScanForPartCanceled(final ScanSide scanSide, final NetverifyCancelReason cancelReason) {

    }

    @Override
    public void onNetverifyDisplayBlurHint() {

    }

    @Override
    public void onNetverifyDisplayFlipDocumentHint() {

    }

    @Override
    public void onNetverifyExtractionStarted() {

    }

    @Override
    public void onNetverifyNoUSAddressFound() {

    }
}
