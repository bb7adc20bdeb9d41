/*
 * Supplies the base recycler adapter with the row layout and a holder that shows each AreaModel as
 * its country followed by its code in parentheses.
 */
package com.braletor.blockchains.bcllogin.view.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.AreaModel;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.adapter.ItemRecycleViewHolder;

import java.util.List;

public class AreaAdapter extends BasicRecycleViewAdapter<AreaModel, AreaAdapter.AreaHolder> {
    public AreaAdapter(Context context) {
        super(context);
    }

    public AreaAdapter(List<AreaModel> list, Context context) {
        super(list, context);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_area;
    }

    @Override
    protected AreaHolder getItemViewHolder(View view) {
        return new AreaHolder(view);
    }


    /**
     * Non-static inner class, so bindViewHolder can read the enclosing adapter's mList by
     * position; the text view is looked up once here rather than on every bind.
     */
    public class AreaHolder extends ItemRecycleViewHolder {
        private final TextView mTextView;

        public AreaHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.textView);
        }

        @Override
        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AreaModel model = mList.get(position);
            // For country "Japan" and code "+81" the row reads "Japan (+81)"; a null value from
            // either getter prints as "null".
            mTextView.setText(String.format("%s (%s)", model.getCountry(), model.getCode()));
        }
    }
}
