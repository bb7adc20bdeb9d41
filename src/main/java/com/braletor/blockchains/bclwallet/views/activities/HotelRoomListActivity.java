/*
 * Lists the rooms of one hotel passed in the "content" extra, optionally narrowed to a unit type,
 * in a paged pull-to-refresh list whose rows open a room detail screen or a map. PageHelper holds
 * the current page number and the rows gathered so far. getRoomList either reloads the current
 * page and replaces the rows, or moves one page forward and appends them. A failed forward load
 * steps the page back so the next pull retries it. Without a hotel extra, setup stops before any
 * view is bound or request is sent.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.HotelRoomInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.PageHelper;
import com.braletor.blockchains.bclwallet.views.adapters.HotelRoomListAdapter;
import com.braletor.blockchains.bclwallet.views.listeners.IRoomClickListener;
import com.braletor.blockchains.bclwallet.views.widget.SimpleSpaceDecoration;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

public class HotelRoomListActivity extends BaseActivity {

    /**
     * Required: without it prepareActivity stops early and getRoomList does nothing.
     */
    HotelInfo mHotelInfo;

    View mEmptyV;

    RecyclerView mRoomListV;
    HotelRoomListAdapter mRoomAdapter;
    SmartRefreshLayout mRefreshLayout;
    PageHelper<HotelRoomInfo> mPageHelper;

    /**
     * Optional; when absent, the request's unit type id is null.
     */
    UnitTypeInfo mUnitTypeDetail;

    Calendar mStartTimeCalendar;
    Calendar mEndTimeCalendar;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_hotel_room_list;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        mPageHelper = new PageHelper<>();

        // Extras are read as Serializable, so callers must put Serializable values under these
        // keys; a missing key yields null.
        this.mHotelInfo = (HotelInfo) getIntent().getSerializableExtra("content");
        this.mUnitTypeDetail = (UnitTypeInfo) getIntent().getSerializableExtra("unit_type");
        this.mStartTimeCalendar = (Calendar) getIntent().getSerializableExtra("start_time");
        this.mEndTimeCalendar = (Calendar) getIntent().getSerializableExtra("end_time");
        // Returning here leaves mRefreshLayout and the adapter unset, and getRoomList guards on
        // mHotelInfo as well.
        if (null == mHotelInfo) {
            return;
        } else {
            setTitle(mHotelInfo.getName());
        }

        mEmptyV = findViewById(R.id.rl_empty);
        mRoomListV = findViewById(R.id.room_list);
        mRoomListV.setLayoutManager(new LinearLayoutManager(this));
        mRoomListV.addItemDecoration(new SimpleSpaceDecoration(10));
        mRoomAdapter = new HotelRoomListAdapter(this);
        mRoomAdapter.setOnItemClickListener(new IRoomClickListener() {
            @Override
            public void onItemClick(int position, HotelRoomInfo roomInfo) {
                L.e("onItemClick:" + position);
                Intent intentRoomDetail = new Intent(HotelRoomListActivity.this, HotelRoomDetailActivity.class);
                intentRoomDetail.putExtra("content", roomInfo);
                intentRoomDetail.putExtra("hotel_name", mHotelInfo.getName());
                // Passes the hotel's favor flag and the whole hotel on to the detail screen,
                // alongside the room.
                intentRoomDetail.putExtra("has_favor", mHotelInfo.getHasFaver());
                intentRoomDetail.putExtra("hotel_info", mHotelInfo);
                startActivity(intentRoomDetail);
            }

            @Override
            public void onItemPositionClick(int position, HotelRoomInfo room) {
                L.e("onItemPositionClick:" + position);
                // The room name serves as the Location's provider name; only its coordinates carry
                // position data.
                Location loc = new Location(room.getRoomName());
                loc.setLatitude(room.getRoomLat());
                loc.setLongitude(room.getRoomLon());
                Bundle bundle = new Bundle();
                bundle.putParcelable("loc", loc);
                navigateTo("/eaglegooglemap/mapsactivity", bundle);
            }

            @Override
            public void onItemLikeClick(int position, HotelRoomInfo room) {

            }
        });
        mRoomListV.setAdapter(mRoomAdapter);

        initRefresh();

        // The first load uses whatever page PageHelper currently holds and replaces the rows.
        getRoomList(false);
    }

    private void getRoomList(boolean nextPage) {
        if (null == mHotelInfo) return;

        // A refresh or first load requests the current page again; a forward load first checks for
        // a next page.
        int page = mPageHelper.getCurrentPage();
        if (nextPage) {
            if (!mPageHelper.hasNextPage()) {
                // Nothing to fetch: this closes a running load-more indicator here, because no
                // request callback will follow.
                if (mRefreshLayout.getState() == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                }
                return;
            } else {
                // Advances the stored page before the request, for example from 2 to 3; onFailure
                // undoes this.
                page = mPageHelper.incrementAndGetNextPage();
            }
        }

        // When no unit type was passed in, a null filter is sent.
        String unitTypeId = (null == this.mUnitTypeDetail) ? null : mUnitTypeDetail.getUnitTypeId();
        showLoading();
        Observable<HttpResult<CommonListResult<HotelRoomInfo>>> observable =
                ApiWrapper.getInstance().getHotelRoomList(mHotelInfo.getOrgId(), mHotelInfo.getHotelId(), unitTypeId,
                        page, mPageHelper.getPageSize());
        mAction.addSubscription(observable, new NetCallbackBase<CommonListResult<HotelRoomInfo>>() {
            @Override
            public void onSuccess(CommonListResult<HotelRoomInfo> response) {
                // Forward loads append to the rows PageHelper already holds, other loads replace
                // them, and the adapter always receives the full list.
                List<HotelRoomInfo> list = response.list;
                if (nextPage) {
                    mPageHelper.addDataList(list);
                } else {
                    mPageHelper.setDataList(list);
                }
                mRoomAdapter.setData(mPageHelper.getDataList());

                // Based on the adapter's count after setData, so an empty page appended to
                // existing rows keeps the empty view hidden.
                if (mRoomAdapter.getItemCount() == 0) {
                    mEmptyV.setVisibility(View.VISIBLE);
                } else {
                    mEmptyV.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String code, String error) {
                if (nextPage) {
                    // Steps back only for forward loads: if page 3 fails, the stored page returns
                    // to 2, so the next pull-up asks for 3 again.
                    mPageHelper.setCurrentPage(mPageHelper.getCurrentPage() - 1);
                }
                ToastUtil.normal(error);
            }

            @Override
            public void onFinish() {
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                // Pairs with the showLoading call made before the request.
                closeLoading();
            }
        });
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets to page 1 before reloading, so a pull-down discards appended pages once
                // the reply replaces the rows.
                mPageHelper.setCurrentPage(1);
                getRoomList(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getRoomList(true);
            }
        });
    }

}
