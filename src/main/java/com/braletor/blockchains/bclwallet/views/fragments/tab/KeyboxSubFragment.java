/*
 * Shows one booked stay, passed in the fragment arguments under "model", and lets the user act on
 * it: check in, check out, pay, share, view the door PIN or open the lock over Bluetooth.
 * setRoomState picks which buttons are visible from the order state letter, and the click listener
 * sends each tap to a method that usually loads the order detail first and then opens a dialog or
 * calls the server. getOrderDetail is the shared source of that detail; it reuses mOrderDetail
 * once preparePay has cached it. Door opening goes through the parent KeyboxFragment, which must
 * be set with setParentFragment beforehand. The Bluetooth side calls startWaveView, stopWaveView
 * and refreshLockStatus, which share mAnimator with the lock click guard.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.BluetoothService;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.image.RoundTransformCenterCrop;
import com.braletor.blockchains.bclwallet.model.BillDetail;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.PinInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.ShareInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.CheckOutParam;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomDetailActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.CheckInDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.CheckInSelectRoomDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.MoreOptionDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.PayDialogFragment;
import com.braletor.blockchains.bclwallet.views.widget.CheckInOutView;
import com.braletor.blockchains.bclwallet.views.widget.GallyPageTransformer;
import com.braletor.blockchains.bclwallet.views.widget.InputPasswordView;
import com.braletor.blockchains.bclwallet.views.widget.LockView;
import com.braletor.blockchains.bclwallet.views.widget.WaveView;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import gdut.bsx.share2.Share2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Page for a single stay inside the keybox tab; it is filled once in prepareFragment and then
 * changes only through clicks, network callbacks and the public lock methods.
 */
public class KeyboxSubFragment extends BaseFragment {

    private TextView mShowPinView;
    private TextView mRoomNoV;
    private View mLlMoreOptions;
    private View mLlCheckIn;
    private View mLlCheckOut;
    private View mLlPayNow;
    private View mLlPending;
    private View mLlCheckWrap;
    private View mLlShowPin;
    private View mCommonV;
    private TextView mCommonTx;
    private View mRefreshBtn;
    private View mShareBtn;
    private WaveView mLockWaveView;

    private View mUnitInfoContainerV;
    private TextView mOrderStatusV;
    private LockView mLockView;
    private View mPinContainerV;
    private BGABanner mBannerContent;
    private TextView mPinAvailableRangeV;
    private InputPasswordView mPinV;
    private TextView mPlaceNameV;
    private View mReservationHintV;
    private View mStatusBtnHolderV;
    private View mOrderInfoContainerV;
    private TextView mOrderContactV;
    private TextView mReservationIdV;
    private TextView mContactV;


    /**
     * True while the PIN panel replaces the lock view; it is changed only in switchShowPinView,
     * and only when PIN info is already loaded.
     */
    private boolean mIsShowPin = false;
    private CheckInOutView mCheckTime;
    private TextView mTvHotelName;
    private TextView mTvHotelLocation;
    private TextView mTvHotelMap;

    private BaseActivity mActivity;

    /**
     * Rotation animator on the refresh button; while it is non-null and running, a lock tap is
     * refused with a "connecting" toast, so stopWaveView must clear it before the door can be
     * opened again.
     */
    private ValueAnimator mAnimator;

    /**
     * The stay being shown, read from the arguments in initData; most click handlers dereference
     * it with no null check, so they rely on initData having run first.
     */
    private StayListModel mSelectedRoom;
    /**
     * Created at the end of prepareFragment and used only by the refresh button to send the
     * Bluetooth connect request.
     */
    LocalBroadcastManager mBroadcastManager;
    /**
     * Target of openDoor; the lock click dereferences it, so setParentFragment must be called
     * before the user can tap the lock.
     */
    private KeyboxFragment mParentFragment;

    @Override
    public int bindLayoutID() {
        return R.layout.fragment_keyboxsub;
    }

