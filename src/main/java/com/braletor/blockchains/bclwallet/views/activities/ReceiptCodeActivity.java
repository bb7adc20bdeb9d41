/*
 * Shows a receive screen for the current wallet: its address as text, a QR code of that address
 * drawn with the app logo, an amount field seeded from the launch bundle, and a button that copies
 * the address to the clipboard. prepareActivity binds the views first, then fills them, then
 * attaches the listener, so initData and the click handler only touch bound fields.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.tools.eagleqrcode.QRCallback;
import com.braletor.tools.eagleqrcode.QRGenerateUtil;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

@Route(path = BCLWalletConstants.ROUTER.RECEIPT_CODE_ACTIVITY)
public class ReceiptCodeActivity extends BaseActivity {
    private TextView mTvAddress;
    private TextView mTvBtn;
    private EditText mEtAmount;
    private ImageView mIvCode;
    private String mAmount;
    private String mAddress;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.receive_code));

        findViews();
        initData();
        initListener();
    }

    private void initData() {
        Bundle data = getIntentData();
        // A missing bundle and a missing amount key both fall back to "0".
        mAmount = data == null ? "0" : data.getString("amount","0");
        mEtAmount.setText(mAmount);
        // the current wallet's address, as text and as a QR code that the send dialog's scanner reads
        WalletModel wallet = WalletStorage.getCurrentWallet();
        // With no current wallet the address stays null; the text view then shows nothing, and the
        // QR generator receives null content.
        mAddress = wallet == null ? null : wallet.getAddress();
        mTvAddress.setText(mAddress);
        // The bitmap arrives through the callback; on failure the image view keeps whatever the
        // layout gave it.
        QRGenerateUtil.createQRCode(null, R.mipmap.logo_qr, mAddress, null, new QRCallback() {
            @Override
            public void onQRSuccess(Bitmap bitmap) {
                mIvCode.setImageBitmap(bitmap);
            }

            @Override
            public void onQRFail() {
            }
        });
    }

    private void initListener() {
        mTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard is taken from the application context, and the clip is labelled
                // "Label"; it copies whatever mAddress holds at click time, which may be null.
                ClipboardManager clipboard = (ClipboardManager) BaseApplication.getDefault().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mAddress);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    private void findViews() {
        mTvAddress = findView(R.id.tvAddress);
        mTvBtn = findView(R.id.tvBtn);
        mEtAmount = findView(R.id.etAmount);
        mIvCode = findView(R.id.ivCode);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_receiptcode;
    }


}
