/*
 * Shows hotels two ways and lets the user switch between them: a paged list with pull-to-refresh
 * and load-more, and a map centred on the device location with markers for nearby hotels.
 * prepareFragment wires the views, the list adapter's click callbacks, the refresh layout and the
 * map. It then clicks the switch once, so the list and the map start in opposite visibility
 * states. The list pages through mRequestPage, which holds the page being asked for, and mPage,
 * which holds the last page accepted. The map path starts when a location arrives: it draws the
 * user marker, fetches up to 30 nearby hotels and draws a marker for each; a marker click opens a
 * hotel dialog.
 */
package com.braletor.blockchains.bclwallet.views.fragments.tab;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.SharePlace;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.FavorParam;
import com.braletor.blockchains.bclwallet.net.params.HotelParam;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeListActivity;
import com.braletor.blockchains.bclwallet.views.adapters.DiscoverListAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.HotelInfoDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.MapSelector;
import com.braletor.common.eaglegooglemap.view.delegates.IMapDelegate;
import com.braletor.common.eaglegooglemap.view.listeners.MapOperationListenerWrapper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import gdut.bsx.share2.Share2;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the fragment with ARouter under the discover route so it can be built by path instead
 * of by class.
 */
@Route(path = BCLWalletConstants.ROUTER.DISCOVER_FRAGMENT)
public class DiscoverFragment extends BaseFragment {

    IconFontTextView mSwitchTxV;
    Button mLoginV;
    private RecyclerView mHotelList;
    private BaseActivity mActivity;
    DiscoverListAdapter mHotelAdapter;
    BaseMapFragment mMapFragment;
    /**
     * Latest nearby-hotel result for the map, replaced on each location update; null until the
     * first successful request, and marker clicks search only this list.
     */
    List<HotelInfo> mNearbyHotels;
    private LinearLayout mLlSearch;
    SmartRefreshLayout mRefreshLayout;
    /**
     * Every list page loaded so far, in order; cleared only when a page-1 response arrives.
     */
    private final List<HotelInfo> mHotels = new ArrayList<>();
    /**
     * Last page that was accepted; load-more asks for the page after it.
     */
    private int mPage = 1;
    /**
     * Page the next getHotelList call requests; set to 1 by refreshFragment and to mPage + 1 by
     * load-more.
     */
    private int mRequestPage = 1;


    @Override
    public int bindLayoutID() {
        return R.layout.fragment_discover;
    }

