/*
 * Hosts the authentication face scan on top of ZoomFragment and is driven by FaceScanPresenter.
 * onResume tells the presenter the layout is ready. When the presenter calls startExtraction, the
 * fragment lays a themed full-screen overlay with a spinner over the container. displayHelpView
 * removes that overlay before showing retry help. The helpOverlay and progressBar fields are set
 * and cleared together. A non-null overlay is what makes a rotation reposition the spinner instead
 * of running the base layout.
 */
package ixrerex.auth;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facetec.zoom.sdk.ZoomRetryReason;
import com.ixrerex.analytics.IxrerexAnalytics;
import com.ixrerex.analytics.MobileEvents;
import com.ixrerex.analytics.Screen;
import com.ixrerex.analytics.UserAction;
import com.ixrerex.auth.R;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.commons.utils.ScreenUtil;
import com.ixrerex.core.mvp.presenter.RequiresPresenter;
import com.ixrerex.face.view.fragment.ZoomFragment;
import com.ixrerex.sdk.gui.MaterialProgressBar;

@RequiresPresenter(FaceScanPresenter.class)
public class FaceScanFragment extends ZoomFragment<FaceScanPresenter, FaceScanView> {
    /**
     * Non-null only while the extraction overlay is attached; progressBar lives inside it and is
     * nulled at the same time.
     */
    private RelativeLayout helpOverlay;
    private MaterialProgressBar progressBar;

    public FaceScanFragment() {
        // These inherited fields are set in the constructor, before any lifecycle call can read
        // them.
        actionBarTitleId = R.string.authentication_scanview_title_face;
        fragmentContainerId = R.id.root_container;
        toolbarContainerId = R.id.toolbarContainer;
    }

    @Override
    protected DeviceRotationManager getRotationManager() {
        return callback.getRotationManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        callback.animateActionbar(true, false, null, null, null);
        // Posting defers layoutReady to a later turn of the main thread, after onResume has
        // returned.
        getActivity().findViewById(R.id.fragment_container).post(new Runnable() {
            @Override
            public void run() {
                getPresenter().layoutReady(true);
            }
        });
    }

    @Override
    protected void onLayoutRotated(boolean hasPortraitButtons, boolean isLandscape, boolean isTablet) {
        // While the overlay is up, only the spinner is repositioned; otherwise the base rotation
        // layout runs.
        if (helpOverlay != null) {
            layoutProgressBar();
        } else {
            // Passes true for isTablet whatever the real value, so the base class always lays out
            // as for a tablet here.
            super.onLayoutRotated(hasPortraitButtons, isLandscape, true);
        }
    }

    @Override
    public void startExtraction() {
        IxrerexAnalytics.add(MobileEvents.pageView(IxrerexAnalytics.getSessionId(), Screen.SUBMISSION, null));
        FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
        // Removing any earlier overlay first stops a repeated call from stacking two overlays.
        if (helpOverlay != null) {
            container.removeView(helpOverlay);
            helpOverlay = null;
            progressBar = null;
        }

        TypedValue typedValue = new TypedValue();
        int padding = ScreenUtil.dpToPx(getContext(), 45);
        // The same TypedValue is reused for the image colour below, so the background colour must
        // be applied before that second lookup overwrites typedValue.data.
        getContext().getTheme().resolveAttribute(R.attr.face_helpBackground, typedValue, true);
        helpOverlay = new RelativeLayout(container.getContext());
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        helpOverlay.setLayoutParams(lp);
        helpOverlay.setPadding(padding, 0, padding, 0);
        helpOverlay.setBackgroundColor(typedValue.data);

        int size = ScreenUtil.dpToPx(getContext(), 190);
        int strokeWidth = ScreenUtil.dpToPx(getContext(), 6);
        getContext().getTheme().resolveAttribute(R.attr.face_helpImage, typedValue, true);

        // The second argument is true only when a callback exists and reports that a test is
        // running.
        progressBar = new MaterialProgressBar(container.getContext(), callback != null && callback.isRunningTest());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This is the initial portrait placement, centred horizontally 60dp below the top;
        // layoutProgressBar may replace it right after.
        params.topMargin = ScreenUtil.dpToPx(getContext(), 60);
        progressBar.setLayoutParams(params);
        progressBar.setCircleBackgroundEnabled(false);
        progressBar.setColorSchemeColors(typedValue.data);
        progressBar.setProgressStokeWidth(strokeWidth);
        helpOverlay.addView(progressBar);
        // Applies the orientation-specific placement before the overlay is attached.
        layoutProgressBar();
        container.addView(helpOverlay);
    }

    @Override
    public void displayHelpView(ZoomRetryReason retryReason) {
        FrameLayout container = (FrameLayout) getActivity().findViewById(R.id.fragment_container);
        // Clears the overlay so the help view is not covered by it and later rotations use the
        // base layout again.
        if (helpOverlay != null) {
            container.removeView(helpOverlay);
            helpOverlay = null;
            progressBar = null;
        }
        super.displayHelpView(retryReason);
    }

    /**
     * Does nothing here, so the extraction overlay stays in place.
     */
    @Override
    public void scanComplete(boolean extractionStarted) {
    }

    private void layoutProgressBar() {
        // Rotation can call this when no spinner exists, so it returns early.
        if (progressBar == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        // On a phone in landscape the spinner is centred both ways with no margin; tablets and
        // portrait keep it centred horizontally 60dp from the top.
        if (getRotationManager().isScreenLandscape() && !getRotationManager().isTablet()) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.topMargin = 0;
        } else {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.topMargin = ScreenUtil.dpToPx(getContext(), 60);
        }
        progressBar.setLayoutParams(params);
    }

    @Override
    public void userCanceled() {
        // Only the close action records an analytics event; userClickBack navigates back without
        // one.
        IxrerexAnalytics.add(MobileEvents.userAction(IxrerexAnalytics.getSessionId(), null, UserAction.CLOSE));
        getActivity().onBackPressed();
    }

    @Override
    public void userClickBack() {
        getActivity().onBackPressed();
    }
}
