/*
 * Shows stay orders in a RecyclerView, one item_order row per entry, with hotel name, room number,
 * check-in/out times, picture, price and a state label. Callers fill the list with setData and
 * extend it with addData, and each call redraws every row. Taps on the row and on its more,
 * create-invoice and pay buttons are turned into the current adapter position and sent, with the
 * matching order, to the registered IOrderItemClickListener if there is one.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.listeners.IOrderItemClickListener;
import com.braletor.blockchains.bclwallet.views.widget.CheckInOutView;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderItemHolder> {
    /**
     * Holds the list passed to setData, not a copy. It stays null until setData or addData
     * supplies a list, and getItemCount treats null as zero rows.
     */
    List<StayListModel> mOrderList;
    /**
     * Starts at 720, but the constructor replaces it with the measured screen width. It is passed
     * to the image loader as the width for each row's picture.
     */
    int screenWith = 720;
    IOrderItemClickListener mListener;
    private Context mContext;

    public OrderListAdapter(Context context) {
        mContext = context;
        screenWith = ScreenUtil.getScreenWidth(mContext);
    }

    public void setOnItemClickListener(IOrderItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<StayListModel> orderList) {
        mOrderList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns without a refresh. Otherwise the items are appended to the list
     * stored by setData, so the caller's list object changes too; a new list is created only if
     * none exists. Every row is then redrawn rather than an inserted range.
     */
    public void addData(List<StayListModel> orderDetailList) {
        if (orderDetailList == null || orderDetailList.isEmpty()) {
            return;
        }
        if (mOrderList == null) {
            mOrderList = new ArrayList<>();
        }
        mOrderList.addAll(orderDetailList);
        notifyDataSetChanged();
    }

    public List<StayListModel> getData() {
        return mOrderList;
    }

    public StayListModel getItem(int pos) {
        return mOrderList.get(pos);
    }

    @Override
    public OrderItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderItemHolder holder, int position) {
        holder.setData(mOrderList.get(position));
    }

    @Override
    public int getItemCount() {
        return mOrderList == null ? 0 : mOrderList.size();
    }

    class OrderItemHolder extends RecyclerView.ViewHolder {
        CheckInOutView checkInOutTimeV;
        TextView hotelNameV;
        ImageView imgV;
        TextView orderValueV;
        TextView orderStatusV;
        TextView roomNoV;
        View moreV;
        View createInvoiceV;
        View payV;

        public OrderItemHolder(View itemView) {
            super(itemView);
            // The position is read at click time, not bind time, because a holder is reused for
            // other rows. NO_POSITION is skipped; it occurs while a row is being removed or the
            // data is being redrawn. The three button listeners below follow the same rule.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(pos, getItem(pos));
                }
            });
            payV = itemView.findViewById(R.id.pay);
            createInvoiceV = itemView.findViewById(R.id.create_invoice);
            hotelNameV = itemView.findViewById(R.id.title);
            imgV = itemView.findViewById(R.id.room_img);
            orderValueV = itemView.findViewById(R.id.tvPrice);
            roomNoV = itemView.findViewById(R.id.room_no);
            checkInOutTimeV = itemView.findViewById(R.id.checkTime);
            orderStatusV = itemView.findViewById(R.id.order_status);
            moreV = itemView.findViewById(R.id.more);
            moreV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        mListener.onItemMoreClick(pos, getItem(pos));
                    }
                }
            });
            createInvoiceV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        mListener.onItemCreateInvoiceClick(pos, getItem(pos));
                    }
                }
            });
            payV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        mListener.onItemPayClick(pos, getItem(pos));
                    }
                }
            });
        }

        /**
         * Every view is set on every bind, including the empty and hidden cases, because a
         * recycled holder would otherwise keep values from the order it showed before.
         */
        public void setData(StayListModel orderDetail) {
            hotelNameV.setText(orderDetail.getHotelName());
            if (!TextUtils.isEmpty(orderDetail.getRoomNo())) {
                roomNoV.setText(roomNoV.getContext().getString(R.string.room_no, orderDetail.getRoomNo()));
            } else {
                roomNoV.setText("");
            }
            checkInOutTimeV.refreshData(orderDetail);
            // Pictures that ImageLoader.isPic rejects get the no_pic1 drawable instead of a load.
            if (ImageLoader.isPic(orderDetail.getImgUrl())) {
                ImageLoader.loadImage(imgV.getContext(), orderDetail.getImgUrl(), screenWith, 0, imgV);
            } else {
                imgV.setImageResource(R.drawable.no_pic1);
            }
            // On success the price is a fixed symbol followed by the formatted amount. Any
            // exception while formatting leaves the price empty instead of failing the bind.
            try {
                orderValueV.setText("\uffe5" + CommonUtils.formatZeroDecimal(orderDetail.getOrderMoney()));
            } catch (Exception e) {
                orderValueV.setText("");
            }
            String orderState = orderDetail.getOrderStateNo();
            // The color and the invoice button are reset first, and only the branches below turn
            // the label red or show the invoice button again. Pay visibility depends only on
            // orderNeedPay, not on the state code.
            orderStatusV.setTextColor(ContextCompat.getColor(orderStatusV.getContext(), R.color.colorPrimary));
            createInvoiceV.setVisibility(View.GONE);
            if (orderDetail.orderNeedPay()) {
                payV.setVisibility(View.VISIBLE);
            } else {
                payV.setVisibility(View.GONE);
            }
            if ("A".equals(orderState)) {
                orderStatusV.setText(R.string.keybox_checkin);
            } else if ("I".equals(orderState)) {
                orderStatusV.setText(R.string.keybox_checkout);
            } else if ("O".equals(orderState)) {
                orderStatusV.setText(R.string.keybox_leave);
                orderStatusV.setTextColor(ContextCompat.getColor(orderStatusV.getContext(), R.color.red_F95F62));
                // The create-invoice button appears only for state O orders that have no invoice
                // id yet.
                if (TextUtils.isEmpty(orderDetail.getInvoiceId())) {
                    createInvoiceV.setVisibility(View.VISIBLE);
                }
            } else if ("C".equals(orderState)) {
                orderStatusV.setText(R.string.keybox_canceled);
                orderStatusV.setTextColor(ContextCompat.getColor(orderStatusV.getContext(), R.color.red_F95F62));
            } else {
                orderStatusV.setText("");
                orderStatusV.setTextColor(ContextCompat.getColor(orderStatusV.getContext(), R.color.red_F95F62));
            }
        }
    }
}
