/*
 * Drives the wallet's asset tab: it shows the current wallet and its on-chain balance, a fixed
 * grid of shortcut applications in a paged view, a short hotel list and a total-assets line.
 * prepareFragment looks up views, wires listeners and the pull-to-refresh header, in that order,
 * because later steps use the views found first. Each time the tab becomes visible or is pulled
 * down, refreshFragment(Bundle) rebuilds the shortcut list if it is still empty, requests the
 * hotel list and re-reads the wallet. Network and balance calls run as subscriptions registered
 * with mAction, and their results update the views on the main thread. Button taps go through one
 * shared click listener that checks for a wallet first, opening wallet creation when there is
 * none.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.AssetsApplicationModel;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomListActivity;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.blockchains.bclwallet.views.adapters.AssetAppPagerAdapter;
import com.braletor.blockchains.bclwallet.views.adapters.DiscoverListAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.ReceiveDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SendDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.blockchains.bclwallet.views.listeners.OnItemClickListener;
import com.braletor.blockchains.bclwallet.views.widget.BannerHelper;
import com.braletor.blockchains.bclwallet.views.widget.MeasuredLinearLayoutManager;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.braletor.tools.webthreej.Web3JService;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-资产
 */
@Deprecated
@Route(path = BCLWalletConstants.ROUTER.ASSETS_FRAGMENT)
public class AssetsFragment extends BaseFragment {

    public static final String TAG = "AssetsFragment";
    /**
     * Request code for the QR scanner started by the send button; onActivityResult matches on it
     * to pick up the scanned address.
     */
    private static final int REQUEST_SCAN_ADDRESS = 504;
    ImageView mChainLogo;    //链logo
    TextView mAssetNumV;    //资产数量
    TextView mWalletMoneyV;
    TextView mAssetNameV;   //资产名称
    ImageView mSeeV;   //立即体验
    private TextView mTotalAssetsV;      //总资产

    //更多应用
    RecyclerView mNewSpaceListV;
    ViewPager mAppPager;
    /**
     * Page indicators for mAppPager, filled with three views in findViews; list index i marks page
     * i.
     */
    List<View> mAppPagerIndicators = new ArrayList<>();
    SmartRefreshLayout mRefreshLayout;

    View mWalletBclInfoV, mNoWalletView;

    private LinearLayout mLlTransaction, mLlSend, mLlReceive;

    /**
     * 新空间  adapter
     */
    DiscoverListAdapter mNewSpaceAdapter;
    /**
     * 推荐应用 adapter
     */
    AssetAppPagerAdapter mAppPagerAdapter;

    //应用数据
    private List<AssetsApplicationModel> mApplicationList = new ArrayList<>();

    /**
     * Host activity cast to BaseActivity in prepareFragment; findViews uses it as the context for
     * the hotel list's layout manager and divider.
     */
    private BaseActivity mActivity;
    private LinearLayout headerWrapper;


    @Override
    public int bindLayoutID() {
        return R.layout.fragment_assets;
    }

