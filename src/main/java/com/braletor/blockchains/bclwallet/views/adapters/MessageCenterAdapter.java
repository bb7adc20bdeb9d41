/*
 * Shows MsgInfo entries as item_msg_center rows with a title, content, picture and how long ago
 * the message was sent. setData keeps the given list and refreshes all rows, and a null list
 * counts as empty. Each bind works out the elapsed time from the current clock and the message's
 * send time. The text therefore changes only when a row is rebound.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.MsgInfo;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.TimeUtils;

import java.util.List;

public class MessageCenterAdapter extends RecyclerView.Adapter<MessageCenterAdapter.MsgItemHolder> {

    List<MsgInfo> mHotelList;
    private Context mContext;

    public MessageCenterAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(IHotelClickListener listener) {
    }

    public void setData(List<MsgInfo> list) {
        this.mHotelList = list;
        notifyDataSetChanged();
    }

    /**
     * Throws for a null list or an out-of-range position.
     */
    public MsgInfo getItem(int position) {
        return mHotelList.get(position);
    }


    @NonNull
    @Override
    public MsgItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MsgItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_center, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MsgItemHolder holder, int position) {
        MsgInfo homeNewsEntity = mHotelList.get(position);

        holder.setData(homeNewsEntity);
    }

    @Override
    public int getItemCount() {
        return mHotelList == null ? 0 : mHotelList.size();
    }

    /**
     * Removes the item from the backing list without notifying the adapter; the caller must make
     * the matching notify call.
     */
    public void removeItem(int position) {
        mHotelList.remove(position);
    }

    class MsgItemHolder extends RecyclerView.ViewHolder {

        TextView titleV,tvTime, dscV;
        ImageView imgV;

        public MsgItemHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> getAdapterPosition());

            titleV = itemView.findViewById(R.id.title);
            tvTime = itemView.findViewById(R.id.tvTime);
            dscV = itemView.findViewById(R.id.tvDsc);
            imgV = itemView.findViewById(R.id.news_img);

        }

        public void setData(MsgInfo data) {
            titleV.setText(data.getTitle());
            dscV.setText(data.getContent());

            String fileThumb = data.getPic();
            L.e("load hotel pic:" + fileThumb);
            if (ImageLoader.isPic(fileThumb)) {
                // 100 and 30 are passed to ImageLoader as size arguments; values that isPic
                // rejects show no_pic1 instead.
                ImageLoader.loadImage(imgV.getContext(), fileThumb,100, 30, imgV);
            } else {
                imgV.setImageResource(R.drawable.no_pic1);
            }
            // Elapsed milliseconds between now and the send time. getSendTime must be in the same
            // epoch milliseconds as System.currentTimeMillis, or the interval will be wrong.
            long currentsMS = System.currentTimeMillis()-data.getSendTime();
            String currentTime = TimeUtils.getIntervalTimeBeforeNow(currentsMS);
            // If the text contains 分, everything from its first occurrence onward is replaced by
            // 分前, so 5分 followed by any further text becomes 5分前. Text without it, or empty text,
            // is shown as returned.
            if(!TextUtils.isEmpty(currentTime)&&currentTime.contains("分")){
                currentTime = currentTime.split("分")[0]+"分前";
            }
            tvTime.setText(currentTime);
        }
    }

}
