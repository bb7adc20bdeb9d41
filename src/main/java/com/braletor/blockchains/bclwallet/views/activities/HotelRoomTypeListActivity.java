/*
 * Shows the room types of one hotel for a chosen check-in and check-out range, in a paged
 * pull-to-refresh list. prepareActivity reads the HotelInfo from the intent and wires the list and
 * the refresh layout. It then sets default dates, and showDate makes the first fetch. Every date
 * change, pull-down refresh and pull-up load goes through getData. getData sends the hotel ids,
 * both dates as epoch seconds and a page number to the server, then merges the rows into the page
 * helper that feeds the adapter. The two calendars are shared by the fetch, the date dialog and
 * the intents that open the detail screen for a tapped room or plan.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitTypeInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.PageHelper;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.blockchains.bclwallet.views.adapters.HotelRoomTypeListAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.SelectDateDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.OnDateSelectedListener;
import com.braletor.blockchains.bclwallet.views.listeners.OnUnitTypeItemClickListener;
import com.braletor.blockchains.bclwallet.views.widget.SimpleSpaceDecoration;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

public class HotelRoomTypeListActivity extends BaseActivity {

    /**
     * Read from the "content" extra. When it is absent, prepareActivity stops early and both fetch
     * methods return without sending a request.
     */
    HotelInfo mHotelInfo;
    TextView mCheckInTimeV, mCheckOutTimeV, mCheckInV, mCheckOutV;
    /**
     * Check-in and check-out instants. After each date choice they are replaced by the hotel's
     * converted check-in and check-out times. They are sent to the server and passed to the detail
     * screen.
     */
    Calendar mStartTimeCalendar, mEndTimeCalendar;
    RecyclerView mRoomTypeListV;
    View mEmptyV;
    HotelRoomTypeListAdapter mRoomAdapter;
    SmartRefreshLayout mRefreshLayout;
    /**
     * Holds the current page number, the page size and the accumulated rows that the adapter
     * shows.
     */
    PageHelper<UnitTypeInfo> mPageHelper;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_hotel_room_type_list;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        // Created before the null check, so the page helper exists even when no hotel was passed.
        mPageHelper = new PageHelper<UnitTypeInfo>();
        mHotelInfo = (HotelInfo) getIntent().getSerializableExtra("content");
        // Without a hotel the views stay unbound and no dates or data are loaded.
        if (mHotelInfo == null) {
            return;
        }
        setTitle(mHotelInfo.getName());
        mCheckInTimeV = findViewById(R.id.check_in_time);
        mCheckOutTimeV = findViewById(R.id.check_out_time);
        mCheckInV = findViewById(R.id.check_in_date);
        mCheckOutV = findViewById(R.id.check_out_date);

        TextView checkInTv = findView(R.id.check_in);
        TextView checkOutTv = findView(R.id.check_out);

        checkInTv.setText(R.string.checked_in);
        checkOutTv.setText(R.string.checked_out);
        mEmptyV = findViewById(R.id.rl_empty);
        mRoomTypeListV = findViewById(R.id.room_list);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRoomTypeListV.setLayoutManager(llm);
        mRoomTypeListV.addItemDecoration(new SimpleSpaceDecoration(20));
        mRoomAdapter = new HotelRoomTypeListAdapter(this);
        // Both callbacks open the same detail screen with the room type, the hotel and both
        // calendars. A plan tap also passes the chosen plan.
        mRoomAdapter.setOnItemClickListener(new OnUnitTypeItemClickListener() {
            @Override
            public void onPlanClick(int position, UnitTypeInfo item, UnitProduct plan) {
                Intent intent = new Intent(HotelRoomTypeListActivity.this,
                        HotelRoomTypeDetailActivity.class);
                intent.putExtra("content", item);
                intent.putExtra("hotel_info", mHotelInfo);
                intent.putExtra("start_time", mStartTimeCalendar);
                intent.putExtra("end_time", mEndTimeCalendar);
                intent.putExtra("selected_plan", plan);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int position, UnitTypeInfo item) {
                Intent intent = new Intent(HotelRoomTypeListActivity.this,
                        HotelRoomTypeDetailActivity.class);
                intent.putExtra("content", item);
                intent.putExtra("hotel_info", mHotelInfo);
                intent.putExtra("start_time", mStartTimeCalendar);
                intent.putExtra("end_time", mEndTimeCalendar);
                startActivity(intent);
            }
        });
        mRoomTypeListV.setAdapter(mRoomAdapter);
        // initRefresh must run before initCheckInOutDate, because showDate fetches right away and
        // the fetch callbacks finish mRefreshLayout.
        initRefresh();
        initCheckInOutDate();
    }

    /**
     * The check-in container opens the dialog in start mode and the check-out container opens it
     * in end mode. Any other view id is ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.check_in_container) {
            showSimpleSelectDateView(true);
        } else if (v.getId() == R.id.check_out_container) {
            showSimpleSelectDateView(false);
        }
    }

    private void initCheckInOutDate() {
        mStartTimeCalendar = Calendar.getInstance();
        mEndTimeCalendar = Calendar.getInstance();
        // default stay 1 night
        mEndTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        // The hotel turns today and tomorrow into its own check-in and check-out times, and the
        // returned calendars replace the plain ones.
        mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(mStartTimeCalendar);
        mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(mEndTimeCalendar);
        // The time rows are hidden here, although showDate still fills them.
        mCheckOutTimeV.setVisibility(View.GONE);
        mCheckInTimeV.setVisibility(View.GONE);
        showDate();
    }

    private void showDate() {
        String dateFormat = getString(R.string.date_format);
        String stringCheckInTime = DateFormat.format(dateFormat, mStartTimeCalendar).toString();
        String stringCheckOutTime =
                DateFormat.format(dateFormat, mEndTimeCalendar).toString();
        mCheckInV.setText(stringCheckInTime);
        mCheckOutV.setText(stringCheckOutTime);
        mCheckInTimeV.setText(TimeUtils.get24HourMinute(mStartTimeCalendar));
        mCheckOutTimeV.setText(TimeUtils.get24HourMinute(mEndTimeCalendar));
        // Any date change restarts paging at page 1, so the list is replaced rather than appended
        // to.
        mPageHelper.setCurrentPage(1);
        getData(false);
    }

    /**
     * Pages the same way as getRoomTypeAndUnitList, but calls the plain room-type endpoint, which
     * returns a bare list, and does not step the page back on failure.
     */
    private void getRoomTypeList(final boolean isLoadMore) {
        if (mHotelInfo == null) {
            return;
        }

        int page = mPageHelper.getCurrentPage();
        if (isLoadMore) {
            // When there is no next page, a running load-more animation is closed and nothing is
            // requested.
            if (!mPageHelper.hasNextPage()) {
                if (mRefreshLayout.getState() == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                }
                return;
            }
            // Load-more advances the helper's page before the request. Any other load reuses the
            // current page, which its callers set to 1.
            page = mPageHelper.incrementAndGetNextPage();
        }
        showLoading();
        // Dates go out as whole epoch seconds; for example, 1,700,000,000,999 ms becomes
        // 1,700,000,000.
        Observable<HttpResult<List<UnitTypeInfo>>> obs = ApiWrapper.getInstance()
                .getHotelRoomTypeList(mHotelInfo.getOrgId(), mHotelInfo.getHotelId(),
                        mStartTimeCalendar.getTimeInMillis() / 1000,
                        mEndTimeCalendar.getTimeInMillis() / 1000, page, mPageHelper.getPageSize());
        mAction.addSubscription(obs, new NetCallbackBase<List<UnitTypeInfo>>() {

            @Override
            public void onSuccess(List<UnitTypeInfo> result) {
                // A load-more appends to the helper's rows and any other load replaces them.
                // Either way the adapter receives the full accumulated list.
                if (isLoadMore) {
                    mPageHelper.addDataList(result);
                } else {
                    mPageHelper.setDataList(result);
                }
                mRoomAdapter.setData(mPageHelper.getDataList());
                // The empty view follows the adapter's item count after the update.
                if (mRoomAdapter.getItemCount() == 0) {
                    mEmptyV.setVisibility(View.VISIBLE);
                } else {
                    mEmptyV.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.normal(errorMsg);
            }

            @Override
            public void onFinish() {
                // Closes the refresh or load-more state and the loading indicator, whether the
                // call succeeded or failed.
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                closeLoading();
            }
        });
    }

    /**
     * Check-in mode starts from the current check-in date. Check-out mode starts from the later of
     * the two dates.
     */
    private void showSimpleSelectDateView(boolean isCheckIn) {
        SelectDateDialogFragment dialogFragment = new SelectDateDialogFragment();
        if (isCheckIn) {
            dialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_START);
            dialogFragment.setSelectedDate(mStartTimeCalendar);
        } else {
            dialogFragment.setDateType(BCLWalletConstants.DATE_TYPE_END);
            // If check-in is after check-out, the dialog opens on the check-in date instead. For
            // example, check-in on the 12th and check-out on the 10th opens on the 12th. In
            // check-out mode the dialog gets a clone, not the field itself.
            if (mStartTimeCalendar.getTimeInMillis() > mEndTimeCalendar.getTimeInMillis()) {
                dialogFragment.setSelectedDate((Calendar) mStartTimeCalendar.clone());
            } else {
                dialogFragment.setSelectedDate((Calendar) mEndTimeCalendar.clone());
            }
            // The check-in date is given both as the range start and as the cut-off for
            // unavailable dates.
            dialogFragment.setSelectedStartDate(mStartTimeCalendar);
            dialogFragment.setUnavailableDatesBeforeAndIncluding(mStartTimeCalendar);
        }

        dialogFragment.setHasTime(false);
        dialogFragment.setOnDateSelectedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar startDate, Calendar endDate) {
                // Both picked days are converted to the hotel's check-in and check-out times.
                // showDate then refreshes the labels and reloads from page 1.
                mStartTimeCalendar = mHotelInfo.getCheckInTimeFromSelectedDate(startDate);
                mEndTimeCalendar = mHotelInfo.getCheckOutTimeFromSelectedDate(endDate);
                showDate();
            }

            @Override
            public void onDateSelected(int dateType, Calendar date) {

            }
        });
        dialogFragment.show(getSupportFragmentManager(), "selectDateDialog");
    }

    private void initRefresh() {

        mRefreshLayout = findView(R.id.refreshLayout);
        // 不够一页的时候也能上拉
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));

        // Pull-down resets the page to 1 and replaces the list.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mPageHelper.setCurrentPage(1);
                getData(false);
            }
        });

        // Pull-up leaves it to the fetch method to decide whether a next page exists.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData(true);
            }
        });
    }

    /**
     * Single entry point for all loads. It uses the combined room-type-and-unit request.
     */
    private void getData(boolean isLoadMore) {
        getRoomTypeAndUnitList(isLoadMore);
    }

    private void getRoomTypeAndUnitList(final boolean isLoadMore) {
        if (mHotelInfo == null) {
            return;
        }

        int page = mPageHelper.getCurrentPage();
        if (isLoadMore) {
            if (!mPageHelper.hasNextPage()) {
                if (mRefreshLayout.getState() == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                }
                return;
            }
            page = mPageHelper.incrementAndGetNextPage();
        }
        // Copied to a final local so the failure callback can compare it with the helper's page.
        final int requestPage = page;
        showLoading();
        Observable<HttpResult<CommonListResult<UnitTypeInfo>>> obs = ApiWrapper.getInstance()
                .getUnitTypeAndUnitList(mHotelInfo.getOrgId(), mHotelInfo.getHotelId(),
                        mStartTimeCalendar.getTimeInMillis() / 1000,
                        mEndTimeCalendar.getTimeInMillis() / 1000, page, mPageHelper.getPageSize());
        mAction.addSubscription(obs, new NetCallbackBase<CommonListResult<UnitTypeInfo>>() {

            @Override
            public void onSuccess(CommonListResult<UnitTypeInfo> commonTypeInfoCommonListResult) {
                // The rows come from the result's list field.
                List<UnitTypeInfo> list = commonTypeInfoCommonListResult.list;
                if (isLoadMore) {
                    mPageHelper.addDataList(list);
                } else {
                    mPageHelper.setDataList(list);
                }
                mRoomAdapter.setData(mPageHelper.getDataList());
                if (mRoomAdapter.getItemCount() == 0) {
                    mEmptyV.setVisibility(View.VISIBLE);
                } else {
                    mEmptyV.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.normal(errorMsg);
                // A failed load-more steps the page back only if the page is still the one
                // requested, so the next pull-up retries it. For example, page 2 advanced to 3
                // fails and goes back to 2, while a refresh that reset the page to 1 in the
                // meantime is left alone.
                if (isLoadMore && mPageHelper.getCurrentPage() == requestPage) {
                    mPageHelper.setCurrentPage(requestPage - 1);
                }
            }

            @Override
            public void onFinish() {
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                closeLoading();
            }
        });
    }
}
