/*
 * Lets the user enter a BCL amount and mirrors the converted money amount live as they type. The
 * Buy Now tap only checks that an amount was entered.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

@Route(path = BCLWalletConstants.ROUTER.CHARGE_ACTIVITY)
public class ChargeActivity extends BaseActivity {

    EditText mBclAmountV;
    TextView mMoneyAmountV;

    /**
     * The multiplier for each parsed amount. Nothing in this class changes it, so the shown money
     * equals the entered amount.
     */
    float jpyExchangeRate = 1.0f;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_charge;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        initViews();
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buy_now:
                if (TextUtils.isEmpty(mBclAmountV.getText().toString())) {
                    ToastUtil.normal("Please input BCL Amount");
                }
                break;
        }
    }

    private void initViews() {
        mBclAmountV = findViewById(R.id.bcl_amount);
        mMoneyAmountV = findViewById(R.id.money_amount);
        mBclAmountV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is parsed and multiplied. For example, "12" gives 12.0 × 1.0 and shows
                // "12.0". Empty or unparsable text clears the money field instead of leaving a
                // stale value.
                if (s != null && s.length() != 0) {
                    try {
                        float bcl = Float.parseFloat(s.toString());
                        mMoneyAmountV.setText(String.valueOf(bcl * jpyExchangeRate));
                    } catch (NumberFormatException e) {
                        // incomplete input such as "." is not a number yet
                        mMoneyAmountV.setText("");
                    }
                } else {
                    mMoneyAmountV.setText("");
                }
            }
        });
    }
}