    private void initViews() {
        mSwitchTxV = findView(R.id.switch_btn);
        mLoginV = findView(R.id.login_btn);
        mHotelList = findView(R.id.hotel_list);
        mLlSearch = findView(R.id.llSearch);

        // Starts the login flow with request value 3 and the main tab route as its destination.
        mLoginV.setOnClickListener(v -> {
            BCLLogin.getInstance().goToLogin(getActivity(), 3, "/bclwalletmodule/tab/maintabmodule", null);
        });
        mLlSearch.setOnClickListener(v -> {
            ToastUtil.normal(getString(R.string.function_not_suppport));
        });


        // The switch shows exactly one of the list and the map: a visible list is hidden and the
        // map shown, otherwise the reverse. It reads mRefreshLayout and mMapFragment, which are
        // set only later in prepareFragment.
        mSwitchTxV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshLayout.getVisibility() == View.VISIBLE) {
                    L.e(TAG, "show");
                    mRefreshLayout.setVisibility(View.GONE);
                    mSwitchTxV.setText(R.string.icon_menu);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.show(mMapFragment);
                    transaction.commit();
                } else {
                    L.e(TAG, "hide");
                    mSwitchTxV.setText(R.string.icon_map);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.hide(mMapFragment);
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public void prepareFragment() {
        // The cast needs the host activity to be a BaseActivity; any other host throws
        // ClassCastException.
        this.mActivity = (BaseActivity) getActivity();
        initViews();
        mHotelList.setNestedScrollingEnabled(false);

        mHotelList.setLayoutManager(new LinearLayoutManager(mActivity));
        DividerItemDecoration itemDecoration=new DividerItemDecoration(mActivity,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_gray_line));
        mHotelList.addItemDecoration(itemDecoration);

        mHotelAdapter = new DiscoverListAdapter(getActivity());
        mHotelAdapter.setOnItemClickListener(new IHotelClickListener() {
            @Override
            public void onItemClick(int position, HotelInfo content) {
                L.e("onItemClick:" + position);
                // Sends the whole HotelInfo as the "content" extra, so HotelInfo must be a type an
                // Intent extra can store.
                Intent intent = new Intent(getActivity(), HotelRoomTypeListActivity.class);
                intent.putExtra("content", content);
                startActivity(intent);
            }

            @Override
            public void onItemPositionClick(int position, HotelInfo content) {

                L.e("onItemPositionClick:" + position);
                // The hotel name becomes the Location provider, and the coordinates reach the map
                // activity's route under the "loc" key.
                Location location = new Location(content.getName());
                location.setLatitude(content.getGpsLat());
                location.setLongitude(content.getGpsLon());
                Bundle data = new Bundle();
                data.putParcelable("loc", location);
                navigateTo("/eaglegooglemap/mapsactivity", data);
            }

            @Override
            public void onItemShareClick(int position, HotelInfo content) {
                // The spinner opened here is closed in onFinish, whether the share request
                // succeeds or fails.
                showLoading();

                mAction.addSubscription(ApiWrapper.getInstance().sharePlace(content.getHotelId()), new NetCallbackBase<SharePlace>() {
                    @Override
                    public void onSuccess(SharePlace result) {
                        // The system share sheet opens only for a non-empty URL; an empty or null
                        // result just closes the spinner.
                        if (result != null && !TextUtils.isEmpty(result.shareUrl)) {
                            Share2.Builder builder = new Share2.Builder(getActivity());
                            Share2 share2 = builder
                                    .setContentType("text/plain")
                                    .setTextContent(result.shareUrl)
                                    .setTitle(getString(R.string.share)).build();
                            share2.shareBySystem();
                        }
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

            @Override
            public void onItemLikeClick(int position, HotelInfo content) {
                FavorParam param = new FavorParam();
                param.setId(content.getHotelId());
                // Requests the opposite of the current state: a hasFaver of "0" sends 1 (add), and
                // any other value, including "1" or null, sends 0 (remove).
                int isLike = 0;
                if ("0".equalsIgnoreCase(content.getHasFaver())) {
                    isLike = 1;
                }
                param.setIsFavorite(isLike);
                Observable ob = ApiWrapper.getInstance().setFaviorHotel(param);
                // Final copy so the anonymous callback below can read the requested state.
                final int finalIsLike = isLike;
                mAction.addSubscription(ob, new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        // The local flag changes only after the server accepts, then the whole
                        // adapter redraws, so a failed request leaves the heart as it was.
                        if (finalIsLike == 0) {
                            content.setHasFaver("0");
                            ToastUtil.normal(getString(R.string.cancel_favor_success));
                        } else {
                            content.setHasFaver("1");
                            ToastUtil.normal(getString(R.string.add_favor_succecss));
                        }
                        mHotelAdapter.notifyDataSetChanged();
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
        });
        mHotelList.setAdapter(mHotelAdapter);

        // Order matters: initRefresh sets mRefreshLayout and initMap sets mMapFragment, and both
        // must exist before performClick runs the switch handler.
        initRefresh();
        initMap();
        mSwitchTxV.performClick();

    }

    private void initMap() {
        //创建MapView
        mMapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentById(com.braletor.common.eaglegooglemap.R.id.map_fragment);

        L.e(TAG, "find fragment is null?:" + (mMapFragment == null));
        if (mMapFragment != null) {
            // Asks the map library for its Google Maps implementation, chosen by the enum's
            // ordinal.
            mMapFragment.createMapDelegate(MapSelector.MAP_TYPE.GOOGLE_MAP.ordinal(), new MapOperationListenerWrapper() {
                @Override
                public void onMapReady(IMapDelegate map) {
                    map.updateMapConfig(true);
                }

                @Override
                public void onGetCurrentLocation(Location location) {

                    // Location updates that arrive before the map delegate or its map exist are
                    // dropped.
                    if (mMapFragment.getMapDelegate() == null || mMapFragment.getMapDelegate().getMap() == null) {
                        return;
                    }
                    // Clearing removes all earlier markers, including old hotel markers. The user
                    // marker (hue 36) is then redrawn, and getNearbyHotels redraws the hotels (hue
                    // 180) for the new position.
                    mMapFragment.getMapDelegate().clearMap();
                    location.setProvider(getString(R.string.your_location));
                    mMapFragment.getMapDelegate().moveMapCenterTo(location, false);
                    mMapFragment.getMapDelegate().drawMarker(location, BitmapDescriptorFactory
                            .defaultMarker(36.0F));
                    getNearbyHotels(location);

                }

                @Override
                public void onMapClick(LatLng latLng) {

                }

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Compares the marker's title with each nearby hotel's name.
                    L.e(TAG, String.format("onMarkerClick(%f,%f)", marker.getPosition().latitude, marker.getPosition().longitude) + marker.getTitle());
                    if (mNearbyHotels != null) {
                        for (int i = 0; i < mNearbyHotels.size(); i++) {
                            HotelInfo content = mNearbyHotels.get(i);
                            if (!TextUtils.isEmpty(content.getName())) {
                                // The first hotel whose name matches wins. Returning true consumes
                                // the click; false leaves the map's default marker behaviour.
                                if (content.getName().equals(marker.getTitle())) {
                                    marker.showInfoWindow();
                                    showHotelInfo(content);
                                    return true;
                                }
                            }
                        }
                    }
                    return false;
                }
            });
            mMapFragment.initMapView();
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, the list reloads from page 1.
        refreshFragment(null);
    }

    private void showHotelInfo(HotelInfo info) {
        HotelInfoDialogFragment hotelInfoDialogFragment = new HotelInfoDialogFragment();
        hotelInfoDialogFragment.setHotelInfo(info);
        // The dialog is shown through the fragment's own FragmentManager, not the child manager
        // that holds the map.
        hotelInfoDialogFragment.show(getFragmentManager(), "HotelInfoDialogFragment");
    }

    private void getNearbyHotels(Location location) {
        HotelParam params = new HotelParam();
        // Nearby search always asks for the first page of 30 hotels around the given coordinates,
        // keyed by the device id.
        params.eid = SystemUtil.getDeviceId(getActivity());
        params.page = 1;
        params.count = 30;
        params.gpsLat = location.getLatitude();
        params.gpsLon = location.getLongitude();
        // The login module is switched to guest wallet mode before each hotel request;
        // getHotelList does the same.
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);
        mAction.addSubscription(ApiWrapper.getInstance().getHotelList(params), new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelInfo> result) {
                // The new result replaces the old list outright; a null list leaves mNearbyHotels
                // null, so marker clicks then match nothing.
                mNearbyHotels = result.list;
                if (mNearbyHotels != null) {
                    L.e(TAG, "map get nearby hotels:" + mNearbyHotels.size());
                    for (int i = 0; i < mNearbyHotels.size(); i++) {
                        HotelInfo content = mNearbyHotels.get(i);
                        // Each hotel marker is placed at the hotel's GPS coordinates, with the
                        // hotel name as the Location provider.
                        Location location = new Location(content.getName());
                        location.setLatitude(content.getGpsLat());
                        location.setLongitude(content.getGpsLon());
                        mMapFragment.getMapDelegate().drawMarker(location, BitmapDescriptorFactory
                                .defaultMarker(180.0F));
                    }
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

    private void getHotelList() {

        L.e(TAG, BaseApplication.getDefault().getUrlConfig().getBASE_URL());
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);
        String eid = SystemUtil.getDeviceId(getActivity());
        // Pull-to-refresh requests page 1 and replaces the list; load-more requests the next
        // page of 30 items and appends it.
        final int page = mRequestPage;
        // page is fixed when the request is made, so a later change to mRequestPage cannot alter
        // how this response is applied.
        mAction.addSubscription(ApiWrapper.getInstance().getHotelList(null, eid, null, null, page, 30, ""), new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelInfo> result) {
                // Example: with mPage 2, load-more requests page 3; an empty page 3 leaves mPage
                // at 2, so the next load-more asks for 3 again. A page-1 response always clears
                // the list and sets mPage to 1, even when empty.
                if (page == 1) {
                    mHotels.clear();
                }
                if (page == 1 || (result.list != null && !result.list.isEmpty())) {
                    mPage = page;
                }
                if (result.list != null) {
                    mHotels.addAll(result.list);
                }
                // The adapter gets a copy of the accumulated list, never mHotels itself.
                mHotelAdapter.setData(new ArrayList<>(mHotels));
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onFinish() {
                // Stops both the refresh and load-more indicators after success or failure, so
                // neither spinner stays running.
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);

        // Load-more can fire even when the loaded rows don't fill the screen.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // Starts a page-1 reload and ends the pull animation at once if it is still
                // running, without waiting for the response.
                refreshFragment(null);
                if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh();
                }
            }

        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // The next page comes from the last accepted page, not the last requested one, so
                // a failed or empty page is asked for again.
                mRequestPage = mPage + 1;
                getHotelList();
            }
        });
    }
    @Override
    public void refreshFragment(Bundle bundle) {
        L.e("3333 DiscoverFragment refreshFragment--------------");
        // Any reload starts over at page 1; its response replaces the list.
        mRequestPage = 1;
        getHotelList();

    }

    /**
     * The no-argument overload does nothing; reloading happens only through the Bundle version.
     */
    @Override
    public void refreshFragment() {

    }
}
