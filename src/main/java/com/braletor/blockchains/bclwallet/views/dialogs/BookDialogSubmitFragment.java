/*
 * Shows a booking summary dialog for one stay and submits the order. It builds one entry per night
 * between check-in and check-out and fills each entry with a product: the plan passed in, or else
 * the first "Plan" product fetched for the unit type. The shown total is the sum of those entries.
 * The user can swap or remove a product on any day, change the payment card through Stripe's
 * payment-methods screen, and open the cancellation policies once the policy query returns a
 * non-empty list. Booking is a chain of calls: fetch the server time, create the order with it,
 * then, unless the verify level is absent or none, check KYC before finishing the host activity.
 * mEveryDayUnitInfoList is the shared state that the adapter, the total and the order parameter
 * all read.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.KYCEntity;
import com.braletor.blockchains.bclwallet.model.newmodels.BookUnitItemInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CancelPolicyInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.GuestInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitBase;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.CreateOrderParam;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.activities.KYCActivity;
import com.braletor.blockchains.bclwallet.views.adapters.UnitSelectedProductsAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.IItemFunctionListener;
import com.braletor.blockchains.bclwallet.views.listeners.ISelectProductListener;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.PaymentMethodsActivityStarter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BookDialogSubmitFragment extends BaseDialogFragment implements View.OnClickListener {
    TextView mCardEndNumberV;
    RecyclerView mProductListV;
    TextView mTotalMoneyV;
    Button mBookBtn;
    TextView mCancelHintV;

    UnitSelectedProductsAdapter mAdapter;

    /**
     * When non-null, this plan is put on every day without a product query, and its verify level
     * decides whether KYC is checked after booking.
     */
    UnitProduct mSelectedPlan;
    UnitBase mRoomInfo;
    GuestInfo mGuestInfo;
    HotelInfo mHotelInfo;
    /**
     * Check-in and check-out in epoch milliseconds, as the Calendar code and the later division by
     * 1000 show.
     */
    long mInTime;
    long mOutTime;

    /**
     * Recomputed from the per-day list by showOrderTotalMoney; both booking steps refuse to go on
     * while it is zero or less.
     */
    double mOrderMoney = 0d;
    List<CancelPolicyInfo> mCancelPolicyList;
    boolean isShareSpace = false;

    /**
     * One entry per night. The adapter is given this same list, so every change to an entry must
     * be followed by notifyDataSetChanged and a new total.
     */
    List<BookUnitItemInfo> mEveryDayUnitInfoList = new ArrayList<>();

    /**
     * Packs the inputs into the fragment arguments, so they outlive fragment recreation. The two
     * times are epoch milliseconds.
     */
    public static BookDialogSubmitFragment newInstance(UnitProduct selectedPlan,
                                                       GuestInfo guestInfo,
                                                       HotelInfo hotelInfo,
                                                       UnitBase roomInfo,
                                                       long checkInTime,
                                                       long checkOutTime) {
        BookDialogSubmitFragment fragment = new BookDialogSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedPlan", selectedPlan);
        bundle.putSerializable("hotelInfo", hotelInfo);
        bundle.putSerializable("roomInfo", roomInfo);
        bundle.putSerializable("guestInfo", guestInfo);
        bundle.putLong("inTime", checkInTime);
        bundle.putLong("outTime", checkOutTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_book_submit;
    }

    /**
     * Views and the adapter are set up before the arguments are read, because filling the day list
     * calls mAdapter.setData and showOrderTotalMoney, and those use mAdapter and mTotalMoneyV.
     */
    @Override
    void initView(View mContentView) {
        mCardEndNumberV = mContentView.findViewById(R.id.last_4_number);
        mProductListV = mContentView.findViewById(R.id.selected_product_list);
        mTotalMoneyV = mContentView.findViewById(R.id.total_money);
        mBookBtn = mContentView.findViewById(R.id.book_btn);
        mCancelHintV = mContentView.findViewById(R.id.cancel_hint);
        String cancelPolicyHintStr = getString(R.string.cancel_policy);
        mCancelHintV.setText(cancelPolicyHintStr);
        mCancelHintV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCancelHintV.setOnClickListener(this);

        mAdapter = new UnitSelectedProductsAdapter();
        mAdapter.setOnItemClickListener(new IItemFunctionListener<BookUnitItemInfo>() {
            @Override
            public void onItemClick(int position, BookUnitItemInfo bookUnitItemInfo) {
            }

            @Override
            public void onFunctionClick(int functionId, int position, BookUnitItemInfo bookUnitItemInfo) {
                // Function 0 opens the product picker for this day's entry and position. Its
                // callback ignores the index and product it is given; it only redraws the list and
                // re-totals from the entries.
                if (functionId == 0) {
                    if (getFragmentManager() != null) {
                        BookDialogSelectProductFragment fragment = BookDialogSelectProductFragment.newInstance(mRoomInfo,
                                bookUnitItemInfo,
                                position);
                        fragment.setListener(new ISelectProductListener() {
                            @Override
                            public void onProductSelected(int index, UnitProduct product) {
                                mAdapter.notifyDataSetChanged();
                                showOrderTotalMoney();
                            }
                        });
                        fragment.show(getFragmentManager(), "bookDialogFragment");
                    }
                } else if (functionId == 1) {
                    bookUnitItemInfo.removeProduct(position);
                    mAdapter.notifyDataSetChanged();
                    showOrderTotalMoney();
                }
            }
        });
        mProductListV.setLayoutManager(new LinearLayoutManager(getContext()));
        mProductListV.setAdapter(mAdapter);

        mBookBtn.setOnClickListener(this);
        mContentView.findViewById(R.id.close).setOnClickListener(this);
        mContentView.findViewById(R.id.previous).setOnClickListener(this);
        mContentView.findViewById(R.id.change_card).setOnClickListener(this);

        if (getArguments() != null) {
            mSelectedPlan = (UnitProduct) getArguments().getSerializable("selectedPlan");
            mHotelInfo = (HotelInfo) getArguments().getSerializable("hotelInfo");
            mRoomInfo = (UnitBase) getArguments().getSerializable("roomInfo");
            mGuestInfo = (GuestInfo) getArguments().getSerializable("guestInfo");
            mInTime = getArguments().getLong("inTime");
            mOutTime = getArguments().getLong("outTime");
        }

        // Without room or guest data nothing can be booked, so the dialog is dismissed and the day
        // list stays empty.
        if (mRoomInfo == null || mGuestInfo == null) {
            dismiss();
        } else {
            // For a stay that getDateBetween counts as 3 days starting on the 10th, the loop below
            // makes entries dated the 10th, 11th and 12th. isShareSpace turns a zero count into a
            // single entry.
            int dateBetween = TimeUtils.getDateBetween(mInTime, mOutTime);
            if (isShareSpace && dateBetween == 0) dateBetween++;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mInTime);
            for (int i = 0; i < dateBetween; i++) {
                BookUnitItemInfo bookUnitItemInfo = new BookUnitItemInfo();
                // dateIndex is 1-based and date is in epoch seconds. Each entry also carries the
                // total night count.
                bookUnitItemInfo.dateIndex = i + 1;
                bookUnitItemInfo.date = calendar.getTimeInMillis() / 1000;
                bookUnitItemInfo.totalDateCount = dateBetween;
                mEveryDayUnitInfoList.add(bookUnitItemInfo);
                // Adding to DAY_OF_MONTH rolls over month ends (Jan 31 becomes Feb 1) and keeps
                // the time of day.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            mAdapter.setData(mEveryDayUnitInfoList);
            showOrderTotalMoney();
            queryUnitRoomType();
        }

        // Shows the last four digits of the stored default card, when there is one.
        PaymentMethod defaultPaymentMethod = ModuleManager.getInstance().getStripeManager().getDefaultPaymentMethod();
        if (defaultPaymentMethod != null && defaultPaymentMethod.card != null) {
            mCardEndNumberV.setText(defaultPaymentMethod.card.last4);
        }
        queryCancelPolicy();
    }

    @Override
    public void onClick(View v) {
        // Close and previous both only dismiss the dialog.
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.book_btn) {
            checkServerTimeForBook();
        } else if (v.getId() == R.id.previous) {
            dismiss();
        } else if (v.getId() == R.id.cancel_hint) {
            // The check-in time is passed in seconds; init multiplies it back to milliseconds.
            // false selects day-based distances, and the null listener means confirm only closes
            // the hint.
            CancelHintDialogFragment fragment = new CancelHintDialogFragment();
            fragment.init(false, mInTime / 1000, mCancelPolicyList, null);
            fragment.show(getFragmentManager(), "CancelHintDialogFragment");
        } else if (v.getId() == R.id.change_card) {
            // The Stripe screen is started from this fragment, so its result comes back to this
            // fragment's onActivityResult.
            if (getActivity() != null)
                ModuleManager.getInstance().getStripeManager().showPaymentMethods(this);
        }
    }

    /**
     * On an OK result from the payment-methods request, the chosen method is saved as the default
     * card and its last four digits are shown. updateCustomer(null) runs on every OK result,
     * whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("test", resultCode + "-BookDialog onActivityResult:" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PaymentMethodsActivityStarter.REQUEST_CODE) {
                PaymentMethodsActivityStarter.Result result = PaymentMethodsActivityStarter.Result.fromIntent(data);
                L.e("test", "选择信用卡完成:");
                if (result != null) {
                    ModuleManager.getInstance().getStripeManager().saveDefaultCard(result.paymentMethod);
                    L.e("test", "paymentMethod  :" + result.paymentMethod);
                    L.e("test", "paymentMethod type:" + result.paymentMethod.type);
                    L.e("test", "paymentMethod card:" + result.paymentMethod.card);
                    if (result.paymentMethod.card != null) {
                        L.e("test", "paymentMethod card last4:" + result.paymentMethod.card.last4);
                        mCardEndNumberV.setText(result.paymentMethod.card.last4);
                    }
                }
            }
            ModuleManager.getInstance().getStripeManager().updateCustomer(null);
        }
    }

    /**
     * Resets the sum before adding, so repeated calls do not pile up. For example, three nights at
     * 8000 each give 24000, formatted by formatZeroDecimal with a yen suffix.
     */
    private void showOrderTotalMoney() {
        mOrderMoney = 0d;
        int size = mEveryDayUnitInfoList.size();
        for (int i = 0; i < size; i++) {
            mOrderMoney += mEveryDayUnitInfoList.get(i).getTotalMoney();
        }
        String hintStr = getString(R.string.total) + " " + CommonUtils.formatZeroDecimal(mOrderMoney) + " 円（" + getString(R.string.include_tax) + "）";
        mTotalMoneyV.setText(hintStr);
    }

    /**
     * Puts one product on each day. With an empty unit type id it only shows a toast, so the days
     * stay empty, the total stays 0 and booking is blocked.
     */
    private void queryUnitRoomType() {
        if (TextUtils.isEmpty(mRoomInfo.getUnitTypeId())) {
            ToastUtil.normal("unit typeId is null!");
            return;
        }
        // A plan chosen earlier is used directly, and no network request is made.
        if (mSelectedPlan != null) {
            int size = mEveryDayUnitInfoList.size();
            for (int i = 0; i < size; i++) {
                mEveryDayUnitInfoList.get(i).addProduct(mSelectedPlan);
            }
            mAdapter.notifyDataSetChanged();
            showOrderTotalMoney();
            return;
        }
        // Otherwise the hotel's "Plan" products for this unit type are fetched and the first one
        // is used. An empty result or a failure dismisses the dialog, and onFinish always hides
        // the loading indicator.
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getUnitProductList(mHotelInfo.getHotelId()
                , "Plan", mRoomInfo.getUnitTypeId())
                , new NetCallbackBase<List<UnitProduct>>() {
                    @Override
                    public void onSuccess(List<UnitProduct> products) {
                        if (products == null || products.isEmpty()) {
                            ToastUtil.normal(" Query room type error!");
                            dismiss();
                        } else {
                            UnitProduct plan = products.get(0);
                            int size = mEveryDayUnitInfoList.size();
                            for (int i = 0; i < size; i++) {
                                mEveryDayUnitInfoList.get(i).addProduct(plan);
                            }
                            mAdapter.notifyDataSetChanged();
                            showOrderTotalMoney();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                        dismiss();
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
    }

    /**
     * Fetches the server time before creating the order. onFinish is empty here on purpose of the
     * flow: the loading indicator stays up through success into book, and each failure path closes
     * it itself.
     */
    private void checkServerTimeForBook() {
        if (mOrderMoney <= 0) {
            ToastUtil.normal("Please select a product first!");
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getSystemTime(),
                new NetCallbackBase<Long>() {
                    @Override
                    public void onSuccess(Long serverTime) {
                        book(serverTime);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                        closeLoading();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * The total is checked again because this runs after an asynchronous call. A server time of
     * zero or less stops the flow and hides loading.
     */
    private void book(long serverTime) {
        if (mOrderMoney <= 0) {
            ToastUtil.normal("Please select a product first!");
            return;
        }
        if (serverTime <= 0) {
            ToastUtil.normal("Server time error!");
            closeLoading();
            return;
        }
        // The order is built from the per-day entries, the stay times and the server time.
        CreateOrderParam createOrderParam = new CreateOrderParam(mGuestInfo
                , mHotelInfo
                , mRoomInfo
                , mEveryDayUnitInfoList
                , mInTime
                , mOutTime
                , serverTime);
        // On success, checkKycAfterReserve takes over closing the loading indicator. On failure it
        // is closed here.
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().createOrder(createOrderParam),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtil.normal(getString(R.string.book_success));
                        checkKycAfterReserve();
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                        closeLoading();
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * The verify level comes from the selected plan if there is one, else from the room. Null or
     * none means loading is closed and the screen quits at once, with no KYC request.
     */
    private void checkKycAfterReserve() {
        Integer verifyLevel = mSelectedPlan == null ? mRoomInfo.getVerifyLevel() : mSelectedPlan.getVerifyLevel();
        if (verifyLevel == null || verifyLevel == BCLWalletConstants.VERIFY_LEVEL_NONE) {
            closeLoading();
            quit();
            return;
        }
        // KYC status decides the exit. Success quits. In review, none or failed shows a hint whose
        // dismissal quits. A null entity only shows a toast and leaves the dialog open. Any other
        // status does nothing more. A request failure quits.
        mAction.addSubscription(ApiWrapper.getInstance().kycCheck(),
                new NetCallbackBase<KYCEntity>() {
                    @Override
                    public void onSuccess(KYCEntity kycEntity) {
                        if (kycEntity == null) {
                            ToastUtil.normal(getString(R.string.kyc_no));
                            return;
                        }
                        int status = kycEntity.getStatus();
                        if (status == KYCActivity.SUCCESS_KYC) {
                            quit();
                        } else if (status == KYCActivity.INPREVIEW_KYC || status == KYCActivity.NO_KYC || status == KYCActivity.FAIL_KYC) {
                            showKycHintDialog();
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                        quit();
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                });
    }

    /**
     * Stores the policy list for the cancel hint dialog and shows the hint view only when the list
     * is non-empty. A null fragment manager means the fragment is gone, so the result is dropped.
     * A failure only shows a toast.
     */
    private void queryCancelPolicy() {
        mAction.addSubscription(ApiWrapper.getInstance().queryCancelPolicy(mHotelInfo.getOrgId(),
                mHotelInfo.getHotelId()),
                new NetCallbackBase<CommonListResult<CancelPolicyInfo>>() {
                    @Override
                    public void onSuccess(CommonListResult<CancelPolicyInfo> result) {
                        if (getFragmentManager() == null)
                            return;
                        mCancelPolicyList = result == null ? null : result.list;
                        if (mCancelPolicyList != null && mCancelPolicyList.size() > 0) {
                            mCancelHintV.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        ToastUtil.normal(message);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * The confirm button has no listener, so it just closes the alert. Any dismissal, by button,
     * back or outside touch, then runs quit.
     */
    private void showKycHintDialog() {
        if (getActivity() == null) return;
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.reserve_no_kyc_hint)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        quit();
                    }
                })
                .setPositiveButton(R.string.confirm, null)
                .create().show();
    }

    /**
     * Closes this dialog, then finishes the host activity if the fragment is still attached.
     */
    private void quit() {
        dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
