/*
 * Offers the actions for one stay in a dialog: order detail, receipt, cancel or pay. setData must
 * supply the StayListModel before the view is built, since initView reads its cancel flag and
 * invoice id to hide or show rows. Cancelling is a chain. The order detail is fetched, its
 * hour-rental flag is stored in a field, and the hotel's cancel policy is fetched. A
 * CancelHintDialogFragment then shows the policy and calls cancelOrder when the user confirms.
 * Paying fetches the order detail again and hands it to PayDialogFragment. A successful cancel
 * refreshes the first KeyboxFragment found in the fragment manager, then closes this dialog.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CancelPolicyInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomDetailActivity;
import com.braletor.blockchains.bclwallet.views.fragments.tab.KeyboxFragment;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

public class MoreOptionDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    View mDetailV;
    View mReceiptV;
    View mTransDetailV;
    View mCancelV;
    View mPayV;
    /**
     * The stay this dialog acts on; every request uses its order number or order id together with
     * its organisation id.
     */
    private StayListModel mSelectedRoom;

    public void setData(StayListModel content) {
        mSelectedRoom = content;
    }

    @Override
    int getLayoutIds() {
        return R.layout.layout_dialog_moreoption;
    }

    @Override
    void initView(View view) {
        mReceiptV = view.findViewById(R.id.ll_receipt);
        view.findViewById(R.id.ifClose).setOnClickListener(this);
        mReceiptV.setOnClickListener(this);

        mDetailV = view.findViewById(R.id.ll_detail);
        mTransDetailV = view.findViewById(R.id.ll_trans_detail);
        mCancelV = view.findViewById(R.id.ll_cancel);
        mPayV = view.findViewById(R.id.ll_pay_now);
        mDetailV.setOnClickListener(this);
        mTransDetailV.setOnClickListener(this);
        mCancelV.setOnClickListener(this);
        mPayV.setOnClickListener(this);
        // When the stay cannot be cancelled, the cancel row and its divider are hidden together.
        if (!mSelectedRoom.canCancel()) {
            view.findViewById(R.id.ll_cancel).setVisibility(View.GONE);
            view.findViewById(R.id.cancel_divider).setVisibility(View.GONE);
        }
        // The receipt row and its divider are made visible only when the stay has a non-empty
        // invoice id.
        if (!TextUtils.isEmpty(mSelectedRoom.getInvoiceId())) {
            mReceiptV.setVisibility(View.VISIBLE);
            view.findViewById(R.id.receipt_divider).setVisibility(View.VISIBLE);

        }
        // The four action rows are guarded against repeated taps once the window is attached; the
        // receipt row and the close button are not.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mDetailV);
                HookViewUtil.hookViewMultiClick(mTransDetailV);
                HookViewUtil.hookViewMultiClick(mCancelV);
                HookViewUtil.hookViewMultiClick(mPayV);
            }
        });
    }

    /**
     * Set by the flatMap in queryCancelPolicy from the fetched order detail and read in onSuccess
     * to build the cancel hint; it keeps its value from any earlier query.
     */
    boolean isHourRental = false;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ifClose) {
            dismiss();
        } else if (v.getId() == R.id.ll_detail) {
            // The detail row and the transaction detail row open the same order detail screen.
            go2OrderDetailPage();
        } else if (v.getId() == R.id.ll_trans_detail) {
            go2OrderDetailPage();
        } else if (v.getId() == R.id.ll_cancel) {
            // Cancelling ends by showing another dialog fragment, so it needs both an activity and
            // a fragment manager.
            if (getActivity() == null || getFragmentManager() == null) {
                return;
            }
            queryCancelPolicy();
        } else if (v.getId() == R.id.ll_pay_now) {
            preparePay();
        } else if (v.getId() == R.id.ll_receipt) {
            // The receipt screen receives the stay under the same "keybox_room_info" key that the
            // order detail page uses, and this dialog then closes.
            Bundle params = new Bundle();
            params.putSerializable("keybox_room_info", mSelectedRoom);
            ActivityStack.getInstance().navigateTo(getActivity(), "/bclwalletmodule/receiptactivity", params, -1);
            dismiss();
        }
    }

    private void queryCancelPolicy() {
        showLoading();
        // Chains two requests: the order detail first, then the cancel policy for the organisation
        // id and hotel id taken from that detail.
        Observable<HttpResult<CommonListResult<CancelPolicyInfo>>> observable = ApiWrapper.getInstance().postOrderDetail(mSelectedRoom.getOrderNo(),
                mSelectedRoom.getOrgId())
                .flatMap(new Function<HttpResult<OrderDetailModel>, ObservableSource<HttpResult<CommonListResult<CancelPolicyInfo>>>>() {
                    @Override
                    public ObservableSource<HttpResult<CommonListResult<CancelPolicyInfo>>> apply(HttpResult<OrderDetailModel> result) throws Exception {
                        // Only code "0" with non-null data continues. Any other result becomes an
                        // ApiException carrying the server code and message, which reaches
                        // onFailure and skips the policy request.
                        if ("0".equals(result.getCode()) && result.getData() != null) {
                            OrderDetailModel detailModel = result.getData();
                            isHourRental = detailModel.isHourRental();
                            return ApiWrapper.getInstance().queryCancelPolicy(detailModel.getOrgId(), detailModel.getHotelId());
                        } else {
                            return Observable.error(new ApiException(result.getCode(), result.getMessage()));
                        }
                    }
                });
        mAction.addSubscription(observable, new NetCallbackBase<CommonListResult<CancelPolicyInfo>>() {

            @Override
            public void onSuccess(CommonListResult<CancelPolicyInfo> data) {
                // The dialog may be detached by the time the response arrives; in that case no
                // hint is shown.
                if (getFragmentManager() == null) {
                    return;
                }
                // A null result passes a null list to the hint dialog, not an empty one.
                List<CancelPolicyInfo> cancelPolicyInfoList;
                if (data == null) {
                    cancelPolicyInfoList = null;
                } else {
                    cancelPolicyInfoList = data.list;
                }
                CancelHintDialogFragment fragment = new CancelHintDialogFragment();
                // The check-in value is passed as a long together with the hour-rental flag, and
                // confirming in the hint dialog calls cancelOrder on this dialog.
                fragment.init(isHourRental, (long) mSelectedRoom.getCheckin(), cancelPolicyInfoList, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelOrder();
                    }
                });
                fragment.show(getFragmentManager(), "CancelHintDialogFragment");
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    private void go2RoomDetail(OrderDetailModel detail) {
        if (detail != null) {
            Intent intent = new Intent(getContext(), HotelRoomDetailActivity.class);
            intent.putExtra("keybox_room_info", detail);
            intent.putExtra("hotel_name", detail.getHotelName());
            startActivity(intent);
            dismiss();
        }
    }

    private void go2OrderDetailPage() {
        Bundle params = new Bundle();
        params.putSerializable("keybox_room_info", mSelectedRoom);
        ActivityStack.getInstance().navigateTo(getActivity(), "/bclwalletmodule/orderdetailactivity", params, -1);
        dismiss();
    }

    private void getOrderDetail() {
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().postOrderDetail(mSelectedRoom.getOrderNo(), mSelectedRoom.getOrgId()), new NetCallbackBase<OrderDetailModel>() {

            @Override
            public void onSuccess(OrderDetailModel data) {
                go2RoomDetail(data);
            }

            @Override
            public void onFailure(String code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.normal(message);
                }
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }


    public void cancelOrder() {
        // Stops with a toast when the logged-in user has no uid; the uid itself is not sent with
        // the cancel request.
        String currentPerson = BCLLogin.getInstance().getUser().getUid();
        if (TextUtils.isEmpty(currentPerson)) {
            ToastUtil.normal(getString(R.string.user_not_exist));
            return;
        }
        showLoading();
        // Cancelling uses the order id, while the detail lookups use the order number.
        mAction.addSubscription(ApiWrapper.getInstance().cancelOrder(mSelectedRoom.getOrderId(), mSelectedRoom.getOrgId()), new NetCallbackBase<Object>() {

            @Override
            public void onSuccess(Object data) {
                // On success the key box list is refreshed and this dialog closes; a failure only
                // toasts a non-empty message and leaves the dialog open.
                ToastUtil.normal(getString(R.string.cancel_succeed));
                refreshData();
                dismiss();
            }

            @Override
            public void onFailure(String code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.normal(message);
                }
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    private void preparePay() {
        // Same uid guard as cancelOrder, checked before any loading or request starts.
        String currentPerson = BCLLogin.getInstance().getUser().getUid();
        if (TextUtils.isEmpty(currentPerson)) {
            ToastUtil.normal(getString(R.string.user_not_exist));
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().postOrderDetail(mSelectedRoom.getOrderNo(), mSelectedRoom.getOrgId()), new NetCallbackBase<OrderDetailModel>() {

            @Override
            public void onSuccess(OrderDetailModel data) {
                // A null detail or a detached dialog shows a fixed order error toast, and no
                // payment dialog is shown.
                if (data == null || getFragmentManager() == null) {
                    ToastUtil.normal("订单错误!");
                    return;
                }
                // The payment dialog is shown on the same fragment manager before this one
                // dismisses, so it stays open after this dialog closes.
                PayDialogFragment fragment = new PayDialogFragment();
                fragment.setData(data);
                fragment.show(getFragmentManager(), "PayDialogFragment");
                dismiss();
            }

            @Override
            public void onFailure(String code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.normal(message);
                }
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    public void refreshData() {
        // Without a fragment manager nothing is refreshed.
        if (getFragmentManager() == null) {
            return;
        }
        List<Fragment> fragments = getFragmentManager().getFragments();
        int count = fragments.size();
        // Only the first KeyboxFragment found is refreshed, with a null argument; if none is
        // present the loop ends without a refresh.
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof KeyboxFragment) {
                ((KeyboxFragment) fragment).refreshFragment(null);
                return;
            }
        }
    }
}
