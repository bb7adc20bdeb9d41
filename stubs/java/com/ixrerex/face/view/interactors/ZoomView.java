package com.ixrerex.face.view.interactors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;

import com.facetec.zoom.sdk.ZoomRetryReason;
import com.ixrerex.sdk.models.CredentialsModel;

/** Stand-in for the identity-verification vendor SDK's ZoomView (not obtainable): the screen a face-scan presenter drives. */
public interface ZoomView {

    Activity getActivity();

    Context getContext();

    CredentialsModel getCredentialsModel();

    /** Where the scan's cancel button goes, in dp (right and bottom are its width and height). */
    Rect getCancelButtonLocation();

    int getCancelButtonImage();

    void displayHelpView(ZoomRetryReason retryReason);

    void startExtraction();

    void scanComplete(boolean finishSdk);

    void userCanceled();

    void displayRotated();

    void userClickBack();

    void onError(Throwable e);
}
