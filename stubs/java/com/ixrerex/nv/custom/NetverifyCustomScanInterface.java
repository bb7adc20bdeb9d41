package com.ixrerex.nv.custom;

import com.ixrerex.core.data.document.ScanSide;
import com.ixrerex.nv.nfc.custom.NetverifyCustomNfcInterface;
import com.ixrerex.nv.nfc.custom.NetverifyCustomNfcPresenter;

/** Stand-in for the identity-verification vendor SDK's NetverifyCustomScanInterface (not obtainable): events of a running custom scan part. */
public interface NetverifyCustomScanInterface {

    NetverifyCustomNfcInterface getNetverifyCustomNfcInterface();

    void onNetverifyStartNfcExtraction(NetverifyCustomNfcPresenter nfcPresenter);

    void onNetverifyPresentConfirmationView();

    void onNetverifyCameraAvailable();

    void onNetverifyFaceInLandscape();

    void onNetverifyShowLegalAdvice(String legalAdvice);

    void onNetverifyScanForPartFinished(ScanSide scanSide, boolean errorOccurred);

    void onNetverifyScanForPartCanceled(ScanSide scanSide, NetverifyCancelReason cancelReason);

    void onNetverifyDisplayBlurHint();

    void onNetverifyDisplayFlipDocumentHint();

    void onNetverifyExtractionStarted();

    void onNetverifyNoUSAddressFound();
}