    @Override
    public void prepareFragment() {

        // Must be set before findViews, which passes mActivity to the layout manager and divider
        // it builds.
        mActivity = (BaseActivity) getActivity();

        // Runs before initListener, which attaches listeners to the views found here and would hit
        // null fields otherwise.
        findViews();

        initListener();

        initRefresh();


        //设置总资产
        setTotalAssets();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Every time the tab becomes visible the hotel list and wallet balance are fetched again.
        refreshFragment(null);
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Uses the same reload as becoming visible.
                refreshFragment(null);
                // refreshFragment only starts asynchronous requests, so the header is closed right
                // away rather than when their results arrive.
                if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * No-argument overload does nothing; only the Bundle variant reloads data.
     */
    @Override
    public void refreshFragment() {
    }

    @Override
    public void refreshFragment(Bundle bundle) {
        L.e("test", "asset Fragment refreshFragment``````");
        // The shortcut list is built once; later refreshes skip it because the list is no longer
        // empty, and only the hotels and wallet reload.
        if (mApplicationList.isEmpty())
            loadApplications();

        getNewSpace();
        showWallet();
    }

    /**
     * The current wallet and its balance on the node, or the way to create one when there is none.
     */
    private void showWallet() {
        final WalletModel wallet = WalletStorage.getCurrentWallet();
        // Exactly one of the two panels is visible: the creation prompt when no wallet is stored,
        // the wallet info otherwise.
        mNoWalletView.setVisibility(wallet == null ? View.VISIBLE : View.GONE);
        mWalletBclInfoV.setVisibility(wallet == null ? View.GONE : View.VISIBLE);
        if (wallet == null) {
            return;
        }
        mAssetNameV.setText(wallet.getWalletName());
        mChainLogo.setImageResource(R.drawable.bcl_icon);
        // The balance is read for the wallet address through the first service held by
        // Web3JService on an IO thread, and delivered back on the main thread so the label can be
        // set.
        mAction.addSubscription(Observable.fromCallable(() -> Web3jUtils.getBalance(Web3JService.getInstance().get(0), wallet.getAddress()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), new DisposableObserver<String>() {
            @Override
            public void onNext(String wei) {
                // The wei string is converted by the helper with 4 as its second argument, then
                // printed in plain notation with a " BCL" suffix.
                mAssetNumV.setText(Web3jUtils.getWalletAmountParseFromWei(wei, 4).toPlainString() + " BCL");
            }

            @Override
            public void onError(Throwable e) {
                // On failure the exception message is toasted and the previous balance text stays.
                ToastUtil.normal(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the address scanned for a transfer
        if (requestCode == REQUEST_SCAN_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            // The scanner returns the scanned text under the "result" extra; it prefills the send
            // dialog's address.
            SendDialogFragment dialogFragment = new SendDialogFragment();
            dialogFragment.setAddress(data.getStringExtra("result"));
            dialogFragment.show(getFragmentManager(), "sendDialogFragment");
        }
    }


    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        // Returns null, so no data binding is used; views are looked up with findView instead.
        return null;
    }


    /**
     * 加载 推荐应用 数据
     */
    private void loadApplications() {

        // Cleared first so the four fixed entries below appear once each, in this order.
        mApplicationList.clear();
        AssetsApplicationModel model0 = new AssetsApplicationModel();
        model0.setAppIcon(R.string.icon_chuang);
        model0.setAppName(getString(R.string.book0));
        // Only this entry sets an app type; selectApplication uses it as the tab id because its
        // route is the main tab module route.
        model0.setAppType(1);
        model0.setRoutePath("/bclwalletmodule/tab/maintabmodule");
        mApplicationList.add(model0);


        AssetsApplicationModel model3 = new AssetsApplicationModel();
        model3.setAppIcon(R.string.icon_icon_test);
        model3.setAppName(getString(R.string.check_in_online));
        model3.setRoutePath("/bclwalletmodule/checkinlistactivity");
        mApplicationList.add(model3);

        AssetsApplicationModel model1 = new AssetsApplicationModel();
        model1.setAppIcon(R.string.icon_kyc);
        model1.setAppName(getString(R.string.kyc_start));
        model1.setRoutePath("/bclwalletmodule/kycactivity");
        mApplicationList.add(model1);

        AssetsApplicationModel model2 = new AssetsApplicationModel();
        model2.setAppIcon(R.string.icon_copy);
        model2.setAppName(getString(R.string.receipt));
        model2.setRoutePath("/bclwalletmodule/orderlistactivity");
        mApplicationList.add(model2);


        // The adapter receives all four entries; how they split into pages is up to the adapter,
        // whose getCount drives the indicators below.
        mAppPagerAdapter.setData(mApplicationList);

        //默认第一个Indicator选中
        final int size = mAppPagerAdapter.getCount();
        // One indicator is shown for each page the adapter reports, in order.
        for (int i = 0; i < size; i++) {
            mAppPagerIndicators.get(i).setVisibility(View.VISIBLE);
        }
        // The first page is shown at start, so its indicator starts selected.
        mAppPagerIndicators.get(0).setSelected(true);
    }

    /**
     * 初始化事件监听
     */
    private void initListener() {
        // One listener serves every button and branches on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int viewId = view.getId();
                // Sending needs no wallet check here; it opens the scanner, and the result reaches
                // onActivityResult with this request code.
                if (viewId == R.id.llSend) {
                    //发起交易
                    navigateTo("eagle://eaglemedia/qrscanner", REQUEST_SCAN_ADDRESS);
                } else if (viewId == R.id.llTransaction) {
                    //交易记录
                    if (!checkHasWallet()) {
                        return;
                    }
                    // The transaction record screen is opened with the show_trans flag set.
                    Intent intent = new Intent(getActivity(), TransitionRecordActivity.class);
                    intent.putExtra("show_trans", true);
                    startActivity(intent);

                } else if (viewId == R.id.llReceive) {
                    //转账发起界面
                    if (!checkHasWallet()) {
                        return;
                    }
                    // This branch opens the send dialog with no address preset.
                    SendDialogFragment dialogFragment = new SendDialogFragment();
                    dialogFragment.show(getFragmentManager(), "sendDialogFragment");
                } else if (viewId == R.id.collect) {
                    //收款
                    if (!checkHasWallet()) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // getCurrentWallet is non-null here because checkHasWallet has just returned
                    // true; the address is handed to the receive dialog as an argument.
                    bundle.putString("address", WalletStorage.getCurrentWallet().getAddress());
                    ReceiveDialogFragment receiveKeyDialog = new ReceiveDialogFragment();
                    receiveKeyDialog.setArguments(bundle);
                    receiveKeyDialog.show(getFragmentManager(), "receiveKeyDialog");
                } else if (viewId == R.id.coin_info) {
                    //钱包链资产
                } else if (viewId == R.id.no_coin) {
                    //没有钱包
                    Bundle bundle = new Bundle();
                    // Tapping the no-wallet prompt opens the index module in creation mode, the
                    // same route checkHasWallet uses.
                    bundle.putBoolean("is_create", true);
                    navigateTo("/bclwallet/indexmodule", bundle);
                } else if (viewId == R.id.see) {
                    //立即体验更多
                } else if (viewId == R.id.tvMyApplications) {
                    //更多应用
                }
            }
        };

        // The coin info, see and more-applications views are registered, but their branches above
        // do nothing.
        findView(R.id.tvMyApplications).setOnClickListener(onClickListener);
        mSeeV.setOnClickListener(onClickListener);


        mNoWalletView.setOnClickListener(onClickListener);
        mLlSend.setOnClickListener(onClickListener);

        mLlTransaction.setOnClickListener(onClickListener);
        mLlReceive.setOnClickListener(onClickListener);
        mWalletBclInfoV.setOnClickListener(onClickListener);
        findView(R.id.collect).setOnClickListener(onClickListener);

        // Posted to the decor view, so the multi-click hooks run later on the main thread, after
        // the current setup has finished.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mLlTransaction);
                HookViewUtil.hookViewMultiClick(mLlSend);
                HookViewUtil.hookViewMultiClick(mLlReceive);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        mSeeV = findView(R.id.see);       //查看

        mNewSpaceListV = findView(R.id.new_space_list);
        mAppPager = findView(R.id.apps_pager);


        // Added in page order; onPageSelected indexes this list by page number.
        mAppPagerIndicators.add(findView(R.id.iv_carousel_1));
        mAppPagerIndicators.add(findView(R.id.iv_carousel_2));
        mAppPagerIndicators.add(findView(R.id.iv_carousel_3));


        //钱包资产信息 初始化
        mAssetNameV = findView(R.id.tvName);
        mWalletMoneyV = findView(R.id.money);
        mAssetNumV = findView(R.id.tvNumber);
        mChainLogo = findView(R.id.ivLogo);
        mWalletBclInfoV = findView(R.id.coin_info);
        mNoWalletView = findView(R.id.no_coin);
        mTotalAssetsV = findView(R.id.total_assets);


        mLlSend = findView(R.id.llSend);
        mLlTransaction = findView(R.id.llTransaction);
        mLlReceive = findView(R.id.llReceive);
        headerWrapper = findView(R.id.iAssetHeaderWrapper);


        //轮播Banner
        new BannerHelper(getContext(), (BGABanner) findView(R.id.banner_content));
        //End Banner

        mNewSpaceListV.setLayoutManager(new MeasuredLinearLayoutManager(mActivity, getResources().getDimensionPixelSize(R.dimen.dimen_14)));

        // Vertical divider between hotel rows, drawn with the gray line drawable.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                mActivity, DividerItemDecoration.VERTICAL);

        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_gray_line));

        mNewSpaceListV.addItemDecoration(dividerItemDecoration);

        //酒店信息列表
        mNewSpaceAdapter = new DiscoverListAdapter(getActivity());
        // The hotel list runs in preview mode; getNewSpace also cuts it to at most four items.
        mNewSpaceAdapter.setPreviewMode(true);
        mNewSpaceListV.setAdapter(mNewSpaceAdapter);
        mNewSpaceAdapter.setOnItemClickListener(new IHotelClickListener() {
            @Override
            public void onItemClick(int pos, HotelInfo item) {
                // The tapped HotelInfo is passed whole as the "content" extra to the room list
                // screen.
                Intent intent = new Intent(getActivity(), HotelRoomListActivity.class);
                intent.putExtra("content", item);
                startActivity(intent);
            }

            @Override
            public void onItemPositionClick(int pos, HotelInfo item) {

            }

            @Override
            public void onItemLikeClick(int pos, HotelInfo item) {


            }

            @Override
            public void onItemShareClick(int pos, HotelInfo item) {

            }
        });
        //END init

        //应用列表
        mAppPagerAdapter = new AssetAppPagerAdapter(getContext());
        mAppPagerAdapter.setOnAppItemClickListener(new OnItemClickListener<AssetsApplicationModel>() {
            @Override
            public void onItemClick(int position, AssetsApplicationModel model) {

                // Taps that come too quickly after another are dropped, so one tap does not open a
                // route twice.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                selectApplication(model);
            }
        });
        //End init 应用列表

        mAppPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // Every indicator is cleared before the one for the selected page is set, so only
                // one shows as selected.
                for (int i = 0; i < mAppPagerIndicators.size(); i++) {
                    mAppPagerIndicators.get(i).setSelected(false);
                }
                mAppPagerIndicators.get(index).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter is set after the page listener is registered.
        mAppPager.setAdapter(mAppPagerAdapter);
    }

    /**
     * Returns true when a wallet is stored; otherwise opens wallet creation and returns false, so
     * callers just return.
     */
    private boolean checkHasWallet() {
        if (WalletStorage.getCurrentWallet() != null) {
            return true;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_create", true);
        navigateTo("/bclwallet/indexmodule", bundle);
        return false;
    }


    /**
     * 新空間
     */
    private void getNewSpace() {

        // Sets the shared login singleton's app type to wallet guest before the hotel request is
        // made.
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);

        String deviceId = SystemUtil.getDeviceId(getActivity());

        // Requests page 1 with a page size of 30, keyed by this device's id; the other filters are
        // left null or empty.
        mAction.addSubscription(ApiWrapper.getInstance().getHotelList(
                null,
                deviceId,
                null,
                null,
                1,
                30,
                ""), new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onFailure(String resultCode, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onSuccess(CommonListResult<HotelInfo> response) {
                List<HotelInfo> dataList = response.list;
                // Longer results are cut to the first four; for example 12 hotels become 4, while
                // 3 stay 3 and a null list passes through unchanged.
                if (dataList != null && dataList.size() > 4) {
                    // subList gives a view of the first four items, not a copy.
                    dataList = dataList.subList(0, 4);
                    L.e("test", "getNewSpace list size:" + dataList.size());
                }
                mNewSpaceAdapter.setData(dataList);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void selectApplication(AssetsApplicationModel application) {
        // Nothing happens for a null entry or once the fragment has no context.
        if (application == null || getContext() == null) {
            return;
        }
        String routePath = application.getRoutePath();
        L.e("selectApplication routePath:" + routePath);
        // An entry with no route shows a not-supported dialog instead of navigating.
        if (TextUtils.isEmpty(routePath)) {
            AlertDialog dialog = new AlertDialog.Builder(getContext()).setMessage(R.string.function_not_suppport)
                    .setPositiveButton(R.string.confirm, null)
                    .create();
            dialog.show();
        } else {
            final Bundle bundle = new Bundle();
            // Routes starting with "file" or "http" are treated as web pages: the path goes into
            // the bundle as "url" and the custom web view route opens instead.
            if (routePath.startsWith("file") || routePath.startsWith("http")) {
                bundle.putString("url", routePath);
                routePath = "/bclwallet/customeaglewebview";
            }
            // A space type is forwarded only when the entry has a non-empty one.
            if (!TextUtils.isEmpty(application.getSpaceType())) {
                bundle.putString("spaceType", application.getSpaceType());
            }

            int tabId = application.getAppType();
            // The main tab route does not navigate; it finds the first MainTabModule among this
            // fragment manager's fragments and switches it to the entry's app type, e.g. the first
            // shortcut switches to tab 1. If none is found, the tap does nothing.
            if ("/bclwalletmodule/tab/maintabmodule".equals(routePath)) {
                if (getFragmentManager() != null) {
                    List<Fragment> fragments = getFragmentManager().getFragments();
                    for (Fragment f : fragments) {
                        L.e("fragment:" + f.getClass().getSimpleName());
                        if (f instanceof MainTabModule) {
                            ((MainTabModule) f).switchTab(tabId);
                            break;
                        }
                    }
                }
            } else {
                navigateTo(routePath, bundle);
            }

        }
    }


    //设置总资产
    private void setTotalAssets() {

        // Returns early when the total view was not found in the layout.
        if (mTotalAssetsV == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Uses the wallet module's own CommonUtils for the currency unit, not the base CommonUtils
        // imported above.
        String exchangeMoneyUnit = com.braletor.blockchains.bclwallet.util.CommonUtils.getExchangeMoneyUnit(getContext());

        // The amount is always the literal "0.00", so the label reads the currency unit followed
        // by 0.00.
        String assetsString = "0.00";
        builder.append(exchangeMoneyUnit).append(assetsString);

        mTotalAssetsV.setText(builder.toString());
    }
}
