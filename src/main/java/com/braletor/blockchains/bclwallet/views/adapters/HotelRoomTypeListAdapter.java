/*
 * Lists room types (UnitTypeInfo) as item_room_type rows, each with a price, picture, sold-out
 * marker and a nested list of plans built from item_plan views. A tap on a row goes to
 * onItemClick, and a tap on a plan's book button goes to onPlanClick with the row's item and that
 * plan. The Context kept from the constructor supplies the dimensions, colours and strings for the
 * price spans, and it inflates the plan rows. Because holders are recycled, setData clears and
 * rebuilds the plan rows on every bind.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.listeners.OnUnitTypeItemClickListener;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.util.List;

public class HotelRoomTypeListAdapter extends RecyclerView.Adapter<HotelRoomTypeListAdapter.RoomItemHolder> {


    List<UnitTypeInfo> mRoomTypeList;
    OnUnitTypeItemClickListener mListener;
    int screenWith = 720;
    /**
     * Used for resources and for inflating plan rows; the adapter holds this reference for its
     * whole life.
     */
    Context mContext;

    public HotelRoomTypeListAdapter(Context context) {
        this.mContext = context;
        screenWith = ScreenUtil.getScreenWidth(context);
    }

    public void setOnItemClickListener(OnUnitTypeItemClickListener listener) {
        this.mListener = listener;
    }

    public void setData(List<UnitTypeInfo> list) {
        this.mRoomTypeList = list;
        notifyDataSetChanged();
    }

    public UnitTypeInfo getItem(int position) {
        return mRoomTypeList.get(position);
    }


    @NonNull
    @Override
    public RoomItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoomItemHolder holder, int position) {
        UnitTypeInfo news = mRoomTypeList.get(position);

        holder.setData(news);
    }

    @Override
    public int getItemCount() {
        return mRoomTypeList == null ? 0 : mRoomTypeList.size();
    }


    class RoomItemHolder extends RecyclerView.ViewHolder {

        TextView roomType;
        TextView priceV;
        ImageView roomPic;
        LinearLayout planHolder;
        /**
         * This itemView field shadows ViewHolder.itemView and is assigned the same view.
         */
        View itemView, roomFullV;

        public RoomItemHolder(@NonNull View itemView) {
            super(itemView);

            this.itemView = itemView;
            itemView.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(index, getItem(index));
                }
            });

            roomFullV = itemView.findViewById(R.id.room_full);
            roomType = itemView.findViewById(R.id.room_type);
            priceV = itemView.findViewById(R.id.tvPrice);
            roomPic = itemView.findViewById(R.id.room_img);
            planHolder = itemView.findViewById(R.id.plan_holder);

        }

        public void setData(UnitTypeInfo item) {
            roomType.setText(item.getNameByAppLanguage());
            // A unitNum of zero or less shows the room_full view; any positive count hides it.
            if (item.unitNum > 0) {
                roomFullV.setVisibility(View.GONE);
            } else {
                roomFullV.setVisibility(View.VISIBLE);
            }
            String priceStr = "" + "￥" + CommonUtils.formatZeroDecimal(item.getUnitPrice()) + " ~";
            SpannableString spannableString = new SpannableString(priceStr);
            // The size span covers index 0 to 1, which is only the currency sign, and the colour
            // span runs from 1 to the end. For ￥128 ~, the sign is drawn at text_size_8 pixels and
            // 128 ~ is drawn in colorPrimary.
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_8));
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 1, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            priceV.setText(spannableString);


            String fileThumb = item.unitImg;
            if (ImageLoader.isPic(fileThumb)) {
                ImageLoader.loadImage(roomPic.getContext(), fileThumb, screenWith, 0, roomPic);
            } else {
                roomPic.setImageResource(R.drawable.no_pic1);
            }

            List<UnitProduct> list = item.getPlanList();
            // Clearing first is needed because a recycled holder still holds the plan rows of its
            // previous item; without it, rows would pile up across binds.
            planHolder.removeAllViews();
            if (list != null && list.size() > 0) {
                for (UnitProduct plan : list) {
                    addPlan(plan);
                }
            }

        }

        private void addPlan(UnitProduct plan) {
            // Inflating with a null root drops the layout_ attributes of item_plan's root, so the
            // addView call below gives the row LinearLayout's default layout params.
            View view = View.inflate(mContext, R.layout.item_plan, null);
            TextView nameV = view.findViewById(R.id.plan_name);
            TextView priceV = view.findViewById(R.id.price);
            nameV.setText(plan.getCommodityName());
            String priceStr = "" + "￥" + CommonUtils.formatZeroDecimal(plan.getCommodityPrice()) + "/" + mContext.getString(R.string.night);
            SpannableString spannableString = new SpannableString(priceStr);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_11));
            spannableString.setSpan(sizeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The colour span ends at the first slash, so only the number is coloured. For ￥99/
            // followed by the night string, index 0 gets text_size_11, 99 gets colorPrimary, and
            // the slash and unit keep the default style.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.colorPrimary)), 1, priceStr.indexOf("/"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            priceV.setText(spannableString);

            View bookBtn = view.findViewById(R.id.book_btn);
            bookBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button captures its own plan, but the row position is looked up at tap
                    // time, so it stays correct after the list shifts.
                    int index = getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION && mListener != null) {
                        mListener.onPlanClick(index, getItem(index), plan);
                    }
                }
            });

            planHolder.addView(view);
        }
    }


}
