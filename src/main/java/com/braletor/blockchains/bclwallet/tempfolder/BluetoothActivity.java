/*
 * Shows a list of lock rooms and lets the user pick one and unlock it, talking to BluetoothService
 * only through local broadcasts. Requests go out on the "com.braletor.wallet.bluetoothrequest"
 * action with an integer "operation" extra. Replies arrive on
 * "com.braletor.wallet.bluetoothoperation" through BLEBroad, which reloads rooms from
 * BluetoothService's static fields. The selected room lives both here and in
 * BluetoothService.sCurrentSelectedRoom, and selectRoom keeps the two in step and sets the unlock
 * icon. At startup the gesture password is checked when needed, then Bluetooth permission is
 * requested, and the service is started only once that permission is granted.
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.ViewDataBinding;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.BluetoothService;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.adapter.MyBluetoothAdapter;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.dialogs.WalletDialog;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.blockchains.bclwallet.views.widget.WaveView;
import com.braletor.common.eaglegesturepassword.GestureConstants;
import com.braletor.common.eaglegesturepassword.widget.lockpattern.GestureHolder;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.permission.PermissionDenied;
import com.braletor.eagle.base.permission.PermissionDialog;
import com.braletor.eagle.base.permission.PermissionGranted;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 智能门锁Activity
 */
@Deprecated
@SuppressWarnings("ConstantConditions")
@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_BLUETOOTHACTIVITY)
public class BluetoothActivity extends BaseActivity {
    /**
     * Prefix used by the log line in selectRoom.
     */
    private static final String TAG2 = "BluetoothActivity";
    private WaveView mLockWaveView;
    private RecyclerView mRv_recyclerview;
    private List<BluetoothDevice> mRoomDevices = new ArrayList<>();
    /**
     * Shared by reference with mAdapter, so it is refilled in place and followed by
     * notifyDataSetChanged; positions passed to the adapter callbacks index into this list.
     */
    private List<StayListModel> mRoomList = new ArrayList<>();
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Registered in prepareActivity and unregistered in onDestroy; it is nulled afterwards so the
     * unregister runs only once.
     */
    private BLEBroad mBroadcastReceiver;
    private final int REQUEST_ENABLE_BT = 1;
    /**
     * Passed to the gesture-password screen and matched in onActivityResult to resume the
     * permission request.
     */
    private final int REQUEST_GESTURE_PASSWORD = 3;
    private int reconnectTimes = 0;
    private MyBluetoothAdapter mAdapter;
    private View mBleScanProgress;
    private IconFontTextView mTvUnlock;
    private TextView mSelectedRoomTv;
    /**
     * Null means no room is chosen, and the unlock button then only shows a toast.
     */
    private StayListModel mCurrentSelectedRoom;
    private SmartRefreshLayout mRefreshLayout;
    private String mEid;
    /**
     * Taken from the launch intent; it also selects the gesture-password store and is forwarded to
     * the service and the history and detail screens.
     */
    private String mAddress;
    private ImageView mToolbarBack;
    private ImageView mIvHistory;
    private RelativeLayout mRlTitleView;

