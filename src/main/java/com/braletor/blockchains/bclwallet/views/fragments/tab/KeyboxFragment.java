/*
 * Shows the signed-in user's rooms as swipeable pages and relays lock actions between those pages
 * and BluetoothService. When the fragment becomes visible and the user is logged in,
 * refreshRoomList starts BluetoothService, or asks the MainTabModule fragment for BLE permissions
 * if they are missing. The service then reports progress as local broadcasts, which BLEBroad
 * receives. On the refresh-finished code, showRoomList copies the static
 * BluetoothService.mRoomList, filtered by the optional order_type, into mRoomList and builds one
 * KeyboxSubFragment per room. Selecting a page writes BluetoothService.sCurrentSelectedRoom, saves
 * it and broadcasts a set-current-room request. openDoor sends an unlock request the same way, so
 * registerBroad must run before either can send.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.BluetoothService;
import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.adapter.KeyboxPagerAdapter;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.views.activities.OrderListActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 钥匙盒页面
 */
@Route(path = BCLWalletConstants.ROUTER.KEYBOX_FRAGMENT)
public class KeyboxFragment extends BaseFragment {
    AutoCompleteTextView mSearchContentV;
    Button mLoginBtn;
    private View mEmptyV;
    View mDataContentV;
    SmartRefreshLayout mRefreshLayout;
    /**
     * One page per entry of mRoomList, at the same index; BLEBroad updates the page at
     * mCurrentPosition.
     */
    private List<KeyboxSubFragment> mFragmentList;
    private KeyboxPagerAdapter mKeyboxPagerAdapter;
    //当前显示房间的位置
    private int mCurrentPosition;
    private ViewPager mRootViewPager;
    private IconFontTextView mIfLeft, mIfRight;
    /**
     * Filtered copy of the service's room list; indexes here match pager positions and the search
     * adapter's contents.
     */
    private List<StayListModel> mRoomList = new ArrayList<>();
    private LocalBroadcastManager mBroadcastManager;
    private BLEBroad mBroadcastReceiver;
    /**
     * Set by onVisible and onHidden; a scan-failure toast is shown only while this is true.
     */
    boolean isVisible = false;
    /**
     * True at creation and again after onStop or after being hidden, so the next onVisible reloads
     * the rooms exactly once.
     */
    boolean needRefresh = true;
    /**
     * Order state to keep in showRoomList; null or empty keeps every room.
     */
    private String mFilterOrderState;

    /**
     * Stores orderType under "order_type", the key prepareFragment reads back through
     * getIntentData().
     */
    public static KeyboxFragment newInstance(String orderType) {
        KeyboxFragment fragment = new KeyboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_type", orderType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int bindLayoutID() {
        return R.layout.fragment_keybox;
    }

    @Override
    public void prepareFragment() {
        if (getIntentData() != null) {
            mFilterOrderState = getIntentData().getString("order_type");
            L.e(TAG, "orderType:" + mFilterOrderState);
        }
        // Views must be bound before registerBroad, because a broadcast may call showRoomList,
        // which touches the pager and refresh layout.
        initViews();
        registerBroad();
    }

    private void registerBroad() {
        // Registers at most once; onDestroyView clears the field so a later prepareFragment can
        // register again.
        if (mBroadcastReceiver == null) {
            mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            mBroadcastReceiver = new BLEBroad();
            IntentFilter filter = new IntentFilter("com.braletor.wallet.bluetoothoperation");
            mBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        }
    }

