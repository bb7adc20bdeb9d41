/*
 * Shows a stay's detail screen, opened through the BLUETOOTHDETAIL route. prepareActivity copies
 * the title and identifiers from the intent bundle, looks up the text views, and then calls doNet.
 * doNet reads the tenant uid from the wallet preferences and fills a StayDetailParam with it and
 * the bundle values. The fields have to be set from the bundle before doNet copies them.
 */
package com.braletor.blockchains.bclwallet;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.braletor.blockchains.bclwallet.net.params.StayDetailParam;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.ToastUtil;

@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_BLUETOOTHDETAIL)
public class BluetoothDetailActivity extends BaseActivity {

    /**
     * Stay null until findViews runs from prepareActivity.
     */
    private TextView mTvOrderNo, mTvRoomNo, mTvInTime, mTvInDate, mTvOutTime, mTvOutDate,
            mTvPrice, mTvOrderState;
    /**
     * Copied from the intent extras; Bundle.getString returns null for a missing key, so an absent
     * extra reaches the param as null.
     */
    private String mEid, mAddress, mOrderNo, mStayId, mHotelId, mOrderStateNo;

    @Override
    public void createRegister() {

    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_bluetooth_detail;
    }

    @Override
    public void prepareActivity() {
        setActionbarBackground(R.color.color_37b9c9);
        Bundle data = getIntentData();
        setTitle(data.getString("title"));
        mEid = data.getString("eid");
        mAddress = data.getString("address");
        mOrderNo = data.getString("orderNo");
        mStayId = data.getString("stayId");
        mHotelId = data.getString("hotelId");
        mOrderStateNo = data.getString("orderStateNo");
        findViews();
        // findViews runs before doNet, so the views exist before any network work begins.
        doNet();
    }

    private void findViews() {
        mTvOrderNo = findView(R.id.tvOrderNo);
        mTvRoomNo = findView(R.id.tvRoomNo);
        mTvInTime = findView(R.id.tvInTime);
        mTvInDate = findView(R.id.tvInDate);
        mTvOutTime = findView(R.id.tvOutTime);
        mTvOutDate = findView(R.id.tvOutDate);
        mTvPrice = findView(R.id.tvPrice);
        mTvOrderState = findView(R.id.tvOrderStatus);
    }

    private void doNet() {
        String tenantUid = SharePreUtil.getString(BCLWalletConstants.SP_BCLWALLET, this,
                BCLWalletConstants.TENANT_UID);
        // TextUtils.isEmpty is true for both null and "", so a missing tenant uid shows a toast
        // and returns before any param is built.
        if (TextUtils.isEmpty(tenantUid)) {
            ToastUtil.normal(getString(R.string.user_not_exist));
            return;
        }
        StayDetailParam param = new StayDetailParam();
        param.setUid(tenantUid);
        param.setEid(mEid);
        param.setAddress(mAddress);
        param.setOrderId(mOrderNo);
        param.setStayId(mStayId);
        param.setHotelId(mHotelId);
    }
}
