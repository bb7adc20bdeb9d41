/*
 * Shows the logged-in user's favorite hotels in a paged, pull-to-refresh list, and lets the user
 * open a hotel, show it on a map or remove it from favorites. Each onResume and each pull-down
 * requests page 1 and replaces the list. Each pull-up requests the page after mPage and appends it
 * to the adapter's data. getFavorList checks login first and switches between the login button and
 * the list, so no request goes out for a guest. Removing a favor edits the adapter's data in place
 * and then checks again whether the empty view should show.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.FavorParam;
import com.braletor.blockchains.bclwallet.views.adapters.DiscoverListAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.IHotelClickListener;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

@Route(path = BCLWalletConstants.ROUTER.FAVOR_ACTIVITY)
public class FavorActivity extends BaseActivity {

    /**
     * Empty-state view, shown by showFavorView when the list is null or empty.
     */
    View mEmptyV;

    private RecyclerView mHotelList;

    DiscoverListAdapter mHotelAdapter;

    SmartRefreshLayout mRefreshLayout;

    /**
     * Login prompt, visible instead of the refresh layout while no user is logged in.
     */
    Button mLoginV;

    // Page most recently shown, and page the next getFavorList call asks for.
    private int mPage = 1;
    private int mRequestPage = 1;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_favor;
    }

    @Override
    public void prepareActivity() {
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        setBackIcon(null);

        // initViews looks up mHotelList and the other views, so it must run before the list is
        // configured below.
        initViews();

        mHotelList.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.divider_gray_line);
        dividerDecoration.setDrawable(divider);
        mHotelList.addItemDecoration(dividerDecoration);

        mHotelAdapter = new DiscoverListAdapter(this);
        mHotelAdapter.setOnItemClickListener(new IHotelClickListener() {
            @Override
            public void onItemClick(int position, HotelInfo hotel) {
                L.e("onItemClick:" + position);
                Intent intentRoom = new Intent(FavorActivity.this, HotelRoomListActivity.class);
                // HotelRoomListActivity reads this "content" extra back with getSerializableExtra
                // and stops its setup early if it is missing.
                intentRoom.putExtra("content", hotel);
                startActivity(intentRoom);
            }

            @Override
            public void onItemPositionClick(int position, HotelInfo hotel) {
                L.e("onItemPositionClick:" + position);
                // The hotel id serves as the Location's provider name; only latitude and longitude
                // carry the position passed to the map route under "loc".
                Location loc = new Location(hotel.getHotelId());
                loc.setLatitude(hotel.getGpsLat());
                loc.setLongitude(hotel.getGpsLon());
                Bundle bundle = new Bundle();
                bundle.putParcelable("loc", loc);
                navigateTo("/eaglegooglemap/mapsactivity", bundle);
            }

            @Override
            public void onItemLikeClick(final int position, final HotelInfo hotel) {
                FavorParam param = new FavorParam();
                param.setId(hotel.getHotelId());
                // Zero asks the server to drop this hotel from favorites; this screen lists only
                // favorites, so it never sends a value to add one.
                param.setIsFavorite(0);

                Observable observable = ApiWrapper.getInstance().setFaviorHotel(param);
                mAction.addSubscription(observable, new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // the request always cancels the favor (isFavorite = 0)
                        if (0 == 0) {
                            List<HotelInfo> data = mHotelAdapter.getData();
                            // Finds the hotel in the adapter's current data instead of trusting
                            // position, which may have shifted since the click; a miss (-1) or
                            // null data removes nothing, but the toast still shows.
                            int index = null == data ? -1 : data.indexOf(hotel);
                            if (index >= 0) {
                                mHotelAdapter.removeItem(index);
                                mHotelAdapter.notifyItemRemoved(index);
                            }
                            ToastUtil.normal(getString(R.string.cancel_favor_success));
                        } else {
                            hotel.setHasFaver("1");
                            ToastUtil.normal(getString(R.string.add_favor_succecss));
                            mHotelAdapter.notifyItemChanged(position);
                        }

                        // The removal can empty the list; removing the only remaining favorite
                        // shows the empty view.
                        showFavorView(mHotelAdapter.getData());
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }

            @Override
            public void onItemShareClick(int position, HotelInfo hotel) {

            }
        });
        mHotelList.setAdapter(mHotelAdapter);

        // initRefresh assigns mRefreshLayout, which getFavorList reads, so it must run before any
        // load.
        initRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads page 1 and replaces whatever pages were appended
        // before.
        mRequestPage = 1;
        getFavorList();
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // Pull-up works even on a short list. Pull-down asks for page 1 and pull-up for the next
        // page, 30 items each.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        ClassicsHeader smartHeader = new ClassicsHeader(this);
        mRefreshLayout.setRefreshHeader(smartHeader);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mRequestPage = 1;
                getFavorList();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last one that returned data; see the empty-page rule
                // in getFavorList.
                mRequestPage = mPage + 1;
                getFavorList();
            }
        });
    }

    /**
     * Only toggles the empty view; the caller fills the list itself.
     */
    public void showFavorView(List<HotelInfo> list) {
        if (null == list || list.isEmpty()) {
            mEmptyV.setVisibility(View.VISIBLE);
        } else {
            mEmptyV.setVisibility(View.GONE);
        }
    }

    private void getFavorList() {
        // Without a login no request goes out; the login button replaces the list.
        if (!BCLLogin.getInstance().isLogin()) {
            L.e(TAG + "没有登录，不请求网络获酒店列表");
            mLoginV.setVisibility(View.VISIBLE);
            mRefreshLayout.setVisibility(View.GONE);
            return;
        }
        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoginV.setVisibility(View.GONE);
        BCLLogin.getInstance().setAppType(BCLLoginConstants.APP_TYPE_WALLET_GUEST);
        // Captured so the callback handles the page this request asked for, even if a later pull
        // changes mRequestPage before the reply arrives.
        final int page = mRequestPage;
        // Page size is 30; the first argument is passed as null.
        Observable<HttpResult<CommonListResult<HotelInfo>>> observable = ApiWrapper.getInstance().getFavorList(null, page, 30);
        mAction.addSubscription(observable, new NetCallbackBase<CommonListResult<HotelInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelInfo> response) {
                List<HotelInfo> list = null;
                if (null != response) {
                    list = response.list;
                    for (HotelInfo hotelInfo : list) {
                        // Every returned hotel comes from the favorites list, so each is flagged
                        // "1" before display.
                        hotelInfo.setHasFaver("1");
                    }
                }
                // mPage advances only on page 1 or a non-empty page. With mPage 2, a pull-up
                // asking for page 3 that returns nothing leaves mPage at 2, so the next pull-up
                // asks for page 3 again.
                if (page == 1 || (null != list && !list.isEmpty())) {
                    mPage = page;
                }
                // Later pages are appended: 30 shown items plus 12 new ones give a new list of 42
                // passed to setData. Page 1 replaces the data outright.
                if (page > 1) {
                    List<HotelInfo> merged = new ArrayList<>();
                    if (null != mHotelAdapter.getData()) {
                        merged.addAll(mHotelAdapter.getData());
                    }
                    if (null != list) {
                        merged.addAll(list);
                    }
                    list = merged;
                }
                showFavorView(list);
                mHotelAdapter.setData(list);
            }

            @Override
            public void onFailure(String code, String error) {
                // Only a toast; mPage and the shown list stay as they were, so pulling again
                // retries the same page.
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                // Hands the layout to SmartRefreshHelper to stop the pull indicator for this load.
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
            }
        });
    }

    private void initViews() {
        mEmptyV = findView(R.id.rl_empty);
        mLoginV = findView(R.id.login_btn);
        mHotelList = findView(R.id.hotel_list);

        mLoginV.setOnClickListener(v -> {
            // Sends the user to login with a route string for this screen, then finishes this
            // instance so it is not left on the back stack.
            BCLLogin.getInstance().goToLogin(FavorActivity.this, 3, "/bclwalletmodule/favoractivity", null);
            finish();
        });
    }

}
