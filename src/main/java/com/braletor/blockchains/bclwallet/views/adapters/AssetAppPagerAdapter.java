/*
 * Splits a flat list of app models into pages of eight and shows each page in a ViewPager as a
 * four-column grid. setData rebuilds the page list and notifies the pager. instantiateItem
 * inflates a page, gives its sublist to a new AssetsApplicationsAdapter and passes on the click
 * listener held at that moment. Because getItemPosition answers POSITION_NONE, every
 * notifyDataSetChanged makes the pager drop and rebuild all pages.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.AssetsApplicationModel;
import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class AssetAppPagerAdapter extends PagerAdapter {
    /**
     * Page size; with the four-column grid below, a full page is two rows.
     */
    final int APPS_PER_PAGE = 8;
    /**
     * Each page is a subList view of the caller's list, not a copy, so that list's contents back
     * every page.
     */
    private List<List<AssetsApplicationModel>> mList;

    private Context mContext;
    OnItemClickListener<AssetsApplicationModel> mListener;

    public AssetAppPagerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<AssetsApplicationModel> list) {
        if (mList == null) {
            mList = new ArrayList<>();
        }

        if (list == null || list.isEmpty()) {
            mList.clear();
        } else {
            // replace the previous pages instead of appending to them
            mList.clear();
            int size = list.size();
            // Example with 19 items: i takes the values 0, 8 and 16, giving pages [0,8), [8,16)
            // and [16,19), so three pages.
            for (int i = 0; i < size; i += APPS_PER_PAGE) {
                int to = i + APPS_PER_PAGE;
                // Clamp the last page so subList never runs past the end, e.g. 16 + 8 = 24 becomes
                // 19.
                if (to > size) {
                    to = size;
                }
                mList.add(list.subList(i, to));
            }
        }

        notifyDataSetChanged();
    }

    public void setOnAppItemClickListener(OnItemClickListener<AssetsApplicationModel> listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        // Zero pages until setData has run at least once.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object result = null;
        // With no pages the method adds no view and returns null.
        if (mList.size() != 0) {
            List<AssetsApplicationModel> list = mList.get(position);
            View view = View
                    .inflate(mContext, R.layout.item_app_pager, null);
            RecyclerView appsList = view.findViewById(R.id.apps_list);
            GridLayoutManager linearLayoutManager = new GridLayoutManager(mContext, 4);

            appsList.setLayoutManager(linearLayoutManager);

            AssetsApplicationsAdapter adapter = new AssetsApplicationsAdapter(list);
            appsList.setAdapter(adapter);
            // The listener is copied into the page adapter only here, so a listener set later
            // reaches existing pages only after they are rebuilt.
            adapter.setOnItemClickListener(mListener);

            DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            decor.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.shape_rec_trans));
            appsList.addItemDecoration(decor);

            container.addView(view);
            result = view;
        }

        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that every page is stale, so new data shows after setData.
        return POSITION_NONE;

    }

}
