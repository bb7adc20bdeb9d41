/*
 * Runs the app's main screen: a header, a navigation drawer and a bottom tab bar whose tabs and
 * fragments are built in prepareFragment from ModuleManager's configuration. After the tabs are
 * built it uploads a push token, then reads launch extras that may open a shared-hotel dialog or a
 * receive-key dialog. onResume asks for Bluetooth permission until it is granted, and the granted
 * callback starts BluetoothService. EventBus delivers login events, which refresh the tab
 * fragments and the drawer, and push-token events, which rebind the token; registration starts in
 * prepareFragment and ends in onDestroyView. onActivityResult passes each result to the other
 * fragments before handling its own request codes.
 */
package com.braletor.blockchains.bclwallet;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.PTokenParam;
import com.braletor.blockchains.bclwallet.net.params.PushParam;
import com.braletor.blockchains.bclwallet.views.activities.ShareInfoConfirmActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.HotelInfoDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.ReceiveKeyDialog;
import com.braletor.blockchains.bclwallet.views.fragments.tab.AssetsFragment;
import com.braletor.blockchains.bclwallet.views.fragments.tab.NavigationDrawerFragment;
import com.braletor.blockchains.bclwallet.views.widget.Header;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.permission.PermissionDenied;
import com.braletor.eagle.base.permission.PermissionDialog;
import com.braletor.eagle.base.permission.PermissionGranted;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.TabLayout;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under the main-tab path, so other code finds this module by router path,
 * not by class.
 */
@Route(path = BCLWalletConstants.ROUTER.MAIN_TAB_MODULE)
public class MainTabModule extends NativeModule {
    /**
     * Request code for a scan; a successful result carrying a "result" extra is passed on to
     * ShareInfoConfirmActivity.
     */
    final static int REQUEST_SCANER_TRANSFER = 103;
    /**
     * Static, so the chosen tab index outlives this instance; prepareFragment opens this tab
     * first, and the tab listener updates it.
     */
    public static int sCurrentTab = 0;
    private TabLayout mTabLayout;
    /**
     * Holds one slot per config entry in config order, so slot i belongs to tab i; a slot is null
     * when its entry has no URL.
     */
    protected List<Fragment> mFragments = new ArrayList<>();
    private DrawerLayout mDrawerRoot;
    private BaseActivity mActivity;
    private View mDrawer;
    Header mHeader;
    /**
     * Four indicator views, matched to tabs by index in the tab-select listener.
     */
    List<View> mTabIndicators = new ArrayList<>();
    /**
     * Together with isRequestingPermission this gates onResume: a new request starts only when no
     * grant has arrived and no request is pending.
     */
    private boolean isPermissionGranted = false;
    private boolean isRequestingPermission = false;


    public boolean showRedDot = false;



    @Override
    protected void findViews() {
        mHeader = findView(R.id.header);
        mDrawerRoot = findView(R.id.root_drawerLayout);
        mDrawer = findView(R.id.navigation_drawer);
        mTabLayout = findView(R.id.tab_menu);
        mTabIndicators.add(findView(R.id.tab_1));
        mTabIndicators.add(findView(R.id.tab_2));
        mTabIndicators.add(findView(R.id.tab_3));
        mTabIndicators.add(findView(R.id.tab_4));
    }

