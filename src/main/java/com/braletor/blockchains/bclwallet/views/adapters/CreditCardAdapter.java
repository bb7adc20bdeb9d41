/*
 * Lists a user's bank cards, showing each card number with spaces, the bank and category or the
 * card org, the bind date and a logo. setData swaps the list and rebinds every row. Taps and long
 * presses are forwarded with position and card to an optional ItemClickListener, and each holder
 * posts a multi-click hook on its item view.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.CreditCardInfo;
import com.braletor.blockchains.bclwallet.util.CreditCardUtil;
import com.braletor.blockchains.bclwallet.views.listeners.ItemClickListener;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.TimeUtils;

import java.util.List;

public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CreditCardHolder> {

    /**
     * Held by reference; null means an empty list.
     */
    private List<CreditCardInfo> mCardList;
    ItemClickListener<CreditCardInfo> mListener;

    public CreditCardAdapter(List<CreditCardInfo> list) {
        mCardList = list;
    }

    /**
     * Replaces the reference rather than copying, then notifyDataSetChanged rebinds all rows from
     * the new list.
     */
    public void setData(List<CreditCardInfo> data) {
        mCardList = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<CreditCardInfo> listener) {
        mListener = listener;
    }

    @Override
    public CreditCardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CreditCardHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_credit_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(CreditCardHolder holder, int position) {
        holder.setData(mCardList.get(position));
    }

    @Override
    public int getItemCount() {
        return mCardList == null ? 0 : mCardList.size();
    }

    public class CreditCardHolder extends RecyclerView.ViewHolder {

        TextView cardNumV;
        TextView bindDateV;
        TextView bankV;
        ImageView logoV;
        /**
         * Shadows ViewHolder.itemView; the constructor assigns the same view to it.
         */
        View itemView;

        public CreditCardHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            cardNumV = itemView.findViewById(R.id.card_num);
            bindDateV = itemView.findViewById(R.id.bind_date);
            bankV = itemView.findViewById(R.id.bank);
            logoV = itemView.findViewById(R.id.icon);

            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Position is read at press time; NO_POSITION during layout changes is
                    // skipped.
                    int position = getAdapterPosition();
                    if (null != mListener && position != RecyclerView.NO_POSITION) {
                        mListener.onItemLongClick(position, mCardList.get(position));
                    }
                    // Returning true even with no listener consumes the long press, so the view
                    // does not also deliver a normal click for it.
                    return true;
                }
            });

            this.itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (null != mListener && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position, mCardList.get(position));
                }
            });

            // Posted so the hook runs from the message queue after the holder is built.
            this.itemView.post(new Runnable(){
                @Override
                public void run(){
                    HookViewUtil.hookViewMultiClick(CreditCardHolder.this.itemView);
                }
            });
        }

        public void setData(CreditCardInfo info) {
            cardNumV.setText(CreditCardUtil.getCardNumWithSpace(info.cardno));
            // With a bank name the line is bank and category joined by a space, e.g. "Bank" and
            // "Debit" give "Bank Debit"; otherwise only the org is shown.
            if (!TextUtils.isEmpty(info.bank)) {
                bankV.setText(info.bank + " " + info.category);
            } else {
                bankV.setText(info.org);
            }
            // The date is cleared when createTime is null so a recycled row does not keep the last
            // card's date.
            if (info.createTime != null) {
                bindDateV.setText(TimeUtils.getTimeByFormat(info.createTime, TimeUtils.DEFAULT_DATE_FORMAT));
            } else {
                bindDateV.setText("");
            }

            int logoId = CreditCardUtil.getCardLogoIds(info.org);
            // -1 means getCardLogoIds has no logo for this org, so the card_union drawable is
            // used.
            if (logoId != -1) {
                logoV.setImageResource(logoId);
            } else {
                logoV.setImageResource(R.drawable.card_union);
            }
        }
    }
}
