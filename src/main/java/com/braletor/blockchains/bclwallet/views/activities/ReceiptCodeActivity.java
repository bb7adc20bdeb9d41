package com.braletor.blockchains.bclwallet.views.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;

/**
 * Receive-code screen. It shows an amount and a button that copies the address.
 */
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

        // Views must be found first, because initData writes into mEtAmount and initListener
        // attaches to mTvBtn.
        findViews();
        initData();
        initListener();
    }

    private void initData() {
        // When the "amount" key is missing, the field shows "0".
        mAmount = getIntentData().getString("amount","0");
        mEtAmount.setText(mAmount);
    }

    private void initListener() {
        mTvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever mAddress holds at tap time as plain text with the label "Label".
                ClipboardManager clipboard = (ClipboardManager) BaseApplication.getDefault().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", mAddress);
                clipboard.setPrimaryClip(clip);
            }
        });
    }

    private void findViews() {
        mTvAddress = (TextView) findView(R.id.tvAddress);
        mTvBtn = (TextView) findView(R.id.tvBtn);
        mEtAmount = (EditText) findView(R.id.etAmount);
        mIvCode = (ImageView) findView(R.id.ivCode);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_receiptcode;
    }


}
