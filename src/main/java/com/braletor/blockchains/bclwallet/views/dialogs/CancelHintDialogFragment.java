/*
 * Asks the user to confirm, and when a policy list is given it also shows the cancellation fee
 * tiers. init must be called before the dialog is shown. onCreateDialog sorts the tiers by equal
 * hours, works out the days or hours until check-in, and marks the first tier whose threshold
 * covers that value. It then lists the tiers in reverse order with a check mark on the marked one.
 * Without policies it shows a plain confirm/cancel alert. It also owns a progress dialog and a
 * BaseRxAction whose subscriptions end when the view is destroyed.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.newmodels.CancelPolicyInfo;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.utils.L;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CancelHintDialogFragment extends DialogFragment {
    List<CancelPolicyInfo> mPolicyList;
    DialogInterface.OnClickListener onConfirmListener;

    BaseRxAction mAction;
    private HHProgressAlertDialog progressAlertDialog;
    /**
     * Check-in time in milliseconds. While it is 0 the time-before-check-in text is not set.
     */
    private long checkInTime = 0;
    /**
     * Chooses hours instead of days, both for the distance to check-in and for the policy
     * threshold it is matched against.
     */
    boolean isHourMinute = false;

    /**
     * checkInTime arrives in seconds and is stored in milliseconds.
     */
    public void init(boolean isHourMinuteCheckIn, long checkInTime
            , List<CancelPolicyInfo> list
            , DialogInterface.OnClickListener onConfirmListener) {
        mPolicyList = list;
        this.onConfirmListener = onConfirmListener;
        this.checkInTime = checkInTime * 1000;
        this.isHourMinute = isHourMinuteCheckIn;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("Base fragment oncreate");
        mAction = new BaseRxAction();
    }

    /**
     * Cancels pending requests with the view and hides loading if the fragment is still attached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mAction.unSubscribe();
        if (isAdded()) {
            closeLoading();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mPolicyList == null || mPolicyList.size() == 0) {
            return new AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.confirm)
                    .setMessage(R.string.sure_to_cancel)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm, onConfirmListener)
                    .create();
        }
        // Sorts the caller's list in place, ascending by equal hours. As a result, the first match
        // in findMostNearPolicy is the smallest threshold that covers the time.
        Collections.sort(mPolicyList, new Comparator<CancelPolicyInfo>() {
            @Override
            public int compare(CancelPolicyInfo o1, CancelPolicyInfo o2) {
                return o1.getEqualHours() - o2.getEqualHours();
            }
        });
        View view = View.inflate(requireActivity(), R.layout.dialog_cancel_service_charge, null);
        TextView timeBeforeCheckInTv = view.findViewById(R.id.time_before_check_in);
        Calendar calendar = Calendar.getInstance();
        if (checkInTime > 0) {
            String valueStr;
            if (!isHourMinute) {
                // If check-in is 2 days away, the text reads day_before with 2 and the first tier
                // with equalDays of 2 or more is marked. Zero or fewer days shows the same-day
                // text.
                int dateBetween = TimeUtils.getDateBetween(calendar.getTimeInMillis(), checkInTime);
                L.e("dateBetween:" + dateBetween);
                if (dateBetween <= 0) {
                    valueStr = getString(R.string.same_day_with_checkin);
                } else {
                    valueStr = getString(R.string.day_before, String.valueOf(dateBetween));
                }
                findMostNearPolicy(dateBetween);
            } else {
                // Integer division truncates, so 90 minutes gives 1 hour and 59 minutes gives 0,
                // which shows the same-time text.
                long hour = (checkInTime - calendar.getTimeInMillis()) / (1000 * 60 * 60);
                L.e("hourBetween:" + hour);
                if (hour <= 0) {
                    valueStr = getString(R.string.same_time_with_checkin);
                } else {
                    valueStr = getString(R.string.time_before, String.valueOf(hour));
                }
                findMostNearPolicy(hour);
            }
            timeBeforeCheckInTv.setText(getString(R.string.time_before_check_in, valueStr));
        }
        LinearLayout self_container = view.findViewById(R.id.self_container);
        addPolicies(self_container);
        return new AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(R.string.confirm, onConfirmListener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /**
     * Marks only the first policy, in current list order, whose threshold is at least time. If no
     * threshold is that large, nothing is marked.
     */
    private void findMostNearPolicy(long time) {
        int size = mPolicyList.size();
        for (int i = 0; i < size; i++) {
            CancelPolicyInfo policyInfo = mPolicyList.get(i);
            if (isHourMinute) {
                if (time <= policyInfo.getEqualHours()) {
                    policyInfo.setSelected(true);
                    break;
                }
            } else {
                if (time <= policyInfo.getEqualDays()) {
                    policyInfo.setSelected(true);
                    break;
                }
            }
        }
    }

    private void addPolicies(LinearLayout layout) {
        // Reverses the already-sorted list in place, so the largest threshold is listed first.
        Collections.reverse(mPolicyList);
        for (CancelPolicyInfo info : mPolicyList) {
            View policyView = View.inflate(requireActivity(), R.layout.item_policy, null);
            ImageView checkImg = policyView.findViewById(R.id.check_img);
            checkImg.setVisibility(info.isSelected() ? View.VISIBLE : View.INVISIBLE);
            TextView policyView1 = policyView.findViewById(R.id.policy);
            String first;
            if (info.isHour()) {
                //小时
                first = getString(R.string.time_before, String.valueOf(info.getTimeNum()));
            } else {
                //天
                first = getString(R.string.day_before, String.valueOf(info.getTimeNum()));
            }
            // The raw charge text is appended. If the part before the first '%' parses to 0, as in
            // "0%", the free label is added; "30%" adds nothing. Text that fails to parse is
            // caught and the label is skipped.
            first += info.getCharge();

            try {
                if (!TextUtils.isEmpty(info.getCharge()) && Integer.parseInt(info.getCharge().split("%")[0]) == 0) {
                    first += getString(R.string.free);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            policyView1.setText(first);
            layout.addView(policyView);
        }
    }

    /**
     * The dialog is created lazily as cancelable and shown only if it is not already visible.
     */
    public void showLoading() {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(true);
        }
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
    }

    /**
     * Unlike the other overloads, this one applies cancelability on every call, including to an
     * existing dialog.
     */
    public void showLoading(boolean canCancel) {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
        }
        progressAlertDialog.setCancelable(canCancel);
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
    }

    public void showLoading(String msg) {
        if (progressAlertDialog == null) {
            progressAlertDialog = new HHProgressAlertDialog(getActivity());
            progressAlertDialog.setCancelable(true);
        }
        if (!progressAlertDialog.isShowing()) {
            progressAlertDialog.show(msg);
        }
    }

    /**
     * Drops the instance after dismissing it, so the next showLoading builds a new one. A dialog
     * that is not showing is kept.
     */
    public void closeLoading() {
        if (progressAlertDialog != null && progressAlertDialog.isShowing()) {
            progressAlertDialog.dismiss();
            progressAlertDialog = null;
        }
    }
}
