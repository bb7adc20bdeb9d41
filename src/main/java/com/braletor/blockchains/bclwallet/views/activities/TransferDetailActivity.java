/*
 * Shows one transfer record passed in the "content" extra as a serializable TransferInfo. A
 * confirmed transfer shows its time and a green, finished status circle. A pending one hides the
 * time and shows cancel and modify buttons, which open SendDialogFragment preset from the record.
 * The send dialog's scanner result reaches it through onActivityResult, which forwards results to
 * every fragment. The sender, receiver and transaction hash can be copied to the clipboard.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.TransferInfo;
import com.braletor.blockchains.bclwallet.views.dialogs.SendDialogFragment;
import com.braletor.blockchains.bclwallet.views.widget.HintView;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.eagle.base.utils.ToastUtil;

public class TransferDetailActivity extends BaseActivity {

    TextView mAmountV;
    TextView mSenderV;
    TextView mReceiverV;
    TextView mGasV;
    TextView mTransNoV;
    TextView mBlockNumberV;
    TextView mTransTimeV;
    HintView mTransHintV;

    Button mCancelTransBtn;
    Button mModifyTransBtn;

    TransferInfo transferInfo;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.tx_record));
        setBackIcon(null);
        // The record must be present; it is read without a null check straight after the views are
        // found.
        this.transferInfo = (TransferInfo) getIntent().getSerializableExtra("content");
        mAmountV = findViewById(R.id.amount);
        mSenderV = findViewById(R.id.sender_address);
        mReceiverV = findViewById(R.id.receiver_address);
        mGasV = findViewById(R.id.gas_price);
        mTransNoV = findViewById(R.id.trans_no);
        mBlockNumberV = findViewById(R.id.block);
        mTransTimeV = findViewById(R.id.time);
        mTransHintV = findViewById(R.id.trans_hint);
        mCancelTransBtn = findViewById(R.id.cancel_trans);
        mModifyTransBtn = findViewById(R.id.modify_trans);
        // Builds the amount with a smaller grey unit, for example a value of 12 gives "12", so l
        // is 2; after the append the text is "12 BCL" and both spans cover positions 2 to 6, the "
        // BCL" part only.
        SpannableStringBuilder s = new SpannableStringBuilder(transferInfo.getIntValue() + "");
        int l = s.length();
        s.append(" BCL");
        int size = getResources().getDimensionPixelSize(R.dimen.text_size_13);
        s.setSpan(new AbsoluteSizeSpan(size), l, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int color = ContextCompat.getColor(TransferDetailActivity.this, R.color.color_999999);
        s.setSpan(new ForegroundColorSpan(color), l, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mAmountV.setText(s);
        mSenderV.setText(transferInfo.from);

        mReceiverV.setText(transferInfo.to);
        String formatGas = transferInfo.getFormatGas();
        // "--" is shown as it is, with no unit, and any other gas text gets " BCL" appended.
        mGasV.setText("--".equals(formatGas) ? formatGas : (transferInfo.getFormatGas() + " BCL"));
        mTransNoV.setText(transferInfo.hash);
        // With no block number the view is removed from the layout rather than left empty.
        if (transferInfo.blockNumber == null) {
            mBlockNumberV.setVisibility(View.GONE);
        } else {
            mBlockNumberV.setText(transferInfo.blockNumber + "");
        }

        if (!transferInfo.isPending()) {
            // The timestamp must be a numeric string, since Long.parseLong throws
            // NumberFormatException otherwise.
            mTransTimeV.setText(TimeUtils.getTime(Long.parseLong(transferInfo.timestamp)));
            mTransHintV.setCircleColor(Color.parseColor("#229122"));
            mTransHintV.setIsInProgress(false);
        } else {
            mTransTimeV.setVisibility(View.GONE);
            mCancelTransBtn.setVisibility(View.VISIBLE);
            mModifyTransBtn.setVisibility(View.VISIBLE);

            // Pending transfers get the blue circle with progress on; the buttons shown here are
            // what lead to go2Transfer.
            int colorCode = ContextCompat.getColor(TransferDetailActivity.this, R.color.blue_00aaee);
            mTransHintV.setCircleColor(colorCode);
            mTransHintV.setIsInProgress(true);
        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_transfer_detail;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_sender) {
            copy(transferInfo.from);
        } else if (id == R.id.copy_receiver) {
            copy(transferInfo.to);
        } else if (id == R.id.copy_trans_no) {
            copy(transferInfo.hash);
        } else if (id == R.id.cancel_trans) {
            go2Transfer(true);
        } else if (id == R.id.modify_trans) {
            go2Transfer(false);
        }
    }

    /**
     * isCancel is true from the cancel button and false from modify. Both cases prefill the dialog
     * with the old gas price, the receiver and the amount without its prefix.
     */
    public void go2Transfer(boolean isCancel) {
        final SendDialogFragment sendDialogFragment = new SendDialogFragment();
        sendDialogFragment.setPreviousGasPrice(transferInfo.getGasPriceInBCL());
        sendDialogFragment.setIsCancel(isCancel);
        sendDialogFragment.setAddress(transferInfo.to);
        sendDialogFragment.setAmount(transferInfo.getIntValueWithoutPrefix());
        sendDialogFragment.show(getSupportFragmentManager(), "sendDialogFragment");
    }

    /**
     * The scanner's result, asked for by the send dialog this screen shows, goes on to its dialogs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each attached fragment gets the same request code and data, so each must ignore codes it
        // did not ask for.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void copy(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text; "label" is only its description and is not what gets pasted.
        ClipData clipData = ClipData.newPlainText("label", str);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtil.normal(getString(R.string.copy_success));
    }
}
