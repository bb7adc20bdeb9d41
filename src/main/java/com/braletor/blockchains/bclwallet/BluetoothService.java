/*
 * A background Android service that loads the signed-in user's stays page by page, picks a current
 * room, fetches that room's order detail and lock PIN, scans over Bluetooth LE for the room's
 * lock, connects, and sends lock and unlock commands. It is driven by local broadcasts: requests
 * arrive on ACTION_BLUETOOTH_REQUEST with an int under OPERATION_KEY, and progress goes out on
 * ACTION_BLUETOOTH_OPERATION with the same key. The main path is onStartCommand, checkLogin,
 * doNet, beginScan, initScanner, then onDeviceFound, requestConnect, BLEBroad, postConnect and
 * try2ConnectDevice, ending in onCommandResult. The room list, found devices, current room,
 * pending order id and isLocked are static, so other classes read and set them directly. A Handler
 * keeps at most one delayed connect pending.
 */
package com.braletor.blockchains.bclwallet;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.PinInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.OrderParam;
import com.braletor.blockchains.bclwallet.tempfolder.DeviceUtils;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.BaseRxAction;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEScanner;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLETarget;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.device.DeviceFactory;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEScanObserver;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ITargetTransformer;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.LockStatusResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A started service whose state lives partly in static fields, so those fields persist across
 * service instances.
 */
public class BluetoothService extends Service {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Inbound requests use the first action and outbound progress uses the second, so the
     * service's own reports never loop back into its request handler.
     */
    public final static String ACTION_BLUETOOTH_REQUEST = "com.braletor.wallet.bluetoothrequest";
    public final static String ACTION_BLUETOOTH_OPERATION = "com.braletor.wallet.bluetoothoperation";

    /**
     * Key of the int extra carried by both actions; a request without it reads as 0, which the
     * receiver ignores.
     */
    public static final String OPERATION_KEY = "operation";
    /**
     * Boolean extra read with OPERATION_REFRESH_ROOM_START; when absent the refresh is a full
     * reload from page 1.
     */
    public static final String KEY_IS_LOAD_MORE = "isLoadMore";
    public static final int OPERATION_REQUEST_DISCONNECT = 3;
    public static final int OPERATION_REQUEST_CONNECT = 4;
    public static final int OPERATION_FOUND_DEVICE = 5;
    public static final int OPERATION_SET_CURRENT_ROOM = 6;
    public static final int OPERATION_GET_CURRENT_ROOM = 7;
    public static final int OPERATION_GET_ROOM_LIST = 8;
    public static final int OPERATION_REFRESH_ROOM_FINISH = 9;
    public static final int OPERATION_UNLOCK = 10;
    public static final int OPERATION_BEGIN_SCAN = 11;
    public static final int OPERATION_SUCCESS_SCAN=12;
    public static final int OPERATION_FAIL_SCAN = 13;
    public static final int OPERATION_LOCK_STATUS = 14;
    public static final int OPERATION_REFRESH_ROOM_START = 100;
    /**
     * Platform devices matched to rooms during the current scan, kept without duplicates by
     * onDeviceFound and cleared each time a page of rooms loads; onScanStopped reports failure
     * when it is empty.
     */
    public static List<BluetoothDevice> mRoomDevices = new ArrayList<>();
    /**
     * Rooms shown to the user; a full refresh replaces them and a load more appends the next page.
     */
    public static ArrayList<StayListModel> mRoomList = new ArrayList<>();
    /**
     * The room whose lock is scanned for and connected to; nearly every step below returns early
     * when it is null.
     */
    public static StayListModel sCurrentSelectedRoom;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Two instances of the same receiver class: one on the local broadcast manager for app
     * requests, one registered with the system so adapter state changes reach the same handling.
     */
    BLEBroad mBroadcastReceiver;
    BroadcastReceiver mBLEReceiver;
    /**
     * At most one live lock connection; try2ConnectDevice replaces it and closeBluetoothDevice
     * tears it down and clears it.
     */
    private IBLEDeviceInterface mCurrentBleDeviceInstance;
    /**
     * Whether the lock is believed locked; it picks the command code and the toast text, flips
     * after each successful lock or unlock, is forced to true by postConnect and
     * closeBluetoothDevice, and is overwritten by a lock status reply.
     */
    public static boolean isLocked = true;

