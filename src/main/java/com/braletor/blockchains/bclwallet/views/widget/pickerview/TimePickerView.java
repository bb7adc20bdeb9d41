/*
 * Builds the three NumberPicker wheels and the AlertDialog once, in the constructor, with a
 * default range from 1900 up to today. applyLimits runs after every year or month change and after
 * setRange and setTime. It narrows the month wheel in the end year, and the day wheel to the
 * length of the picked month or to the end day. Pressing OK reads the wheels through getTime and
 * passes the date to the listener.
 */
package com.braletor.blockchains.bclwallet.views.widget.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker in a dialog: wheels for year, month and day, limited to the range given with
 * {@link #setRange(int, Date)}; OK hands the picked date (at midnight) to the listener.
 */
public class TimePickerView {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final AlertDialog mDialog;
    private final NumberPicker mYearV;
    private final NumberPicker mMonthV;
    private final NumberPicker mDayV;
    /**
     * End of the allowed range; only its year, month and day are read.
     */
    private final Calendar mEnd = Calendar.getInstance();
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        mYearV = new NumberPicker(context);
        mMonthV = new NumberPicker(context);
        mDayV = new NumberPicker(context);
        mMonthV.setMinValue(1);
        mMonthV.setMaxValue(12);
        mDayV.setMinValue(1);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(mYearV, lp);
        wheels.addView(mMonthV, lp);
        wheels.addView(mDayV, lp);
        // Only year and month changes re-limit, because the day wheel's bounds depend on those two
        // alone.
        NumberPicker.OnValueChangeListener limit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                applyLimits();
            }
        };
        mYearV.setOnValueChangedListener(limit);
        mMonthV.setOnValueChangedListener(limit);
        setRange(1900, new Date());
        mDialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onTimeSelect(getTime());
                        }
                    }
                })
                .create();
    }

    public void setRange(int startYear, Date end) {
        mEnd.setTime(end);
        // A start year above the end year is lowered to the end year, so the wheel's min never
        // exceeds its max.
        mYearV.setMinValue(Math.min(startYear, mEnd.get(Calendar.YEAR)));
        mYearV.setMaxValue(mEnd.get(Calendar.YEAR));
        applyLimits();
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        mYearV.setValue(c.get(Calendar.YEAR));
        // Order matters: the year sets the month limit and the month sets the day limit, so
        // applyLimits runs between the steps before the day is set against its final bound.
        applyLimits();
        mMonthV.setValue(c.get(Calendar.MONTH) + 1);
        applyLimits();
        mDayV.setValue(c.get(Calendar.DAY_OF_MONTH));
    }

    public void setCyclic(boolean cyclic) {
        mYearV.setWrapSelectorWheel(cyclic);
        mMonthV.setWrapSelectorWheel(cyclic);
        mDayV.setWrapSelectorWheel(cyclic);
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }

    /** Keeps month and day inside the picked month and not after the end date. */
    private void applyLimits() {
        boolean endYear = mYearV.getValue() == mEnd.get(Calendar.YEAR);
        // In the end year the month max is the end month, so an end date in May allows months 1 to
        // 5 in that year.
        mMonthV.setMaxValue(endYear ? mEnd.get(Calendar.MONTH) + 1 : 12);
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so only year, month and day count.
        c.clear();
        c.set(mYearV.getValue(), mMonthV.getValue() - 1, 1);
        // The length of the picked month, for example 29 for February in a leap year.
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        // In the end month itself, the end day is the last day allowed.
        if (endYear && mMonthV.getValue() == mEnd.get(Calendar.MONTH) + 1) {
            maxDay = mEnd.get(Calendar.DAY_OF_MONTH);
        }
        // Lowering the max also pulls a larger current day down to it, so 31 becomes 30 on
        // switching to April.
        mDayV.setMaxValue(maxDay);
    }

    private Date getTime() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // The month wheel is 1-based and Calendar months are 0-based, hence the -1. With the
        // cleared time fields the date falls at midnight in the default time zone.
        c.set(mYearV.getValue(), mMonthV.getValue() - 1, mDayV.getValue());
        return c.getTime();
    }
}