    /**
     * The order matters: views are looked up first, initData then writes into them, and listeners
     * are attached last, so no click arrives before the data is set.
     */
    @Override
    public void prepareFragment() {
        mActivity = (BaseActivity) getActivity();
        mActivity.setTitle("");
        initViews();
        initData();
        initListener();
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    private void initListener() {
        mShowPinView.setOnClickListener(onClickListener);
        mShareBtn.setOnClickListener(onClickListener);
        mRefreshBtn.setOnClickListener(onClickListener);
        mLlCheckOut.setOnClickListener(onClickListener);
        mLlShowPin.setOnClickListener(onClickListener);
        mLlCheckIn.setOnClickListener(onClickListener);
        mTvHotelMap.setOnClickListener(onClickListener);
        mLlMoreOptions.setOnClickListener(onClickListener);
        mCommonV.setOnClickListener(onClickListener);
        mLlPayNow.setOnClickListener(onClickListener);
        mLockView.setOnClickListener(onClickListener);
    }

    /**
     * One listener serves every clickable view and branches on the view id; the ids match the
     * views wired in initListener.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            if (viewId == R.id.lockView) {

                // With no stay loaded there is nothing to open, so the user is asked to connect a
                // device instead.
                if (mSelectedRoom == null) {
                    ToastUtil.normal(getString(R.string.please_connect_device));
                    return;
                }

                // A running animator means a connection attempt is still in progress, so a second
                // open request is refused rather than queued.
                if (mAnimator != null && mAnimator.isRunning()) {
                    ToastUtil.normal(getString(R.string.connecting));
                    return;
                }
                openDoor();

            } else if (viewId == R.id.tvHotelMap) {
                // The hotel name is used as the Location provider string; only the coordinates and
                // that label travel in the bundle, under the key "loc", to the map route.
                Location locationA = new Location(mSelectedRoom.getHotelName());
                locationA.setLatitude(mSelectedRoom.getGpsLat());
                locationA.setLongitude(mSelectedRoom.getGpsLon());

                Bundle bundle = new Bundle();

                bundle.putParcelable("loc", locationA);

                navigateTo("/eaglegooglemap/mapsactivity", bundle);
            } else if (viewId == R.id.llMoreOptions) {
                // getFragmentManager returns null once the fragment is detached, and showing a
                // dialog then would fail.
                if (getFragmentManager() == null) {
                    return;
                }
                MoreOptionDialogFragment moreOptionDialogFragment = new MoreOptionDialogFragment();
                moreOptionDialogFragment.setData(mSelectedRoom);
                moreOptionDialogFragment.show(getFragmentManager(), "MoreOptionDialogFragment");

            } else if (viewId == R.id.rl_common) {

            } else if (viewId == R.id.llPayNow) {
                preparePay();

            } else if (viewId == R.id.llCheckIn) {
                // The room-arranged flag picks between the room-selection dialog and the plain
                // check-in dialog; see checkIn.
                checkIn(mSelectedRoom.isRoomArranged());
            } else if (viewId == R.id.llCheckOut) {
                showCheckOutDialog();
            } else if (viewId == R.id.share_btn) {
                createShare();
            } else if (viewId == R.id.key) {
                // The PIN and Bluetooth toggle works only for a checked-in stay (state "I"); in
                // any other state the tap does nothing.
                if ("I".equals(mSelectedRoom.getOrderStateNo())) {
                    switchShowPinView(!mIsShowPin, true);
                }
            } else if (viewId == R.id.refresh_btn) {
                // The Bluetooth service is reached by a local broadcast whose "operation" extra
                // asks it to connect; the reply arrives later through the public lock methods.
                Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
                intent.putExtra("operation", BluetoothService.OPERATION_REQUEST_CONNECT);
                mBroadcastManager.sendBroadcast(intent);
            }
        }
    };

    private void initViews() {
        mOrderStatusV = findView(R.id.status_text);
        mOrderInfoContainerV = findView(R.id.order_info_container);
        mUnitInfoContainerV = findView(R.id.unit_info_container);
        mOrderContactV = findView(R.id.order_contact);
        mPinAvailableRangeV = findView(R.id.available_time_range);
        mPinContainerV = findView(R.id.password_container);
        mPlaceNameV = findView(R.id.place_name);
        mReservationHintV = findView(R.id.reservation_hint);
        mStatusBtnHolderV = findView(R.id.rlPayStatus);
        mReservationIdV = findView(R.id.reservation_id);
        mContactV = findView(R.id.contact);
        mPinV = findView(R.id.pin);
        mShareBtn = findView(R.id.share_btn);
        mRefreshBtn = findView(R.id.refresh_btn);
        mCommonTx = findView(R.id.common_tx);

        mCommonV = findView(R.id.rl_common);
        mCheckTime = findView(R.id.checkTime);
        mTvHotelName = findView(R.id.tvHotelName);
        mTvHotelLocation = findView(R.id.tvHotelLocation);

        mTvHotelMap = findView(R.id.tvHotelMap);

        mLlCheckWrap = findView(R.id.llCheckWrap);
        mLlShowPin = findView(R.id.llShowPin);

        mLlCheckOut = findView(R.id.llCheckOut);
        mLlPending = findView(R.id.llPending);
        mLlPayNow = findView(R.id.llPayNow);
        mLlCheckIn = findView(R.id.llCheckIn);
        mLockView = findView(R.id.lockView);

        mLlMoreOptions = findView(R.id.llMoreOptions);
        mRoomNoV = findView(R.id.room_no);
        mShowPinView = findView(R.id.key);

        // setUpWave runs before initBanner and before any data is bound, so mLockWaveView is
        // non-null from here on; stopWaveView and refreshLockStatus use that as their sign that
        // the views exist.
        setUpWave();
        mCheckTime.setTitleTexts(R.string.checked_in, R.string.checked_out);
        initBanner();
    }

    /**
     * Sets up the pulsing rings around the lock; every value is passed unchanged to WaveView, and
     * the colour comes from the primary theme colour.
     */
    public void setUpWave() {
        mLockWaveView = findView(R.id.lock_wave_view);

        mLockWaveView.setSpeed(4000);
        mLockWaveView.setOneWaveDuration(4000);
        mLockWaveView.setMaxRadiusRate(1.2f);
        mLockWaveView.setStyle(Paint.Style.STROKE);
        mLockWaveView.setInitialRadius(110f);
        mLockWaveView.setColor(getResources().getColor(R.color.colorPrimary));
        mLockWaveView.setInterpolator(new LinearOutSlowInInterpolator());
    }

    /**
     * Fills the page from the StayListModel in the arguments; a missing "model" entry makes the
     * first dereference fail.
     */
    private void initData() {
        mSelectedRoom = ((StayListModel) getIntentData().getSerializable("model"));
        mTvHotelName.setText(mSelectedRoom.getHotelName());
        mCheckTime.refreshData(mSelectedRoom);
        // The room number line is set only when one exists; otherwise the layout's default text
        // stays.
        if (!TextUtils.isEmpty(mSelectedRoom.getRoomNo())) {
            mRoomNoV.setText(getString(R.string.room_no, mSelectedRoom.getRoomNo()));
        }

        mTvHotelName.setText(mSelectedRoom.getHotelName());
        mOrderContactV.setText(mSelectedRoom.getOrderContact());

        mContactV.setText(mSelectedRoom.getOrderContact());
        mReservationIdV.setText(mSelectedRoom.getOrderId());

        // The image list feeds the banner adapter set up in initBanner, one page per URL string.
        mBannerContent.setData(mSelectedRoom.getImages(), null);

        setRoomState();

        // Only the owner of the booking sees the pay or status buttons and the extra options;
        // guests and shared users get a read-only view.
        if (!"owner".equalsIgnoreCase(mSelectedRoom.getRelationType())) {
            mStatusBtnHolderV.setVisibility(View.GONE);
            mLlMoreOptions.setVisibility(View.GONE);
        }

        // A stay with a unit id shows the unit block. Without one, the order block is shown and
        // its contact line is overwritten with the hotel name, replacing the contact set a few
        // lines above.
        if (!TextUtils.isEmpty(mSelectedRoom.getUnitId())) {
            mOrderInfoContainerV.setVisibility(View.GONE);
            mUnitInfoContainerV.setVisibility(View.VISIBLE);
        } else {
            mOrderContactV.setText(mSelectedRoom.getHotelName());
            mOrderInfoContainerV.setVisibility(View.VISIBLE);
            mUnitInfoContainerV.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mSelectedRoom.getHotelName())) {
            mPlaceNameV.setText(mSelectedRoom.getHotelName());
            mPlaceNameV.setVisibility(View.VISIBLE);
        } else {
            mPlaceNameV.setVisibility(View.GONE);
        }

    }

