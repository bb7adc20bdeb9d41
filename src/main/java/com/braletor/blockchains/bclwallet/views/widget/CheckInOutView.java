/*
 * Shows two date-and-time slots inflated from view_checkinout, the first filled from time1 and the
 * second from time2. Callers can set both titles, pass epoch-millisecond times directly or a
 * StayListModel whose second values are converted, and hide both time lines together. Each setter
 * acts on both slots at once, and a non-positive time leaves its slot untouched.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.util.TimeUtils;

import java.util.Calendar;

/**
 * <p>
 * 入住退房时间布局
 */
public class CheckInOutView extends RelativeLayout {

    private Context mContext;

    private TextView mTvInTitle1;
    private TextView mTvInDate1;
    private TextView mTvInTime1;
    private TextView mTvInTitle2;
    private TextView mTvInDate2;
    private TextView mTvInTime2;


    public CheckInOutView(Context context) {
        this(context, null);
    }

    public CheckInOutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInOutView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // Attaching with true makes this layout the parent, so the returned view is this and the
        // lookups search its newly added children.
        View inflateView = LayoutInflater.from(mContext).inflate(R.layout.view_checkinout, this, true);
        mTvInTitle1 = inflateView.findViewById(R.id.tvInTitle1);
        mTvInDate1 = inflateView.findViewById(R.id.tvInDate1);
        mTvInTime1 = inflateView.findViewById(R.id.tvInTime1);
        mTvInTitle2 = inflateView.findViewById(R.id.tvInTitle2);
        mTvInDate2 = inflateView.findViewById(R.id.tvInDate2);
        mTvInTime2 = inflateView.findViewById(R.id.tvInTime2);
    }


    public void setTitleTexts(@StringRes int text1, @StringRes int text2) {
        if (mTvInTitle1 != null) {
            mTvInTitle1.setText(text1);
            mTvInTitle2.setText(text2);
        }
    }

    /**
     * Times are epoch milliseconds; a value of 0 or below skips its slot, so any earlier text
     * stays. Dates use the R.string.date_format pattern in the default time zone.
     */
    public void setInOutTime(long time1, long time2) {
        Calendar calendarIn = Calendar.getInstance();
        Calendar calendarOut = Calendar.getInstance();
        CharSequence format = null;
        String dateFormat = getContext().getString(R.string.date_format);
        if (time1 > 0) {
            calendarIn.setTimeInMillis(time1);
            format = DateFormat.format(dateFormat, calendarIn);
            mTvInDate1.setText(format);
            format = TimeUtils.get24HourMinute(calendarIn);
            mTvInTime1.setText(format);
        }
        if (time2 > 0) {
            calendarOut.setTimeInMillis(time2);
            format = DateFormat.format(dateFormat, calendarOut);
            mTvInDate2.setText(format);
            format = TimeUtils.get24HourMinute(calendarOut);
            mTvInTime2.setText(format);
        }
    }

    /**
     * GONE removes both time lines from the layout rather than only hiding them; nothing happens
     * before the views exist.
     */
    public void setShowHourMinutes(boolean showHourMinutes) {
        if (mTvInTime1 == null) {
            return;
        }
        if (showHourMinutes) {
            mTvInTime1.setVisibility(VISIBLE);
            mTvInTime2.setVisibility(VISIBLE);
        } else {
            mTvInTime1.setVisibility(GONE);
            mTvInTime2.setVisibility(GONE);
        }
    }

    /**
     * Model times are in seconds and are scaled by 1000. Values of 0 or less stay -1 so
     * setInOutTime skips that slot; any exception, such as from a null model, is printed and
     * leaves both at -1, so nothing changes.
     */
    public void refreshData(StayListModel model) {
        long time1 = -1;
        long time2 = -1;
        try {
            if (model.getInTime() > 0) {
                // The cast applies before the multiplication, so the product is a long:
                // 1,700,000,000 seconds becomes 1,700,000,000,000 ms, far beyond int range.
                time1 = (long) model.getInTime() * 1000;
            }
            if (model.getOutTime() > 0) {
                time2 = (long) model.getOutTime() * 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setInOutTime(time1, time2);

    }
}
