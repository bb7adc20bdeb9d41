package com.ixrerex.face.view.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facetec.zoom.sdk.ZoomRetryReason;
import com.ixrerex.MobileActivity;
import com.ixrerex.commons.utils.DeviceRotationManager;
import com.ixrerex.core.mvp.presenter.RequiresPresenter;
import com.ixrerex.face.presentation.ZoomPresenter;
import com.ixrerex.face.view.interactors.ZoomView;
import com.ixrerex.sdk.exception.IxrerexError;
import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.sdk.view.fragment.IBaseFragmentCallback;

/**
 * Stand-in for the identity-verification vendor SDK's ZoomFragment (not obtainable): the face-scan screen. It
 * creates the presenter its subclass names with RequiresPresenter and is that presenter's view; it shows what
 * the scan asks of the user, the help after a failed try (with "Try again") and errors (with "Retry" when a
 * retry may help, else "Close", which ends the SDK with the error).
 */
public abstract class ZoomFragment<P extends ZoomPresenter, V extends ZoomView> extends Fragment implements ZoomView {

    /** SVG path data of the "turn your phone upright" picture: a phone and a turning arrow. */
    public static final String[] SVG_LIVENESS_ROTATE_IMAGE = {
            "M6,2 h12 a2,2 0 0 1 2,2 v20 a2,2 0 0 1 -2,2 h-12 a2,2 0 0 1 -2,-2 v-20 a2,2 0 0 1 2,-2 z",
            "M24,8 a10,10 0 0 1 0,12 m0,0 l-3,-1 m3,1 l1,-3"};

    protected int actionBarTitleId;
    protected int fragmentContainerId;
    protected int toolbarContainerId;
    protected IBaseFragmentCallback callback;

    private P presenter;
    private TextView message;
    private Button action;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IBaseFragmentCallback) {
            callback = (IBaseFragmentCallback) context;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            presenter = (P) getClass().getAnnotation(RequiresPresenter.class).value().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(fragmentContainerId);
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextSize(18);
        message.setText("Look straight into the camera");
        action = new Button(inflater.getContext());
        action.setVisibility(View.GONE);
        column.addView(message);
        column.addView(action);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.takeView(this);
        presenter.onCreate();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (actionBarTitleId != 0) {
            getActivity().setTitle(actionBarTitleId);
        }
    }

    @Override
    public void onStop() {
        presenter.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        presenter.dropView();
        super.onDestroyView();
    }

    public P getPresenter() {
        return presenter;
    }

    protected abstract DeviceRotationManager getRotationManager();

    protected void onLayoutRotated(boolean hasPortraitButtons, boolean isLandscape, boolean isTablet) {
    }

    private void show(CharSequence text, CharSequence button, View.OnClickListener onClick) {
        message.setText(text);
        action.setText(button);
        action.setOnClickListener(onClick);
        action.setVisibility(button == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public CredentialsModel getCredentialsModel() {
        return ((MobileActivity) getActivity()).getCredentialsModel();
    }

    @Override
    public Rect getCancelButtonLocation() {
        return new Rect();
    }

    @Override
    public int getCancelButtonImage() {
        return 0;
    }

    @Override
    public void displayHelpView(ZoomRetryReason retryReason) {
        String help = retryReason == ZoomRetryReason.FACE_ANGLE ? "Hold your phone at eye level"
                : retryReason == ZoomRetryReason.BAD_LIGHTING || retryReason == ZoomRetryReason.BAD_LIGHTING_FAILURE_TO_ACQUIRE
                ? "Avoid bright light behind you" : "Your face could not be verified";
        show(help, "Try again", v -> {
            show("Look straight into the camera", null, null);
            presenter.startZoom();
        });
    }

    @Override
    public void startExtraction() {
        show("Checking your face…", null, null);
    }

    @Override
    public void scanComplete(boolean finishSdk) {
        show("Done", null, null);
    }

    @Override
    public void userCanceled() {
    }

    @Override
    public void displayRotated() {
        show("Turn your phone upright", null, null);
    }

    @Override
    public void userClickBack() {
    }

    @Override
    public void onError(Throwable e) {
        final IxrerexError error = e instanceof IxrerexError ? (IxrerexError) e : null;
        String text = error != null ? error.getLocalizedError(getContext()) : String.valueOf(e);
        if (error != null && error.isRetryable()) {
            show(text, "Retry", v -> {
                show("Checking your face…", null, null);
                presenter.retry();
            });
        } else {
            show(text, "Close", v -> presenter.cancel(error));
        }
    }
}
