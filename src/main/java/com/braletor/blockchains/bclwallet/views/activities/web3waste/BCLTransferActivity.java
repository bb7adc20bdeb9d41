/*
 * Transfer form that pre-fills the recipient and the amount from a TransferInfo passed in the
 * "content" extra, and lets the user pick a gas price on a SeekBar. Each unit of the bar's integer
 * progress stands for 1e-9 BCL, so initSeekBar and the change listener convert between progress
 * and mSelectedGasPrice by that factor. With the "cancel_transfer" flag set, the amount is fixed
 * at 0 and its field is disabled. onClick checks that an amount has been entered and that the
 * selected gas price is not zero.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.TransferInfo;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

import java.math.BigDecimal;

public class BCLTransferActivity extends BaseActivity {

    TransferInfo transferInfo;

    EditText mBCLAmount;
    SeekBar mGasV;
    TextView mPayGas;

    EditText mToAddress;

    /**
     * Holds the chosen gas price at nine decimal places, one place per progress unit.
     */
    BigDecimal mSelectedGasPrice;
    final int transFactor = 1000000000;
    int maxProgress = 500;
    boolean mIsCancel = false;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_bcl_transfer;
    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.bcl_transfer));
        setBackIcon(null);

        mGasV = findView(R.id.gas);
         mToAddress = findView(R.id.trans_to_address);
        mBCLAmount = findView(R.id.bcl_amount);
        mPayGas = findView(R.id.gas_price);

        mIsCancel = getIntent().getBooleanExtra("cancel_transfer", false);

        // The "content" extra must hold a TransferInfo, because its fields fill the form before
        // initSeekBar reads its gas price.
        transferInfo = (TransferInfo) getIntent().getSerializableExtra("content");
        mToAddress.setText(transferInfo.to);
        if(mIsCancel){
            mBCLAmount.setText("0");
            mBCLAmount.setEnabled(false);
        }else {
            mBCLAmount.setText(transferInfo.getIntValueWithoutPrefix());
        }

        initSeekBar();

    }

    private void initSeekBar() {
        BigDecimal gasPriceInBCL = transferInfo.getGasPriceInBCL();
        mSelectedGasPrice = gasPriceInBCL.setScale(9, BigDecimal.ROUND_HALF_UP);
        // For example, a price of 0.00000002 BCL gives progress 20; the int cast truncates toward
        // zero.
        int progress = (int) (gasPriceInBCL.floatValue() * 1000000000);
        // A price above 500 units widens the bar to reach that price, but the selection starts at
        // 500 units (0.0000005 BCL). For example, 0.000001 BCL makes the maximum 1000 and puts the
        // thumb at 500.
        if(progress > 500){
            maxProgress = progress;
            mSelectedGasPrice = new BigDecimal(0.0000005).setScale(9, BigDecimal.ROUND_HALF_UP);
        }
        mGasV.setMax(maxProgress);
        mGasV.setProgress((int) (mSelectedGasPrice.floatValue() * 1000000000));
        mPayGas.setText(mSelectedGasPrice.toPlainString() + " BCL");
        mGasV.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 37 becomes 0.000000037 BCL; setScale rounds away any digits that the
                // float division leaves beyond nine places.
                mSelectedGasPrice = new BigDecimal(progress / 1000000000f).setScale(9, BigDecimal.ROUND_HALF_UP);
                mPayGas.setText(mSelectedGasPrice.toPlainString() + " BCL");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public void onClick(View view){
        String bclAmount = mBCLAmount.getText().toString();
        String toAddress = mToAddress.getText().toString();

        if(TextUtils.isEmpty(bclAmount)){
            ToastUtil.normal(getString(R.string.empty_transfer_number));
            return;
        }

        if(mSelectedGasPrice.floatValue() == 0){
            ToastUtil.normal(getString(R.string.gas_price_zero));
            return;
        }

    }
}
