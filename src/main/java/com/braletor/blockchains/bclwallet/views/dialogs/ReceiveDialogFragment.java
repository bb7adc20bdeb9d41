/*
 * Shows a wallet address read from the "address" argument as text and as a QR code, with buttons
 * to share it or copy it to the clipboard. initView does all the work once the base class has
 * inflated the layout, and it reads the address before any listener that uses it is created.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.braletor.tools.eagleqrcode.QRCallback;
import com.braletor.tools.eagleqrcode.QRCodeEncoder;
import com.braletor.tools.eagleqrcode.QRGenerateUtil;

public class ReceiveDialogFragment extends BaseDialogFragment {
    /**
     * Null when no arguments were set; the text view, QR code, share and copy actions then all
     * receive null.
     */
    public String mAddress;

    @Override
    int getLayoutIds() {
        return R.layout.layout_dialog_receive;
    }

    @Override
    void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAddress = bundle.getString("address");
        }

        TextView tvDsc = view.findViewById(R.id.tvDsc);
        tvDsc.setText(mAddress);
        IconFontTextView iftClose = view.findViewById(R.id.ifClose);
        final View share_rl = view.findViewById(R.id.share_rl);
        final Button receive_btn = view.findViewById(R.id.receive_btn);
        final ImageView ivCode = view.findViewById(R.id.ivCode);
        iftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // A static field, so the 3.0 logo scale stays in effect for every later QR code the
        // encoder builds in this process, not only this one.
        QRCodeEncoder.sLogoScaleFactor = 3.0f;
        // Drawn asynchronously; on failure nothing is shown and the image view stays empty.
        QRGenerateUtil.createQRCode(null, R.mipmap.logo_qr, mAddress, null, new QRCallback() {
            @Override
            public void onQRSuccess(Bitmap bitmap) {
                ivCode.setImageBitmap(bitmap);
            }

            @Override
            public void onQRFail() {}
        });


        //share_rl
        share_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.openShare(getActivity(), getContext().getString(R.string.share_code), mAddress);
            }
        });
        //receive_btn
        receive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.copyToClipboard(mAddress);
            }
        });
        // Deferred to a posted runnable so the hooks are installed after the dialog's views are
        // attached.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(share_rl);
                HookViewUtil.hookViewMultiClick(receive_btn);
            }
        });
    }




}
