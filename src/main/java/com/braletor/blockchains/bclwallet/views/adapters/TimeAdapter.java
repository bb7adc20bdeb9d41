/*
 * Backs a RecyclerView of time labels with no stored list: the item count switches between 24 and
 * 60 with setIsHour, and each position is itself the hour or the minute. The host sizes items with
 * setItemOnScreen, moves the highlight with changeCenterPosition as the strip scrolls, and reads
 * the result with getSelectedTime. A click reaches the listener through the holder, which passes
 * the position and its label.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;

import java.util.Locale;

/**
 * Horizontal strip of times, one item per hour of the day ("H:00", position == hour) or, when
 * not in hour mode, per minute of an hour (":mm", position == minute). Each item is
 * {@code widthPx / itemsOnScreen} wide; the centre item is drawn larger and bold and is the
 * selected time.
 */
public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeHolder> {

    private final Context mContext;
    private OnItemClickListener<String> mListener;
    private boolean mIsHour = true;
    /**
     * Stays WRAP_CONTENT until setItemOnScreen gets two positive arguments; both view creation and
     * binding apply it.
     */
    private int mItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Index of the highlighted item, starting at 0; changeCenterPosition and setIsHour keep it
     * below getItemCount.
     */
    private int mCenterPosition;

    public TimeAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        mListener = listener;
    }

    public void setItemOnScreen(int itemsOnScreen, int widthPx) {
        if (itemsOnScreen > 0 && widthPx > 0) {
            // Integer division drops the remainder: 1080 px over 5 items gives 216 px each, and
            // the rebind that follows pushes the new width onto existing views.
            mItemWidth = widthPx / itemsOnScreen;
            notifyDataSetChanged();
        }
    }

    public void changeCenterPosition(int position) {
        // Out-of-range positions and the current centre are ignored, so no rebind is done for
        // them.
        if (position < 0 || position >= getItemCount() || position == mCenterPosition) {
            return;
        }
        int old = mCenterPosition;
        mCenterPosition = position;
        // Only the old and the new centre are rebound, since they are the only items whose style
        // changes.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    /** The centre item as "H:mm". */
    public String getSelectedTime() {
        // Minute mode reports the minute under hour 0, so centre 5 gives "0:05"; hour mode with
        // centre 9 gives "9:00".
        return mIsHour ? mCenterPosition + ":00" : "0:" + String.format(Locale.US, "%02d", mCenterPosition);
    }

    public void setIsHour(boolean isHour) {
        mIsHour = isHour;
        // Switching from 60 minutes to 24 hours clamps the centre, so 45 becomes 23.
        mCenterPosition = Math.min(mCenterPosition, getItemCount() - 1);
        notifyDataSetChanged();
    }

    private String label(int position) {
        // Hour labels are unpadded ("7:00"), while minute labels are zero-padded after a colon
        // (":07").
        return mIsHour ? position + ":00" : String.format(Locale.US, ":%02d", position);
    }

    @Override
    public TimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        // 12 dp of vertical padding, converted to pixels for the screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new TimeHolder(textView);
    }

    @Override
    public void onBindViewHolder(TimeHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        // The width is reset on every bind because a recycled view may still carry the width it
        // had before setItemOnScreen.
        textView.getLayoutParams().width = mItemWidth;
        textView.setText(label(position));
        boolean centre = position == mCenterPosition;
        textView.setSelected(centre);
        textView.setTypeface(null, centre ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, centre ? 18 : 14);
    }

    @Override
    public int getItemCount() {
        return mIsHour ? 24 : 60;
    }

    class TimeHolder extends RecyclerView.ViewHolder {

        TimeHolder(TextView itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // Taps that arrive while the position is NO_POSITION, or with no listener set, are
                // dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mListener != null) {
                    mListener.onItemClick(position, label(position));
                }
            });
        }
    }
}
