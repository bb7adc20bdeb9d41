/*
 * Lets the user pick a check-in and check-out range on a CalendarPickerView month grid that runs
 * from today to two months ahead. setRange seeds the preselected dates, and after each tap the
 * picker's listener rebuilds mCheckInCalendar and mCheckOutCalendar from the picker's selection. A
 * range that crosses a day the room info reports as unavailable is restarted at the tapped day.
 * The confirm button hands clones of both dates to the listener and closes the dialog only when
 * both are set and a listener exists. initView reads mRoomInfo, mSelectedDateList and
 * mCheckOutCalendar, so the setters must come first.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnAvailableDateInfo;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.listeners.OnDateSelectedListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectDateSquareDialogFragment extends BaseDialogFragment {
    Calendar mCheckInCalendar;
    Calendar mCheckOutCalendar;
    HotelRoomInfo mRoomInfo;
    OnDateSelectedListener mDateSelectedListener;
    TextView mSelectDateTypeV;
    TextView mDateV;
    Button mSelectBtn;
    CalendarPickerView mCalendarPicker;
    /**
     * Initial selection passed to withSelectedDates. It is empty, holds just the check-in day, or
     * holds check-in followed by a later check-out day.
     */
    List<Date> mSelectedDateList = new ArrayList<>();
    boolean mHasTime = false;

    public void setHasTime(boolean hasTime) {
        mHasTime = hasTime;
    }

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

    /**
     * Keeps the caller's calendars themselves. A check-out date is added only when it falls on a
     * different day and later in time: in on the 10th and out on the 12th gives two dates, while
     * out on the same day or earlier gives only the check-in. A null check-in leaves the list
     * empty.
     */
    public void setRange(Calendar checkInDate, Calendar checkOutDate) {
        mCheckInCalendar = checkInDate;
        mCheckOutCalendar = checkOutDate;
        mSelectedDateList.clear();
        if (mCheckInCalendar != null) {
            mSelectedDateList.add(mCheckInCalendar.getTime());
            if (checkOutDate != null && !TimeUtils.isSameDay(checkInDate, checkOutDate)) {
                if (checkInDate.getTimeInMillis() < checkOutDate.getTimeInMillis()) {
                    mSelectedDateList.add(checkOutDate.getTime());
                }
            }
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        mDateSelectedListener = dateSelectedListener;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_select_date_square;
    }

    @Override
    void initView(View contentView) {
        mCalendarPicker = contentView.findViewById(R.id.calendar_view);
        mSelectDateTypeV = contentView.findViewById(R.id.date_type);
        mDateV = contentView.findViewById(R.id.selected_date);
        mSelectBtn = contentView.findViewById(R.id.select_btn);


        initCalendar();
        mSelectBtn.setText(R.string.confirm);
        // The label shows check-in when no check-out date was supplied, and check-out otherwise.
        showDate(mCheckOutCalendar == null);

        contentView.findViewById(R.id.time_container).setVisibility(View.GONE);

        mSelectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckInCalendar == null) {
                    ToastUtil.normal("Please select check in time!");
                } else if (mCheckOutCalendar == null) {
                    ToastUtil.normal("Please select check out time!");
                } else {
                    if (mDateSelectedListener != null) {
                        mDateSelectedListener.onDateSelected((Calendar) mCheckInCalendar.clone(), (Calendar) mCheckOutCalendar.clone());
                        dismiss();
                    }
                }
            }
        });
    }

    private void initCalendar() {
        // Upper bound of the grid: the current moment plus two months.
        final Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.MONTH, 2);

        Date today = new Date();
        // The filter is installed before init, so days that the room info marks unavailable cannot
        // be tapped.
        if (mRoomInfo != null) {
            mCalendarPicker.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
                @Override
                public boolean isDateSelectable(Date date) {
                    return mRoomInfo.isDateAvailable(date);
                }
            });
        }
        mCalendarPicker.init(today, lastYear.getTime())
                .inMode(CalendarPickerView.SelectionMode.RANGE)
                .withSelectedDates(mSelectedDateList);
        mCalendarPicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                L.e("onDateSelected");
                List<Date> dates = mCalendarPicker.getSelectedDates();
                // An empty selection clears both dates, so confirming asks for check-in again.
                if (dates == null || dates.isEmpty()) {
                    mCheckInCalendar = null;
                    mCheckOutCalendar = null;
                    return;
                }
                // Both dates are reset first, so a single selected day leaves check-out null. The
                // first and last entries become check-in and check-out, and the entries between
                // them are skipped.
                mCheckInCalendar = null;
                mCheckOutCalendar = null;
                L.e("onDateSelected size:" + dates.size());
                int size = dates.size();
                for (int index = 0; index < size; index++) {
                    Date selectDate = dates.get(index);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectDate);
                    if (index == 0) {
                        mCheckInCalendar = calendar;
                        showDate(true);
                    } else if (index == size - 1) {
                        // A range crossing an unavailable day restarts the selection at this day
                        List<Date> dates1 = TimeUtils.getDatesBetween(mCheckInCalendar, calendar);
                        // For example, with check-in on the 10th, a tap on the 14th and the 12th
                        // unavailable, check-in becomes the 14th and the picker restarts from the
                        // tapped day with check-out still null.
                        for (Date date1 : dates1) {
                            if (mRoomInfo != null && !mRoomInfo.isDateAvailable(date1)) {
                                mCheckInCalendar = calendar;
                                showDate(true);
                                mCalendarPicker.selectDate(date);
                                return;
                            }
                        }
                        mCheckOutCalendar = calendar;
                        showDate(false);
                    }
                }
            }

            @Override
            public void onDateUnselected(Date date) {
                L.e("onDateUnselected");
            }
        });
    }

    /**
     * Switches the label even when the chosen calendar is null; in that case the date text keeps
     * its old value. The text is built as English weekday, day of month, month name and year,
     * separated by commas.
     */
    private void showDate(boolean isCheckIn) {
        Calendar calendar = null;
        if (isCheckIn) {
            calendar = mCheckInCalendar;
            mSelectDateTypeV.setText(R.string.check_in);
        } else {
            calendar = mCheckOutCalendar;
            mSelectDateTypeV.setText(R.string.check_out);
        }
        if (calendar != null) {
            String date = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + "," + calendar.get(Calendar.DAY_OF_MONTH) + "," + calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.ENGLISH) + "," + calendar.get(Calendar.YEAR);
            if (mHasTime) {
                date += "," + TimeUtils.get12HourMinute(calendar);
            }
            mDateV.setText(date);
        }
    }
}
