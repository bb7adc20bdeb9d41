/*
 * Shows a non-cancelable check-in dialog in which the guest must first choose a room type.
 * initView fetches the available unit types for the order's org id and order number and fills the
 * room-type spinner with their localized names. It keeps that list in mOrderUnitTypeList, so
 * spinner positions index into it. Tapping check-in fetches the KYC record and, depending on
 * needSelfVerify and the KYC status, prompts for KYC, toasts a review notice, or calls checkIn.
 * checkIn needs a loaded room-type list and may divert to a peer-passport dialog for extra guests;
 * it then posts a CheckInParam carrying the chosen unitTypeId and shows the result view on
 * success.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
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
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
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

public class CheckInSelectRoomDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    /**
     * KYC record from the last successful kycCheck; showCheckInSuccess reads it to choose which
     * hint to display.
     */
    KYCEntity mKYCInfo;
    OrderDetailModel mOrderDetail;
    HotelRoomInfo mRoomInfo;
    String mCardType;
    TextView mCheckInHintV;
    TextView mRoomNoV;
    TextView mPinV;
    TextView mCheckInTimeV;
    TextView mUserNameV;
    TextView mUserCountV;
    View mCheckInV;
    View mCheckInSuccessV;
    Spinner mIsSelfSpinner;
    Spinner mSelectRoomTypeSpinner;
    Spinner mGuestCountSpinner;
    /**
     * Public so they can be set from outside this class; checkIn opens the peer-passport dialog
     * until mPeerInfoUploaded is true, and it sends mPeerInfoList, null until assigned, in the
     * request.
     */
    public boolean mPeerInfoUploaded = false;
    public List<UploadImageResult> mPeerInfoList;
    ImageView mRoomPicV;
    TextView mRoomNameV;
    TextView mRoomAddressV;
    /**
     * Unit types backing the room-type spinner, index for index. It stays null until a fetch
     * returns a non-empty list in which every name is present, and checkIn refuses to proceed
     * while it is null or empty.
     */
    List<HotelRoomInfo> mOrderUnitTypeList;

    public CheckInSelectRoomDialogFragment(){
        super();
        setWidthWeight(0.747f);
        setGravity(Gravity.CENTER);
    }

    /**
     * Must be called before the dialog is shown, because initView passes the order's org id and
     * order number to the unit-type query straight away, and later steps read the same order.
     */
    public void setData(OrderDetailModel orderDetail) {
        mOrderDetail = orderDetail;
    }
    @Override
    int getLayoutIds() {
        return R.layout.dialog_check_in_select_room;
    }

    @Override
    void initView(View view) {
        // The dialog cannot be cancelled by back press or outside touch, so dismissal goes through
        // the close controls, which refresh the KeyboxFragment first.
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
        mSelectRoomTypeSpinner = view.findViewById(R.id.select_room_type);
        mRoomPicV = view.findViewById(R.id.room_img);
        mRoomNameV = view.findViewById(R.id.room_name);
        mRoomAddressV = view.findViewById(R.id.room_address);

        view.findViewById(R.id.check_in_btn).setOnClickListener(this);
        view.findViewById(R.id.title_close).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.check_in_title).setOnClickListener(this);

        // With no context, neither spinner gets an adapter and the room-type query is never sent,
        // so checkIn stops at the room-type toast.
        if (getContext() == null) {
            return;
        }
        // Position is the guest count minus one: choosing "2" selects position 1, which is the
        // number handed to the peer-passport dialog.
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

        // Runs last, so the query starts only after the views are bound and a context is present;
        // its result fills mSelectRoomTypeSpinner.
        getAvailableRoomType();
    }

    private void getAvailableRoomType() {
        // This loading indicator closes in onFinish, whatever the outcome.
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getAvailableOrderUnitType(mOrderDetail.getOrgId(), mOrderDetail.getOrderNo()), new NetCallbackBase<List<HotelRoomInfo>>() {
            @Override
            public void onSuccess(List<HotelRoomInfo> list) {
                // The callback may arrive after the fragment has detached; without a context no
                // adapter can be built, so the result is dropped.
                if (getContext() == null) {
                    return;
                }
                // A null or empty list leaves the spinner empty and mOrderUnitTypeList null, and
                // no toast is shown here.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Names are collected first and the list is stored only after all of them pass, so
                // spinner entries and mOrderUnitTypeList line up: three types give entries 0 to 2,
                // matching list.get(0) to list.get(2).
                int size = list.size();
                String[] countData = new String[size];
                for (int i = 0; i < size; i++) {
                    countData[i] = list.get(i).getUnitTypeNameByAppLanguage();
                    // An empty name stops here with a toast before the adapter is set.
                    // mOrderUnitTypeList is not set yet.
                    if (TextUtils.isEmpty(countData[i])) {
                        ToastUtil.normal("Unit type name is null!");
                        return;
                    }
                }
                mOrderUnitTypeList = list;
                ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, countData);
                stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSelectRoomTypeSpinner.setAdapter(stringArrayAdapter);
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.check_in_btn) {
            queryKYCInfoForCheckIn();
        } else if (view.getId() == R.id.cancel || view.getId() == R.id.close || view.getId() == R.id.title_close) {
            // Every close control refreshes the KeyboxFragment before the dialog goes away.
            refresh();
            dismiss();
        } else if (view.getId() == R.id.check_in_title) {
            CommonUtils.fastClickCount();
        }
    }

    private void queryKYCInfoForCheckIn(){
        // Loading closes inside onSuccess and onFailure rather than onFinish, so it is already
        // hidden when checkIn shows its own.
        showLoading(false);
        Observable observable = ApiWrapper.getInstance().kycCheck();
        mAction.addSubscription(observable, new NetCallbackBase<KYCEntity>() {
            @Override
            public void onSuccess(KYCEntity kycEntity) {
                closeLoading();
                // No KYC record means a toast and no check-in attempt.
                if (kycEntity == null) {
                    ToastUtil.normal(getString(R.string.kyc_no));
                    return;
                }
                mKYCInfo = kycEntity;
                // When the order does not need self verification, the KYC status is ignored and
                // check-in starts immediately.
                if (!mOrderDetail.needSelfVerify()) {
                    checkIn();
                    return;
                }
                int status = mKYCInfo.getStatus();
                // Any status outside these four cases falls through with no message and no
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
     * Runs after a successful check-in: it swaps the form for the result view, fills in the room
     * number, PIN, time, contact and guest count, then sets the hint by KYC status.
     */
    public void showCheckInSuccess(CheckInInfo checkInInfo) {

        mCheckInSuccessV.setVisibility(View.VISIBLE);
        mCheckInV.setVisibility(View.GONE);
        mRoomNoV.setText(getString(R.string.room_no, checkInInfo.unitNo));
        String pinInfo = getString(R.string.password) + ":" + checkInInfo.unitPin;
        mPinV.setText(pinInfo);
        // check-in time is given in seconds
        Date checkInDate = new Date(checkInInfo.checkin.longValue() * 1000L);
        // Seconds times 1000 gives the milliseconds Date expects, so 7200 becomes 7,200,000; only
        // hours and minutes are shown, in the device's default time zone.
        mCheckInTimeV.setText(getString(R.string.check_in_time, new SimpleDateFormat("HH:mm").format(checkInDate)));
        mUserNameV.setText(getString(R.string.guest_name, checkInInfo.orderContact));
        mUserCountV.setText(getString(R.string.guest_count, String.valueOf(checkInInfo.customerNum)));

        // For no or failed KYC, the hint becomes text plus a tappable KYC link. For in-review or
        // passed KYC, an unpaid note replaces the hint only when the order isn't paid; otherwise
        // the hint is left as is.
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
                    // The span starts where the hint ends and runs to the end of the combined
                    // text, so only the link words are clickable: a 15-char hint and an 8-char
                    // link give 15 to 23.
                    spannableString.setSpan(goToKycSpan, noKycHint.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mCheckInHintV.setText(spannableString);
                    // Needed for the ClickableSpan to react to taps.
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

        // Read before the list check but used only after it; with a non-empty list the spinner has
        // the same number of entries, so the position is a valid index.
        int roomTypePos = mSelectRoomTypeSpinner.getSelectedItemPosition();
        if (mOrderUnitTypeList == null || mOrderUnitTypeList.isEmpty()) {
            ToastUtil.normal("Please select room type");
            return;
        }

        int isSelfPos = mIsSelfSpinner.getSelectedItemPosition();
        int guestCountPos = mGuestCountSpinner.getSelectedItemPosition();
        L.e(isSelfPos + "--" + guestCountPos);
        // Extra guests with peers not uploaded show the peer-passport dialog and end here without
        // a request; tapping check-in again proceeds only once mPeerInfoUploaded is true.
        if (guestCountPos > 0 && !mPeerInfoUploaded) {
            if (getFragmentManager() != null) {
                CheckInUploadPeerPassportDialogFragment dialogFragment = new CheckInUploadPeerPassportDialogFragment();
                dialogFragment.setData(mOrderDetail, guestCountPos);
                dialogFragment.show(getFragmentManager(), "CheckInUploadPeerPassportDialogFragment");
            }
            return;
        }

        // Picking the second room type gives position 1, so the request carries the unit type id
        // of list.get(1).
        String unitTypeId = mOrderUnitTypeList.get(roomTypePos).getUnitTypeId();
        CheckInParam params = new CheckInParam(mOrderDetail, mPeerInfoList);
        // The unit type is added on top of the order and peer list that the constructor takes.
        params.unitTypeId = unitTypeId;
        showLoading(false);
        // Loading closes in onFinish for both outcomes; a failure only shows a toast, and the form
        // stays up for another try.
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
        // Only the first KeyboxFragment among this fragment manager's fragments is refreshed, with
        // a null argument.
        List<Fragment> fragmentList = getFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof KeyboxFragment) {
                ((KeyboxFragment) fragment).refreshFragment(null);
                break;
            }
        }
    }


}
