/*
 * Shows the receipt for one stay order. The order is a StayListModel stored under keybox_room_info
 * in the launch bundle, and its org id, order number and unit id key an invoiceDetail request
 * added to mAction. On success the returned InvoiceInfo fills the text views; on failure its
 * message is shown as a toast; the loading indicator opened before the request is closed in
 * onFinish. When there is no order, no request is made and the views keep their layout text.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.InvoiceInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.eagle.base.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

@Route(path = BCLWalletConstants.ROUTER.RECEIPT_ACTIVITY)
public class ReceiptActivity extends BaseActivity {
    TextView mUnitAddressV;
    TextView mUnitTelV;
    TextView mPlaceNameV;
    TextView mOrderIdV;
    TextView mOrderTypeV;
    TextView mOrderCreateDateV;
    TextView mCheckInTimeV;
    TextView mCheckOutTimeV;
    TextView mRoomTypeV;
    TextView mTotalMoneyV;
    TextView mReceiptIdV;
    TextView mReceiptDateV;
    TextView mOrderMoneyV;
    /**
     * Null when the bundle or the extra is absent; prepareActivity then returns before any network
     * call.
     */
    private StayListModel mOrderInfo;


    @Override
    public int bindLayoutID() {
        return R.layout.activity_receipt;
    }

    @Override
    public void prepareActivity() {
        hideBackIcon();
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        Bundle bundle = getIntentData();
        if (bundle != null) {
            mOrderInfo = (StayListModel) bundle.getSerializable("keybox_room_info");
        }
        // Views are bound before the request is sent, so the success callback never writes through
        // unbound fields.
        initView();

        if(mOrderInfo == null) return;
        getInvoiceDetail();
    }

    private void initView() {
        mUnitTelV = findViewById(R.id.unit_tel);
        mOrderMoneyV = findViewById(R.id.order_money);
        mPlaceNameV = findViewById(R.id.place_name);
        mUnitAddressV = findViewById(R.id.unit_address);
        mOrderIdV = findViewById(R.id.tv_order_no);
        mOrderTypeV = findViewById(R.id.tv_order_type);
        mOrderCreateDateV = findViewById(R.id.tv_create_time);
        mCheckInTimeV = findViewById(R.id.tv_checkin_time);
        mCheckOutTimeV = findViewById(R.id.tv_checkout_time);
        mRoomTypeV = findViewById(R.id.room_type);
        mTotalMoneyV = findViewById(R.id.total);
        mReceiptIdV = findViewById(R.id.receipt_id);
        mReceiptDateV = findViewById(R.id.receipt_date);

    }

    /**
     * Both buttons finish this screen; view_detail first opens the transaction record screen with
     * show_trans set to false.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.view_detail) {
            Intent intent = new Intent(ReceiptActivity.this, TransitionRecordActivity.class);
            intent.putExtra("show_trans", false);
            startActivity(intent);
            finish();
        } else if (view.getId() == R.id.done) {
            finish();
        }
    }


    private void getInvoiceDetail() {
        showLoading();
        // The three request keys are read from mOrderInfo, which the caller has already checked
        // for null.
        mAction.addSubscription(ApiWrapper.getInstance().invoiceDetail(mOrderInfo.getOrgId(), mOrderInfo.getOrderNo(), mOrderInfo.getUnitId()),
                new NetCallbackBase<InvoiceInfo>() {
                    @Override
                    public void onSuccess(InvoiceInfo info) {
                        // A null body counts as success but changes nothing, so every view keeps
                        // its layout text.
                        if (info != null) {
                            mPlaceNameV.setText(info.placeName);
                            mUnitAddressV.setText(info.placeAddress);
                            // The invoice price is shown twice: here with a space before the yen
                            // sign, and below as the total without one.
                            String moneyStr = CommonUtils.formatZeroDecimal(info.invoicePrice) + " 円" ;
                            mOrderMoneyV.setText(moneyStr);
                            mUnitTelV.setText(getString(R.string.tel, info.placeTelephone));
                            mOrderIdV.setText(info.orderId);
                            mOrderTypeV.setText(info.invoiceType);
                            // reserveTime is passed to TimeUtils.getTime unchanged, while checkin,
                            // checkout and createTime go through getDate, which treats them as
                            // seconds.
                            mOrderCreateDateV.setText(TimeUtils.getTime(info.reserveTime));
                            mCheckInTimeV.setText(getDate(info.checkin));
                            mCheckOutTimeV.setText(getDate(info.checkout));
                            mRoomTypeV.setText(info.unitType);
                            String totalStr = CommonUtils.formatZeroDecimal(info.invoicePrice) + "円";
                            mTotalMoneyV.setText(totalStr);
                            mReceiptIdV.setText(info.invoiceId);
                            mReceiptDateV.setText(getDate(info.createTime));
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtil.normal(msg);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
    }

    /**
     * Treats date as Unix seconds and formats it with the pattern yyyy/MM/dd in the device locale,
     * giving a slash-separated four-digit year, two-digit month and two-digit day.
     */
    private String getDate(long date) {
        String format = "yyyy/MM/dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // The multiplication is done in long arithmetic, so 90 seconds becomes 90000 ms without
        // int overflow.
        return TimeUtils.getTimeByFormat(date * 1000, sdf);
    }

}
