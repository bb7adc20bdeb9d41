/*
 * Lists wallet transfers in a RecyclerView below a single header row. Position 0 is always the
 * header, and every later position shows mTransferInfoList at one index lower, so binding and
 * click callbacks subtract one. Each row's amount, color and icon depend on the sign of the value
 * computed for the current wallet address. A row shows the time when a timestamp exists, otherwise
 * a status view.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.TransferInfo;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.callbacks.NoDoubleClickListener;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<TransferInfo> mTransferInfoList;
    BasicRecycleViewAdapter.OnItemClickListener mListener;
    /**
     * Passed to TransferInfo.getRealValue on each bind, which returns the amount text whose
     * leading sign drives the row's color.
     */
    String mCurrentWalletAddress;

    public TransactionListAdapter(String currentWalletAddress) {
        mCurrentWalletAddress = currentWalletAddress;
    }

    public void setOnItemClickListener(BasicRecycleViewAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<TransferInfo> orderList) {
        mTransferInfoList = orderList;
        notifyDataSetChanged();
    }

    /**
     * Takes a data index, not an adapter position, so it matches the index given to OnItemClick.
     */
    public TransferInfo getDataItem(int pos) {
        return mTransferInfoList.get(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and any other value is a transfer row, matching
        // getItemViewType below.
        if (viewType == 0) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_transaction_header, parent, false));
        }
        return new DiscoverItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_transation, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only transfer rows are bound; the header has no data. For example, adapter position 3
        // shows list index 2.
        if (holder instanceof TransactionListAdapter.DiscoverItemHolder) {
            ((DiscoverItemHolder) holder).setData(mTransferInfoList.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // Even with no data the count is 1, so the header stays visible.
        return mTransferInfoList != null ? 1 + mTransferInfoList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;

        return 1;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View v) {
            super(v);
        }
    }

    class DiscoverItemHolder extends RecyclerView.ViewHolder {
        TextView timeV;
        TextView walletAddressV;
        TextView amountV;
        TextView statusV;
        IconFontTextView iconV;

        public DiscoverItemHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int pos = getAdapterPosition();
                    if (mListener != null && pos != RecyclerView.NO_POSITION) {
                        // The header offset is removed here, so the listener receives the list
                        // index; for example, tapping position 1 reports 0.
                        mListener.OnItemClick(pos - 1);
                    }
                }
            });
            timeV = itemView.findViewById(R.id.time);
            walletAddressV = itemView.findViewById(R.id.wallet_address);
            amountV = itemView.findViewById(R.id.amount);
            statusV = itemView.findViewById(R.id.status);
            iconV = itemView.findViewById(R.id.icon);
        }

        public void setData(TransferInfo orderDetail) {
            walletAddressV.setText(orderDetail.to);
            String amount = orderDetail.getRealValue(mCurrentWalletAddress);
            amountV.setText(amount + " bcl");
            // Amounts that are empty or contain no minus sign are shown in green with the qrcode
            // icon. Amounts with a minus sign are shown in red with the saomiao icon. Both
            // branches set every field, so recycled rows do not keep the previous colors.
            if (TextUtils.isEmpty(amount) || !amount.contains("-")) {
                amountV.setTextColor(ContextCompat.getColor(amountV.getContext(), R.color.green_46A124));
                iconV.setTextColor(ContextCompat.getColor(amountV.getContext(), R.color.green_46A124));
                iconV.setText(R.string.icon_qrcode);
                iconV.setBackgroundResource(R.drawable.shape_oval_trans_s_green);
            } else {
                amountV.setTextColor(ContextCompat.getColor(amountV.getContext(), R.color.red_F95F62));
                iconV.setTextColor(ContextCompat.getColor(amountV.getContext(), R.color.red_F95F62));
                iconV.setText(R.string.icon_saomiao);
                iconV.setBackgroundResource(R.drawable.shape_oval_trans_s_red);
            }
            // A present timestamp is parsed as a long for TimeUtils.getTime and hides the status
            // view. Without one, the status view is shown and the time is cleared.
            if (!TextUtils.isEmpty(orderDetail.timestamp)) {
                timeV.setText(TimeUtils.getTime(Long.parseLong(orderDetail.timestamp)));
                statusV.setVisibility(View.GONE);
            } else {
                statusV.setVisibility(View.VISIBLE);
                timeV.setText(null);
            }
        }
    }
}
