/*
 * Collects a recipient address, an amount, a note and a gas rate for a transfer, checks them, and
 * hands them to ConfirmTransformDialogFragment before closing itself. The setters must run before
 * the view is built, because initView reads mToAddress, mIsCancel and mAmountStr only once. A seek
 * bar and the send step share one GasManager: moving the bar stores the chosen rate and refreshes
 * the fee label, and send reads the selected gas price back from it. A scanned QR code comes back
 * through onActivityResult and fills the address field if it passes the same address check that
 * send uses.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.GasManager;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class SendDialogFragment extends BaseDialogFragment {
    private EditText mToAddressV, mAmountV, mNoteV;
    /**
     * Toggled between "BCL" and "ETH" by tapping the type label; send refuses to continue while it
     * is "ETH".
     */
    private String mCurrentPayType = "BCL";
    private TextView mPayTypeV, mPayGas;
    SeekBar mGasV;
    GasManager mGasManager = new GasManager();
    private HHProgressAlertDialog progressAlertDialog;
    BaseRxAction mAction;
    /**
     * When true, the amount is forced to "0" and locked, whatever setAmount supplied.
     */
    boolean mIsCancel = false;
    private String mToAddress;
    String mAmountStr = "";

    public void setIsCancel(boolean cancel) {
        mIsCancel = cancel;
    }

    /**
     * Read only in initView; a non-empty value is shown and the address field is locked.
     */
    public void setAddress(String address) {
        mToAddress = address;
    }

    public void setAmount(String amount) {
        mAmountStr = amount;
    }

    /**
     * Stores the price in the shared GasManager, which initSeekBar and send read afterwards.
     */
    public void setPreviousGasPrice(BigDecimal previousGasPrice) {
        L.e("setPreviousGasPrice:" + previousGasPrice);
        mGasManager.setPreviousGasPrice(previousGasPrice);
    }

    @Override
    int getLayoutIds() {
        return R.layout.layout_dialog_send;
    }

    @Override
    void initView(View view) {
        mToAddressV = view.findViewById(R.id.etTo);
        mAmountV = view.findViewById(R.id.etAmount);
        mNoteV = view.findViewById(R.id.etNote);
        mPayTypeV = view.findViewById(R.id.tvType);
        mPayGas = view.findViewById(R.id.gas_value);
        mGasV = view.findViewById(R.id.gas);
        // With no preset address, the field stays editable so the user can type it or fill it from
        // the QR scanner.
        if (!TextUtils.isEmpty(mToAddress)) {
            mToAddressV.setText(mToAddress);
            mToAddressV.setEnabled(false);
        }
        if (mIsCancel) {
            mAmountV.setText("0");
            mAmountV.setEnabled(false);
        } else {
            mAmountV.setText(mAmountStr);
        }
        // A single listener handles every clickable view and branches on the view id.
        View.OnClickListener clickListener = v -> {
            if (v.getId() == R.id.ifClose) {
                dismiss();
            } else if (v.getId() == R.id.tvType) {
                // Only "BCL" and "ETH" are swapped; any other value is left unchanged but still
                // written to the label.
                if ("BCL".equals(mCurrentPayType)) {
                    mCurrentPayType = "ETH";
                } else if ("ETH".equals(mCurrentPayType)) {
                    mCurrentPayType = "BCL";
                }
                mPayTypeV.setText(mCurrentPayType);
            } else if (v.getId() == R.id.ifScan) {
                // This request code is the one onActivityResult checks before accepting a scanned
                // address.
                ActivityStack.getInstance().navigateTo(getActivity(), "eagle://eaglemedia/qrscanner", null, BCLWalletConstants.REQUEST_QR_FROM_SEND);
            } else if (v.getId() == R.id.send_btn) {
                send();
            } else if (v.getId() == R.id.ifHistory) {
                Intent mIntent = new Intent(getActivity(), TransitionRecordActivity.class);
                mIntent.putExtra("show_trans", false);
                startActivity(mIntent);
            }
        };
        mScanV = view.findViewById(R.id.ifScan);
        mSendV = view.findViewById(R.id.send_btn);
        mHistoryV = view.findViewById(R.id.ifHistory);
        view.findViewById(R.id.ifClose).setOnClickListener(clickListener);
        mPayTypeV.setOnClickListener(clickListener);
        mScanV.setOnClickListener(clickListener);
        mSendV.setOnClickListener(clickListener);
        mHistoryV.setOnClickListener(clickListener);
        initSeekBar();
        // Posting to the decor view delays the multi-click hooks until the window's queued work
        // runs, after initView has returned and the views are attached.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mSendV);
                HookViewUtil.hookViewMultiClick(mHistoryV);
                HookViewUtil.hookViewMultiClick(mScanV);
            }
        });

    }

    View mScanV, mSendV, mHistoryV;

    /***
     * 设置滚动条的progress
     * @param progress
     */
    private void showProgress(int progress) {
        mGasManager.setSelectedGasRate(progress);
        mGasV.setProgress(progress);
        String fee = mGasManager.getServiceFee().setScale(2, RoundingMode.HALF_UP).toPlainString();
        fee += " BCL";
        mPayGas.setText(fee);
    }


    /***
     * 初始化滚动条
     */
    private void initSeekBar() {
        // Progress therefore runs from 0 to 500, and that value is passed to GasManager as the
        // selected gas rate.
        mGasV.setMax(500);
        mGasV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {//当拖动条的滑块位置发生改变时触发该方法,在这里直接使用参数progress，即当前滑块代表的进度值
                showProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {//表示用户开始触摸SeekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sets the bar to GasManager's starting rate and fills the fee label before the user
        // touches the bar.
        showProgress(mGasManager.initGasRate());
    }

    /**
     * Checks run in this order: address, empty amount, numeric amount, zero gas price, ETH
     * selected. Each failure shows a toast and returns, so the dialog stays open for correction.
     */
    public void send() {
        String to = mToAddressV.getText().toString();
        String amount = mAmountV.getText().toString();
        String note = mNoteV.getText().toString();
        // The address must start with "0x" and be exactly 42 characters long, meaning 40
        // characters after the prefix. The characters themselves are not checked.
        if (TextUtils.isEmpty(to) || !to.startsWith("0x") || to.length() != 42) {
            ToastUtil.normal(getString(R.string.input_wallet_error));
            return;
        }

        if (TextUtils.isEmpty(amount)) {
            ToastUtil.normal(getString(R.string.empty_transfer_number));
            return;
        }
        BigDecimal amountValue;
        try {
            // Text such as "abc" or "1.2.3" makes BigDecimal throw, and it is reported with the
            // same message as an empty amount.
            amountValue = new BigDecimal(amount);
        } catch (NumberFormatException e) {
            ToastUtil.normal(getString(R.string.empty_transfer_number));
            return;
        }
        // The price is compared as a float, so any price that converts to 0f blocks the transfer.
        if (mGasManager.getSelectedGasPrice().floatValue() == (float) 0) {
            ToastUtil.normal(getString(R.string.gas_price_zero));
            return;
        }

        if ("ETH".equals(mCurrentPayType)) {
            ToastUtil.normal(getString(R.string.not_support_eth));
            return;
        }
        // The confirm dialog is shown before this one is dismissed, and it receives the parsed
        // amount rather than the raw text.
        ConfirmTransformDialogFragment confirmDialog = new ConfirmTransformDialogFragment();
        confirmDialog.setAddress(to);
        confirmDialog.setAmount(amountValue);
        confirmDialog.setNote(note);
        confirmDialog.setGasPrice(mGasManager.getSelectedGasPrice());
        confirmDialog.show(getFragmentManager(), "confirmTransformDialogFragment");
        dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("SendDialogFragment  onActivityResult-----------");
        // Results from other requests, cancelled scans or a null intent are ignored.
        if (requestCode == BCLWalletConstants.REQUEST_QR_FROM_SEND
                && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            // Applies the same 42-character "0x" rule as send; a result that fails it leaves the
            // field unchanged and shows an error toast.
            if (!TextUtils.isEmpty(result) && result.startsWith("0x") && result.length() == 42) {
                mToAddressV.setText(result);
            } else {
                ToastUtil.normal(getString(R.string.input_wallet_error));
            }
        }
    }
}
