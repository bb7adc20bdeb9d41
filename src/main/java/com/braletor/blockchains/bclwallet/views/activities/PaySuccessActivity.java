/*
 * Shows a payment confirmation screen whose amount, date and transfer id are filled once in
 * prepareActivity from the launching Intent and the device clock. Both buttons finish this
 * activity; one of them first opens the transaction record screen, so back from there does not
 * return here.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.blockchains.bclwallet.views.widget.HintView;
import com.braletor.eagle.base.core.BaseActivity;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Locale;

public class PaySuccessActivity extends BaseActivity {
    TextView mPayAmountV;
    TextView mPayDateV;
    TextView mTransactionIdV;
    HintView mTransHint;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_pay_success;
    }

    @Override
    public void prepareActivity() {
        hideBackIcon();
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mPayAmountV = findViewById(R.id.pay_amount);
        mPayDateV = findViewById(R.id.pay_date);
        mTransactionIdV = findViewById(R.id.trans_id);
        mTransHint = findViewById(R.id.trans_hint);
        mTransHint.setCircleColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mTransHint.setIsInProgress(false);
        String transId = getIntent().getStringExtra("transfer_id");
        // The pay_value extra must be a BigInteger when present; a missing extra gives null, and
        // the amount view then keeps its layout text.
        BigInteger payValue = (BigInteger)getIntent().getSerializableExtra("pay_value");
        Calendar calendar = Calendar.getInstance();
        // The date comes from the current clock, not from the transfer, and the month is always an
        // English short name, so day 5 of the third month reads "5 Mar" followed by the four-digit
        // year.
        String payDate = calendar.get(Calendar.DAY_OF_MONTH) + " " + calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH) + " " + calendar.get(Calendar.YEAR);
        mPayDateV.setText(payDate);
        if (payValue != null) {
            // longValue keeps only the low 64 bits of the BigInteger, so only values within long
            // range are shown as they are; the JPY prefix is fixed, whatever the value.
            String amount = "JPY " + CommonUtils.formatZeroDecimal(payValue.longValue());
            mPayAmountV.setText(amount);
        }
        // transfer_id is concatenated as is; a missing extra shows as the text "null" after the
        // label.
        String transactionId = getString(R.string.transaction_id) + " - " + transId;
        mTransactionIdV.setText(transactionId);

    }

    /**
     * Dispatches on the clicked view's id; any other id is ignored.
     */
    public void onClick(View view) {
       if (view.getId() == R.id.view_detail) {
           Intent intent = new Intent(PaySuccessActivity.this, TransitionRecordActivity.class);
           // show_trans is passed as false; what it changes is decided by the record screen.
           intent.putExtra("show_trans", false);
           startActivity(intent);
           finish();
       } else if (view.getId() == R.id.done) {
           finish();
       }
    }
}
