/*
 * Booking form dialog for guest details. Callers must call setData, setPlan and setDate before
 * showing it, because initView reads those fields when the view is built. initView prefills phone,
 * email and name from the logged-in user and computes the order amount from the day count and the
 * unit price. Pressing next checks the name and phone, packs the entries into a GuestInfo, and
 * opens BookDialogSubmitFragment with the plan, hotel, room and dates.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.GuestInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitBase;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.widget.CheckInOutView;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

public class BookDialogFragment extends BaseDialogFragment implements View.OnClickListener{

    UnitBase mRoomInfo;
    boolean isShareSpace = false;
    /**
     * Copied into GuestInfo.guestTotalCount when next is pressed.
     */
    int mGuestCount = 1;

    EditText mCardTypeV;
    EditText mCardNumV;
    CheckInOutView mCheckInOutV;
    EditText mGuestNameV;
    EditText mPhoneV;
    EditText mAddressV;
    EditText mEmailV;
    Spinner mGenderV;

    UnitProduct mSelectedPlan;
    HotelInfo mHotelInfo;

    /**
     * Set in initView, and only when room info was passed.
     */
    double mOrderMoney;

    /**
     * These times go to CheckInOutView, to TimeUtils.getDateBetween and to the submit dialog
     * unchanged.
     */
    long mInTime;
    long mOutTime;

    public void setData(int guestNum, boolean isShare, HotelInfo hotelInfo, UnitBase roomInfo) {
        isShareSpace = isShare;
        mRoomInfo = roomInfo;
        mHotelInfo = hotelInfo;
        mGuestCount = guestNum;
    }

    public void setPlan(UnitProduct item) {
        mSelectedPlan = item;
    }

    public void setDate(long inTime, long outTime) {
        mInTime = inTime;
        mOutTime = outTime;
        L.e("mInTime:"+mInTime);
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_book;
    }

    @Override
    void initView(View view) {
        mEmailV =  view.findViewById(R.id.email);
        mAddressV =  view.findViewById(R.id.address);
        mGenderV =  view.findViewById(R.id.gender);
        mCheckInOutV = view.findViewById(R.id.checkTime);
        mGuestNameV =  view.findViewById(R.id.guest_name);
        mPhoneV =  view.findViewById(R.id.phone);
        mCardTypeV = view.findViewById(R.id.et_card_type);
        mCardNumV =  view.findViewById(R.id.card_num);
        // Keeps the listed ASCII and full-width punctuation, the digits and the newline out of the
        // guest name.
        CommonUtils.setEditTextInhibitInputSpeChat(mGuestNameV,"[`~!@#$%^&*()+=|{}':;',\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？1234567890\\n]");

        mCardTypeV.setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);

        mCheckInOutV.setInOutTime(mInTime, mOutTime);
        mCheckInOutV.setShowHourMinutes(false);
        mCheckInOutV.setTitleTexts(R.string.checked_in, R.string.checked_out);

        // Builds the phone as a plus sign, then the area code, then the number: area 1 and number
        // 5551234 give +15551234.
        String phone = "+" + BCLLogin.getInstance().getUser().getArea() + BCLLogin.getInstance().getUser().getPhone();
        mPhoneV.setText(phone);
        mEmailV.setText(BCLLogin.getInstance().getUser().getEmail());


        if (mRoomInfo != null) {
            int days = TimeUtils.getDateBetween(mInTime, mOutTime);
            // For a share space, a day count of 0 is charged as one day, so a unit price of 50
            // gives 50 instead of 0.
            if (isShareSpace && days == 0) days += 1;

            mOrderMoney = days * mRoomInfo.getUnitPrice();
        }

        // Deferred with post so the hook runs on a later main-thread pass, after the dialog's
        // views are attached.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mCardTypeV);
            }
        });

        // The name prefill runs last, after the input filter on this field is already set.
        mGuestNameV.setText(BCLLogin.getInstance().getUser().getName());
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close) {
            dismiss();
        } else if (view.getId() == R.id.et_card_type) {
            L.e("click et_card_type");
        } else if (view.getId() == R.id.next) {
            next();
        }
    }

    private void next() {
        String guestName = mGuestNameV.getText().toString();
        String phone = mPhoneV.getText().toString();
        String address = mAddressV.getText().toString();
        String email = mEmailV.getText().toString();

        if (TextUtils.isEmpty(guestName)) {
            ToastUtil.normal(getString(R.string.pls_input_customer_name));
            return;
        }

        // Spinner position 0 maps to "M", and every other position maps to "F".
        String gender = mGenderV.getSelectedItemPosition() == 0? "M": "F";

        // An empty phone returns silently, unlike an empty name, which shows a toast.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // show below needs a fragment manager, and a detached fragment has none.
        if (getFragmentManager() == null) return;

        GuestInfo guestInfo = new GuestInfo();
        guestInfo.guestName = guestName;
        guestInfo.phone = phone;
        guestInfo.address = address;
        guestInfo.email = email;
        guestInfo.gender = gender;
        guestInfo.guestTotalCount = mGuestCount;


        BookDialogSubmitFragment submitFragment = BookDialogSubmitFragment.newInstance(mSelectedPlan, guestInfo, mHotelInfo, mRoomInfo, mInTime, mOutTime);
        // isShareSpace is set as a field on the new instance rather than passed through
        // newInstance.
        submitFragment.isShareSpace = isShareSpace;
        // This dialog is not dismissed, so it stays open underneath the submit dialog.
        submitFragment.show(getFragmentManager(), "bookDialogFragment");
    }

}
