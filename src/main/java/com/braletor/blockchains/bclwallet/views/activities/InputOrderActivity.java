/*
 * Collects an order password and then a reservation id and guest name in two steps on one screen,
 * and submits them as an order share. The first click on the check button validates the password
 * and swaps which fields are visible. The second click validates the reservation fields and calls
 * addOrder, which closes the screen on success.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

public class InputOrderActivity extends BaseActivity {
    EditText mReservationIdV, mLastNameV, mFirstNameV, mPasswordV;
    TextView mHintV;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_input_order;
    }

    @Override
    public void prepareActivity() {
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        setBackIcon(null);
        mReservationIdV = findViewById(R.id.reservation_id);
        mLastNameV = findViewById(R.id.last_name);
        mFirstNameV = findViewById(R.id.first_name);
        mPasswordV = findViewById(R.id.password);
        mHintV = findViewById(R.id.hint);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.check) {
            String reservationId = mReservationIdV.getText().toString();
            String lastName = mLastNameV.getText().toString();
            String firstName = mFirstNameV.getText().toString();
            String password = mPasswordV.getText().toString();
            // While the password field is shown, a click only checks that it is non-empty and
            // switches to the reservation fields. The typed password stays in the hidden field and
            // is read again on the next click.
            if (mPasswordV.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.normal(getString(R.string.password_cannot_be_empty));
                } else {
                    mPasswordV.setVisibility(View.GONE);
                    mReservationIdV.setVisibility(View.VISIBLE);
                    mFirstNameV.setVisibility(View.VISIBLE);
                    mLastNameV.setVisibility(View.VISIBLE);
                    mHintV.setText(R.string.input_subscribe_info_hint);
                }
                return;
            }
            // All three reservation fields must be non-empty before anything is sent.
            if (TextUtils.isEmpty(reservationId) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(firstName)) {
                ToastUtil.normal(getString(R.string.input_subscribe_info_hint));
            } else {
                addOrder(reservationId, password);
            }
        }
    }

    private void addOrder(String reservationId, String password) {
        showLoading();
        // The request carries the type "order", the reservation id and the password; the first
        // three arguments are null.
        mAction.addSubscription(ApiWrapper.getInstance().receiveShare(null, null, null, "order", reservationId, password), new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object o) {
                ToastUtil.normal("订单添加成功");
                // On success a toast is shown and the screen is closed.
                finish();
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.normal(errorMsg);
            }

            @Override
            public void onFinish() {
                // The loading indicator is closed after either success or failure.
                closeLoading();
            }
        });
    }
}
