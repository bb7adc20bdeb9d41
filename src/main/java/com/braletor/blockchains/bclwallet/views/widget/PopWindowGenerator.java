/*
 * Static factories for a date picker and two popups. Each popup builder inflates a layout,
 * preselects the current choice and sends every option's clicks to the caller's single listener,
 * which has to tell the options apart by view id. It then passes the content to createPop, which
 * applies the shared focus, outside-touch and background settings. The caller shows the returned
 * popup.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.widget.pickerview.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class PopWindowGenerator {

    public static TimePickerView createTimePickerView(Context context, TimePickerView.OnTimeSelectListener timeSelectListener) {
        // A year-month-day picker limited to 1900 through the current moment; it does not wrap
        // around and can be cancelled.
        TimePickerView pvTime = new TimePickerView(context, TimePickerView.Type.YEAR_MONTH_DAY);
        //控制时间范围
        Date end = new Date();
        pvTime.setRange(1900, end);
        pvTime.setTime(end);
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(timeSelectListener);

        // This second setTime call comes after the first one. Calendar months start at zero, so
        // month 0 is January, and the time-of-day fields keep the current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 1990);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        pvTime.setTime(calendar.getTime());


        return pvTime;
    }

    public static PopupWindow createSelectOrderTypePop(Activity context, int contentWidth, int selectedId, View.OnClickListener onClickListener) {
        View selectOrderView = View.inflate(context, R.layout.pop_select_order_type, null);
        View all = selectOrderView.findViewById(R.id.all);
        View notIn = selectOrderView.findViewById(R.id.not_in);
        View checkedIn = selectOrderView.findViewById(R.id.checked_in);
        View checkedOut = selectOrderView.findViewById(R.id.checked_out);
        View canceled = selectOrderView.findViewById(R.id.canceled);

        // -1 means nothing is preselected. Any other id must exist in the inflated layout,
        // otherwise findViewById returns null and setSelected throws.
        if (selectedId != -1) {
            selectOrderView.findViewById(selectedId).setSelected(true);
        }

        all.setOnClickListener(onClickListener);
        notIn.setOnClickListener(onClickListener);
        checkedIn.setOnClickListener(onClickListener);
        checkedOut.setOnClickListener(onClickListener);
        canceled.setOnClickListener(onClickListener);

        // Uses the caller's width with a wrapped height; -1 keeps the default animation.
        PopupWindow selectOrderTypePop = createPop(selectOrderView, contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        selectOrderTypePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismissal the activity window's alpha is set back to fully opaque.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
            }
        });
        return selectOrderTypePop;
    }

    public static PopupWindow createSelectSexPop(Context context, String initSex, View.OnClickListener onClickListener) {
        View selectSexView = View.inflate(context, R.layout.pop_select_sex, null);
        TextView man = selectSexView.findViewById(R.id.tv_sex_man);
        TextView woman = selectSexView.findViewById(R.id.tv_sex_woman);
        String strMan = context.getString(R.string.kyc_man);
        String strWoman = context.getString(R.string.kyc_female);
        // The preset is compared with the localized man and female strings; an empty or unmatched
        // value leaves both options unselected.
        if(!TextUtils.isEmpty(initSex)){
            if (strMan.equals(initSex)) {
                man.setSelected(true);
            } else if (strWoman.equals(initSex)) {
                woman.setSelected(true);
            }
        }
        man.setOnClickListener(onClickListener);
        woman.setOnClickListener(onClickListener);
        // The cancel button and the root view also use the shared listener, so it receives their
        // clicks together with the two options.
        selectSexView.findViewById(R.id.cancel).setOnClickListener(onClickListener);
        selectSexView.findViewById(R.id.root_view).setOnClickListener(onClickListener);

        PopupWindow selectSexPop = createPop(selectSexView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, -1);
        return selectSexPop;
    }

    private static PopupWindow createPop(View contentView, int width, int height, int animationStyle) {
        // The constructor is given false for focusable, and setFocusable(true) right after
        // replaces that value.
        PopupWindow sexPop = new PopupWindow(contentView, width, height, false);
        sexPop.setOutsideTouchable(true);
        sexPop.setFocusable(true);
        if (animationStyle != -1) {
            sexPop.setAnimationStyle(animationStyle);
        }

        // A ColorDrawable with color 0 is fully transparent.
        sexPop.setBackgroundDrawable(new ColorDrawable(0));

        return sexPop;
    }
}
