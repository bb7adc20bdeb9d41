/*
 * Binds a list of HotelInfo entries to item_news rows in a RecyclerView and sends taps on a row,
 * or on its position, share and like views, to an IHotelClickListener. setData keeps the list as
 * given and refreshes every row, and a null list counts as empty. The constructor reads the screen
 * width and a large image height once. Each holder's setData uses the width to load the thumbnail
 * and, in preview mode, uses the height to enlarge the image. Every click handler looks up its row
 * with getAdapterPosition when the tap happens, not when the row was bound.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.GlideCircleTransformCenterCrop;
import com.braletor.blockchains.bclwallet.image.ImageLoader;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.widget.IconFontTextView;

import java.util.List;

public class DiscoverListAdapter extends RecyclerView.Adapter<DiscoverListAdapter.DiscoverItemHolder> {

    private List<HotelInfo> mHotelList;
    private IHotelClickListener mListener;
    /**
     * Screen width in pixels, passed to ImageLoader as a size argument; 720 holds only until the
     * constructor overwrites it.
     */
    private int screenWith = 720;

    private boolean mIsPreview = false;
    /**
     * Minimum image height in pixels for preview mode, read from dimen_180 with getDimension,
     * which returns a float that may have a fraction.
     */
    private float picLargeHeight = 0f;

    public DiscoverListAdapter(Context context) {
        screenWith = ScreenUtil.getScreenWidth(context);
        picLargeHeight = context.getResources().getDimension(R.dimen.dimen_180);
    }

    public void setPreviewMode(boolean isPreview) {
        mIsPreview = isPreview;
    }

    public void setOnItemClickListener(IHotelClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list appear on
     * the next bind; notifyDataSetChanged rebinds every visible row.
     */
    public void setData(List<HotelInfo> list) {
        this.mHotelList = list;
        notifyDataSetChanged();
    }

    public List<HotelInfo> getData() {
        return mHotelList;
    }

    /**
     * Throws if the list is null or the position is out of range; the click handlers call it only
     * after ruling out NO_POSITION.
     */
    public HotelInfo getItem(int position) {
        return mHotelList.get(position);
    }


    @NonNull
    @Override
    public DiscoverItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DiscoverItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DiscoverListAdapter.DiscoverItemHolder holder, int position) {
        HotelInfo homeNewsEntity = mHotelList.get(position);

        holder.setData(homeNewsEntity);
    }

    @Override
    public int getItemCount() {
        return mHotelList == null ? 0 : mHotelList.size();
    }

    /**
     * Changes only the backing list, with no notify call, so the caller must notify the adapter or
     * getItemCount will disagree with the rows on screen.
     */
    public void removeItem(int position) {
        mHotelList.remove(position);
    }

    class DiscoverItemHolder extends RecyclerView.ViewHolder {

        TextView titleV, tvDsc;
        TextView sourceV, priceType;
        View positionV, shareV;
        ImageView imgV;
        private TextView mTvName;
        private final IconFontTextView mLike;
        private ImageView mIvAvatar;
        private TextView mTvPrice;

        public DiscoverItemHolder(@NonNull View itemView) {
            super(itemView);

            // getAdapterPosition returns NO_POSITION while a row is being removed or waits for
            // layout; such taps are dropped instead of reaching getItem with -1.
            itemView.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (mListener != null && index != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(index, getItem(index));
                }
            });

            titleV = itemView.findViewById(R.id.title);
            sourceV = itemView.findViewById(R.id.source);
            tvDsc = itemView.findViewById(R.id.tvDsc);
            imgV = itemView.findViewById(R.id.news_img);
            priceType = itemView.findViewById(R.id.price_type);

            positionV = itemView.findViewById(R.id.position);
            shareV = itemView.findViewById(R.id.share);
            mLike = itemView.findViewById(R.id.like);
            positionV.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (mListener != null && index != RecyclerView.NO_POSITION) {
                    mListener.onItemPositionClick(index, getItem(index));
                }

            });
            shareV.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (mListener != null && index != RecyclerView.NO_POSITION) {
                    mListener.onItemShareClick(index, getItem(index));
                }

            });
            mLike.setOnClickListener(v -> {
                int index = getAdapterPosition();
                if (mListener != null && index != RecyclerView.NO_POSITION) {
                    mListener.onItemLikeClick(index, getItem(index));
                }

            });

            mIvAvatar = itemView.findViewById(R.id.ivAvatar);
            mTvName = itemView.findViewById(R.id.tvName);
            mTvPrice = itemView.findViewById(R.id.tvPrice);


            // Posting through mTvPrice defers the HookViewUtil calls to the UI thread queue, after
            // the constructor has set up the click listeners above; mTvPrice only serves as the
            // view to post with.
            mTvPrice.post(new Runnable() {
                @Override
                public void run() {
                    HookViewUtil.hookViewMultiClick(positionV);
                    HookViewUtil.hookViewMultiClick(shareV);
                    HookViewUtil.hookViewMultiClick(mLike);
                    HookViewUtil.hookViewMultiClick(itemView);
                }
            });

        }

        public void setData(HotelInfo data) {
            titleV.setText(data.getName());
            tvDsc.setText(data.getAddress());

            String fileThumb = data.getFirstPic();
            L.e("load hotel pic:" + fileThumb);

            if (ImageLoader.isPic(fileThumb)) {
                ImageLoader.loadImage(imgV.getContext(), fileThumb, screenWith, 0, imgV);
            } else {
                imgV.setImageResource(R.drawable.no_pic1);
            }
            // If formatZeroDecimal returns 128, the text is ￥128 ~.
            String priceStr = "" + "￥" + CommonUtils.formatZeroDecimal(data.getLowestPrice()) + " ~";

            mTvPrice.setText(priceStr);

            String hasFaver = data.getHasFaver();
            L.e("hasFaver:" + hasFaver);

            // Only the string 0, ignoring case, picks icon_xihuan; null and every other value pick
            // icon_xihuan1, because the literal is the receiver of equalsIgnoreCase.
            if ("0".equalsIgnoreCase(hasFaver)) {
                mLike.setText(R.string.icon_xihuan);
            } else {
                mLike.setText(R.string.icon_xihuan1);
            }

            String hostPhoto = data.getHostPhoto();
            // INVISIBLE rather than GONE keeps the avatar's space in the layout when there is no
            // host photo.
            if (!ImageLoader.isPic(hostPhoto)) {
                mIvAvatar.setVisibility(View.INVISIBLE);
            } else {
                mIvAvatar.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(mIvAvatar.getContext(), hostPhoto, 34, 34, new GlideCircleTransformCenterCrop(mIvAvatar.getContext()), mIvAvatar);
            }

            mTvName.setText(data.getHostName());
            // The name text is set even when it is empty; TextUtils.isEmpty hides sourceV for both
            // null and empty names.
            if (TextUtils.isEmpty(data.getHostName())) {
                sourceV.setVisibility(View.INVISIBLE);
            } else {
                sourceV.setVisibility(View.VISIBLE);
            }
            // setData never sets these three views back to VISIBLE, so a recycled holder keeps
            // them hidden once preview mode has hidden them.
            if (mIsPreview) {
                mLike.setVisibility(View.GONE);
                shareV.setVisibility(View.GONE);
                positionV.setVisibility(View.GONE);

                // Assumes imgV's parent is a RelativeLayout; any other parent type makes this cast
                // throw ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgV.getLayoutParams();
                // Only grows the image. With picLargeHeight 472.5 and a height of 300, the int
                // cast sets 472. MATCH_PARENT and WRAP_CONTENT are negative, so they too are
                // replaced by the fixed height.
                if (params.height < picLargeHeight) {
                    params.height = (int) picLargeHeight;
                    imgV.setLayoutParams(params);
                }
            }

        }
    }
}