    //onDestroyView销毁Fragment时执行的方法
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through mBroadcastManager, which registerBroad always sets together with the
        // receiver.
        if (mBroadcastReceiver != null) {
            mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        isVisible = true;
        // Reloads the rooms on the first show, and again on a show after a stop or hide; clearing
        // the flag keeps repeated onVisible calls from reloading again.
        if (needRefresh) {
            refreshFragment(null);
            needRefresh = false;
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        isVisible = false;
        // Marks a refresh only when the fragment is really hidden, not just on an onHidden call.
        if (isHidden()) {
            needRefresh = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        needRefresh = true;
    }

    @Override
    public void refreshFragment() {
    }

    @Override
    public void refreshFragment(Bundle bundle) {
        L.e(TAG, "22222 KeyboxFragment refreshFragment--------------");
        // When logged out, only the login button is shown and no service is started; when logged
        // in, the list itself appears later, when the service broadcasts that the refresh has
        // finished.
        if (BCLLogin.getInstance().isLogin()) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoginBtn.setVisibility(View.GONE);
            refreshRoomList();
        } else {
            L.e(TAG, "Keybox 没有登录，不请求网络获酒店列表");
            mLoginBtn.setVisibility(View.VISIBLE);
            mDataContentV.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.GONE);
        }
    }

    //初始化widget
    private void initViews() {
        mSearchContentV = findView(R.id.search_content);
        mDataContentV = findView(R.id.data_content);
        mEmptyV = findView(R.id.rl_empty);
        mRootViewPager = findView(R.id.rootViewPager);
        mIfLeft = findView(R.id.ifLeft);
        mIfRight = findView(R.id.ifRight);
        mLoginBtn = findView(R.id.login_btn);
        // fillAfter keeps the right arrow in the animation's end state, so it stays turned after
        // the animation runs.
        Animation rotateAni = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_right);
        rotateAni.setFillAfter(true);
        mIfRight.setAnimation(rotateAni);
        mFragmentList = new ArrayList<>();
        // The adapter holds the same mFragmentList instance, so showRoomList can rebuild the list
        // in place and then call notifyDataSetChanged.
        mKeyboxPagerAdapter = new KeyboxPagerAdapter(getFragmentManager());
        mKeyboxPagerAdapter.setList(mFragmentList);
        mRootViewPager.setAdapter(mKeyboxPagerAdapter);