    @Override
    public int bindLayoutID() {
        return R.layout.fragment_main_tab;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initListener() {
        mHeader.setOnHeaderClickListener(new Header.OnHeaderClickListener() {
            @Override
            public void onMenuClick() {
                // The header menu button toggles the drawer: it closes it when open and opens it
                // otherwise.
                if (mDrawerRoot.isDrawerOpen(mDrawer)) {
                    mDrawerRoot.closeDrawers();
                } else {
                    mDrawerRoot.openDrawer(mDrawer);
                }
            }

            @Override
            public void onSearchClick() {
                ToastUtil.normal(getString(R.string.function_not_suppport));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, or this cast throws; initHeaderBar later uses this
        // field for the window and action bar.
        mActivity = (BaseActivity) context;


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored from a saved state: relaunch the app from scratch
        if (savedInstanceState != null) {
            L.e("test", "``````````````````````````````onCreate need refresh");
            Intent launchIntent = getActivity().getPackageManager()
                    .getLaunchIntentForPackage(getActivity().getPackageName());
            // NEW_TASK with CLEAR_TASK discards the current task, so the fresh launch does not
            // stack on the restored screens; finish() then ends this activity.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Counterpart of the register call in prepareFragment, so events stop once the view is
        // gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of getStripeManager in prepareFragment.
        ModuleManager.getInstance().destroyStripe();
    }

    @Override
    public void prepareFragment() {
        super.prepareFragment();
        // Called only for its effect; the returned manager is not kept.
        ModuleManager.getInstance().getStripeManager();
        // Both onEvent handlers receive events only after this point.
        EventBus.getDefault().register(this);
        initHeaderBar();
        int eagleType = ModuleManager.getInstance().getEagleType();
        List<TabOrMenuConfig> config = ModuleManager.getInstance().getConfig();
        // Titles are read from resources here, so they follow the current locale.
        ModuleManager.getInstance().updateTabTitle(getString(R.string.keybox), getString(R.string.tab_discover), getString(R.string.tab_profile));
        mTabLayout.setTabTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_10));


        // Tabs are built only for eagle types 0 and 2; for other types no tabs or listener are
        // set, but the push token and launch extras are still handled below.
        if (eagleType == 0 || eagleType == 2) {

            for (int i = 0; i < config.size(); i++) {
                TabOrMenuConfig tabConfig = config.get(i);
                String url = tabConfig.getUrl();
                BaseFragment fragment = null;
                // With an empty URL the fragment stays null, yet the tab and its null slot are
                // still added so tab and fragment indices stay aligned.
                if (!TextUtils.isEmpty(url)) {
                    fragment = (BaseFragment) ActivityStack.getInstance().findFragmentWithRouterPath(getActivity(), url);

                }

                // Inflated with attachToRoot false because the next line adds the view to the tab
                // layout itself.
                View inflate = LayoutInflater.from(getActivity()).inflate(com.braletor.eagle.base.R.layout.tab_item, mTabLayout, false);
                mTabLayout.addView(inflate);

                mFragments.add(fragment);
                mTabLayout.addTab(tabConfig, i);
            }


            // Records the index and selects only the matching indicator; for tabIndex 2, tab_3 is
            // selected and the other three are cleared, while an index of 4 or more clears all
            // four.
            mTabLayout.setOnTabSelectListener((tabIndex, fromUser) -> {



                L.e("test", "OnTabSelect:" + tabIndex + "  sCurrentTab：" + sCurrentTab);
                sCurrentTab = tabIndex;

                mHeader.showIcon();
                for (int i = 0; i < mTabIndicators.size(); i++) {
                    if (i == tabIndex) {
                        mTabIndicators.get(i).setSelected(true);
                    } else {
                        mTabIndicators.get(i).setSelected(false);
                    }
                }
            });
            sCurrentTab = sCurrentTab;
            // Shows the fragments in the container and opens sCurrentTab, so a tab chosen earlier
            // in the process is reopened.
            mTabLayout.setTabData(getFragmentManager(), R.id.fragment_container, mFragments, sCurrentTab);

        }

        uploadPushToken();
        Bundle intentData = getIntentData();

        // Extras are acted on only while a fragment manager exists, since both dialogs need one to
        // show.
        if (intentData != null && getFragmentManager() != null) {
            String placeId = intentData.getString("placeId");
            L.e("test", "tab placeId:" + placeId);
            //获取共享酒店
            getSharedHotel(placeId);

            String shareId = intentData.getString("shareId");

            // Falls back to the "shareUrl" extra; with only shareUrl = "x", shareId becomes "x"
            // and is passed to the dialog under the key "shareUrl".
            if (TextUtils.isEmpty(shareId)){
                shareId = intentData.getString("shareUrl");
            }

            if (!TextUtils.isEmpty(shareId)){
                Bundle args = new Bundle();
                args.putString("shareUrl", shareId);
                ReceiveKeyDialog fragment2 = new ReceiveKeyDialog();
                fragment2.setArguments(args);
                fragment2.show(getFragmentManager(), "receiveKeyDialog");
            }
        }
    }

    public void switchTab(int index){
        // Indices at or beyond the tab layout's child count, one inflated item per config entry,
        // are ignored.
        if (mTabLayout != null && index < mTabLayout.getChildCount()){
            mTabLayout.setCurrentTab(index);
        }

    }

    /**
     * Switches login to the guest wallet app type, fetches page 1 of the hotel list (30 items) for
     * this device, and shows a dialog for the first hotel whose id equals hotelId; a hotel outside
     * those 30 is not found and nothing is shown.
     */
    private void getSharedHotel(final String hotelId){
        if (TextUtils.isEmpty(hotelId)){
            return;
        }
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);
        String deviceId = SystemUtil.getDeviceId(getActivity());

        mAction.addSubscription(ApiWrapper.getInstance().getHotelList(null,
                deviceId,
                null,
                null,
                1, 30,
                ""), new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelInfo> model) {

                List<HotelInfo> list = model.list;
                if (list == null){return;}
                // The response can arrive after this fragment is detached; then no dialog is
                // shown.
                if (getFragmentManager() == null){return;}
                for (int i = 0; i < list.size(); i++) {
                    HotelInfo info = list.get(i);
                    if (hotelId.equals(info.getHotelId())){
                        HotelInfoDialogFragment fragment = new HotelInfoDialogFragment();
                        fragment.setHotelInfo(info);
                        fragment.show(getFragmentManager(), "HotelInfoDialogFragment");
                        break;
                    }
                }
            }


            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("main tab onResume");
        // Re-asks on every resume until a grant arrives, but not while a request is still pending.
        if (!isPermissionGranted && !isRequestingPermission) {
            requestBlePermission();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the drawer on stop means the screen comes back with the drawer shut.
        closeDrawer();
    }

    @Override
    public void refreshModule() {

    }

    public void closeDrawer(){
        if (mDrawerRoot.isDrawerOpen(mDrawer)) {
            mDrawerRoot.closeDrawers();
        }
    }

    /**
     * On API 19 and 20 the status bar is only made translucent; on 21 and above that flag is
     * cleared again and the layout instead extends under a status bar drawn in colorPrimary.
     */
    private void initHeaderBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mActivity.mActionBarUtil.hideActionBarWithoutStatusBarChange();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = mActivity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    private void startBluetoothService() {
        Intent intent = new Intent(getActivity(), BluetoothService.class);
        getActivity().startService(intent);
    }

    /**
     * Refreshes every added BaseFragment tab except AssetsFragment, then any
     * NavigationDrawerFragment among the child fragments; null tab slots fail the instanceof check
     * and are skipped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserAccount streamMessage) {

        L.e("MainTab receive Login event");
        if (mFragments != null) {
            int size = mFragments.size();
            for (int i = 0; i < size; i++) {
                Fragment fragment = mFragments.get(i);
                if (fragment instanceof BaseFragment && fragment.isAdded()) {
                    if (!(fragment instanceof AssetsFragment)) {

                        L.e("test", "Main tab refresh:" + fragment.getClass().getSimpleName());
                        ((BaseFragment) fragment).refreshFragment(null);
                    }
                }
            }

        }

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            L.e("child:" + i + fragment.getClass().getSimpleName());
            if (fragment instanceof NavigationDrawerFragment) {
                ((NavigationDrawerFragment) fragment).refreshFragment(null);
            }
        }
    }

    public void requestBlePermission() {
        // Set before the request, so a resume caused by the permission dialog itself does not
        // start a second request.
        isRequestingPermission = true;
        PermissionManager.requestBluetoothPermission(this, getString(R.string.bluetooth_rationale));
    }

    /**
     * The request code ties this callback to the Bluetooth request; a grant starts the service and
     * stops onResume from asking again.
     */
    @PermissionGranted(requestCode = 6)
    public void bluetoothPermissionGranted() {
        L.e("test", "bluetoothPermissionGranted");
        startBluetoothService();
        isPermissionGranted = true;
        isRequestingPermission = false;
    }

    @PermissionDenied(requestCode = 6)
    public void bluetoothPermissionDenied() {
        L.e("bluetoothPermissionDenied");
        // isRequestingPermission stays set after a denial, so onResume does not ask again;
        // requestBlePermission can still be called directly, as the password check in
        // onActivityResult does.
        new PermissionDialog(getActivity(), getString(R.string.location_permission_hint)).show();
        isPermissionGranted = false;
    }

    @Override
    public boolean onBackPressed() {
        // An open drawer takes the back press first; otherwise a first press shows a hint and a
        // quick second press sends the user to the home screen instead of finishing the activity.
        // It always returns true, so the host never handles back itself.
        if (mDrawerRoot.isDrawerOpen(mDrawer)) {
            mDrawerRoot.closeDrawers();
            return true;
        }
        if (!CommonUtils.isFastClick()) {
            ToastUtil.normal(getString(R.string.press_again_to_exit));
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
        }

        return true;
    }

    private void uploadPushToken() {
        // The FCM token is preferred and the Umeng registration id is the fallback; the push type
        // is picked by checking the FCM token again, "umeng" when it is empty and "googlefcm"
        // otherwise.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            token = PushAgent.getInstance(getActivity()).getRegistrationId();
        }
        L.e("ptoken", "token:" + token);
        if (TextUtils.isEmpty(token)) {
            L.e("ptoken", "no token found-----------------------------");
            return;
        }

        bindPushToken(token, TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken()) ? "umeng" : "googlefcm");
    }

    /**
     * A token that FCM or Umeng hands out while the app runs (ModuleManager posts it) is bound too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PushParam pushParam) {
        bindPushToken(pushParam.token, pushParam.pushType);
    }

    /**
     * Binds the token to this device's id with an empty wallet address list; a failure is only
     * logged and is not retried.
     */
    private void bindPushToken(String token, String pushType) {
        final String deviceId = SystemUtil.getDeviceId(getActivity());
        List<String> list = new ArrayList<>();
        PTokenParam param = new PTokenParam();
        param.os = "android";
        param.pushType = pushType;
        param.ptokens = token;
        param.walletaddress = list;
        param.eid = deviceId;
        param.action = "POST";
        mAction.addSubscription(ApiWrapper.getInstance().tokenBindWalletAddress(param), new NetCallbackBase<String>() {
            @Override
            public void onSuccess(String result) {
                L.e("ptoken", "token bound");
            }

            @Override
            public void onFailure(String code, String message) {
                L.e("ptoken", "token not bound: " + message);
            }

            @Override
            public void onFinish() {
            }
        });
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results are passed to every fragment of both the parent and the child manager; instances
        // of this class are skipped so this method does not call itself again.
        if (getFragmentManager() != null) {
            List<Fragment> fragments = getFragmentManager().getFragments();
            List<Fragment> fragments2 = getChildFragmentManager().getFragments();
            List<Fragment> allFragments = new ArrayList<>();
            if (fragments != null) {
                allFragments.addAll(fragments);
            }
            if (fragments2 != null) {
                allFragments.addAll(fragments2);
            }
            L.e(requestCode + "-->MainTab  onActivityResult-----------related fragment size:" + allFragments.size());
            for (Fragment f : allFragments) {
                if (f instanceof MainTabModule) {
                    continue;
                } else {
                    L.e("related name:" + f.getClass().getSimpleName());
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (requestCode == REQUEST_SCANER_TRANSFER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("result");
                L.e(String.format("onActivityResult Scan Result(%s)", result));
                Intent intent = new Intent(getActivity(), ShareInfoConfirmActivity.class);
                intent.putExtra("result", result);
                startActivity(intent);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtil.normal(getString(R.string.set_pwd_success));
            } else {
                L.e("onActivityResult:设置密码失败！");
            }

        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                L.e("onActivityResult:验证密码正确！");
                // A correct password starts a fresh Bluetooth permission request even after an
                // earlier denial.
                requestBlePermission();
                ToastUtil.normal(getString(R.string.verify_pwd_success));

            } else {
                L.e("onActivityResult:验证密码错误！");
            }

        }


    }
}