    private void refreshRoomList(boolean isLoadMore) {
        // 请求刷新房间列表
        Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
        // isLoadMore is false for pull-to-refresh and true for load-more.
        intent.putExtra("operation", BluetoothService.OPERATION_REFRESH_ROOM_START);
        intent.putExtra("isLoadMore", isLoadMore);
        mBroadcastManager.sendBroadcast(intent);
        // Runs right after sending, without waiting for a reply; the receiver calls the helper
        // again when OPERATION_REFRESH_ROOM_FINISH arrives.
        SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout, 400);
    }


    private void getCurrentRoom() {
        // Re-applies the service's static selection; if that is null, the local selection and its
        // label are cleared.
        selectRoom(BluetoothService.sCurrentSelectedRoom);
    }

    private void getRoomList() {
        // When the service has no list yet, the local list is left as it is, but the selection is
        // still re-synced below.
        if (BluetoothService.mRoomList != null) {
            //list清空，然后添加
            mRoomList.clear();
            mRoomList.addAll(BluetoothService.mRoomList);

            mAdapter.notifyDataSetChanged();
        }
        getCurrentRoom();
    }

    private void changeRoom() {
        Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
        // No room is put in the intent; selectRoom assigns BluetoothService.sCurrentSelectedRoom
        // before it calls this.
        intent.putExtra("operation", BluetoothService.OPERATION_SET_CURRENT_ROOM);
        mBroadcastManager.sendBroadcast(intent);
    }

    private void closeBluetoothDevice() {
        Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
        intent.putExtra("operation", BluetoothService.OPERATION_REQUEST_DISCONNECT);
        mBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 开门
     */
    private void openDoor() {
        // Starts the wave before sending; while the wave runs, the unlock button refuses new taps,
        // and the wave stops when OPERATION_UNLOCK comes back or in onStop.
        showConnectStart(getString(R.string.unlocking));

        Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
        intent.putExtra("operation", BluetoothService.OPERATION_UNLOCK);
        mBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public void prepareActivity() {
        //注册广播
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver is registered first, so replies to any request sent later in setup are not
        // missed.
        mBroadcastReceiver = new BLEBroad();
        IntentFilter filter = new IntentFilter("com.braletor.wallet.bluetoothoperation");

        mBroadcastManager.registerReceiver(mBroadcastReceiver, filter);

        hideActionBar();
        //5.0及以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 设置全屏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        Bundle bundle = getIntentData();
        mEid = SystemUtil.getDeviceId(this);
        // May be null, in which case shouldVerifyGesturePassword returns false and the gesture
        // check is skipped.
        mAddress = bundle.getString("address");

        mRv_recyclerview = findView(R.id.rv_recyclerview);
        mRv_recyclerview.setLayoutManager(new LinearLayoutManager(this));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        //自定义分割线
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(this, R.color.color_fdfdfd));
        dividerItemDecoration.setDrawable(drawable);
        mRv_recyclerview.addItemDecoration(dividerItemDecoration);


        mAdapter = new MyBluetoothAdapter(mRoomList, this);//新建适配器对象
        mRv_recyclerview.setAdapter(mAdapter);//为RecyclerView对象指定适配器
        //设置空页面布局
        mAdapter.setShowEmpty(true);

        mAdapter.setBluetoothCallback(new MyBluetoothAdapter.BluetoothCallback() {
            @Override
            public void onOperateClicked(int position, View view) {
                // The clicked room becomes the current room; see selectRoom for the change-room
                // broadcast rule.
                StayListModel roomModel = mRoomList.get(position);
                selectRoom(roomModel);
            }

            @Override
            public void onShowPwdClicked(int position, View view) {
                // Shows the room's lock key in a dialog whose button callbacks do nothing; the +
                // "" turns the key into text, so a null key shows as "null".
                new WalletDialog(BluetoothActivity.this).showRemindDialog(BluetoothActivity.this,
                        null,
                        mRoomList.get(position).getLockKey() + "",
                        new WalletDialog.ButtonCallback() {
                            @Override
                            public void leftButton(Object content) {
                            }

                            @Override
                            public void rightButton(Object content) {
                            }
                        },
                        true,
                        false,
                        false,
                        null,
                        true,
                        getString(R.string.confirm)
                );
            }

            @Override
            public void onDetailClicked(int position, View view) {
                // The detail screen gets eid and address plus this room's order, stay and hotel
                // ids, with the room number as its title.
                Bundle bundle = new Bundle();
                bundle.putString("eid", mEid);
                bundle.putString("address", mAddress);
                bundle.putString("orderNo", mRoomList.get(position).getOrderNo());
                bundle.putString("stayId", mRoomList.get(position).getStayId());
                bundle.putString("title", mRoomList.get(position).getRoomNo());
                bundle.putString("hotelId", mRoomList.get(position).getHotelId());
                navigateTo("/bclwalletmodule/bluetoothdetailactivity", bundle);
            }
        });

        // Must run before any selectRoom or wave call, since those use the views found there.
        findViews();

        RightMenu rightMenu = new RightMenu();
        rightMenu.setIcon(getString(R.string.history));
        rightMenu.setSize(13);
        // Opens the same history route as the iv_history button.
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int id) {
                Bundle bundle = new Bundle();
                bundle.putString("eid", mEid);
                bundle.putString("address", mAddress);
                navigateTo("/bclwalletmodule/bluetoothhisactivity", bundle);
            }
        });

        //使用手势密码
        if (!shouldVerifyGesturePassword()) {
            PermissionManager.requestBluetoothPermission(this, getString(R.string.bluetooth_rationale));
        }
    }


    private void findViews() {
        setUpWave();

        mBleScanProgress = findView(R.id.ble_scan_progress);
        mTvUnlock = findView(R.id.tv_unlock);
        mSelectedRoomTv = findView(R.id.tv_room_last);
        mRefreshLayout = findView(R.id.refreshLayout);
        // Load-more can be triggered even when only a few rooms are shown.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshRoomList(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshRoomList(true);
            }
        });

        mToolbarBack = findView(R.id.toolbar_back);
        mIvHistory = findView(R.id.iv_history);
        mRlTitleView = findView(R.id.ll_titleView);

        //标题栏下移状态栏的高度
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRlTitleView.getLayoutParams());
        params.setMargins(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        mRlTitleView.setLayoutParams(params);

        mToolbarBack.setOnClickListener(onClickListener);
        mIvHistory.setOnClickListener(onClickListener);
        mTvUnlock.setOnClickListener(onClickListener);
    }

    /**
     * Created when the field initializers run, before prepareActivity, so findViews can attach it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.toolbar_back) {
                onBackPressed();
            } else if (id == R.id.iv_history) {
                Bundle bundle = new Bundle();

                bundle.putString("eid", mEid);
                bundle.putString("address", mAddress);
                navigateTo("/bclwalletmodule/bluetoothhisactivity", bundle);
            } else if (id == R.id.tv_unlock) {
                // Checks run in order: no room gives a toast, a running wave means an unlock is
                // pending, module id "1003" unlocks without a found device, and any other room
                // needs its BluetoothDevice.
                if (mCurrentSelectedRoom == null) {
                    ToastUtil.normal(getString(R.string.please_connect_device));
                } else {
                    if (mLockWaveView.isRunning()) {
                        ToastUtil.normal(getString(R.string.connecting));
                    } else {
                        if ("1003".equals(mCurrentSelectedRoom.getModuleId())) {
                            openDoor();
                        } else {
                            if (mCurrentSelectedRoom.getBluetoothDevice() == null) {
                                ToastUtil.normal(getString(R.string.room_not_found));
                            } else {
                                openDoor();
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful verification continues; on cancel no permission is requested and the
        // service is not started.
        if (REQUEST_GESTURE_PASSWORD==requestCode&&RESULT_OK==resultCode){
            //通过手势密码验证
            PermissionManager.requestBluetoothPermission(this, getString(R.string.bluetooth_rationale));
        }
    }

    /**
     * Entered through the annotation for request code 6, and the only path that starts the
     * service.
     */
    @PermissionGranted(requestCode = 6)
    public void bluetoothPermissionGranted() {
        Logger.i("bluetoothPermissionGranted");
        startBluetoothService();
    }

    @PermissionDenied(requestCode = 6)
    public void bluetoothPermissionDenied() {
        // The service is not started here; the dialog only shows the hint text.
        Logger.e("bluetoothPermissionDenied");
        //引导用户去打开权限
        new PermissionDialog(this, getString(R.string.location_permission_hint)).show();
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_bluetooth;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against unregistering twice or when prepareActivity never registered the
        // receiver.
        if (mBroadcastReceiver != null) {
            mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.e("BluetoothActivity onStop");
        // Only the animation stops; no request is sent to the service, so an unlock in progress is
        // not cancelled.
        showConnectClosed(null);
    }

    @Override
    public ViewDataBinding createBinding() {
        // No data binding; the layout comes from bindLayoutID.
        return null;
    }

    @Override
    public void createRegister() {

    }

    private void selectRoom(StayListModel roomModel) {
        // A null room clears the selection and shows the unlock1 icon, without touching the
        // service's static field.
        if (roomModel == null) {
            mCurrentSelectedRoom = null;
            mTvUnlock.setText(R.string.icon_icon_unlock1);
            mSelectedRoomTv.setText("");
            return;
        }
        L.e(TAG2 + "selectRoom change room");
        // Written before changeRoom so the service's static selection already holds the new room
        // when the request is sent.
        BluetoothService.sCurrentSelectedRoom = roomModel;
        // Only a switch from one room to a different one (by equals) broadcasts a change; the
        // first selection, or picking the same room again, sends nothing.
        if ((mCurrentSelectedRoom != null) && !mCurrentSelectedRoom.equals(roomModel)) {
            changeRoom();
        }
        mCurrentSelectedRoom = roomModel;
        mCurrentSelectedRoom.setExpand(true);

        L.e("selectRoom:  " + mCurrentSelectedRoom.getRoomNo());

        mSelectedRoomTv.setText(getString(R.string.RoomNo) + roomModel.getRoomNo());

        // The lock icon shows for module id "1003" or for a room with a found BluetoothDevice; any
        // other room with no device shows unlock1, matching the checks in the unlock click.
        if ("1003".equals(mCurrentSelectedRoom.getModuleId())) {
            mTvUnlock.setText(R.string.icon_ic_lock);
        } else {
            if (mCurrentSelectedRoom.getBluetoothDevice() == null) {
                mTvUnlock.setText(R.string.icon_icon_unlock1);
            } else {
                mTvUnlock.setText(R.string.icon_ic_lock);
            }
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Only the operation action is handled; an intent without the "operation" extra reads as 0.
     */
    public class BLEBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int operation = intent.getIntExtra("operation", 0);
            L.e(TAG + "BluetoothActivity onReceive:" + action + "  " + "operation:" + operation);
            switch (action) {
                case "com.braletor.wallet.bluetoothoperation":
                    switch (operation) {
                        case BluetoothService.OPERATION_UNLOCK:
                            // The service's unlock reply stops the wave started by openDoor.
                            showConnectClosed(null);
                            break;
                        case BluetoothService.OPERATION_REFRESH_ROOM_FINISH:
                            // Reloads rooms, hides loading and ends both refresh and load-more
                            // after the service finishes refreshing.
                            getRoomList();
                            closeLoading();
                            SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                            break;
                        case BluetoothService.OPERATION_FOUND_DEVICE:
                            // A newly found device can change a room's icon, so the list and
                            // selection are reloaded.
                            getRoomList();
                            break;
                    }
                    break;
            }
        }
    }

    public void setUpWave() {
        // Must run before showConnectStart or showConnectClosed, which dereference mLockWaveView;
        // findViews calls it first.
        mLockWaveView = findViewById(R.id.lock_wave_view);
        mLockWaveView.setSpeed(700);
        mLockWaveView.setOneWaveDuration(5000L);
        mLockWaveView.setMaxRadiusRate(2.0F);
        mLockWaveView.setStyle(Paint.Style.STROKE);
        mLockWaveView.setInitialRadius(120.0F);
        mLockWaveView.setColor(Color.WHITE);
        mLockWaveView.setInterpolator(new LinearOutSlowInInterpolator());

    }


    public void showConnectStart(String tips) {
        ToastUtil.normal(tips);
        mLockWaveView.start();
    }

    public void showConnectClosed(String tips) {
        mLockWaveView.stop();
        // Passing null, as onStop and the unlock reply do, stops the wave without a toast.
        if (!TextUtils.isEmpty(tips)) {
            ToastUtil.normal(tips);
        }
    }


    /**
     * Returns true only when the verify screen was launched, and the caller must then wait for
     * onActivityResult.
     */
    private boolean shouldVerifyGesturePassword() {
        //没有地址
        if (TextUtils.isEmpty(mAddress)) {
            //什么都不做
            return false;
        }
        // Selects the store for this address before either password is read.
        GestureHolder.getInstance().switchStore(mAddress);
        if (TextUtils.isEmpty(GestureHolder.getInstance().getEncryptedGesturePassword())) {
            //检查手势密码失败，手势密码为空
            L.e(TAG + "未找到手势密码  不应该啊！");
            // A stored encrypted password is expected for any address given, so its absence throws
            // out of prepareActivity.
            throw new NullPointerException("no gesture password ,something wrong!");
        } else {
            // An empty raw password means it has not been verified yet, so the verify screen
            // opens; otherwise setup continues.
            if (TextUtils.isEmpty(GestureHolder.getInstance().getRawGesturePassword())) {
                L.e(TAG + "去验证手势密码");
                GestureHolder.navigateToGesturePassword(this,GestureConstants.MODE_VERIFY_GESTURE,mAddress,null,false,REQUEST_GESTURE_PASSWORD);
                return true;
            } else {
                //手势密码已验证，进行下一步操作
                L.e(TAG + "手势密码验证过了");
                return false;
            }
        }
    }


    private void startBluetoothService() {
        Intent intent = new Intent(this, BluetoothService.class);
        // eid and address go to the service as extras.
        intent.putExtra("eid", mEid);
        intent.putExtra("address", mAddress);
        startService(intent);
        // Loads whatever rooms the service already holds; the list may still be null here, and the
        // later finish and found-device broadcasts fill it.
        getRoomList();
    }

}
