/*
 * Shows stored wallets in a RecyclerView list, one row per WalletModel, and reports row clicks by
 * position to a listener set from outside. setData swaps in the whole list and redraws every row.
 * onCreateViewHolder inflates a row, and its holder binds the click and finds the views once.
 * onBindViewHolder hands the model at each position to the holder, which picks the icon and name
 * from the wallet's type string.
 */
package com.braletor.tools.webthreej.function.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.callbacks.NoDoubleClickListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.entity.WalletModel;

import java.util.List;

public class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.DiscoverItemHolder> {

    /**
     * Null until setData is called; getItemCount treats null as an empty list.
     */
    List<WalletModel> mWalletList;
    /**
     * Optional listener; clicks are dropped while it is null.
     */
    BasicRecycleViewAdapter.OnItemClickListener mListener;

    public void setOnItemClickListener(BasicRecycleViewAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the caller's list reference and refreshes every row, so later changes to that list
     * show only after another notify call.
     */
    public void setData(List<WalletModel> list) {
        mWalletList = list;
        notifyDataSetChanged();
    }

    /**
     * Expects a list to be set and the position to be in range; otherwise the list lookup throws.
     */
    public WalletModel getItem(int position) {
        return mWalletList.get(position);
    }

    @NonNull
    @Override
    public DiscoverItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallets, parent, false);
        return new DiscoverItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscoverItemHolder holder, int position) {
        holder.setData(mWalletList.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 before any data is set, so RecyclerView binds no rows and the other methods
        // are not reached.
        return mWalletList == null ? 0 : mWalletList.size();
    }

    class DiscoverItemHolder extends RecyclerView.ViewHolder {
        TextView walletNameV;
        TextView walletAddressV;
        ImageView walletTypeIcon;

        public DiscoverItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View view) {
                    // Read at click time, not at bind time, so the reported index follows inserts
                    // and moves. It can be RecyclerView.NO_POSITION (-1) if the holder is no
                    // longer bound, and it is passed on unchanged.
                    int position = getAdapterPosition();
                    if (null != mListener) {
                        mListener.OnItemClick(position);
                    }
                }
            });
            walletNameV = itemView.findViewById(R.id.wallet_name);
            walletAddressV = itemView.findViewById(R.id.wallet_address);
            walletTypeIcon = itemView.findViewById(R.id.icon);
        }

        public void setData(WalletModel walletModel) {
            walletAddressV.setText(walletModel.getAddress());
            L.e("Type:" + walletModel.getType());
            // Comparing from the literal side lets a null type fall through to the imported case.
            // For example, "watch wallet" selects the observe icon and name, while any other
            // value, including null, selects the imported one.
            if ("main wallet".equals(walletModel.getType())) {
                walletTypeIcon.setImageResource(R.drawable.wallet_main);
                walletNameV.setText(R.string.main_wallet);
            } else if ("watch wallet".equals(walletModel.getType())) {
                walletTypeIcon.setImageResource(R.drawable.wallet_observe);
                walletNameV.setText(R.string.observe_wallet);
            } else {
                walletTypeIcon.setImageResource(R.drawable.wallet_import);
                walletNameV.setText(R.string.imported_wallet);
            }
        }
    }
}