        mSearchContentV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.e(TAG, "mSearchContentV onItemClick:" + position);
                // Dropdown items are StayListModel entries put there by refreshSearchView; the
                // loop then moves the pager to the first room in mRoomList that equals the chosen
                // one.
                Object obj = mSearchContentV.getAdapter().getItem(position);
                StayListModel searchModel = (StayListModel) obj;
                mSearchContentV.setText(searchModel.toString());
                int size = mRoomList.size();
                for (int i = 0; i < size; i++) {
                    StayListModel rModel = mRoomList.get(i);
                    if (searchModel.equals(rModel)) {
                        mRootViewPager.setCurrentItem(i);
                        break;
                    }
                }
            }
        });
        findView(R.id.search_btn).setOnClickListener(onClickListener);
        findView(R.id.scan_qr).setOnClickListener(onClickListener);
        findView(R.id.scan_qr_empty).setOnClickListener(onClickListener);
        final View orderListBtn = findView(R.id.order_list);
        final View menuBtn = findView(R.id.menu_btn);
        menuBtn.setOnClickListener(onClickListener);
        orderListBtn.setOnClickListener(onClickListener);
        mLoginBtn.setOnClickListener(onClickListener);
        mIfLeft.setOnClickListener(onClickListener);
        mIfRight.setOnClickListener(onClickListener);
        mRootViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                L.e(TAG, "onPageSelected:" + position);
                // changeRoom runs only when the page really changes; the position and arrow states
                // are updated on every selection.
                if (mCurrentPosition != position) {
                    changeRoom(position);
                }
                mCurrentPosition = position;
                resetLeftRightBtns();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initRefresh();
        if (getActivity() != null) {
            // Posted to the window's decor view so the two hook calls run on the UI thread after
            // the current work has finished.
            getActivity().getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    HookViewUtil.hookViewMultiClick(orderListBtn);
                    HookViewUtil.hookViewMultiClick(menuBtn);
                }
            });
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int rId = view.getId();
            if (rId == R.id.order_list || rId == R.id.menu_btn) {
                // Both buttons open the same screen for a result, with request code 3.
                startActivityForResult(new Intent(getActivity(), OrderListActivity.class), 3);
            } else if (rId == R.id.ifLeft) {
                // The arrows step one page from mCurrentPosition; resetLeftRightBtns disables them
                // at the ends, and ViewPager clamps an out-of-range item.
                mRootViewPager.setCurrentItem(mCurrentPosition - 1);
            } else if (rId == R.id.ifRight) {
                mRootViewPager.setCurrentItem(mCurrentPosition + 1);
            } else if (rId == R.id.login_btn) {
                BCLLogin.getInstance().goToLogin(getActivity(), 3, "/bclwalletmodule/tab/maintabmodule", null);
            } else if (rId == R.id.search_btn) {
                // Shows the dropdown only when text has been typed and there is at least one room
                // to match.
                if (!TextUtils.isEmpty(mSearchContentV.getText().toString()) && mRoomList != null && !mRoomList.isEmpty()) {
                    mSearchContentV.showDropDown();
                }
            } else if (rId == R.id.scan_qr || rId == R.id.scan_qr_empty) {
                navigateTo("/bclwalletmodule/scantoaddorderactivity", 103);
            }
        }
    };

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // Load-more is disabled, so only pull-to-refresh is active; it reruns the same login check
        // and service start as onVisible.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(false);
        //下拉刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                L.e(TAG, "onRefresh-----------refreshFragment");
                refreshFragment(null);
            }
        });
    }

    private void resetLeftRightBtns() {
        // Example: with 3 pages, position 0 disables left and enables right, and position 2 (not
        // below 2) disables right. With 0 or 1 page, both arrows are disabled.
        if (mCurrentPosition == 0) {
            mIfLeft.setEnabled(false);
        } else {
            mIfLeft.setEnabled(true);
        }
        if (mCurrentPosition < mFragmentList.size() - 1) {
            mIfRight.setEnabled(true);
        } else {
            mIfRight.setEnabled(false);
        }
    }

    private void changeRoom(int index) {
        // Ignores an index outside mRoomList or a detached fragment, so a stale page index cannot
        // pick a room.
        if (mRoomList != null && mRoomList.size() > index && getContext() != null) {
            BluetoothService.sCurrentSelectedRoom = mRoomList.get(index);
            // Saves the chosen room under "lastConnectedRoom" before telling the service, so the
            // choice is stored even if nothing handles the broadcast.
            SharePreUtil.putObject("lastConnectedRoom", getContext(), "lastConnectedRoom", StayListModel.class, BluetoothService.sCurrentSelectedRoom);
            L.e(TAG, "changeRoom  index=======" + index + " save room:" + BluetoothService.sCurrentSelectedRoom.getRoomNo() + "  orderNo:" + BluetoothService.sCurrentSelectedRoom.getOrderNo());
            // Sent on the request action, which this fragment's receiver does not listen to;
            // replies come back on the operation action.
            Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
            intent.putExtra(BluetoothService.OPERATION_KEY, BluetoothService.OPERATION_SET_CURRENT_ROOM);
            mBroadcastManager.sendBroadcast(intent);
        }
    }

    private void refreshRoomList() {
        //要先初始化蓝牙
        //Android 版本规定，搜索BLE外围设备时需要定位权限
        if (getActivity() != null) {
            L.e(TAG, "Asset refreshRoomList  ");
            // A value of 0 is PackageManager.PERMISSION_GRANTED; both Bluetooth admin and coarse
            // location must be granted before the service starts.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.BLUETOOTH_ADMIN) == 0 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == 0) {
                L.e(TAG, "Asset refreshRoomList start BluetoothService");
                Intent bs = new Intent(getActivity(), BluetoothService.class);
                getActivity().startService(bs);
            } else {
                if (getFragmentManager() != null) {
                    // Searches the fragments of this fragment's manager for a MainTabModule and
                    // asks the first one found to request the permissions; if none is found,
                    // nothing happens.
                    for (int a = 0; a < getFragmentManager().getFragments().size(); a++) {
                        Fragment fragment = getFragmentManager().getFragments().get(a);
                        L.e(TAG, a + " Asset requestBlePermission:" + fragment.getClass().getSimpleName());
                        if (fragment instanceof MainTabModule) {
                            ((MainTabModule) fragment).requestBlePermission();
                            break;
                        }
                    }
                }
            }
        }
    }

    private void refreshSearchView() {
        // The first call creates an ArrayAdapter; later calls clear and refill the existing one,
        // so the dropdown always mirrors the current mRoomList, which is empty when there are no
        // rooms.
        if (mSearchContentV != null && getContext() != null) {
            List<StayListModel> adapterList = new ArrayList<StayListModel>();
            if (mRoomList != null && !mRoomList.isEmpty()) {
                adapterList.addAll(mRoomList);
            }
            ArrayAdapter<StayListModel> arrayAdapter;
            if (mSearchContentV.getAdapter() == null) {
                arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, adapterList);
            } else {
                arrayAdapter = (ArrayAdapter<StayListModel>) mSearchContentV.getAdapter();
                arrayAdapter.clear();
                arrayAdapter.addAll(adapterList);
            }
            mSearchContentV.setAdapter(arrayAdapter);
        }
    }

    private void showRoomList() {
        L.e(TAG, "showRoomList mRefreshLayout state:" + mRefreshLayout.getState());
        mRefreshLayout.finishRefresh();
        // Stops the pull-to-refresh spinner first, even when the service list is null; in that
        // case the pages stay as they were and only the search list is rebuilt.
        if (BluetoothService.mRoomList != null) {
            mRoomList.clear();
            // Example: if the service holds 5 rooms and 2 of them have getOrderStateNo() equal to
            // the filter, mRoomList gets those 2 in service order and the pager shows 2 pages.
            if (!TextUtils.isEmpty(mFilterOrderState)) {
                for (StayListModel model : BluetoothService.mRoomList) {
                    if (mFilterOrderState.equals(model.getOrderStateNo())) {
                        mRoomList.add(model);
                    }
                }
            } else {
                mRoomList.addAll(BluetoothService.mRoomList);
            }
            mFragmentList.clear();
            if (mRoomList.isEmpty()) {
                mEmptyV.setVisibility(View.VISIBLE);
                mDataContentV.setVisibility(View.GONE);
            } else {
                mEmptyV.setVisibility(View.GONE);
                mDataContentV.setVisibility(View.VISIBLE);
            }
            StayListModel rModel;
            StayListModel cloneModel;
            // Each page is new, so any page state is rebuilt. mCurrentPosition moves to the room
            // that equals sCurrentSelectedRoom; if none matches, it keeps its previous value.
            for (int a = 0; a < mRoomList.size(); a++) {
                KeyboxSubFragment subFragment = new KeyboxSubFragment();
                Bundle bundle = new Bundle();
                rModel = mRoomList.get(a);
                // The page gets a clone with its Bluetooth device cleared, so the service's own
                // model keeps its device. If cloning is unsupported, the shared original is passed
                // instead, device included.
                try {
                    cloneModel = (StayListModel) rModel.clone();
                    cloneModel.setBluetoothDevice(null);
                    L.e(TAG, "clone success:" + cloneModel.getLockBTMac());
                } catch (CloneNotSupportedException e) {
                    L.e(TAG, "clone fail");
                    cloneModel = rModel;
                    e.printStackTrace();
                }
                if (BluetoothService.sCurrentSelectedRoom != null && cloneModel.equals(BluetoothService.sCurrentSelectedRoom)) {
                    mCurrentPosition = a;
                }
                bundle.putSerializable("model", cloneModel);
                subFragment.setArguments(bundle);
                subFragment.setParentFragment(this);
                mFragmentList.add(subFragment);
            }
            // The adapter is notified before the arrows and current item are set, so the pager
            // already knows the new page count.
            mKeyboxPagerAdapter.notifyDataSetChanged();
            resetLeftRightBtns();
            L.e(TAG, "showRoomList  setCurrentItem:" + mCurrentPosition);
            mRootViewPager.setCurrentItem(mCurrentPosition);
        }
        refreshSearchView();
    }

    /**
     * Reacts only to the operation action; the code defaults to 0 when the extra is missing, and a
     * code with no branch is ignored.
     */
    public class BLEBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int operation = intent.getIntExtra(BluetoothService.OPERATION_KEY, 0);
            L.e(TAG, TAG + " onReceive:" + action + "  operation:" + operation);
            if ("com.braletor.wallet.bluetoothoperation".equals(action)) {
                // Operation 10 indexes the current page only when the list is not empty, like the
                // other codes.
                if (operation == BluetoothService.OPERATION_UNLOCK) {
                    if (!mFragmentList.isEmpty()) {
                        mFragmentList.get(mCurrentPosition).refreshLockStatus();
                    }
                } else if (operation == BluetoothService.OPERATION_REFRESH_ROOM_START) {
                    showLoading();
                    L.e(TAG, "111 mRefreshLayout state:" + mRefreshLayout.getState());
                } else if (operation == BluetoothService.OPERATION_REFRESH_ROOM_FINISH) {
                    // The list is rebuilt before the loading indicator is closed.
                    showRoomList();
                    closeLoading();
                } else if (operation == BluetoothService.OPERATION_FOUND_DEVICE) {
                    L.e(TAG, TAG + " OPERATION_FOUND_DEVICE");
                } else if (operation == BluetoothService.OPERATION_BEGIN_SCAN) {
                    if (!mFragmentList.isEmpty()) {
                        L.e(TAG, "start wave position:" + mCurrentPosition);
                        mFragmentList.get(mCurrentPosition).startWaveView(getString(R.string.scanning));
                    }
                } else if (operation == BluetoothService.OPERATION_REQUEST_CONNECT) {
                    if (!mFragmentList.isEmpty()) {
                        L.e(TAG, "start wave position:" + mCurrentPosition);
                        mFragmentList.get(mCurrentPosition).startWaveView(getString(R.string.connecting));
                    }
                } else if (operation == BluetoothService.OPERATION_SUCCESS_SCAN) {
                    if (!mFragmentList.isEmpty()) {
                        mFragmentList.get(mCurrentPosition).stopWaveView();
                        mFragmentList.get(mCurrentPosition).setLockHint(getString(R.string.connected));
                        mFragmentList.get(mCurrentPosition).setLockIsReady(true);
                        mFragmentList.get(mCurrentPosition).refreshLockStatus();
                    }
                } else if (operation == BluetoothService.OPERATION_FAIL_SCAN) {
                    String errorContent = intent.getStringExtra("content");
                    // The toast appears only when the service sent non-empty text, this fragment
                    // is visible, and MainTabModule.sCurrentTab is 0; the page update below runs
                    // either way.
                    if (!TextUtils.isEmpty(errorContent) && isVisible && MainTabModule.sCurrentTab == 0) {
                        ToastUtil.normal(errorContent);
                    }
                    if (!mFragmentList.isEmpty()) {
                        mFragmentList.get(mCurrentPosition).stopWaveView();
                        mFragmentList.get(mCurrentPosition).setLockHint(getString(R.string.DisConnect));
                        mFragmentList.get(mCurrentPosition).setLockIsReady(false);
                    }
                } else if (operation == BluetoothService.OPERATION_LOCK_STATUS) {
                    if (!mFragmentList.isEmpty()) {
                        mFragmentList.get(mCurrentPosition).refreshLockStatus();
                    }
                }
            }
        }
    }

    /**
     * Asks the service to unlock the currently selected room. Needs mBroadcastManager, which is
     * set only by registerBroad.
     */
    public void openDoor() {
        Intent intent = new Intent("com.braletor.wallet.bluetoothrequest");
        intent.putExtra(BluetoothService.OPERATION_KEY, BluetoothService.OPERATION_UNLOCK);
        mBroadcastManager.sendBroadcast(intent);
    }
}
