/*
 * Shows recommended hotels in a RecyclerView, one item_recommand_hotel row per HotelInfo, with its
 * address and first picture. setData replaces the list and redraws every row. Row taps are
 * resolved to the current adapter position and forwarded, with the hotel, to the
 * IHotelClickListener if one is set.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.eagle.base.utils.L;

import java.util.List;

public class RecommendHotelsAdapter extends RecyclerView.Adapter<RecommendHotelsAdapter.DiscoverItemHolder> {
    List<HotelInfo> mHotelList;
    IHotelClickListener mListener;
    /**
     * A value of -1 or less means no width was set, so the picture keeps the size from its layout.
     */
    int mImageWidth = -1;// image width

    /**
     * The width is applied only when a holder is constructed, so call this before the list first
     * lays out its rows. Holders that already exist keep their old width.
     */
    public void setImageWidth(int mImageWidth) {
        this.mImageWidth = mImageWidth;
    }

    public void setOnItemClickListener(IHotelClickListener listener) {
        mListener = listener;
    }

    public void setData(List<HotelInfo> hotelIfnos) {
        mHotelList = hotelIfnos;
        notifyDataSetChanged();
    }

    public HotelInfo getItem(int pos) {
        return mHotelList.get(pos);
    }

    @Override
    public DiscoverItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiscoverItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recommand_hotel, parent, false));
    }

    @Override
    public void onBindViewHolder(DiscoverItemHolder holder, int position) {
        holder.setData(mHotelList.get(position));
    }

    @Override
    public int getItemCount() {
        return mHotelList == null ? 0 : mHotelList.size();
    }

    class DiscoverItemHolder extends RecyclerView.ViewHolder {
        TextView hotelAddressV;
        ImageView hotelImg;
        TextView priceV;

        public DiscoverItemHolder(View itemView) {
            super(itemView);
            // The position is read at click time, because holders are recycled; NO_POSITION is
            // skipped during removal or redraw.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(pos, getItem(pos));
                }
            });
            priceV = itemView.findViewById(R.id.tvPrice);
            hotelAddressV = itemView.findViewById(R.id.tvDsc);
            hotelImg = itemView.findViewById(R.id.hotel_img);
            // The cast assumes the picture's parent in item_recommand_hotel is a RelativeLayout.
            // Only the width is changed, and the height keeps its layout value.
            if (mImageWidth > 0) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) hotelImg.getLayoutParams();
                lp.width = mImageWidth;
                hotelImg.setLayoutParams(lp);
            }
        }

        /**
         * The price text is cleared on every bind, so no row shows a price, including a recycled
         * one. Pictures rejected by isPic fall back to no_pic1.
         */
        public void setData(HotelInfo hotelInfo) {
            priceV.setText("");
            hotelAddressV.setText(hotelInfo.getAddress());
            String firstPic = hotelInfo.getFirstPic();
            L.e("load hotel pic:" + firstPic);
            if (ImageLoader.isPic(firstPic)) {
                ImageLoader.loadImage(hotelImg.getContext(), firstPic, 500, 100, hotelImg);
            } else {
                hotelImg.setImageResource(R.drawable.no_pic1);
            }
        }
    }
}
