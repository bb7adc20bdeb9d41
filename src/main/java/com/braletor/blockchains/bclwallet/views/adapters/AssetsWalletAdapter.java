/*
 * Builds wallet card rows with logo, name, amount and number views, tints the first three rows
 * with blue shades and sets each row's root height from mItemHeight. getItemCount returns 0, so as
 * written RecyclerView creates and binds no rows from this adapter. Each holder posts a
 * HookViewUtil.hookViewMultiClick call on its item view after construction.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.utils.HookViewUtil;

public class AssetsWalletAdapter extends RecyclerView.Adapter<AssetsWalletAdapter.AssetsWalletHolder> {

    /**
     * Height in pixels written into the root view's layout params on every bind.
     */
    private int mItemHeight = 0;

    @Override
    public AssetsWalletHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AssetsWalletHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_assets_wallet_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AssetsWalletHolder holder, int position) {
        holder.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public class AssetsWalletHolder extends RecyclerView.ViewHolder {

        private ImageView mChainLogo;
        private TextView mTvName;
        private TextView moneyV;
        private TextView mTvNumber;
        View rootView;
        /**
         * Shadows ViewHolder.itemView; the constructor assigns the same view to it.
         */
        View itemView;

        public AssetsWalletHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            mTvName = itemView.findViewById(R.id.tvName);
            moneyV = itemView.findViewById(R.id.money);
            mTvNumber = itemView.findViewById(R.id.tvNumber);
            mChainLogo = itemView.findViewById(R.id.ivLogo);
            rootView = itemView.findViewById(R.id.root_view);

            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
            });

            // post queues the hook on the view's message queue, so it runs after the constructor
            // returns rather than inside it.
            itemView.post(new Runnable(){
                @Override
                public void run(){
                    HookViewUtil.hookViewMultiClick(AssetsWalletHolder.this.itemView);
                }
            });
        }

        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions 0, 1 and 2 get three different blue backgrounds; positions from 3 on are
            // not changed here.
            if (0 == position) {
                itemView.setBackgroundColor(ContextCompat.getColor(mTvName.getContext(), R.color.blue_0071CE));
            } else if (1 == position) {
                itemView.setBackgroundColor(ContextCompat.getColor(mTvName.getContext(), R.color.blue_418BD8));
            } else if (2 == position) {
                itemView.setBackgroundColor(ContextCompat.getColor(mTvName.getContext(), R.color.blue_7BA6E2));
            }

            mChainLogo.setImageResource(R.drawable.bcl_icon);

            // The cast requires root_view to be the item's top-level view, whose params are
            // RecyclerView.LayoutParams; any other parent would throw ClassCastException.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootView.getLayoutParams();
            params.height = mItemHeight;
            rootView.setLayoutParams(params);
        }
    }
}
