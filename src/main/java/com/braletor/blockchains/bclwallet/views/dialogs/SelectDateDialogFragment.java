/*
 * Lets the user pick a check-in day and then a check-out day from a horizontal gallery of days,
 * optionally with an hour and minute from a second horizontal list. initView wires the views,
 * initDate builds a 63-day list around mDateLimit and its DateAdapter, and showDate renders
 * mSelectedDate as text. The first press of the select button reports the start date, switches the
 * same dialog into check-out mode with a later limit, and recenters the gallery; the second press
 * reports both dates and dismisses. The gallery and hour-list callbacks all update the shared
 * mSelectedDate. initView reads mDateType, mHasTime, mSelectedDate, mRoomInfo and mDateLimit, so
 * the setters only shape the dialog if they are called before it runs.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnAvailableDateInfo;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.adapters.DateAdapter;
import com.braletor.blockchains.bclwallet.views.adapters.TimeAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.OnDateSelectedListener;
import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;
import com.braletor.blockchains.bclwallet.views.widget.pickerview.listener.OnItemSelectedListener;
import com.braletor.blockchains.bclwallet.views.widget.selectdate.GalleryRecyclerView;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDateDialogFragment extends BaseDialogFragment {
    /**
     * Day and time currently shown. setSelectedDate stores the caller's object itself, and the
     * hour callbacks call set() on it directly, until a gallery selection replaces it with a clone
     * of the adapter's date.
     */
    Calendar mSelectedDate;
    Calendar mSelectedStartDate;
    Calendar mSelectedEndDate;
    HotelRoomInfo mRoomInfo;
    // 1 = check-in, 2 = check-out
    int mDateType = BCLWalletConstants.DATE_TYPE_START;
    OnDateSelectedListener mDateSelectedListener;

    LinearLayoutManager mLinearLayoutManager;
    RecyclerView mHourListV;
    GalleryRecyclerView mDateListV;
    DateAdapter mDateAdapter;
    List<Calendar> mDateList = new ArrayList<>();
    TextView mSelectDateTypeV;
    TextView mDateV;
    Button mSelectBtn;
    View mSelectHintV;
    TimeAdapter mHourAdapter;
    RecyclerView mMinuteListV;
    TimeAdapter mMinuteAdapter;
    /**
     * Seven days are visible in the gallery at once.
     */
    private final int ITEM_ON_SCREEN = 7;
    /**
     * Five hours are visible, so the centre item is always the first visible position plus 2; this
     * is the source of every offset of 2 below.
     */
    private final int HOUR_ON_SCREEN = 5;
    int mDateSelectorWidth = 0;
    int mSelectedHour = 10;
    int mSelectedMinute = 0;
    /**
     * Position of the highlighted day in mDateList. The default 3 is where mDateLimit itself sits,
     * because the list starts three days before it.
     */
    private int mSelectedDateIndex = 3;

    /**
     * Anchor day of the gallery list and the start limit given to DateAdapter. initDate defaults
     * it to the current moment when no limit was set.
     */
    Calendar mDateLimit;
    boolean mHasTime = false;

    /**
     * The room info later supplies the adapter's selectable-date filter in initDate. Here its
     * unavailable entries are only logged.
     */
    public void setHotelRoomInfo(HotelRoomInfo roomInfo) {
        mRoomInfo = roomInfo;
        if (mRoomInfo != null) {
            List<UnAvailableDateInfo> list = mRoomInfo.getUnavailableTime();
            if (list != null) {
                for (UnAvailableDateInfo unAvailableDateInfo : list) {
                    L.e("unavailable time:" + unAvailableDateInfo.toString());
                }
            }
        }
    }

    public void setHasTime(boolean hasTime) {
        mHasTime = hasTime;
    }

    public void setSelectedDate(Calendar calendar) {
        mSelectedDate = calendar;
    }

    /**
     * Stores limitTime plus one day on a clone, so the caller's calendar is not changed. For
     * example, a check-in chosen on the 10th gives a limit of the 11th.
     */
    public void setUnavailableDatesBeforeAndIncluding(Calendar limitTime) {
        mDateLimit = (Calendar) limitTime.clone();
        mDateLimit.add(Calendar.DAY_OF_MONTH, 1);
    }

    public void setSelectedStartDate(Calendar calendar) {
        mSelectedStartDate = calendar;
    }

    public void setDateType(int dateType) {
        mDateType = dateType;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        mDateSelectedListener = dateSelectedListener;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_select_date;
    }

    @Override
    void initView(View contentView) {
        mSelectDateTypeV = contentView.findViewById(R.id.date_type);
        mDateV = contentView.findViewById(R.id.selected_date);
        mDateListV = contentView.findViewById(R.id.date_list);
        mSelectBtn = contentView.findViewById(R.id.select_btn);
        mSelectHintV = contentView.findViewById(R.id.select_hint);

        // In check-in mode the button leads on to choosing the check-out date. In check-out mode
        // it confirms the range.
        if (mDateType == BCLWalletConstants.DATE_TYPE_START) {
            mSelectDateTypeV.setText(R.string.check_in);
            mSelectBtn.setText(R.string.select_check_out_date);
        } else {
            mSelectDateTypeV.setText(R.string.check_out);
            mSelectBtn.setText(R.string.confirm);

        }

        // When there is no selected date or no context, initDate returns early and leaves
        // mDateAdapter null. The layout listener below checks for that.
        initDate();
        showDate();

        if (mHasTime) {
            initHourList(contentView);
        } else {
            contentView.findViewById(R.id.time_container).setVisibility(View.GONE);
        }
        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects the currently shown day if the adapter's filter and limit do not allow
                // it.
                if (!mDateAdapter.isDateCanBeSelected(mSelectedDate)) {
                    ToastUtil.normal("invalid Date!");
                    return;
                }

                if (mDateSelectedListener != null) {
                    // The single-date callback fires in both modes, carrying the current mode and
                    // a copy of the day.
                    mDateSelectedListener.onDateSelected(mDateType, (Calendar) mSelectedDate.clone());
                }
                // Switches in place to check-out mode. The limit becomes the day after check-in,
                // and the index moves one place right in the unchanged list, for example from 5 to
                // 6. initDateCenter only posts the reselection, so the clone on the last line
                // still captures the check-in day before onItemSelected replaces mSelectedDate.
                if (mDateType == BCLWalletConstants.DATE_TYPE_START) {
                    mDateType = BCLWalletConstants.DATE_TYPE_END;
                    mSelectDateTypeV.setText(R.string.check_out);
                    mSelectBtn.setText(R.string.confirm);
                    setUnavailableDatesBeforeAndIncluding(mSelectedDate);
                    mDateAdapter.setStartDateLimit(mDateLimit);
                    mSelectedDateIndex++;
                    mDateAdapter.notifyDataSetChanged();
                    initDateCenter();
                    mSelectedStartDate = (Calendar) mSelectedDate.clone();
                } else {
                    // In check-out mode, both dates go to the two-argument callback and then the
                    // dialog closes.
                    mSelectedEndDate = (Calendar) mSelectedDate.clone();
                    if (mDateSelectedListener != null) {
                        mDateSelectedListener.onDateSelected(mSelectedStartDate, mSelectedEndDate);
                    }
                    dismiss();
                }
            }
        });

        // The gallery width is known only after the first layout. The listener removes itself so
        // it runs once, and then centers the selected day and sizes the hour list from that width.
        mDateListV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDateListV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mDateSelectorWidth = mDateListV.getWidth();
                if (mDateAdapter == null) {
                    return;
                }
                initDateCenter();
                hourMinuteAdjust();
            }
        });
    }

    /**
     * Formats with the date_format_long resource and appends the 12-hour time when mHasTime is
     * set. It does nothing while mSelectedDate is null.
     */
    private void showDate() {
        if (mSelectedDate != null) {
            String date = DateFormat.format(getString(R.string.date_format_long), mSelectedDate).toString();
            if (mHasTime) {
                date += "," + TimeUtils.get12HourMinute(mSelectedDate);
            }
            mDateV.setText(date);
        }
    }

    /**
     * Builds 63 consecutive days, from 3 days before mDateLimit to 59 days after it. Day i is
     * stored at index i+3: a selected day equal to the limit gives index 3, and one two days later
     * gives 5. If the selected day falls outside the range, the index keeps its previous value.
     */
    private void initDateListData() {
        mDateList.clear();
        for (int i = -3; i < 60; i++) {
            Calendar calendar = (Calendar) mDateLimit.clone();
            calendar.add(Calendar.DAY_OF_MONTH, i);
            mDateList.add(calendar);
            if (TimeUtils.isSameDay(calendar, mSelectedDate)) {
                mSelectedDateIndex = i + 3;
            }
        }
    }

    /**
     * Skipped when there is no hour list. Otherwise it scrolls so the selected hour is the middle
     * of five: hour 10 makes position 8 the first visible item, showing 8 to 12.
     */
    private void hourMinuteAdjust() {
        if (null == mHourAdapter) {
            return;
        }
        mHourAdapter.setItemOnScreen(HOUR_ON_SCREEN, mDateSelectorWidth);
        mHourAdapter.changeCenterPosition(mSelectedHour);
        ((LinearLayoutManager) mHourListV.getLayoutManager()).scrollToPositionWithOffset(mSelectedHour - 2, 0);
        ((LinearLayoutManager) mHourListV.getLayoutManager()).setStackFromEnd(true);
    }

    /**
     * An item's position is used directly as the hour. A tap centers the tapped item, and a
     * settled scroll recenters on the first visible position plus 2 and reads the time back from
     * the adapter.
     */
    private void initHourList(View contentView) {
        mHourListV = contentView.findViewById(R.id.hour_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mHourListV.setLayoutManager(linearLayoutManager);
        mHourAdapter = new TimeAdapter(mHourListV.getContext());
        mHourListV.setAdapter(mHourAdapter);

        mHourAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(int position, String item) {
                mSelectedHour = position;
                mSelectedDate.set(Calendar.HOUR_OF_DAY, mSelectedHour);
                mHourAdapter.changeCenterPosition(position);
                // Positions 0 and 1 cannot have two items before them, so the list scrolls to the
                // item itself.
                if (position - 2 >= 0) {
                    linearLayoutManager.scrollToPositionWithOffset(position - 2, 0);
                } else {
                    linearLayoutManager.scrollToPositionWithOffset(position, 0);
                }
                linearLayoutManager.setStackFromEnd(true);
                showDate();
            }
        });
        mHourListV.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state. Aligning the first visible item at offset
                // 0 makes the item at i+2 exactly the centre.
                if (newState == 0) {
                    int i = linearLayoutManager.findFirstVisibleItemPosition();
                    mHourAdapter.changeCenterPosition(i + 2);
                    linearLayoutManager.scrollToPositionWithOffset(i, 0);
                    linearLayoutManager.setStackFromEnd(true);
                }
                // Runs on every scroll-state change, not only when idle. The adapter's time string
                // must have numbers on both sides of a colon, or the split or parseInt throws.
                String selectedTime = mHourAdapter.getSelectedTime();
                mSelectedHour = Integer.parseInt(selectedTime.split(":")[0]);
                mSelectedMinute = Integer.parseInt(selectedTime.split(":")[1]);
                mSelectedDate.set(Calendar.HOUR_OF_DAY, mSelectedHour);
                mSelectedDate.set(Calendar.MINUTE, mSelectedMinute);
                showDate();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Keeps the centre highlight in step while the list is still moving.
                int i = linearLayoutManager.findFirstVisibleItemPosition();
                mHourAdapter.changeCenterPosition(i + 2);
            }
        });
        mHourAdapter.setIsHour(true);
    }

    /**
     * Seeds the hour and minute from the incoming date, so a later day change keeps that time.
     */
    private void initDate() {
        if (mSelectedDate == null || getContext() == null) {
            return;
        }
        if (mDateLimit == null) {
            mDateLimit = Calendar.getInstance();
        }
        mSelectedHour = mSelectedDate.get(Calendar.HOUR_OF_DAY);
        mSelectedMinute = mSelectedDate.get(Calendar.MINUTE);
        initDateListData();
        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mDateListV.setLayoutManager(mLinearLayoutManager);

        mDateAdapter = new DateAdapter(getContext());
        mDateAdapter.setStartDateLimit(mDateLimit);
        mDateListV.setAdapter(mDateAdapter);
        // A tap selects a day only if the adapter allows it. selectItem then fires onItemSelected,
        // which copies the adapter's date and puts back the chosen hour and minute.
        mDateListV.initPosition(0).setVisibleItemCount(ITEM_ON_SCREEN)
                .setOnItemClickListener(new GalleryRecyclerView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Calendar calendar = mDateAdapter.getItem(position);
                        if (mDateAdapter.isDateCanBeSelected(calendar)) {
                            mDateListV.selectItem(position);

                        }
                    }
                })
                .setItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        L.e("test", "onItemSelected:" + position);
                        RecyclerView.ViewHolder viewHolder = mDateListV.findViewHolderForAdapterPosition(position);
                        mDateAdapter.selectPosition(viewHolder, position);
                        mSelectedDateIndex = position;
                        // Cloned so that later set() calls for the time do not change the calendar
                        // stored in the adapter.
                        mSelectedDate = (Calendar) mDateAdapter.getSelectedDate().clone();
                        mSelectedDate.set(Calendar.HOUR_OF_DAY, mSelectedHour);
                        mSelectedDate.set(Calendar.MINUTE, mSelectedMinute);
                        showDate();

                    }
                })
                .setUp();

        // The availability filter exists only when room info was given before initView.
        if (mRoomInfo != null) {
            mDateAdapter.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
                @Override
                public boolean isDateSelectable(Date date) {
                    return mRoomInfo.isDateAvailable(date);
                }
            });
        }
        mDateAdapter.setData(mDateList);
    }

    /**
     * Posted so that selectItem runs after pending layout and adapter changes have been applied.
     */
    private void initDateCenter() {
        L.d("test", "initDateCenter selectItem position :" + mSelectedDateIndex);
        mDateListV.post(new Runnable() {
            @Override
            public void run() {
                mDateListV.selectItem(mSelectedDateIndex);
            }
        });
    }
}
