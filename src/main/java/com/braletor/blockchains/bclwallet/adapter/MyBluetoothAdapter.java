/*
 * Shows StayListModel rooms as rows, each with a connection indicator, a room name and an
 * operation bar holding password and detail entries. The holder binds each row from mList, the
 * adapter's list. It routes taps to an optional BluetoothCallback given through
 * setBluetoothCallback. Expansion state lives on the models themselves: tapping a row clears the
 * expand flag on every item, sets it on the tapped one and redraws the whole list, so after a tap
 * the bar shows on that row alone.
 */
package com.braletor.blockchains.bclwallet.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.adapter.ItemRecycleViewHolder;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class MyBluetoothAdapter extends BasicRecycleViewAdapter<StayListModel, MyBluetoothAdapter.BluetoothHolder> {
    /**
     * Kept so the holder can resolve colors from resources while binding.
     */
    private Context mContext;
    private static final String TAG = "MyBluetoothAdapter";

    public MyBluetoothAdapter(Context context) {
        super(context);
        mContext = context;
    }

    public MyBluetoothAdapter(List datas, Context context) {
        super(datas, context);
        mContext = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.layout_bluetooth_item;
    }

    @Override
    protected BluetoothHolder getItemViewHolder(View view) {
        return new BluetoothHolder(view);
    }

    /**
     * May stay null; each click handler checks it first, so without a callback a row tap still
     * changes the expand state and redraws.
     */
    private BluetoothCallback mBluetoothCallback;

    public void setBluetoothCallback(BluetoothCallback bluetoothCallback) {
        mBluetoothCallback = bluetoothCallback;
    }

    /**
     * Each method gets the row position captured when the row was last bound, and the view that
     * was tapped.
     */
    public interface BluetoothCallback {
        /**
         * 显示密码信息
         *
         * @param position
         * @param view
         */
        void onShowPwdClicked(int position, View view);

        /**
         * 选中房间并展开操作栏
         *
         * @param position
         * @param view
         */
        void onOperateClicked(int position, View view);

        /**
         * 打开详情
         *
         * @param position
         * @param view
         */
        void onDetailClicked(int position, View view);

    }

    /**
     * Inner class, so it reads the outer adapter's mList, mContext and mBluetoothCallback
     * directly.
     */
    public class BluetoothHolder extends ItemRecycleViewHolder {
        private RelativeLayout rl_item_room;
        private View view_indicator;
        private IconFontTextView if_icon_room;
        private IconFontTextView if_indicator_connect;
        private LinearLayout ll_operate;
        private LinearLayout ll_connect;
        private IconFontTextView if_connect;
        private TextView tv_connect;
        private LinearLayout ll_pwd;
        private IconFontTextView if_pwd;
        private TextView tv_pwd;
        private LinearLayout ll_detail;
        private IconFontTextView if_detail;
        private TextView tv_detail;
        private TextView tv_room_name;

        /**
         * Views are looked up once per created holder and reused on every later bind.
         */
        public BluetoothHolder(View itemView) {
            super(itemView);
            rl_item_room = itemView.findViewById(R.id.rl_item_room);
            view_indicator = itemView.findViewById(R.id.view_indicator);
            if_icon_room = itemView.findViewById(R.id.if_icon_room);
            if_indicator_connect = itemView.findViewById(R.id.if_indicator_connect);
            ll_operate = itemView.findViewById(R.id.ll_operate);
            ll_connect = itemView.findViewById(R.id.ll_connect);
            if_connect = itemView.findViewById(R.id.if_connect);
            tv_connect = itemView.findViewById(R.id.tv_connect);
            ll_pwd = itemView.findViewById(R.id.ll_pwd);
            if_pwd = itemView.findViewById(R.id.if_pwd);
            tv_pwd = itemView.findViewById(R.id.tv_pwd);
            ll_detail = itemView.findViewById(R.id.ll_detail);
            if_detail = itemView.findViewById(R.id.if_detail);
            tv_detail = itemView.findViewById(R.id.tv_detail);
            tv_room_name = itemView.findViewById(R.id.tv_room_name);


        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The model is read at bind time, and the click handlers below capture it and the
            // position.
            final StayListModel btModel = mList.get(position);

            // A module id of "1002", in any letter case, hides the password entry. Both branches
            // set visibility because a recycled row may carry the other state.
            if ("1002".equalsIgnoreCase(btModel.getModuleId())) {
                ll_pwd.setVisibility(View.GONE);
            } else {
                ll_pwd.setVisibility(View.VISIBLE);
            }

            //@string/txt_connectting 参数0:未连接 1:连接中 2:已连接
            if (btModel.getConnectStatus().equals("0")) {
                //未连接 灰色
                if_indicator_connect.setText(R.string.icon_close_bt);
                if_indicator_connect.setTextColor(mContext.getResources().getColor(R.color.color_d1d1d1));
            } else if (btModel.getConnectStatus().equals("1")) {
                //连接中
                if_indicator_connect.setText(R.string.icon_lanyalianjie);

                // While connecting, the indicator is blue only on the expanded row and grey on the
                // others.
                if (btModel.isExpand()) {
                    if_indicator_connect.setTextColor(mContext.getResources().getColor(R.color.color_3f74ad));
                } else {
                    if_indicator_connect.setTextColor(mContext.getResources().getColor(R.color.color_d1d1d1));
                }

            } else if (btModel.getConnectStatus().equals("2")) {
                //已连接 蓝色
                if_indicator_connect.setText(R.string.icon_lanyalianjie);
                if_indicator_connect.setTextColor(mContext.getResources().getColor(R.color.color_3f74ad));
            }


            tv_room_name.setText(btModel.getRoomNo());
            // A fresh listener is set on each bind, so the captured model and position always
            // match the row's current data.
            rl_item_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing every item first leaves exactly one expanded model after the tap.
                    for (int i = 0; i < mList.size(); i++) {
                        mList.get(i).setExpand(false);
                    }
                    btModel.setExpand(true);
                    if (mBluetoothCallback != null) {
                        // The callback runs before the redraw, so it sees the new expand flags but
                        // the old on-screen layout.
                        mBluetoothCallback.onOperateClicked(position, view);
                    }
                    // A full redraw is needed so the row that was expanded before also collapses,
                    // not just the tapped one.
                    notifyDataSetChanged();
                }
            });
            // The operation bar, the room icon color and the side indicator all follow the same
            // expand flag.
            if (btModel.isExpand()) {
                ll_operate.setVisibility(View.VISIBLE);
                if_icon_room.setTextColor(mContext.getResources().getColor(R.color.color_3f74ad));
                view_indicator.setVisibility(View.VISIBLE);
            } else {
                ll_operate.setVisibility(View.GONE);
                if_icon_room.setTextColor(mContext.getResources().getColor(R.color.color_d1d1d1));
                view_indicator.setVisibility(View.GONE);
            }

            // Password and detail taps only forward to the callback; they don't touch the expand
            // state.
            ll_pwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBluetoothCallback != null) {
                        mBluetoothCallback.onShowPwdClicked(position, view);
                    }
                }
            });
            ll_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBluetoothCallback != null) {
                        mBluetoothCallback.onDetailClicked(position, view);
                    }
                }
            });


        }
    }
}