    /**
     * Every action view is hidden and the lock disabled first, and then only the views for the
     * current state are shown. A state outside "A", "I", "O" and "C" therefore leaves all of them
     * hidden and the lock disabled until setLockIsReady is called.
     */
    private void setRoomState() {
        String orderStateNo = mSelectedRoom.getOrderStateNo();
        mCommonV.setVisibility(View.GONE);
        mLlPayNow.setVisibility(View.GONE);
        mLlCheckWrap.setVisibility(View.GONE);
        mLlPending.setVisibility(View.GONE);
        mLlCheckIn.setVisibility(View.GONE);
        mLockView.setEnabled(false);
        mShareBtn.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
        // State "A" is a booking that has not been checked in yet; showCanCheckInView may still
        // grey the button out if check-in is too far ahead.
        if ("A".equals(orderStateNo)) {
            showCanCheckInView();
            mOrderStatusV.setText(R.string.keybox_checkin);
        } else if ("I".equals(orderStateNo)) {
            mOrderStatusV.setText(R.string.keybox_checkout);

            mLlCheckWrap.setVisibility(View.VISIBLE);
            mShowPinView.setVisibility(View.VISIBLE);
            mTvHotelMap.setBackgroundResource(R.drawable.shape_rec_grey_rr_8);

            // Sharing is offered to the owner, but the next check forces it to INVISIBLE when
            // there is no unit id. So the button shows only for an owner with a unit, and
            // INVISIBLE keeps its space in the layout.
            if ("owner".equalsIgnoreCase(mSelectedRoom.getRelationType())) {
                mShareBtn.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(mSelectedRoom.getUnitId())) {
                mShareBtn.setVisibility(View.INVISIBLE);
            } else {
                // The PIN panel is set up only for unit stays; passing false for loading means the
                // PIN fetch happens quietly when the page opens.
                switchShowPinView(mIsShowPin, false);
            }

        } else if ("O".equals(orderStateNo)) {//离开
            mCommonV.setVisibility(View.VISIBLE);
            mCommonTx.setText(R.string.booking_leave);
        } else if ("C".equals(orderStateNo)) {
            mCommonV.setVisibility(View.VISIBLE);
            mCommonTx.setText(R.string.canceled);
        }
    }


