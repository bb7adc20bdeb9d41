/*
 * Shows past stays as rows of hotel name, room number, price and an order-state marker, read from
 * StayListModel items in the adapter's list. The holder looks up its views once, and
 * bindViewHolder fills them for each position. The title row and date views are looked up but not
 * filled here, and no click handling is attached.
 */
package com.braletor.blockchains.bclwallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.adapter.ItemRecycleViewHolder;

import java.util.List;

public class MyBluetoothHisAdapter extends BasicRecycleViewAdapter<StayListModel, MyBluetoothHisAdapter.BluetoothHolder> {
    private Context mContext;
    private static final String TAG = "MyBluetoothAdapter";

    public MyBluetoothHisAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public MyBluetoothHisAdapter(List datas, Context context) {
        super(datas, context);
        mContext = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_bluetooth_his_item;
    }

    @Override
    protected BluetoothHolder getItemViewHolder(View view) {
        return new BluetoothHolder(view);
    }

    /**
     * Inner class, so it reads the outer adapter's mList and mContext.
     */
    public class BluetoothHolder extends ItemRecycleViewHolder {

        private RelativeLayout rlTitle;
        private TextView tvTitleDate, tvInDate, tvOutDate;
        private TextView tvHotelName;
        private TextView tvRoomNo;
        private TextView tvPrice;
        private TextView tvPayStatus;
        private TextView mTvOrderState;

        /**
         * The tvOrderStatus view is held as tvPayStatus, and tvOrderState as mTvOrderState.
         */
        public BluetoothHolder(View itemView) {
            super(itemView);
            rlTitle = itemView.findViewById(R.id.rlTitle);
            tvTitleDate = itemView.findViewById(R.id.tvTitleDate);
            tvInDate = itemView.findViewById(R.id.tvInDate);
            tvOutDate = itemView.findViewById(R.id.tvOutDate);
            tvHotelName = itemView.findViewById(R.id.tvHotel);
            tvRoomNo = itemView.findViewById(R.id.tvRoomNo);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvPayStatus = itemView.findViewById(R.id.tvOrderStatus);
            mTvOrderState = itemView.findViewById(R.id.tvOrderState);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final StayListModel btModel = mList.get(position);

            tvHotelName.setText(btModel.getHotelName());
            tvRoomNo.setText(btModel.getRoomNo());
            // The price text is the currency string followed directly by what
            // CommonUtils.formatTwoDecimal returns for the order money, with no separator.
            tvPrice.setText(mContext.getString(R.string.currency) + CommonUtils.formatTwoDecimal(btModel.getOrderMoney()));
            // The pay status view is hidden on every bind, whatever the model holds.
            tvPayStatus.setVisibility(View.GONE);

            // A null order state gives no error here, since the literal is the receiver. The match
            // is case-sensitive, so "c" hides the marker.
            if ("C".equals(btModel.getOrderStateNo())) {
                // Both branches set visibility because recycled rows may keep the marker from a
                // previous item.
                mTvOrderState.setVisibility(View.VISIBLE);
            } else {
                mTvOrderState.setVisibility(View.GONE);
            }
        }
    }
}
