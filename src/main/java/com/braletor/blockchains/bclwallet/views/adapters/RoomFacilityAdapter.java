/*
 * Fills a LinearLayout with one item_room_facility view per RoomPart, showing each part's
 * localized name and image. Unlike a RecyclerView adapter, it builds every view at once and
 * recycles none. Each view gets the same fixed width, set in the constructor.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.RoomPart;

import java.util.List;

public class RoomFacilityAdapter {
    Context mContext;
    LinearLayout mContainer;
    LinearLayout.LayoutParams mParams;
    List<RoomPart> mItems;
    final int maxItemOnScreen = 7;

    public RoomFacilityAdapter(LinearLayout container, Activity context) {
        mContainer = container;
        mContext = context;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each item is one seventh of the screen width; for example, 1080 / 7 = 154 pixels with
        // integer division. More than seven items extend beyond the screen width.
        int width = dm.widthPixels / maxItemOnScreen;
        mParams = new LinearLayout.LayoutParams(
                width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Existing views are removed first, so calling this again replaces the items instead of adding
     * to them. A null or empty list leaves the container empty.
     */
    public void setUpView(List<RoomPart> items) {
        mContainer.removeAllViews();
        mItems = items;
        if (mItems == null || mItems.size() == 0)
            return;

        int count = mItems.size();
        for (int i = 0; i < count; i++) {
            View item = getView(i);
            mContainer.addView(item);
        }
    }

    /**
     * Reads mItems, so it only works after setUpView has stored a list that contains the position.
     */
    public View getView(int position) {
        View inflat = View.inflate(mContext, R.layout.item_room_facility, null);
        inflat.setLayoutParams(mParams);
        setUpViewContent(inflat, position);
        return inflat;
    }

    private void setUpViewContent(View inflat, int position){
        ImageView image = inflat.findViewById(R.id.facility_image);
        TextView title = inflat.findViewById(R.id.facility_name);
        RoomPart item = mItems.get(position);
        title.setText(item.getNameByAppLanguage());
        ImageLoader.loadImage(mContext, item.getImgUrl(), 50, 50, image);
    }
}
