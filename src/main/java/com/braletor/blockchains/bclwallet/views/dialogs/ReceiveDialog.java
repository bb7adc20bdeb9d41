/*
 * A plain Dialog, marked deprecated, that shows a wallet address as a QR code with close, share
 * and copy actions. The constructor inflates the layout and wires everything through init, and
 * show() then pins the window to the bottom of the screen with a fixed width.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.braletor.tools.eagleqrcode.QRCallback;
import com.braletor.tools.eagleqrcode.QRGenerateUtil;

@Deprecated
public class ReceiveDialog extends Dialog {

    public ReceiveDialog(@NonNull Context context) {
        // Passes a null address, so the QR code, share text and clipboard copy all receive null.
        this(context, null);
    }

    public ReceiveDialog(@NonNull Context context, String address) {
        super(context, 0);
        init(context, address);
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are set after super.show(), once the window exists; each show repeats
        // the sizing.
        int padding_dimen = (int) getContext().getResources().getDimension(R.dimen.dimen_13);
        int horizontal_padding = (int) getContext().getResources().getDimension(R.dimen.dimen_8);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, padding_dimen);
        // Width is the screen width minus twice dimen_8: a 1080 px screen with a 24 px dimen gives
        // 1032 px.
        int width = getContext().getResources().getDisplayMetrics().widthPixels - horizontal_padding * 2;
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = width;
        window.setAttributes(layoutParams);
    }

    private void init(final Context context, final String address) {

        setContentView(R.layout.layout_dialog_receive);
        IconFontTextView iftClose = findViewById(R.id.ifClose);
        View rl_share = findViewById(R.id.share_rl);
        Button receive_btn = findViewById(R.id.receive_btn);
        final ImageView ivCode = findViewById(R.id.ivCode);
        iftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The QR image is built asynchronously; on failure the callback does nothing and the image
        // view stays empty.
        QRGenerateUtil.createQRCode(null, (R.mipmap.bclwallet_logo_foreground), address, null, new QRCallback() {
            @Override
            public void onQRSuccess(Bitmap bitmap) {
                ivCode.setImageBitmap(bitmap);
            }

            @Override
            public void onQRFail() {}
        });


        rl_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casts the dialog's context to Activity, so the dialog must be built with an
                // Activity context or this click throws ClassCastException.
                CommonUtils.openShare((Activity) context, context.getString(R.string.share_code), address);
            }
        });
        receive_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.copyToClipboard(address);
            }
        });
    }
}
