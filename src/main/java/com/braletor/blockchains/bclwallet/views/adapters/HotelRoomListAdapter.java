/*
 * Shows HotelRoomInfo entries as item_room rows and reports a tap on a whole row to an
 * IRoomClickListener, passing the row's position and item. setData keeps the given list and
 * refreshes every row, and a null list counts as zero rows. Each holder fills in the name, id,
 * price, room number and type. It then loads the first picture sized against the screen width read
 * in the constructor, or shows a bundled drawable instead.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.listeners.IRoomClickListener;
import com.braletor.eagle.base.callbacks.NoDoubleClickListener;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class HotelRoomListAdapter extends RecyclerView.Adapter<HotelRoomListAdapter.RoomItemHolder> {

    List<HotelRoomInfo> mHotelList;
    IRoomClickListener mListener;
    /**
     * The constructor overwrites this with the real screen width, which is passed to ImageLoader
     * as the width argument.
     */
    int screenWith = 720;

    public HotelRoomListAdapter(Context context) {
        screenWith = ScreenUtil.getScreenWidth(context);
    }

    public void setOnItemClickListener(IRoomClickListener listener) {
        this.mListener = listener;
    }

    public void setData(List<HotelRoomInfo> list) {
        this.mHotelList = list;
        notifyDataSetChanged();
    }

    /**
     * Throws for a null list or an out-of-range position.
     */
    public HotelRoomInfo getItem(int position) {
        return mHotelList.get(position);
    }


    @NonNull
    @Override
    public RoomItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoomItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RoomItemHolder holder, int position) {
        HotelRoomInfo news = mHotelList.get(position);

        holder.setData(news);
    }

    @Override
    public int getItemCount() {
        return mHotelList == null ? 0 : mHotelList.size();
    }


    class RoomItemHolder extends RecyclerView.ViewHolder {

        TextView roomName, roomId, roomNum, roomType;
        TextView priceV;
        ImageView roomPic;
        private final IconFontTextView mPosition;
        private final IconFontTextView mLike;

        public RoomItemHolder(@NonNull View itemView) {
            super(itemView);

            roomName = itemView.findViewById(R.id.room_name);
            roomType = itemView.findViewById(R.id.room_type);
            roomId = itemView.findViewById(R.id.room_id);
            priceV = itemView.findViewById(R.id.tvPrice);
            roomNum = itemView.findViewById(R.id.room_num);
            roomPic = itemView.findViewById(R.id.room_img);

            mPosition = itemView.findViewById(R.id.position);
            mLike = itemView.findViewById(R.id.like);

            // Taps arrive through onNoDoubleClick. The position is read at tap time, and
            // NO_POSITION, returned while the row is detached or pending removal, ends the handler
            // before getItem is called.
            itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    int index = getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onItemClick(index, getItem(index));
                    }
                }
            });

        }

        public void setData(HotelRoomInfo item) {
            roomName.setText(item.getRoomName());

            // The room id follows the label with no space, so a room id of 12 shows as ID：12.
            roomId.setText("ID：" + item.getRoomId());
            String priceStr = "￥" + CommonUtils.formatZeroDecimal(item.getUnitPrice());

            priceV.setText(priceStr);
            // The label comes from BaseApplication's string resources, and the room number is
            // appended with no separator.
            roomNum.setText(BaseApplication.getDefault().getString(R.string.RoomNo) + item.getRoomNo());
            roomType.setText(item.getRoomType());

            String fileThumb = item.getFirstPic();
            L.e("load hotel pic:" + fileThumb);

            // A value that ImageLoader.isPic rejects shows no_pic1. Setting it here also replaces
            // a picture left over from a recycled row.
            if (ImageLoader.isPic(fileThumb)) {
                ImageLoader.loadImage(roomPic.getContext(), fileThumb, screenWith, 0, roomPic);
            } else {
                roomPic.setImageResource(R.drawable.no_pic1);
            }

        }
    }


}
