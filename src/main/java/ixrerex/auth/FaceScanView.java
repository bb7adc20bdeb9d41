package ixrerex.auth;

import com.ixrerex.face.view.interactors.ZoomView;

/**
 * The face-scan screen that FaceScanPresenter drives.
 */
public interface FaceScanView extends ZoomView {
}
