/*
 * A bottom sheet style dialog where the user enters or receives a share code and is sent to
 * ShareInfoConfirmActivity with it. onCreateView builds the request holder, inflates the layout
 * and wires cancel, close and confirm. When a non-empty "shareUrl" argument is given, it fills the
 * field and confirms straight away. onStart sizes the window, and onDestroyView cancels
 * subscriptions and hides any loading dialog.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.activities.ShareInfoConfirmActivity;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.ToastUtil;

public class ReceiveKeyDialog extends DialogFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            Bundle savedInstanceState) {

        // Created here and unsubscribed in onDestroyView, so it lives exactly as long as the view.
        mAction = new BaseRxAction();

        View dialogView = inflater.inflate(R.layout.dialog_receive_key, container);
        // A transparent background lets the layout's own shape show instead of the default dialog
        // frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        mSharedKey = dialogView.findViewById(R.id.share_key);

        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiveKey();
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            mShareUrl = args.getString("shareUrl");
            // With a share URL present, receiveKey runs during view creation, starting the confirm
            // screen and dismissing this dialog before the user sees it.
            if (!TextUtils.isEmpty(mShareUrl)) {
                mSharedKey.setText(mShareUrl);
                receiveKey();
            }
        }

        return dialogView;
    }

    EditText mSharedKey;
    String mShareUrl;
    BaseRxAction mAction;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAction.unSubscribe();
        // The loading dialog is only touched while the fragment is still attached to its activity.
        if (isAdded())
            closeLoading();
    }

    @Override
    public void onStart() {
        super.onStart();

        int padding_dimen = (int) getContext().getResources().getDimension(R.dimen.dimen_10);
        int horizontal_padding = (int) getContext().getResources().getDimension(R.dimen.dimen_10);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, padding_dimen);
        // Width is the screen width minus twice dimen_10, so both sides get an equal margin; the
        // same dimen is also used for the bottom padding.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - horizontal_padding * 2;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        window.setAttributes(layoutParams);
    }

    private void receiveKey() {
        // The code is passed as typed, with no trimming, so a value of only spaces counts as
        // non-empty and is forwarded.
        String tx_code = mSharedKey.getText().toString();
        if (TextUtils.isEmpty(tx_code)) {
            ToastUtil.normal(getString(R.string.pls_input_share_code));
            return;
        }

        Intent intent = new Intent(getActivity(), ShareInfoConfirmActivity.class);
        intent.putExtra("result", tx_code);
        startActivity(intent);

        dismiss();
    }


    private HHProgressAlertDialog progressAlertDialog;

    /**
     * Created lazily and non-cancelable, so the back key cannot hide it; calling this again while
     * it is showing does nothing.
     */
    public void showLoading() {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(false);
        }
        if (!progressAlertDialog.isShowing()) progressAlertDialog.show();
    }

    public void closeLoading() {
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
            // Cleared after dismissing so the next showLoading builds a fresh dialog.
            progressAlertDialog = null;
        }
    }
}
