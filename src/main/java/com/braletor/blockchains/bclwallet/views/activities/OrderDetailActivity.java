/*
 * Shows one order's details. prepareActivity takes the order id from a serialized order row or
 * from a bare order number, closes the screen when neither yields one, and then wires the product
 * list. Every onResume requests the order detail from the server, and the success callback fills
 * the text views and builds one product group per stay day. showProductList reads mOrderDetail, so
 * the callback must store the response before calling it.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.BookUnitItemInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.adapters.UnitSelectedProductsAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.IItemFunctionListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.eagle.base.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_ORDERDETAILACTIVITY)
public class OrderDetailActivity extends BaseActivity {
    /**
     * Order row passed in by the list screen. It is null when only an order number was sent, and
     * then the detail request goes out with a null org id.
     */
    private StayListModel mSelectedRoom;
    private String mOrderId;

    private TextView mPlaceNameV;
    private TextView mUnitAddressV;
    private TextView mOrderMoneyV;
    private TextView mUnitTelV;
    private TextView mOrderIdV;
    private TextView mOrderTypeV;

    private TextView mOrderCreateDateV;
    private TextView mCheckInTimeV;
    private TextView mCheckOutTimeV;
    private TextView mTypeV;
    private TextView mTotalMoneyV;

    /**
     * Last detail response; showProductList reads its check-in and check-out times to lay out the
     * day groups.
     */
    private OrderDetailModel mOrderDetail;

    RecyclerView mProductListV;

    UnitSelectedProductsAdapter mAdapter;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void createRegister() {

    }

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.order_detail));
        setBackIcon(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Bundle data = getIntentData();
        if (data != null) {
            // getSerializable yields null when the key is absent, which sends the lookup on to the
            // plain order number.
            mSelectedRoom = (StayListModel) data.getSerializable("keybox_room_info");
            // Push notifications and the unpaid-order list send the order number alone.
            mOrderId = mSelectedRoom != null ? mSelectedRoom.getOrderId() : data.getString("orderNo");
        }

        // Without an order id there is nothing to request, so the screen closes before any view is
        // looked up.
        if (mOrderId == null) {
            finish();
            return;
        }

        findViews();

        mAdapter = new UnitSelectedProductsAdapter();
        mAdapter.setOnItemClickListener(new IItemFunctionListener<BookUnitItemInfo>() {
            @Override
            public void onItemClick(int position, BookUnitItemInfo data) {

            }

            @Override
            public void onFunctionClick(int pos, int index, BookUnitItemInfo info) {

            }
        });

        mProductListV.setLayoutManager(new LinearLayoutManager(this));
        mProductListV.setAdapter(mAdapter);
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in prepareActivity reloads the detail each time the screen
        // comes back to the front.
        getOrderDetail();
    }

    private void findViews() {
        mProductListV = findViewById(R.id.selected_product_list);
        mUnitTelV = findViewById(R.id.unit_tel);
        mOrderMoneyV = findViewById(R.id.order_money);
        mPlaceNameV = findViewById(R.id.place_name);
        mUnitAddressV = findViewById(R.id.unit_address);

        mOrderIdV = findViewById(R.id.tv_order_no);
        mOrderTypeV = findViewById(R.id.tv_order_type);
        mOrderCreateDateV = findViewById(R.id.tv_create_time);
        mCheckInTimeV = findViewById(R.id.tv_checkin_time);
        mCheckOutTimeV = findViewById(R.id.tv_checkout_time);

        mTypeV = findViewById(R.id.type);
        mTotalMoneyV = findViewById(R.id.total);
    }



    private void getOrderDetail() {
        showLoading();
        // The request is registered through mAction, and onFinish below closes the loading
        // indicator shown just above.
        mAction.addSubscription(
                ApiWrapper.getInstance().postOrderDetail(mOrderId, mSelectedRoom == null ? null : mSelectedRoom.getOrgId()),
                new NetCallbackBase<OrderDetailModel>() {
                    @Override
                    public void onSuccess(OrderDetailModel data) {
                        Log.e("test", "onSuccess:");
                        mOrderDetail = data;
                        if (data != null) {
                            String placeName = data.getHotelName();
                            data.getRoomNo();
                            double orderMoney = data.getOrderMoney();

                            String orderId = data.getOrderNo();
                            String orderType = data.getOrderType();

                            mPlaceNameV.setText(placeName);
                            mUnitAddressV.setText(data.getPlaceAddress());

                            // The money is formatted once and the same text fills both the order
                            // money and the total fields.
                            String totalValue = CommonUtils.getMoneyWithUnit(orderMoney);
                            mOrderMoneyV.setText(totalValue);
                            mUnitTelV.setText(getString(R.string.tel, data.getPlaceTelephone()));

                            mOrderIdV.setText(orderId);
                            // An empty order type leaves whatever text the layout already holds in
                            // that view.
                            if (!TextUtils.isEmpty(orderType)) {
                                mOrderTypeV.setText(orderType);
                            }

                            // Reserve time uses the base TimeUtils formatter, while check-in and
                            // check-out go through getDate's day-only format.
                            mOrderCreateDateV.setText(TimeUtils.getTime(data.getReserveTime()));
                            mCheckInTimeV.setText(getDate(data.getCheckInTime()));
                            mCheckOutTimeV.setText(getDate(data.getCheckOutTime()));

                            mTypeV.setText(data.getRoomType());
                            mTotalMoneyV.setText(totalValue);

                            showProductList(data.getCommodityList());
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        Log.e("test", "fail:" + msg);
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.normal(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.e("test", "onFinish:");
                        closeLoading();
                    }
                }
        );
    }

    /**
     * Splits the ordered products by stay day. It builds one BookUnitItemInfo per day from
     * check-in, each holding the products whose commodity date falls on that day. Products dated
     * outside the stay are not shown, and a null or empty list returns before the adapter is
     * touched.
     */
    private void showProductList(List<UnitProduct> products) {
        if (products == null || products.isEmpty()) {
            return;
        }

        List<BookUnitItemInfo> infos = new ArrayList<>();
        // Server times are in seconds; multiplying by 1000L turns them into milliseconds in long
        // arithmetic.
        int count = com.braletor.blockchains.bclwallet.util.TimeUtils.getDateBetween(
                mOrderDetail.getCheckInTime() * 1000L, mOrderDetail.getCheckOutTime() * 1000L);
        // A zero day count still yields one group, so products dated on the check-in day are
        // shown.
        if (count == 0) {
            count ++;
        }

        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(mOrderDetail.getCheckInTime() * 1000L);
        // Example: with a count of 3, the groups get dateIndex 1, 2 and 3 and dates at check-in,
        // check-in plus one day and check-in plus two days, each stored back in seconds.
        for (int i = 0; i < count; i++) {
            BookUnitItemInfo info = new BookUnitItemInfo();
            info.dateIndex = i + 1;
            info.date = rightNow.getTimeInMillis() / 1000;
            infos.add(info);
            int size = products.size();
            for (int j = 0; j < size; j++) {
                if (com.braletor.blockchains.bclwallet.util.TimeUtils.isSameDay(rightNow,
                        products.get(j).getCommodityCal())) {
                    info.selectedUnitProducts.add(products.get(j));
                }
            }

            // Adding to DAY_OF_MONTH rolls over into the next month or year and keeps the time of
            // day.
            rightNow.add(Calendar.DAY_OF_MONTH,1);
        }

        mAdapter.setOperatable(false);
        mAdapter.setData(infos);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_pre_pay) {

            }
        }
    };

    /**
     * Takes a timestamp in seconds and formats it as year/month/day in the device's default
     * locale.
     */
    private String getDate(long time) {
        return TimeUtils.getTimeByFormat(time * 1000, new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()));
    }
}