    public final static String ACTION_OPEN_BLE = "com.braletor.wallet.openble";
    /**
     * Collects the network subscriptions made here so onDestroy can release them together.
     */
    protected BaseRxAction mAction;
    /**
     * Created on the first start command; beginScan and initScanner call it without a null check,
     * so they rely on onStartCommand having run.
     */
    private BLEScanner mBLEScanner;
    /**
     * One-shot switch: only the first sighting of the current room's lock after it is re-armed
     * sends a connect request; cleanBLE and postConnect re-arm it.
     */
    private boolean shouldConnectOnFind = true;
    private String mEid;
    private int mScanDelay = 15000;
    /**
     * Page size sent with every order list request.
     */
    private final int PAGE_COUNT = 100;
    /**
     * Order id another screen wants selected; doNet matches it against the next page loaded and
     * then clears it whether it matched or not.
     */
    public static String sSelectedOrderId;
    /**
     * One-based page number: reset to 1 on a full refresh, incremented for a load more and
     * decremented again when that page is empty or fails. Example: after page 1, a load more asks
     * for page 2; if page 2 is empty it goes back to 1.
     */
    private int mPageIndex = 1;
    /**
     * Last connected room read from shared preferences on every refresh, used as the third choice
     * when selecting the current room.
     */
    private StayListModel mLastConnectedRoom;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients do not bind; they talk to the service through the local broadcasts.
        L.e(TAG, "onBind---");
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept across onCreate calls so existing subscriptions are not replaced.
        if (mAction == null) {
            mAction = new BaseRxAction();
        }
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        L.e(TAG, "onCreate---");
        mBroadcastReceiver = new BLEBroad();
        // App requests and adapter state changes sent through the local broadcast manager go to
        // the first receiver.
        final IntentFilter intentFilter = new IntentFilter(ACTION_BLUETOOTH_REQUEST);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);

        // The platform's adapter state broadcast is global, so a second receiver is registered
        // with the context to hear the adapter being switched on.
        mBLEReceiver = new BLEBroad();
        final IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBLEReceiver, intentFilter2);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.e(TAG, "onStartCommand---");
        mEid = SystemUtil.getDeviceId(this);

        // The scanner reports everything to mBleScanObserver, which drives connection after a
        // device is found.
        if (mBLEScanner == null) {
            mBLEScanner = new BLEScanner(this, mBleScanObserver);
        }
        // Starts less than a second apart skip the reload and only tell listeners the refresh is
        // finished. mInitTime starts at 0, so the first start always loads; it is updated on every
        // start, so starts at 5000 and 5600 ms reload once and then only broadcast.
        long current = System.currentTimeMillis();
        if (current - mInitTime > 1000) {
            L.e(TAG,"checkLogin1111");
            checkLogin(false);
        } else {
            L.e(TAG, "打开service太频繁啦，直接通知外部刷新房间");
            Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
            request.putExtra(OPERATION_KEY, OPERATION_REFRESH_ROOM_FINISH);
            mBroadcastManager.sendBroadcast(request);
        }
        mInitTime = current;

        // Sticky, so the system may restart the service after killing it.
        return START_STICKY;
    }

    /**
     * Without a login nothing is requested and no finish broadcast is sent.
     */
    private void checkLogin(boolean isLoadMore) {
        if (BCLLogin.getInstance().isLogin()) {
            doNet(isLoadMore);
        } else {
            L.e(TAG,"checkLogin not login? wtf!!");
        }
    }

    /**
     * Re-arms auto connect, stops any scan and drops the current connection and any pending
     * connect.
     */
    public void cleanBLE() {
        shouldConnectOnFind = true;
        if (mBLEScanner != null)
            mBLEScanner.stopScan(false);
        closeBluetoothDevice(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e(TAG, "onDestroy---");
        // Network callbacks are released first so they cannot start scans or connections while the
        // scanner and device are being closed.
        if (mAction != null) {
            mAction.unSubscribe();
        }
        if (mGetOrderDetailDisposable != null) {
            mGetOrderDetailDisposable.dispose();
        }

        closeBluetoothDevice(false);
        isConnecting = false;
        if (mBLEScanner != null) {
            mBLEScanner.stopScan(false);
        }


        // Each receiver is unregistered from the manager it was registered with and then cleared.
        if (mBroadcastReceiver != null) {
            mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if (mBLEReceiver != null) {
            unregisterReceiver(mBLEReceiver);
            mBLEReceiver = null;
        }
    }


    /**
     * Loads one page of stays, chooses the current room and starts scanning for its lock; a load
     * more fetches the next page and appends it.
     */
    private void doNet(final boolean isLoadMore) {
        // Stops before any Bluetooth cleanup or broadcast when the logged-in user has no uid.
        if (TextUtils.isEmpty(BCLLogin.getInstance().getUser().getUid())) {
            L.e(TAG, "Service 没有登录，不请求网络获取锁列表");
            return;
        }
        // Any scan or connection for the old list is stopped before the list is reloaded.
        cleanBLE();
        OrderParam param = new OrderParam();
        param.count = PAGE_COUNT;
        if (!isLoadMore) {
            mPageIndex = 1;
        } else {
            mPageIndex++;
        }
        param.page = mPageIndex;
        param.total = 1;

        // Read fresh on each refresh so a room saved elsewhere since the last load is seen.
        mLastConnectedRoom = SharePreUtil.getObject("lastConnectedRoom", this, "lastConnectedRoom", StayListModel.class);

        // Tells listeners a refresh began; onFinish sends the matching finish code. It goes out on
        // the operation action, so this service's request receiver does not react to it.
        final Intent mIntent = new Intent(ACTION_BLUETOOTH_OPERATION);
        mIntent.putExtra(OPERATION_KEY, OPERATION_REFRESH_ROOM_START);
        mBroadcastManager.sendBroadcast(mIntent);
        L.e("start getOrderList~~~~~~~~~");
        mAction.addSubscription(ApiWrapper.getInstance().getOrderList(param), new NetCallbackBase<CommonListResult<StayListModel>>() {
            @Override
            public void onSuccess(CommonListResult<StayListModel> response) {
                L.e(TAG," doNet onSuccess");
                List<StayListModel> taskList = response.list;
                // An empty full refresh clears the list and current room and stops without
                // scanning. An empty load more undoes the page increment and rescans for the
                // current room, which is left unchanged.
                if (taskList == null || taskList.isEmpty()) {
                    if (!isLoadMore) {
                        cleanBLE();
                        mRoomList.clear();
                        sCurrentSelectedRoom = null;
                    } else {
                        mPageIndex--;
                        beginScan(0);
                    }
                    return;
                }


                //非加载更多时，若没有匹配到之前选中的房间，则默认选中第一个
                boolean isSelectFirst = false;
                if (!isLoadMore) {
                    isSelectFirst = true;
                }


                // Every newly loaded room starts with connect status "0".
                for (StayListModel order : taskList) {
                    order.setConnectStatus("0");
                }
                // Which branch runs depends on fields that stay fixed through the loop: a pending
                // order id, matched case-insensitively, wins; otherwise the existing current room
                // is re-found by equals, only on a full refresh; otherwise the stored last
                // connected room.
                for (StayListModel order : taskList) {
                    if (!TextUtils.isEmpty(sSelectedOrderId)) {
                        if (sSelectedOrderId.equalsIgnoreCase(order.getOrderId())) {
                            sCurrentSelectedRoom = order;
                            isSelectFirst = false;
                            break;
                        }
                    } else if (sCurrentSelectedRoom != null) {
                        // On a load more isSelectFirst is already false, so this never matches and
                        // the current room is kept as it was.
                        if (isSelectFirst && sCurrentSelectedRoom.equals(order)) {
                            sCurrentSelectedRoom = order;
                            isSelectFirst = false;
                            break;
                        }
                    } else if (mLastConnectedRoom != null && order.equals(mLastConnectedRoom)) {
                        sCurrentSelectedRoom = order;
                        isSelectFirst = false;
                        break;
                    }
                }

                sSelectedOrderId = null;
                // Falls back to the first room of the page when nothing matched on a full refresh
                // or when no room was current yet.
                if (sCurrentSelectedRoom == null || isSelectFirst) {
                    sCurrentSelectedRoom = taskList.get(0);
                }
                // A full refresh replaces the shared room list, a load more appends to it; the found
                // devices are cleared so the following scan fills them again.
                if (!isLoadMore) {
                    mRoomList.clear();
                }
                mRoomList.addAll(taskList);
                mRoomDevices.clear();
                L.e("test", "BluetoothService  sCurrentSelectedRoom  room:" + sCurrentSelectedRoom.getRoomNo() + "  orderNo:" + sCurrentSelectedRoom.getOrderNo());
                // begin scan here
                beginScan(0);
            }

            @Override
            public void onFailure(String code, String message) {
                // On failure the previous list stays, a load more gives back its page number, and
                // scanning resumes for the current room.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.normal(message);
                }
                if (isLoadMore) {
                    mPageIndex--;
                }
                beginScan(0);
            }

            @Override
            public void onFinish() {

                // Ends the refresh started by the OPERATION_REFRESH_ROOM_START broadcast above.
                Intent intent = new Intent(ACTION_BLUETOOTH_OPERATION);
                intent.putExtra(OPERATION_KEY, OPERATION_REFRESH_ROOM_FINISH);
                mBroadcastManager.sendBroadcast(intent);

            }
        });

    }


    /**
     * In-flight detail-then-PIN request; disposed at the start of each new request and in
     * onDestroy, so only the latest room's request can reach its callbacks.
     */
    Disposable mGetOrderDetailDisposable;

    /**
     * 获取某房间的订单详情和锁具密码，然后发起扫描
     *
     * @param selectedRoom 为null或没有unitId时清理蓝牙
     */
    private void getOrderDetailAndPinInfoForScan(final StayListModel selectedRoom) {
        // Cancels a previous room's request so its result cannot trigger a scan for the wrong
        // room.
        if (mGetOrderDetailDisposable != null && !mGetOrderDetailDisposable.isDisposed()) {
            mGetOrderDetailDisposable.dispose();
        }
        if (selectedRoom == null || TextUtils.isEmpty(selectedRoom.getUnitId())) {
            cleanBLE();
            return;
        }
        // When order details and the unlock model are already present, nothing is requested and
        // no scan starts from this method.
        if (selectedRoom.getOrderDetailModel() == null || selectedRoom.openLockModel == null) {
            // Two chained calls: the order detail first and, only when its code is "0", the unit
            // PIN; any other code becomes an ApiException that lands in onFailure.
            mGetOrderDetailDisposable = ApiWrapper.getInstance()
                    .postOrderDetail(selectedRoom.getOrderNo(), selectedRoom.getOrgId())
                    .flatMap(new Function<HttpResult<OrderDetailModel>, ObservableSource<HttpResult<PinInfo>>>() {
                        @Override
                        public ObservableSource<HttpResult<PinInfo>> apply(HttpResult<OrderDetailModel> response) throws Exception {
                            if ("0".equals(response.getCode())) {
                                L.e(TAG, "setOrderDetail");
                                // The detail is stored on the room before the PIN request is made,
                                // so it stays even if the PIN request then fails.
                                selectedRoom.setOrderDetail(response.getData());
                                return ApiWrapper.getInstance()
                                        .getUnitPin(selectedRoom.getUnitId(), selectedRoom.getOrderId());
                            } else {
                                return Observable.error(new ApiException(response.getCode(), response.getMessage()));
                            }
                        }
                    })
                    .subscribeWith(new NetCallbackBase<PinInfo>() {
                        @Override
                        public void onSuccess(PinInfo response) {
                            // A null PIN is reported as a failure without cleaning up Bluetooth.
                            if (response == null) {
                                ToastUtil.normal("Error net Response:null");
                                notifyScanOrConnectFail("Error net Response:null");
                            } else {
                                // Stored on the room object that was requested, even if the user
                                // has since switched rooms.
                                selectedRoom.openLockModel = response;
                                if (sCurrentSelectedRoom != null && sCurrentSelectedRoom.equals(selectedRoom)) {
                                    // 说明没有切房间，下面可以开始扫描了
                                    beginScan(0);
                                }
                            }
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            // Any failure in either call reports it, then stops scanning and drops
                            // the connection.
                            ToastUtil.normal(message);
                            notifyScanOrConnectFail(message);
                            cleanBLE();
                        }

                        @Override
                        public void onFinish() {
                        }
                    });

        }

    }


    /**
     * Restarts scanning for the current room. Only rooms with order state "I" are scanned; without
     * PIN info the details are fetched first and that request calls back here on success; with a
     * non-empty PIN in its valid time range the scanner is set up; otherwise nothing runs.
     */
    public void beginScan(int scanDelay) {

        // Stopping first means a repeated call restarts one scan rather than stacking scans.
        mBLEScanner.stopScan(false);
        if (sCurrentSelectedRoom == null || !"I".equals(sCurrentSelectedRoom.getOrderStateNo())) {
            L.e(TAG, "begin Scan but current room hasn't  check in , so stop scan");
            return;
        }
        if (sCurrentSelectedRoom.getPinInfo() == null) {
            L.e(TAG, sCurrentSelectedRoom.getModuleId() + "-目标锁具使用蓝牙，但是蓝牙地址为空，不扫描,先获取房间详情和锁具密码");
            getOrderDetailAndPinInfoForScan(sCurrentSelectedRoom);
        } else if (!TextUtils.isEmpty(sCurrentSelectedRoom.getPinInfo().getPin()) && sCurrentSelectedRoom.getPinInfo().isInAvailableTimeRange()) {
            //已经获取到密码且在有效时间内，可以开始扫描
            initScanner(scanDelay);

        } else {
            L.e(TAG, sCurrentSelectedRoom.getModuleId() + "-目标锁具 蓝牙密码为空或者不在时间范围内，所以不扫描了");
        }

    }

    /**
     * Adds exactly one target for the current room, chosen by module series: the lock's MAC for
     * one series, its device number for the other. Scanning starts only when one was added; a
     * series with an empty address or number leaves the scanner idle.
     */
    private void initScanner(int scanDelay) {

        mBLEScanner.clean();
        boolean shouldScanFlag = false;
        if (sCurrentSelectedRoom != null && "I".equals(sCurrentSelectedRoom.getOrderStateNo())) {
            if (DeviceUtils.isFukiSeries(sCurrentSelectedRoom.getModuleId())
                    && !TextUtils.isEmpty(sCurrentSelectedRoom.getLockBTMac())) {
                L.e(TAG, "initScanner 添加fuki锁具：" + sCurrentSelectedRoom.getLockBTMac());
                shouldScanFlag = true;
                mBLEScanner.addTarget(new BLETarget(null,sCurrentSelectedRoom.getLockBTMac(), ITargetTransformer.DEFAULT));
            } else if (DeviceUtils.isTlSeries(sCurrentSelectedRoom.getModuleId())
                    && !TextUtils.isEmpty(sCurrentSelectedRoom.getDeviceNo())) {

                L.e(TAG, "initScanner 添加牧科锁具：" + sCurrentSelectedRoom.getDeviceNo());
                shouldScanFlag = true;
                mBLEScanner.addTarget(new BLETarget(89, sCurrentSelectedRoom.getDeviceNo()));
            }
        }
        if (shouldScanFlag) {
            // Every caller shown passes 0, so the scan starts immediately.
            mBLEScanner.startScanDelayed(scanDelay);
            L.e(TAG, "initScanner 开始扫描");
        } else {
            L.e(TAG, "initScanner 没有找到可用设备，不扫描");
        }

    }

    /**
     * True from the start of a connection until the link drops or the device is closed; while
     * true, sightings of the lock do not trigger a connect.
     */
    private boolean isConnecting = false;

    /**
     * Sent once a lock is ready for commands: after a successful BLE login for one series, after
     * notifications are enabled for the other.
     */
    public void connectSuccessBroadcast() {

        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
        request.putExtra(OPERATION_KEY, OPERATION_SUCCESS_SCAN);
        mBroadcastManager.sendBroadcast(request);
    }


    /**
     * Synchronized with closeBluetoothDevice so only one of them changes the device instance at a
     * time. Any existing connection is closed first, even when the call then returns because there
     * is no device or room.
     */
    public synchronized void try2ConnectDevice(final BluetoothDevice btDevice) {
        if (mCurrentBleDeviceInstance != null) {

            mCurrentBleDeviceInstance.getCommandCreator().destroy();
            mCurrentBleDeviceInstance.close(false);
            mCurrentBleDeviceInstance = null;
        }
        if (btDevice == null || sCurrentSelectedRoom == null) {
            return;
        }

        // Without the unlock model the PIN is fetched first; getBlePin then calls postConnect,
        // which comes back here with the room's device.
        if (sCurrentSelectedRoom.openLockModel == null) {
            L.e(TAG, " try to connect invokeGuestUnlock ");
            getBlePin(sCurrentSelectedRoom);

        } else {
            L.e(TAG,"try2ConnectDevice  "+btDevice.getName());
            // A null instance means the module id is not one the factory supports; the scan stops
            // and failure is reported.
            mCurrentBleDeviceInstance = DeviceFactory.createFromModuleId(this,sCurrentSelectedRoom.getModuleId(),btDevice);
            if (mCurrentBleDeviceInstance == null) {
                ToastUtil.normal("init device error module id:" + sCurrentSelectedRoom.getModuleId());
                L.e("test", "sCurrentSelectedRoom:" + sCurrentSelectedRoom);
                mBLEScanner.stopScan(false);
                notifyScanOrConnectFail(null);
                return;
            }
            // Replies are awaited for 3000 ms.
            mCurrentBleDeviceInstance.setReceiveTimeOut(3000);

            // Set before connecting so sightings during the attempt do not start a second
            // connection.
            isConnecting = true;
            notifyBeginConnect();
            mCurrentBleDeviceInstance.startConnect(new IDeviceConnectListener() {
                @Override
                public void onError(int error) {
                    L.e(TAG, "startConnect onError:" + error);
                    Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
                    request.putExtra(OPERATION_KEY, OPERATION_UNLOCK);
                    mBroadcastManager.sendBroadcast(request);

                    ToastUtil.normal(getString(R.string.connect_fail) + error);
                    int delayMills = 3000;
                    postConnect(delayMills);
                }

                @Override
                public void onConnectStatus(int status) {
                    // Status 2, logged as ACL connected, stops the scan; status 0 ends the attempt
                    // and reports failure; other statuses are ignored.
                    switch (status) {
                        case 2:
                            L.e(TAG, "ACL_CONNECTED  " + btDevice.getName());
                            mBLEScanner.stopScan(false);
                            break;
                        case 0:
                            L.e(TAG, "ACL_DISCONNECTED  " + btDevice.getName());
                            isConnecting = false;
                            notifyScanOrConnectFail(null);
                            break;
                    }
                }

                @Override
                public void onCommandResult(String command, BaseDeviceResponse result) {
                    L.e(TAG, "onCommandResult:" + command);
                    if (!TextUtils.isEmpty(command)) {

                        // For the series that needs a login, the connect reply's random data is
                        // sent back and then a login with the master id and BLE password is
                        // issued; its reply arrives as "loginBle". The other series becomes ready
                        // at "enableSender" instead.
                        if ("sendConnect".equals(command)) {
                            L.e(TAG, "ConnectVerticle 使能成功， ");
                            if (DeviceUtils.isFukiSeries(sCurrentSelectedRoom.getModuleId())) {
                                mCurrentBleDeviceInstance.getCommandCreator().sendConnect(((ConnectResponse) result).getRandomData(), "sendConnect");
                                L.e(TAG, "login masterId:" + sCurrentSelectedRoom.openLockModel.getMasterId() + "pwd:" + sCurrentSelectedRoom.getBlePwd());
                                mCurrentBleDeviceInstance.getCommandCreator().loginBle(sCurrentSelectedRoom.openLockModel.getMasterId(), sCurrentSelectedRoom.getBlePwd(), "loginBle");
                            }

                        } else if ("sendGetLockStatus".equalsIgnoreCase(command)) {
                            // Only a LockStatusResponse updates isLocked and the listeners.
                            if (result instanceof LockStatusResponse) {
                                int status = ((LockStatusResponse) result).getLockStatus();
                                L.e(TAG, "getLockStatus:" + status);
                                notifyLockStatus(status);
                            }
                        } else if ("sendUnlock".equals(command)) {
                            // The toast reflects the state before the flip. Example: isLocked true
                            // shows unlock success, becomes false, and openLockSuccess receives
                            // true.
                            if (isLocked) {
                                ToastUtil.normal(getString(R.string.unlock_success));
                            } else {
                                ToastUtil.normal(getString(R.string.lock_success));
                            }
                            isLocked = !isLocked;
                            openLockSuccess(!isLocked);
                        } else if (command.equals("loginBle")) {
                            // Status 2001 marks the lock ready; unLock sends commands only at that
                            // status.
                            if (result.isSuccess()) {
                                L.e(TAG, "loginBle success");
                                mCurrentBleDeviceInstance.setConnectStatus(2001);
                                connectSuccessBroadcast();
                            } else {
                                L.e(TAG, "loginBle fail");
                                closeBluetoothDevice(false);
                                notifyScanOrConnectFail("Login Ble fail");
                            }

                        } else if ("enableSender".equals(command)) {
                            // Automatic reconnect is turned off and the scan stops, since this
                            // reply means the connection is ready.
                            L.e(TAG, "牧科连接成功notify成功--------   ");
                            mCurrentBleDeviceInstance.setAutoReconnect(false, 0);
                            mCurrentBleDeviceInstance.setConnectStatus(2001);
                            mBLEScanner.stopScan(false);
                            connectSuccessBroadcast();
                        }else if ("sendOpenLock".equals(command) || "sendCloseLock".equals(command)) {
                            // These replies flip isLocked only on success; a failed or null reply
                            // leaves it unchanged.
                            if (result != null && result.isSuccess()) {
                                if (isLocked) {
                                    ToastUtil.normal(BaseApplication.getDefault().getLanguageContext().getString(R.string.unlock_success));
                                } else {
                                    ToastUtil.normal(BaseApplication.getDefault().getLanguageContext().getString(R.string.lock_success));
                                }

                                isLocked = !isLocked;
                                openLockSuccess(!isLocked);
                            } else {
                                ToastUtil.normal(getString(R.string.unlock_fail));
                            }
                        }
                    }

                }
            });

        }
    }


    /**
     * Fetches the PIN for a room that lacked the unlock model and, if that room is still current,
     * stores it and connects immediately.
     */
    private void getBlePin(final StayListModel selectedRoom) {
        if (selectedRoom == null) {
            ToastUtil.normal("getBlePin Error ,selectedRoom is null");
            return;
        }
        mAction.addSubscription(ApiWrapper.getInstance().getUnitPin(selectedRoom.getUnitId(), selectedRoom.getOrderId()), new NetCallbackBase<PinInfo>() {
            @Override
            public void onSuccess(PinInfo response) {
                if (response == null) {
                    ToastUtil.normal("Error net Response:null");
                    notifyScanOrConnectFail("Error net Response:null");
                } else {
                    // A reply for a room the user has left is dropped without connecting.
                    if (sCurrentSelectedRoom != null && sCurrentSelectedRoom.equals(selectedRoom)) {
                        sCurrentSelectedRoom.openLockModel = response;
                        postConnect(0);
                    }

                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(String code, String message) {
                // Failure stops scanning and drops any connection.
                ToastUtil.normal(message);
                notifyScanOrConnectFail(message);
                cleanBLE();
            }
        });

    }

    /*开锁或关锁成功后*/
    private void openLockSuccess(boolean isUnlock) {
        // The server notice is sent without waiting, and listeners are told at once through
        // OPERATION_UNLOCK.
        noticeUnlock(isUnlock);
        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
        request.putExtra(OPERATION_KEY, OPERATION_UNLOCK);
        mBroadcastManager.sendBroadcast(request);
    }

    /*开锁或关锁成功，通知服务器*/
    private void noticeUnlock(boolean unlocked) {
        // Without a current room the server is not told.
        if (sCurrentSelectedRoom == null) {
            return;
        }
        // The reply is ignored; only the device number and the new state are sent.
        mAction.addSubscription(ApiWrapper.getInstance().unlockNotice(sCurrentSelectedRoom.getDeviceNo(), unlocked), new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFinish() {
            }
        });

    }


    /**
     * 开锁或关锁命令
     */
    private void sendUnlockByModuleId(StayListModel selectedRoom) {
        // The caller must have a live device instance; unLock only calls this at status 2001.
        if (selectedRoom == null || TextUtils.isEmpty(selectedRoom.getModuleId())) {
            return;
        }
        if (DeviceUtils.isFukiSeries(selectedRoom.getModuleId())) {
            // The command code depends on isLocked: 1 when locked, 2 otherwise; the reply comes
            // back as "sendUnlock".
            mCurrentBleDeviceInstance.getCommandCreator().sendRemoteOperateLock(isLocked?1:2, "sendUnlock");
        } else if (DeviceUtils.isTlSeries(selectedRoom.getModuleId())) {
            ((MKLockCommand)mCurrentBleDeviceInstance.getCommandCreator()).sendSwitchLockCmd(isLocked?1:3,sCurrentSelectedRoom.getBlePwd());
        }

    }

    /**
     * Status 2001 sends the command; status 1 or 2 leaves the connection alone; any other status,
     * or no instance, starts a fresh connect.
     */
    private void unLock() {
        if (mCurrentBleDeviceInstance != null) {
            L.e(TAG, "unclock ---------getConnectStatus：" + mCurrentBleDeviceInstance.getConnectStatus());
            if (mCurrentBleDeviceInstance.getConnectStatus() == 2001) {
                sendUnlockByModuleId(sCurrentSelectedRoom);
            } else if (mCurrentBleDeviceInstance.getConnectStatus() != 2
                    && mCurrentBleDeviceInstance.getConnectStatus() != 1) {
                postConnect(0);
            }
        } else {
            L.e(TAG, "null currentBleDeviceInstance  ---------shouldUnLock：");
            postConnect(0);
        }

        L.e(TAG, "unclock ---------shouldUnLock：");

    }


    /**
     * Created with the looper of the thread that builds the service; it carries delayed connects
     * and retries.
     */
    private Handler mHandler = new Handler();
    /**
     * Time in milliseconds of the previous start command, 0 before the first.
     */
    private long mInitTime;


    /**
     * Clears every pending callback first, even when it then refuses because the room is not in
     * state "I", so at most one delayed connect is ever pending.
     */
    public void postConnect(int delay) {
        mHandler.removeCallbacksAndMessages(null);
        if (sCurrentSelectedRoom == null || !"I".equals(sCurrentSelectedRoom.getOrderStateNo())) {
            L.e(TAG, "postConnect   but current room hasn't check in , so stop connect");
            return;
        }
        // Each connect attempt assumes a locked door until a lock status reply says otherwise.
        isLocked = true;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (sCurrentSelectedRoom == null) {
                    return;
                }
                // Without a known device the scan is restarted with auto connect re-armed, so the
                // next sighting leads back here.
                if (sCurrentSelectedRoom.getBluetoothDevice() == null) {
                    L.e(TAG, "postConnect btDevice null  ");
                    shouldConnectOnFind = true;
                    beginScan(0);
                } else {

                    try2ConnectDevice(sCurrentSelectedRoom.getBluetoothDevice());
                }
            }
        }, delay);

    }

    /**
     * Resets isLocked, cancels pending connects and retries, destroys the command creator before
     * closing the link, and clears isConnecting.
     */
    public synchronized void closeBluetoothDevice(boolean initiative) {
        L.e(TAG, "closeBluetoothDevice");
        isLocked = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mCurrentBleDeviceInstance != null) {
            mCurrentBleDeviceInstance.getCommandCreator().destroy();
            mCurrentBleDeviceInstance.close(initiative);

            mCurrentBleDeviceInstance = null;
        }
        isConnecting = false;
    }

    /**
     * 更改当前房间
     */
    public void changeRoom() {
        // Close with the initiative flag set, then reconnect after 500 ms; the close runs first so
        // the new delayed connect is not cancelled.
        closeBluetoothDevice(true);
        int delay = 500;
        postConnect(delay);
    }

    public void requestConnect() {
        L.e(TAG,"requestConnect");
        // Goes out on the request action, so this service's own receiver handles it by
        // reconnecting.
        Intent request = new Intent(ACTION_BLUETOOTH_REQUEST);
        request.putExtra(OPERATION_KEY, OPERATION_REQUEST_CONNECT);
        mBroadcastManager.sendBroadcast(request);
    }

    /**
     * The optional hint travels under the "content" extra; an empty hint is left out.
     */
    private void notifyScanOrConnectFail(String errorHint) {
        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
        request.putExtra(OPERATION_KEY, OPERATION_FAIL_SCAN);
        if (!TextUtils.isEmpty(errorHint)) {
            request.putExtra("content", errorHint);
        }
        mBroadcastManager.sendBroadcast(request);
    }

    private void notifyBeginConnect() {
        // Same code as the inbound connect request but on the operation action, telling listeners
        // a connection attempt began.
        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
        request.putExtra(OPERATION_KEY, OPERATION_REQUEST_CONNECT);
        mBroadcastManager.sendBroadcast(request);
    }

    private void notifyLockStatus(int status) {
        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
        request.putExtra(OPERATION_KEY, OPERATION_LOCK_STATUS);
        // Open or keep counts as unlocked and every other status as locked; the broadcast carries
        // no status, so listeners read isLocked.
        if (status == CommonLockConstants.LOCK_STATUS_OPEN || status == CommonLockConstants.LOCK_STATUS_KEEP) {
            isLocked = false;
        } else {
            isLocked = true;
        }
        mBroadcastManager.sendBroadcast(request);
    }

    /**
     * Reacts to the scanner started in initScanner.
     */
    IBLEScanObserver mBleScanObserver = new IBLEScanObserver() {

        @Override
        public void onScanStarted() {
            Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
            request.putExtra(OPERATION_KEY, OPERATION_BEGIN_SCAN);
            mBroadcastManager.sendBroadcast(request);

            L.e(TAG, "onScanStarted mRoomDevices:" + mRoomDevices.size());

        }

        @Override
        public void onScanStopped() {
            L.e(TAG, "onScanStopped ----:");

            boolean message;
            // && binds before ||: failure is reported when no room device was found at all, or
            // when the current room has none. Example: locks found for other rooms only still
            // report failure.
            if (mRoomDevices.isEmpty() || sCurrentSelectedRoom != null && sCurrentSelectedRoom.getBluetoothDevice() == null) {
                L.e(TAG, "onScanStopped will restart at 8s later");
                message = true;
            } else {
                message = false;
            }

            if (message) {
                notifyScanOrConnectFail(BaseApplication.getDefault().getLanguageContext().getString(R.string.no_lock_find_hint));
            }
        }

        @Override
        public void onBLEDisabled() {
            L.e(TAG, "onBLEDisabled");
            // A service has no activity task, so the system enable prompt needs
            // FLAG_ACTIVITY_NEW_TASK.
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(enableBtIntent);
        }

        @Override
        public void onBLEUnsupported() {

        }

        @Override
        public void onScanTimeout() {
            // A timeout is reported with the same hint as an unsuccessful stop.
            notifyScanOrConnectFail(BaseApplication.getDefault().getLanguageContext().getString(R.string.no_lock_find_hint));
        }

        @Override
        public void onError(String error) {
            if (!TextUtils.isEmpty(error)) {
                ToastUtil.error(error);
            }
        }

        @Override
        public void onDeviceFound(BLEDevice device) {


            // A sighting is given to the first matching room that has no device yet, so a lock
            // matched by two rooms goes to the first room on one sighting and the second room on
            // the next.
            for (StayListModel model : mRoomList) {

                if (model.isRoomDevice(device)) {

                    if (model.getBluetoothDevice() != null) {
                        continue;
                    } else {
                        L.e(TAG, mRoomDevices.size() + "-->found room that can be connected:" + model.getRoomNo());

                    }
                    model.setBluetoothDevice(device.getDevice());
                    if (!mRoomDevices.contains(device.getDevice())) {
                        mRoomDevices.add(device.getDevice());
                    }
                    break;
                }
            }


            // Each sighting of the current room's lock while idle tells listeners it was found;
            // only the first after auto connect is re-armed asks for a connection.
            if (sCurrentSelectedRoom != null) {
                if (sCurrentSelectedRoom.getBluetoothDevice() != null && sCurrentSelectedRoom.isRoomDevice(device)) {
                    if ("I".equals(sCurrentSelectedRoom.getOrderStateNo()) && !isConnecting) {
                        L.e(TAG, " current connect room:" + sCurrentSelectedRoom.getRoomNo());
                        Intent request = new Intent(ACTION_BLUETOOTH_OPERATION);
                        request.putExtra(OPERATION_KEY, OPERATION_FOUND_DEVICE);
                        mBroadcastManager.sendBroadcast(request);

                        if (shouldConnectOnFind) {
                            shouldConnectOnFind = false;
                            requestConnect();
                        }
                    }
                }
            }
        }
    };


    /**
     * Handles both app requests and adapter state changes for both registrations.
     */
    public class BLEBroad extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            L.e(TAG, "BLEBroad onReceive:" + action);
            // Only unlock, refresh, set room and connect requests are acted on; other codes fall
            // through.
            if (intent.getAction().equals(ACTION_BLUETOOTH_REQUEST)) {
                int opr = intent.getIntExtra(OPERATION_KEY, 0);
                if (opr == OPERATION_UNLOCK) {
                    L.e(TAG,"Service OPERATION_UNLOCK");
                    unLock();
                } else if (opr == OPERATION_REFRESH_ROOM_START) {
                    boolean isLoadMore = intent.getBooleanExtra(KEY_IS_LOAD_MORE, false);
                    checkLogin(isLoadMore);
                } else if (opr == OPERATION_SET_CURRENT_ROOM) {
                    changeRoom();
                } else if (opr == OPERATION_REQUEST_CONNECT) {
                    // Any existing connection is closed first, and a new one is started at once
                    // only if the current room's lock has been found.
                    closeBluetoothDevice(true);
                    if (sCurrentSelectedRoom != null && sCurrentSelectedRoom.getBluetoothDevice() != null && !isConnecting) {
                        postConnect(0);
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                // A missing state reads as off; only the adapter turning on restarts the scan.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                L.e(TAG, "ACTION_STATE_CHANGED:" + state);
                if (state == BluetoothAdapter.STATE_ON) {
                    beginScan(0);
                }

            }

        }


    }

}
