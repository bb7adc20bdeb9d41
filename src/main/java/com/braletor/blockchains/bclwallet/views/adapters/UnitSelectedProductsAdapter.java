/*
 * A RecyclerView adapter that shows one card per BookUnitItemInfo: a title built from its
 * dateIndex, a table with one row per selected UnitProduct, and a column of delete buttons lined
 * up with those rows. The caller hands in the list through setData. Row taps, add taps and delete
 * taps all go to the one IItemFunctionListener, with function code 0 for add and 1 for delete.
 * mOperable is read only while a card is bound, so a change through setOperatable shows up only on
 * cards bound afterwards.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.newmodels.BookUnitItemInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.views.listeners.IItemFunctionListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class UnitSelectedProductsAdapter extends RecyclerView.Adapter<UnitSelectedProductsAdapter.SelectedProductsHolder> {

    /**
     * May stay null; every click handler checks it before calling, so taps are ignored until a
     * listener is set.
     */
    IItemFunctionListener<BookUnitItemInfo> mListener;
    private List<BookUnitItemInfo> mUnitItemInfoList;

    /**
     * Defaults to true, so add and delete controls show unless setOperatable(false) is called
     * before binding.
     */
    boolean mOperable = true;

    public UnitSelectedProductsAdapter() {
    }

    public void setOnItemClickListener(IItemFunctionListener<BookUnitItemInfo> listener) {
        mListener = listener;
    }

    public void setOperatable(boolean operable) {
        mOperable = operable;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list, including removeItem, act on
     * the same object. A null list is allowed and yields zero rows through getItemCount.
     */
    public void setData(List<BookUnitItemInfo> unitItemInfoList) {
        mUnitItemInfoList = unitItemInfoList;
        notifyDataSetChanged();
    }

    public List<BookUnitItemInfo> getData() {
        return mUnitItemInfoList;
    }

    /**
     * Fails on a null list or an out-of-range index; the holders call it only with a live adapter
     * position that has passed the NO_POSITION check.
     */
    public BookUnitItemInfo getItem(int position) {
        return mUnitItemInfoList.get(position);
    }

    @Override
    public SelectedProductsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectedProductsHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_unit_products, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedProductsHolder holder, int position) {
        holder.setData(mUnitItemInfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return mUnitItemInfoList == null ? 0 : mUnitItemInfoList.size();
    }

    /**
     * Calls no notify method, so the displayed cards change only when the caller notifies the
     * adapter of the removal.
     */
    public void removeItem(int position) {
        mUnitItemInfoList.remove(position);
    }

    /**
     * Kept non-static so its click handlers can reach mListener, mOperable and getItem on the
     * enclosing adapter.
     */
    class SelectedProductsHolder extends RecyclerView.ViewHolder {
        private View addV;
        private TextView mTitleV;
        private LinearLayout mDeleteItemHolderV;
        TableLayout mUnitProductListTable;

        public SelectedProductsHolder(View itemView) {
            super(itemView);
            mDeleteItemHolderV = itemView.findViewById(R.id.delete_holder);
            mUnitProductListTable = itemView.findViewById(R.id.item_table);
            mTitleV = itemView.findViewById(R.id.title);
            addV = itemView.findViewById(R.id.add_product);
            addV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind time, so taps map
                    // to the item's current place after inserts or removals. NO_POSITION, seen
                    // while a layout change is pending, is skipped.
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        // function 0: add a product to this unit
                        mListener.onFunctionClick(0, position, getItem(position));
                    }
                }
            });

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(position, getItem(position));
                }
            });

        }

        /**
         * Holders are recycled, so each bind rebuilds every view it adds and removes those left
         * over from the card it showed before.
         */
        public void setData(BookUnitItemInfo unitItemInfo) {
            if (mOperable) {
                addV.setVisibility(View.VISIBLE);
            } else {
                addV.setVisibility(View.GONE);
            }
            // Clears the delete buttons added by the previous bind; without this they would pile
            // up and stop matching the rows.
            mDeleteItemHolderV.removeAllViews();
            // For example, a dateIndex of 3 is passed as the string "3" into the night_index
            // format.
            String index = mDeleteItemHolderV.getResources().getString(R.string.night_index, String.valueOf(unitItemInfo.dateIndex));
            mTitleV.setText(index);

            // keep the header row, drop the previously bound product rows
            if (mUnitProductListTable.getChildCount() > 1) {
                // Removes from the end so each removal leaves lower indices unchanged: with 4
                // children it removes 3, 2 and 1 and keeps the header at 0.
                for (int i = mUnitProductListTable.getChildCount() - 1; i >= 1; i--) {
                    mUnitProductListTable.removeViewAt(i);
                }
            }

            // selectedUnitProducts must not be null; an empty list leaves only the header row.
            if (!unitItemInfo.selectedUnitProducts.isEmpty()) {
                int count = unitItemInfo.selectedUnitProducts.size();
                for (int k = 0; k < count; k++) {
                    TableRow tableRow = new TableRow(mUnitProductListTable.getContext());
                    tableRow.setBackgroundResource(R.drawable.shape_rec_trans_s1_grey_no_top);
                    UnitProduct product = unitItemInfo.selectedUnitProducts.get(k);
                    // Builds three cells from getInfoByIndex(0..2); weight 1 on each gives the
                    // three columns equal width.
                    for (int i = 0; i < 3; i++) {
                        TextView text = new TextView(mUnitProductListTable.getContext());
                        text.setGravity(Gravity.CENTER);
                        text.setText(product.getInfoByIndex(i));

                        TableRow.LayoutParams params = new TableRow.LayoutParams();
                        params.weight = 1;
                        // Uses the same dimen_35 height as the delete buttons so each button stays
                        // level with its row.
                        params.height = (int) mUnitProductListTable.getContext().getResources().getDimension(R.dimen.dimen_35);
                        tableRow.addView(text, params);
                    }
                    mUnitProductListTable.addView(tableRow);
                    // Buttons are added in the same order as the rows, so the k-th button sits
                    // beside the k-th product row.
                    if (mOperable) {
                        addDeleteBtn(k);
                    }
                }
            }
        }

        /**
         * productIndex is fixed when the button is built, while the card's adapter position is
         * read only when it is tapped.
         */
        private void addDeleteBtn(int productIndex) {
            IconFontTextView deleteBtn = new IconFontTextView(mUnitProductListTable.getContext());
            deleteBtn.setGravity(Gravity.CENTER);
            deleteBtn.setText(R.string.icon_guanbi);
            deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mUnitProductListTable.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_18));
            deleteBtn.setTextColor(ContextCompat.getColor(mUnitProductListTable.getContext(), R.color.colorPrimary));

            int height = (int) mUnitProductListTable.getContext().getResources().getDimension(R.dimen.dimen_35);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    L.e(position + "-position- productIndex:" + productIndex);

                    // The delete callback gets the product index in the position argument, not the
                    // adapter position; the listener finds the card from the item passed with it.
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        // function 1: delete the product at productIndex
                        mListener.onFunctionClick(1, productIndex, getItem(position));
                    }
                }
            });

            mDeleteItemHolderV.addView(deleteBtn, params);
            // the first product cannot be deleted; keep its slot for alignment
            if (productIndex == 0) {
                deleteBtn.setVisibility(View.INVISIBLE);
            }
        }
    }
}