    /**
     * Ends the rotation when the page is no longer visible, so it does not keep running in the
     * background and the lock guard is reset.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopWaveView();
    }

    /**
     * Each banner page loads its URL with Glide as a bitmap with rounded corners of radius 30,
     * skips the memory cache and shows a placeholder until the image loads. Tapping any page opens
     * the room detail, whichever image was tapped.
     */
    private void initBanner() {
        mBannerContent = findView(R.id.banner_content);
        mBannerContent.setPageTransformer(new GallyPageTransformer());
        mBannerContent.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                RoundTransformCenterCrop roundTransformCenterCrop = new RoundTransformCenterCrop(getContext(), 30);
                roundTransformCenterCrop.setExceptCorner(false, false, false, false);
                Glide.with(getActivity())
                        .load(model)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.no_pic1)
                        .transform(roundTransformCenterCrop)
                        .dontAnimate()
                        .into(itemView);
            }
        });
        mBannerContent.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                go2RoomDetail();
            }
        });
    }

    /**
     * The Bluetooth work itself lives in the parent fragment; this page only forwards the request.
     */
    private void openDoor() {
        mParentFragment.openDoor();
    }


    /**
     * Only logs; the real refresh of the stay list is done by KeyboxFragment through refresh().
     */
    @Override
    public void refreshFragment() {
        L.e("keyboxSubFragment refreshFragment--------------");
    }

    /**
     * Greys out check-in when the stay starts more than two days from now. getInTime is in
     * seconds, so it is multiplied by 1000 as a long before being compared with the clock in
     * milliseconds. For example, a start three days away gives 259,200,000 ms, which is more than
     * 172,800,000 ms, so the button is disabled. A start time of 0 or less skips the check and
     * leaves it enabled.
     */
    private void showCanCheckInView() {
        mLlCheckIn.setVisibility(View.VISIBLE);
        long nowTimestamp = System.currentTimeMillis();
        if (mSelectedRoom.getInTime() > 0 && ((long) mSelectedRoom.getInTime() * 1000L - nowTimestamp) > 24 * 3600 * 2 * 1000L) {
            // The text colour lookup needs a Context, so a detached fragment stops here after the
            // button is already visible but still enabled.
            if (getContext() == null) {
                return;
            }
            mLlCheckIn.setEnabled(false);
            mLlCheckIn.setBackgroundResource(R.drawable.shape_rec_grey_r_8);
            TextView textView = findView(R.id.check_in_text);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * Toggles between the PIN panel and the lock. When PIN info is cached it switches at once.
     * Otherwise it fetches the order detail, then the unit PIN, stores the result and calls itself
     * again with loading off. The second call finds the PIN info and takes the first branch, so it
     * goes only one level deep.
     */
    private void switchShowPinView(boolean isShow, boolean hasLoading) {
        if (getContext() == null) {
            return;
        }
        if (mSelectedRoom.getPinInfo() != null) {
            mIsShowPin = isShow;
            if (mIsShowPin) {
                mPinContainerV.setVisibility(View.VISIBLE);
                mLockView.setVisibility(View.GONE);

                // The PIN box is sized to the panel PIN's length, so a six-digit PIN gives six
                // cells; an empty panel PIN leaves the box and the time range as they were.
                if (!TextUtils.isEmpty(mSelectedRoom.getPinInfo().getPanelPin())) {
                    mPinV.setMaxCount(mSelectedRoom.getPinInfo().getPanelPin().length());
                    mPinV.setText(mSelectedRoom.getPinInfo().getPanelPin());
                    mPinAvailableRangeV.setText(mSelectedRoom.getPinInfo().getAvailableTimeRange());
                }
                // While the PIN is shown, the toggle button offers a way back to the Bluetooth
                // lock, and the reconnect button is hidden because it belongs to the lock view.
                mShowPinView.setText("Bluetooth");
                mRefreshBtn.setVisibility(View.GONE);
            } else {
                mPinContainerV.setVisibility(View.GONE);
                mLockView.setVisibility(View.VISIBLE);
                mShowPinView.setText(R.string.password);
                // The reconnect button appears only when a Bluetooth PIN exists and the current
                // time falls in its valid range; otherwise reconnecting would not help.
                if (!TextUtils.isEmpty(mSelectedRoom.getPinInfo().getPin())) {
                    if (mSelectedRoom.getPinInfo().isInAvailableTimeRange()) {
                        mRefreshBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            Observable observable = getOrderDetail().flatMap(new Function<OrderDetailModel, ObservableSource<HttpResult<PinInfo>>>() {
                @Override
                public ObservableSource<HttpResult<PinInfo>> apply(OrderDetailModel orderDetailModel) throws Exception {
                    // The unit id comes from the freshly loaded order detail, not from the stay
                    // model, while the order id comes from the stay model.
                    return ApiWrapper.getInstance().getUnitPin(orderDetailModel.getUnitId(), mSelectedRoom.getOrderId());
                }
            });
            if (hasLoading) {
                showLoading();
            }
            mAction.addSubscription(observable, new NetCallbackBase<PinInfo>() {

                @Override
                public void onSuccess(PinInfo httpResult) {
                    // A null PIN from the server leaves the view as it was, and mIsShowPin stays
                    // unchanged.
                    if (httpResult == null) {
                        return;
                    }
                    mSelectedRoom.setPinInfo(httpResult);
                    switchShowPinView(isShow, false);
                    // A missing PIN during its valid window is reported only for the room that
                    // BluetoothService currently has selected, so background loads for other rooms
                    // stay silent.
                    if (mSelectedRoom.getPinInfo().isInAvailableTimeRange() && TextUtils.isEmpty(httpResult.getPin())) {
                        if (BluetoothService.sCurrentSelectedRoom != null && mSelectedRoom.equals(BluetoothService.sCurrentSelectedRoom)) {
                            ToastUtil.normal(getString(R.string.pin_not_get));
                        }
                    }
                }

                @Override
                public void onFailure(String code, String msg) {
                    ToastUtil.normal(msg);
                }

                @Override
                public void onFinish() {
                    closeLoading();
                }
            });

        }

    }

    /**
     * Finds the first KeyboxFragment among the fragments in the same fragment manager and asks it
     * to reload with a null argument; check-out uses this so the list shows the new state.
     */
    private void refresh() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        for (int i = 0, len = fragments.size(); i < len; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof KeyboxFragment) {
                ((KeyboxFragment) fragment).refreshFragment(null);
                break;
            }
        }
    }

    /**
     * Loads the order detail and then opens the room-selection dialog when no room is arranged
     * yet, or the direct check-in dialog when one is; both dialogs receive the detail.
     */
    private void checkIn(boolean isRoomArranged) {
        showLoading();
        mAction.addSubscription(getOrderDetail(), new BaseApiCallback<OrderDetailModel>() {

            @Override
            protected void safeOnNext(OrderDetailModel t) {
                if (getFragmentManager() == null) {
                    return;
                }
                if (!isRoomArranged) {
                    CheckInSelectRoomDialogFragment checkInSelectRoomDialogFragment = new CheckInSelectRoomDialogFragment();
                    checkInSelectRoomDialogFragment.setData(t);
                    checkInSelectRoomDialogFragment.show(getFragmentManager(), "CheckInSelectRoomDialogFragment");
                } else {
                    CheckInDialogFragment checkInDialogFragment = new CheckInDialogFragment();
                    checkInDialogFragment.setData(t, null);
                    checkInDialogFragment.show(getFragmentManager(), "CheckInDialogFragment");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }


    /**
     * Check-out is not reversible from this page, so it first asks for confirmation; Cancel has no
     * listener and simply closes the dialog.
     */
    private void showCheckOutDialog() {
        if (getActivity() == null) {
            return;
        }
        String message = getString(R.string.sure_to_check_out);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.confirm)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkOut();
                    }
                })
                .create()
                .show();
    }

    /**
     * Builds the check-out request from the order detail, so a failed detail load ends in
     * onFailure without calling the check-out API. On success the parent list is refreshed through
     * refresh().
     */
    private void checkOut() {

        Observable observable = getOrderDetail().flatMap(new Function<OrderDetailModel, ObservableSource<HttpResult<Object>>>() {
            @Override
            public ObservableSource<HttpResult<Object>> apply(OrderDetailModel orderDetailModel) throws Exception {
                CheckOutParam checkOutParam = new CheckOutParam(orderDetailModel);
                return ApiWrapper.getInstance().checkOutOrder(checkOutParam);
            }
        });

        showLoading();
        mAction.addSubscription(observable, new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object t) {
                ToastUtil.normal(getString(R.string.check_out_success));
                refresh();
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }


    /**
     * Opens the hotel room detail screen with the full order detail and the hotel name taken from
     * that detail, not from the stay model.
     */
    private void go2RoomDetail() {
        showLoading();
        mAction.addSubscription(getOrderDetail(), new BaseApiCallback<OrderDetailModel>() {

            @Override
            protected void safeOnNext(OrderDetailModel t) {
                Intent intent = new Intent(getContext(), HotelRoomDetailActivity.class);
                intent.putExtra("keybox_room_info", t);
                intent.putExtra("hotel_name", t.getHotelName());
                startActivity(intent);
            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }


    /**
     * Returns the order detail as an Observable. The cache check runs inside Observable.create, so
     * mOrderDetail is read when the Observable is subscribed, not when this method is called. A
     * non-null cache is emitted at once. Otherwise it fails early when there is no user uid, and
     * else it posts the order number and org id and unwraps the HttpResult. A null result or null
     * data becomes an error. A detail loaded here is not written back to mOrderDetail.
     */
    private Observable<OrderDetailModel> getOrderDetail() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (mOrderDetail != null) {
                    e.onNext(true);
                } else {
                    e.onNext(false);
                }
                e.onComplete();
            }
        }).flatMap(new Function<Boolean, ObservableSource<OrderDetailModel>>() {
            @Override
            public ObservableSource<OrderDetailModel> apply(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    return Observable.just(mOrderDetail);
                }

                if (TextUtils.isEmpty(BCLLogin.getInstance().getUser().getUid())) {
                    ToastUtil.normal(getString(R.string.user_not_exist));
                    return Observable.error(new NullPointerException("user uid is null "));
                }
                return ApiWrapper.getInstance().postOrderDetail(mSelectedRoom.getOrderNo(), mSelectedRoom.getOrgId())
                        .flatMap(new Function<HttpResult<OrderDetailModel>, ObservableSource<OrderDetailModel>>() {
                            @Override
                            public ObservableSource<OrderDetailModel> apply(HttpResult<OrderDetailModel> orderDetailModelHttpResult) throws Exception {
                                if (orderDetailModelHttpResult == null || orderDetailModelHttpResult.getData() == null) {
                                    return Observable.error(new NullPointerException("get orderDetail fail"));
                                }
                                return Observable.just(orderDetailModelHttpResult.getData());
                            }
                        });
            }
        });
    }


    /**
     * Cache used by getOrderDetail and the pay dialog; only preparePay writes it.
     */
    OrderDetailModel mOrderDetail;
    /**
     * First bill of the cached order; once it is set, later pay taps skip the network.
     */
    BillDetail mBillDetail;

    /**
     * Goes straight to the pay dialog when a bill is cached. Otherwise it loads the order detail,
     * caches it and keeps the first bill. An order with no bills still opens the dialog but leaves
     * mBillDetail null, so the next tap loads the detail again.
     */
    private void preparePay() {
        if (mBillDetail != null) {
            go2Pay();
            return;
        }
        if (TextUtils.isEmpty(BCLLogin.getInstance().getUser().getUid())) {
            ToastUtil.normal(getString(R.string.user_not_exist));
            return;
        }
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().postOrderDetail(mSelectedRoom.getOrderNo(), mSelectedRoom.getOrgId()), new NetCallbackBase<OrderDetailModel>() {

            @Override
            public void onSuccess(OrderDetailModel result) {
                mOrderDetail = result;
                if (result != null) {
                    List<BillDetail> billDetails = result.getBillModels();
                    if (billDetails != null && !billDetails.isEmpty()) {
                        mBillDetail = billDetails.get(0);
                    }
                    go2Pay();
                } else {
                    ToastUtil.normal("订单错误!");
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                // Empty error messages are dropped, so a failure without text gives no toast.
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.normal(msg);
                }
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }

    /**
     * The dialog receives the whole order detail, not the bill; the bill field only decides
     * whether a reload is needed.
     */
    private void go2Pay() {
        if (getFragmentManager() == null) {
            return;
        }
        PayDialogFragment payDialogFragment = new PayDialogFragment();
        payDialogFragment.setData(mOrderDetail);
        payDialogFragment.show(getFragmentManager(), "PayDialogFragment");
    }

    /**
     * setRoomState disables the lock on every state change, so the Bluetooth side must call this
     * again once the device is connected.
     */
    public void setLockIsReady(boolean isReady) {
        mLockView.setEnabled(isReady);
    }

    public void setLockHint(String hint) {
        if (mLockView == null) {
            return;
        }
        mLockView.setLockHint(hint);
    }

    /**
     * Always updates the hint. A new animation starts only when none is running: the refresh
     * button turns 360 degrees every 1000 ms with linear timing and restarts 999999 times, about
     * eleven and a half days. A lock tap is refused for as long as it runs.
     */
    public void startWaveView(String hint) {
        if (mLockView == null) {
            return;
        }
        setLockHint(hint);
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ObjectAnimator.ofFloat(mRefreshBtn, "rotation", 0f, 360f);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(999999);
        mAnimator.setRepeatMode(ObjectAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();
    }

    /**
     * end() jumps the animation to its final frame; setting the field to null afterwards lets the
     * lock click guard pass again.
     */
    public void stopWaveView() {
        if (mLockWaveView == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.end();
        }
        mAnimator = null;
    }

    /**
     * Stops any running rotation and shows the lock state held in BluetoothService. When isLocked
     * is true it shows the open-door hint with showUnLock; when false it shows the close-lock hint
     * with showLock.
     */
    public void refreshLockStatus() {
        if (mLockWaveView == null) {
            return;
        }
        stopWaveView();
        if (BluetoothService.isLocked) {
            setLockHint(getString(R.string.openDoor));
            mLockView.showUnLock();
        } else {
            setLockHint(getString(R.string.close_lock));
            mLockView.showLock();
        }
    }

    public void setParentFragment(KeyboxFragment parentFragment) {
        mParentFragment = parentFragment;
    }


    /**
     * Asks the server for a share link for the order unit and hands it to the system share sheet
     * as plain text with request code 1111; a null result ends quietly once loading closes.
     */
    private void createShare() {
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().createShare(mSelectedRoom.getOrderUnitId()), new NetCallbackBase<ShareInfo>() {
            @Override
            public void onSuccess(ShareInfo result) {
                if (result == null) {
                    return;
                }
                new Share2.Builder(getActivity())
                        .setContentType("text/plain")
                        .setTextContent(result.getShareUrl())
                        .setTitle(getString(R.string.share))
                        .setOnActivityResult(1111)
                        .build()
                        .shareBySystem();

            }

            @Override
            public void onFailure(String code, String msg) {
                ToastUtil.normal(msg);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }
}
