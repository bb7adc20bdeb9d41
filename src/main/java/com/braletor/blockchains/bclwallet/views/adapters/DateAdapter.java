/*
 * Shows a list of Calendar days as cells with month, day of month and weekday, and keeps one
 * selected position. A day can be selected only if it is not before the start limit's day, the
 * optional DateSelectableFilter accepts it and it is not in the preset list; failing days are
 * shown disabled and their taps are dropped. Taps on selectable days only call the listener; the
 * caller must then call selectPosition with the holder to move the highlight. Binding a cell calls
 * reset, which clears its highlight, and selectPosition does nothing when given the position
 * already stored.
 */
package com.braletor.blockchains.bclwallet.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;
import com.braletor.eagle.base.utils.L;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateHolder> {

    OnItemClickListener<Calendar> mListener;
    List<Calendar> mDateList;
    /**
     * Starts at 0, so getSelectedDate returns the first day until selectPosition changes it.
     */
    private int mSelectedPosition = 0;
    /**
     * Last highlighted holder; RecyclerView may later bind it to another position, so
     * selectPosition checks its position before resetting it.
     */
    private DateHolder mSelectedHolder;

    private CalendarPickerView.DateSelectableFilter dateConfiguredListener;
    private List<Calendar> mPresetUnSelectableDates = new ArrayList<>();
    /**
     * Defaults to the moment of construction.
     */
    private Calendar mStartDateLimit = Calendar.getInstance();

    public DateAdapter(Context context) {
    }

    public void setDateSelectableFilter(CalendarPickerView.DateSelectableFilter filter) {
        dateConfiguredListener = filter;
    }

    public void setUnselectableDates(List<Calendar> dates) {
        // Stored by reference; null or empty means no day is blocked this way.
        mPresetUnSelectableDates = dates;
    }

    public void setStartDateLimit(Calendar startDate) {
        mStartDateLimit = startDate;
        //如果开始日期为null,赋值现在
        if (mStartDateLimit == null) {
            mStartDateLimit = Calendar.getInstance();
        }
    }

    public boolean isDateCanBeSelected(Calendar calendar) {
        if (calendar != null) {
            // Rejects only days that differ from the limit's day and are not later than it; the
            // same day passes at any hour. Example: with the limit at 10:00 today, 08:00 today
            // passes, 08:00 yesterday fails and any time tomorrow passes.
            if (mStartDateLimit != null && (!TimeUtils.isSameDay(calendar, mStartDateLimit)
                    && mStartDateLimit.getTimeInMillis() >= calendar.getTimeInMillis())) {
                return false;
            }
            if (dateConfiguredListener != null) {
                // The filter from the times-square picker gets a Date converted from the Calendar.
                if (!dateConfiguredListener.isDateSelectable(calendar.getTime())) {
                    return false;
                }
            }
            if (mPresetUnSelectableDates != null && !mPresetUnSelectableDates.isEmpty()) {
                for (Calendar unElectableDate : mPresetUnSelectableDates) {
                    // Preset days match by day only, so their time of day does not matter.
                    if (TimeUtils.isSameDay(unElectableDate, calendar)) {
                        return false;
                    }
                }
            }
        }
        // A null calendar counts as selectable.
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener<Calendar> listener) {
        mListener = listener;
    }

    public void setData(List<Calendar> list) {
        mDateList = list;
        notifyDataSetChanged();
    }

    public void selectPosition(RecyclerView.ViewHolder holder, int position) {
        // Negative positions such as NO_POSITION are ignored.
        if (position < 0) {
            return;
        }

        if (mSelectedPosition != position) {
            // Resets the old holder only if it still shows the old position; a recycled holder now
            // shows another date and must not be cleared.
            if (mSelectedHolder != null && mSelectedHolder.getAdapterPosition() == mSelectedPosition) {
                mSelectedHolder.reset(mSelectedPosition);
            }
            mSelectedPosition = position;
            // If the holder is not a DateHolder, e.g. null, the position is still stored but no
            // cell is highlighted and mSelectedHolder stays unchanged.
            if (holder instanceof DateHolder) {
                mSelectedHolder = (DateHolder) holder;
                mSelectedHolder.selectItem();
            }
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public Calendar getSelectedDate() {
        // Requires a list set by setData that holds mSelectedPosition.
        return mDateList.get(mSelectedPosition);
    }

    public Calendar getItem(int position) {
        return mDateList.get(position);
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        L.d("MainActivity_TAG", "onCreateViewHolder setBottomToTopAnim selectedViewPosition-->");
        return new DateHolder(LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_date, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DateHolder holder, int position) {
        L.d("MainActivity_TAG", "onBindViewHolder setBottomToTopAnim selectedViewPosition-->" + position);
        holder.setData(position, mDateList.get(position));
    }

    @Override
    public int getItemCount() {
        return mDateList == null ? 0 : mDateList.size();
    }

    class DateHolder extends RecyclerView.ViewHolder {

        TextView monthV;
        TextView dateV;
        TextView weekDayV;
        View rootV;

        public DateHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                //点击的日期不可用,不让点击
                if (position < 0) {
                    return;
                }
                // Days that fail isDateCanBeSelected swallow the tap without calling the listener.
                if (!isDateCanBeSelected(mDateList.get(position))) {
                    return;
                }
                if (mListener != null) {
                    mListener.onItemClick(position, getItem(position));
                }
            });

            monthV = itemView.findViewById(R.id.month);
            dateV = itemView.findViewById(R.id.date);
            weekDayV = itemView.findViewById(R.id.week_day);
            rootV = itemView;
        }

        public void selectItem() {
            // Guards against a holder whose views were not found.
            if (monthV == null) {
                return;
            }
            L.e("test", "DateHolder selectItem");
            // Enables before selecting so the cell shows the enabled selected look.
            monthV.setEnabled(true);
            dateV.setEnabled(true);
            weekDayV.setEnabled(true);
            monthV.setSelected(true);
            dateV.setSelected(true);
            weekDayV.setSelected(true);
        }

        /**
         * An unselectable day is disabled and its selected flag left as is; a selectable day is
         * enabled and unselected.
         */
        public void reset(int position) {
            Calendar date = getItem(position);
            if (!isDateCanBeSelected(date)) {
                // getTime is given seconds, made from the day's milliseconds divided by 1000.
                L.e("111 日期不可选择：" + com.braletor.eagle.base.utils.TimeUtils.getTime(date.getTimeInMillis() / 1000));
                monthV.setEnabled(false);
                dateV.setEnabled(false);
                weekDayV.setEnabled(false);
            } else {
                L.e("222 日期可以选择：" + com.braletor.eagle.base.utils.TimeUtils.getTime(date.getTimeInMillis() / 1000));
                monthV.setEnabled(true);
                dateV.setEnabled(true);
                weekDayV.setEnabled(true);
                monthV.setSelected(false);
                dateV.setSelected(false);
                weekDayV.setSelected(false);
            }
        }

        public void setData(int position, Calendar dateObj) {
            // Short names in the device locale.
            String month = dateObj.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
            String dayOfTheWeek = dateObj.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            monthV.setText(month);
            dateV.setText(dateObj.get(Calendar.DATE) + "");
            weekDayV.setText(dayOfTheWeek);
            // Called after the texts are set, so each bind sets enabled state from the rules and
            // drops any highlight on this cell.
            reset(position);
        }
    }
}
