/*
 * Base for dialog fragments that subclasses fill with their own layout. A subclass supplies a
 * layout id and a view-setup hook. This class inflates the layout, clears the window background,
 * and in onStart sizes and places the window from the height, gravity and width-weight fields, so
 * those setters must run before the dialog starts. It also owns one BaseRxAction for subclasses'
 * requests, created in onCreate and unsubscribed in onDestroyView. A lazily created progress
 * dialog is reused by every showLoading overload and discarded by closeLoading.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.L;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * A value of 0 keeps the window's own height, because onStart only applies positive values.
     */
    int mDialogHeight = 0;
    int mDialogGravity = Gravity.BOTTOM;

    /**
     * Defaults to MATCH_PARENT (-1), which lies outside (0,1), so by default the width is the
     * screen width minus two side margins.
     */
    float mWidthWeight = ViewGroup.LayoutParams.MATCH_PARENT;

    BaseRxAction mAction;

    protected void setHeight(int height) {
        this.mDialogHeight = height;
    }

    protected void setGravity(int gravity) {
        this.mDialogGravity = gravity;
    }


    /**
     * 设置弹框的宽度
     *
     * @param widthWeight 在 0 和 1 之间时按屏幕宽度的比例，否则为屏幕宽度减去两侧边距
     */
    protected void setWidthWeight(float widthWeight) {
        this.mWidthWeight = widthWeight;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("Base fragment oncreate");
        // Created here so it exists before onCreateView calls initView, where subclasses may start
        // requests through it.
        mAction = new BaseRxAction();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutIds(), container);
        if (getDialog().getWindow() != null) {
            // A transparent background (color 0) lets the layout's own drawing show instead of the
            // default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        initView(view);
        L.e("Base fragment onCreateView");
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends pending subscriptions so their callbacks do not reach views that are being torn
        // down.
        mAction.unSubscribe();

        if (isAdded()) {
            closeLoading();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        L.e("Base fragment onStart");
        if (getContext() == null) return;

        int bottomPadding = (int) getContext().getResources().getDimension(R.dimen.dimen_13);
        int horizontalMargin = (int) getContext().getResources().getDimension(R.dimen.dimen_8);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Example: on a 1080 px screen a weight of 0.8 gives 864 px, while a weight of 1 or the
        // default takes the else branch.
        if (mWidthWeight > 0 && mWidthWeight < 1) {
            // The compound assignment truncates the float product back to an int.
            width *= mWidthWeight;
        } else {
            width = width - horizontalMargin * 2;
        }

        Window window = getDialog().getWindow();
        if (window == null) return;
        window.setGravity(mDialogGravity);
        // The bottom padding on the decor view keeps the content away from the window's lower
        // edge.
        window.getDecorView().setPadding(0, 0, 0, bottomPadding);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = width;
        if (mDialogHeight > 0) params.height = mDialogHeight;
        window.setAttributes(params);

    }

    /**
     * Created on the first show and set to null after closing, so the next show builds a fresh
     * one.
     */
    private HHProgressAlertDialog progressAlertDialog;

    public void showLoading() {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(true);
        }

        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
    }


    /**
     * @param cancellable 是否可以取消
     */
    public void showLoading(boolean cancellable) {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
        }
        // Cancelability is applied on every call, while the other overloads set it only when they
        // create the dialog.
        progressAlertDialog.setCancelable(cancellable);
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
    }

    public void showLoading(String msg) {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(true);
        }

        if (!progressAlertDialog.isShowing()) {
            // If the dialog is already showing, the new message is not applied.
            progressAlertDialog.show(msg);
        }
    }

    public void closeLoading() {
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
            progressAlertDialog = null;
        }
    }


    /**
     * The layout resource that onCreateView inflates.
     */
    abstract int getLayoutIds();

    /**
     * Called after inflation and before the view is returned, so subclasses look up their child
     * views here.
     */
    abstract void initView(View view);

}
