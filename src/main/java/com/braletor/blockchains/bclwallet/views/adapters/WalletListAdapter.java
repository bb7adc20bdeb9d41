/*
 * A RecyclerView adapter that inflates item_wallets rows, each holding a name, an address and a
 * type icon. Taps on a row are handled by a NoDoubleClickListener and passed by adapter position
 * to a BasicRecycleViewAdapter.OnItemClickListener.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.callbacks.NoDoubleClickListener;

public class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.DiscoverItemHolder> {


    /**
     * May be null; the click handler checks it before calling.
     */
    BasicRecycleViewAdapter.OnItemClickListener mListener;

    public WalletListAdapter() {
    }

    public void setOnItemClickListener(BasicRecycleViewAdapter.OnItemClickListener listener) {
        mListener = listener;
    }


    @Override
    public DiscoverItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallets, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscoverItemHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    class DiscoverItemHolder extends RecyclerView.ViewHolder {
        TextView walletNameV;
        TextView walletAddressV;
        ImageView walletTypeIcon;

        public DiscoverItemHolder(View itemView) {
            super(itemView);
            // onNoDoubleClick is where the tap is handled; the position is sent without a
            // NO_POSITION check, so the listener may get -1 while a layout change is pending.
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int position = getAdapterPosition();
                    if (mListener != null) {
                        mListener.OnItemClick(position);
                    }
                }
            });
            // The views are looked up once per holder so that binding does not need to search the
            // layout again.
            walletNameV = itemView.findViewById(R.id.wallet_name);
            walletAddressV = itemView.findViewById(R.id.wallet_address);
            walletTypeIcon = itemView.findViewById(R.id.icon);
        }


    }
}
