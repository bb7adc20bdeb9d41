/*
 * Binds a list of app models to grid cells that show an icon-font glyph and a name, and reports
 * taps to an optional listener with the position and model. Each holder looks up its views once
 * and reads its adapter position only when tapped.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.AssetsApplicationModel;
import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class AssetsApplicationsAdapter extends RecyclerView.Adapter<AssetsApplicationsAdapter.AssetsApplicationsHolder> {

    /**
     * Held as given; when built by the pager this is one page's sublist, so positions count from
     * the start of that page.
     */
    private List<AssetsApplicationModel> mDataList;
    OnItemClickListener<AssetsApplicationModel> mListener;

    public AssetsApplicationsAdapter(List<AssetsApplicationModel> list) {
        mDataList = list;
    }

    public void setOnItemClickListener(OnItemClickListener<AssetsApplicationModel> listener) {
        mListener = listener;
    }

    @Override
    public AssetsApplicationsHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AssetsApplicationsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_assets_applications_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(AssetsApplicationsHolder holder, int position) {
        // Binding is left to the holder, which reads the model from mDataList by position.
        holder.bindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    public class AssetsApplicationsHolder extends RecyclerView.ViewHolder {

        private TextView tvAppName;
        private IconFontTextView appIconV;

        public AssetsApplicationsHolder(View itemView) {
            super(itemView);
            tvAppName = itemView.findViewById(R.id.tvAppName);
            appIconV = itemView.findViewById(R.id.app_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at tap time; NO_POSITION during layout changes is skipped
                    // so no wrong item is reported.
                    int position = getAdapterPosition();
                    if (mListener != null && position != RecyclerView.NO_POSITION) {
                        // The position is an index within this adapter's list, so for a paged list
                        // it is the slot on the page, not the index in the full list.
                        mListener.onItemClick(position, mDataList.get(position));
                    }
                }
            });
        }

        public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AssetsApplicationModel model = mDataList.get(position);
            String appName = model.getAppName();
            // The icon is drawn as a glyph of the icon font, set as text from getAppIconRes.
            appIconV.setText(model.getAppIconRes());
            tvAppName.setText(appName);
        }
    }
}
