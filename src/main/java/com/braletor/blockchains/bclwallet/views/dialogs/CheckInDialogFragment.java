/*
 * Shows a non-cancelable dialog that checks a guest into an order. Tapping the check-in button
 * first fetches the user's KYC record. Depending on the order's needSelfVerify and the KYC status,
 * it then prompts for KYC, shows a review toast, or calls checkIn. checkIn may divert to a
 * peer-passport dialog when more than one guest is chosen; otherwise it posts a CheckInParam built
 * from the order and mPeerInfoList and, on success, swaps the form for a result view filled from
 * CheckInInfo. Closing the dialog refreshes the KeyboxFragment held by the same fragment manager.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.KYCEntity;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CheckInInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UploadImageResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.CheckInParam;
import com.braletor.blockchains.bclwallet.views.activities.KYCActivity;
import com.braletor.blockchains.bclwallet.views.fragments.tab.KeyboxFragment;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CheckInDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    /**
     * KYC record from the last successful kycCheck; it is set before checkIn runs in this flow,
     * and showCheckInSuccess reads it again to pick the hint text.
     */
    KYCEntity mKYCInfo;
    TextView mCheckInHintV;
    TextView mRoomNoV;
    TextView mPinV;
    TextView mCheckInTimeV;
    TextView mUserNameV;
    TextView mUserCountV;
    View mCheckInV;
    View mCheckInSuccessV;
    Spinner mIsSelfSpinner;
    Spinner mGuestCountSpinner;
    /**
     * Public so code outside this class can set them; checkIn opens the peer-passport dialog until
     * mPeerInfoUploaded is true, and it sends mPeerInfoList with the request, which stays null
     * until assigned.
     */
    public boolean mPeerInfoUploaded = false;
    public List<UploadImageResult> mPeerInfoList;
    ImageView mRoomPicV;
    TextView mRoomNameV;
    TextView mRoomAddressV;
    OrderDetailModel mOrderDetail;

    public CheckInDialogFragment(){
        super();
        setWidthWeight(0.747f);
        setGravity(Gravity.CENTER);
    }

    /**
     * Stores the order that the KYC branch, the unpaid hint and the check-in request all read, so
     * call this before the user can tap check-in.
     */
    public void setData(OrderDetailModel orderDetail, KYCEntity kycInfo) {
        mOrderDetail = orderDetail;
    }
    @Override
    int getLayoutIds() {
        return R.layout.dialog_check_in;
    }

    @Override
    void initView(View view) {
        // Back press and outside touches do not dismiss, so every close goes through onClick,
        // which refreshes the KeyboxFragment before dismissing.
        setCancelable(false);
        mCheckInHintV = view.findViewById(R.id.check_in_hint);
        mRoomNoV = view.findViewById(R.id.room_no);
        mPinV = view.findViewById(R.id.pin);
        mCheckInTimeV = view.findViewById(R.id.check_in_time);
        mUserNameV = view.findViewById(R.id.user_name);
        mUserCountV = view.findViewById(R.id.user_count);
        mCheckInV = view.findViewById(R.id.check_in_view);
        mCheckInSuccessV = view.findViewById(R.id.check_in_success_view);
        mIsSelfSpinner = view.findViewById(R.id.is_self);
        mGuestCountSpinner = view.findViewById(R.id.check_in_count);
        mRoomPicV = view.findViewById(R.id.room_img);
        mRoomNameV = view.findViewById(R.id.room_name);
        mRoomAddressV = view.findViewById(R.id.room_address);

        view.findViewById(R.id.title_close).setOnClickListener(this);
        view.findViewById(R.id.check_in_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.check_in_title).setOnClickListener(this);

        // Without a context the guest-count spinner gets no adapter, so its selected position is
        // -1 and checkIn never opens the peer dialog.
        if (getContext() == null) {
            return;
        }
        // Spinner position is one less than the guest count: picking "3" gives position 2, which
        // is the value checkIn hands to the peer-passport dialog.
        String[] countData = new String[]{"1", "2", "3", "4"};
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countData);
        stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mGuestCountSpinner.setAdapter(stringArrayAdapter);

        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.check_in_btn) {
            queryKYCInfoForCheckIn();
        } else if (view.getId() == R.id.cancel || view.getId() == R.id.close || view.getId() == R.id.title_close) {
            // All three close controls share this path, so the KeyboxFragment is refreshed however
            // the dialog is closed.
            refresh();
            dismiss();
        } else if (view.getId() == R.id.check_in_title) {
            CommonUtils.fastClickCount();
        }
    }

    private void queryKYCInfoForCheckIn(){
        // Loading closes in onSuccess or onFailure rather than in onFinish, so it is already down
        // before checkIn shows its own loading.
        showLoading(false);
        Observable observable = ApiWrapper.getInstance().kycCheck();
        mAction.addSubscription(observable, new NetCallbackBase<KYCEntity>() {
            @Override
            public void onSuccess(KYCEntity kycEntity) {
                closeLoading();
                // A null body counts as no KYC record: the user gets a toast and no check-in
                // happens.
                if (kycEntity == null) {
                    ToastUtil.normal(getString(R.string.kyc_no));
                    return;
                }
                mKYCInfo = kycEntity;
                // Orders that don't need self verification skip the status check and check in at
                // once, whatever the KYC status is.
                if (!mOrderDetail.needSelfVerify()) {
                    checkIn();
                    return;
                }
                int status = mKYCInfo.getStatus();
                // A status outside these four cases does nothing: there is no toast and no
                // check-in.
                switch (status) {
                    case KYCActivity.FAIL_KYC:
                    case KYCActivity.NO_KYC:
                        showNoKycDialog();
                        break;
                    case KYCActivity.INPREVIEW_KYC:
                        ToastUtil.normal("KYC " + getString(R.string.kyc_in_review_tips));
                        break;
                    case KYCActivity.SUCCESS_KYC:
                        checkIn();
                        break;
                }
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
                closeLoading();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Called on a successful check-in; it hides the form, fills the result view from checkInInfo,
     * then picks a hint from the stored KYC status.
     */
    public void showCheckInSuccess(CheckInInfo checkInInfo) {

        mCheckInSuccessV.setVisibility(View.VISIBLE);
        mCheckInV.setVisibility(View.GONE);
        mRoomNoV.setText(getString(R.string.room_no, checkInInfo.unitNo));
        String pinInfo = getString(R.string.password) + ":" + checkInInfo.unitPin;
        mPinV.setText(pinInfo);
        // check-in time is given in seconds
        Date checkInDate = new Date(checkInInfo.checkin.longValue() * 1000L);
        // Seconds times 1000 gives milliseconds, so 3600 becomes 3,600,000; only hours and minutes
        // are shown, in the device's default time zone.
        mCheckInTimeV.setText(getString(R.string.check_in_time, new SimpleDateFormat("HH:mm").format(checkInDate)));
        mUserNameV.setText(getString(R.string.guest_name, checkInInfo.orderContact));
        mUserCountV.setText(getString(R.string.guest_count, String.valueOf(checkInInfo.customerNum)));

        // With no KYC or failed KYC, the hint ends in a tappable link to the KYC screen. When KYC
        // is in review or passed, an unpaid note is shown only if the order isn't paid; otherwise
        // the hint is left unchanged.
        if (mKYCInfo != null) {
            int status = mKYCInfo.getStatus();
            switch (status) {
                case KYCActivity.FAIL_KYC:
                case KYCActivity.NO_KYC:
                    String noKycHint = getString(R.string.check_in_sc_hint_no_kyc);
                    String goToKyc = getString(R.string.go_to_kyc);
                    SpannableString spannableString = new SpannableString(noKycHint + goToKyc);
                    ClickableSpan goToKycSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            ActivityStack.getInstance().navigateTo(getActivity(), "/bclwalletmodule/kycactivity", null, -1);
                        }
                    };
                    // The span covers just the appended link text: with a 20-char hint and a
                    // 10-char link, it spans 20 to 30.
                    spannableString.setSpan(goToKycSpan, noKycHint.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mCheckInHintV.setText(spannableString);
                    // The ClickableSpan only receives taps when the TextView uses
                    // LinkMovementMethod.
                    mCheckInHintV.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                case KYCActivity.INPREVIEW_KYC:
                case KYCActivity.SUCCESS_KYC:
                    if (!mOrderDetail.isOrderPaid()) {
                        mCheckInHintV.setText(R.string.check_in_success_without_pay);
                    }
                    break;
            }
        }
    }

    private void checkIn() {
        int guestPos = mGuestCountSpinner.getSelectedItemPosition();
        L.e("-guestCountPos-" + guestPos);
        // More than one guest with peers not yet uploaded opens the peer-passport dialog and
        // returns without a request; a later tap proceeds only once mPeerInfoUploaded is true.
        if (guestPos > 0 && !mPeerInfoUploaded) {
            if (getFragmentManager() != null) {
                CheckInUploadPeerPassportDialogFragment dialogFragment = new CheckInUploadPeerPassportDialogFragment();
                dialogFragment.setData(mOrderDetail, guestPos);
                dialogFragment.show(getFragmentManager(), "CheckInUploadPeerPassportDialogFragment");
            }
            return;
        }
        CheckInParam params = new CheckInParam(mOrderDetail, mPeerInfoList);
        showLoading(false);
        // Loading closes in onFinish, so it clears after success and failure alike; on failure the
        // form stays visible with a toast.
        mAction.addSubscription(ApiWrapper.getInstance().checkInOrder(params), new NetCallbackBase<CheckInInfo>() {
            @Override
            public void onSuccess(CheckInInfo checkInInfo) {
                ToastUtil.normal(getString(R.string.check_in_success));
                showCheckInSuccess(checkInInfo);
            }

            @Override
            public void onFailure(String code, String error) {
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    private void showNoKycDialog() {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.no_kyc_title)
                    .setMessage(R.string.start_kyc_hint)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityStack.getInstance().navigateTo(getActivity(), "/bclwalletmodule/kycactivity", null, -1);
                        }
                    })
                    .create()
                    .show();
        }
    }

    private void refresh(){
        // Refreshes only the first KeyboxFragment in this fragment manager's list, passing a null
        // argument.
        List<Fragment> fragmentList = getFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof KeyboxFragment) {
                ((KeyboxFragment) fragment).refreshFragment(null);
                break;
            }
        }
    }


}
