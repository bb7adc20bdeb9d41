/*
 * Lists the user's orders in pages of PAGE_COUNT, with a status filter picked from a popup, a
 * search word from an autocomplete field, pull-to-refresh and load-more. Every reload path goes
 * through getOrderList, which sends the current filter type and search text. mPageIndex and
 * mRoomList carry the paging state between calls, and each response rebuilds both the list adapter
 * and the search suggestions. Item actions open the detail screen or a more-options dialog, create
 * an invoice, or fetch the order detail and open the pay dialog.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.OrderParam;
import com.braletor.blockchains.bclwallet.views.adapters.OrderListAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.MoreOptionDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.PayDialogFragment;
import com.braletor.blockchains.bclwallet.views.listeners.IOrderItemClickListener;
import com.braletor.blockchains.bclwallet.views.widget.PopWindowGenerator;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = BCLWalletConstants.ROUTER.ORDER_LIST_ACTIVITY)
public class OrderListActivity extends BaseActivity {
    /**
     * Page size sent to the server, and also the measure of whether another page can exist.
     */
    private final int PAGE_COUNT = 100;
    /**
     * Number of the last page requested. It is reset to 1 on every reload and moved back when a
     * load-more request fails.
     */
    private int mPageIndex = 1;

    AutoCompleteTextView mSearchContentV;
    SmartRefreshLayout mRefreshLayout;
    View mEmptyV;
    OrderListAdapter mAdapter;

    View mFilterV;
    /**
     * The current filter popup, kept so a new tap can dismiss the open one before building
     * another.
     */
    PopupWindow pop;

    /**
     * Status code of the active filter, or null for all orders; it picks which option the popup
     * marks as selected.
     */
    String mSelectedOrderType;

    /**
     * All orders loaded so far across pages, in the order the server returned them.
     */
    private List<StayListModel> mRoomList = new ArrayList<>();
    /**
     * -1 means no filter. The popup pairs each status code with OrderParam's filter type: A→1, I→2,
     * C→3, O→4. Both fields must be changed together.
     */
    int mFilterType = -1;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_order_list;
    }

    @Override
    public void prepareActivity() {
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        setBackIcon(null);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen reloads from page 1 with the current filter, which drops pages
        // loaded by scrolling.
        getOrderList(false, mFilterType);
    }

    private void initViews() {
        mFilterV = findView(R.id.filter);
        mEmptyV = findView(R.id.rl_empty);
        RecyclerView recyclerView = findView(R.id.order_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_gray_line));
        recyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter = new OrderListAdapter(this);
        mAdapter.setOnItemClickListener(new IOrderItemClickListener() {
            @Override
            public void onItemClick(int pos, StayListModel t) {
                L.e("onItemClick:" + pos);
                go2OrderDetailPage(t);
            }

            @Override
            public void onItemMoreClick(int pos, StayListModel t) {
                MoreOptionDialogFragment fragment = new MoreOptionDialogFragment();
                fragment.setData(t);
                fragment.show(getSupportFragmentManager(), "MoreOptionDialogFragment");
            }

            @Override
            public void onItemCreateInvoiceClick(int pos, StayListModel t) {
                createInvoice(t);
            }

            @Override
            public void onItemPayClick(int pos, StayListModel t) {
                go2Pay(t);
            }
        });
        recyclerView.setAdapter(mAdapter);

        initRefresh();

        mSearchContentV = findView(R.id.search_content);
        // Picking a suggestion puts its text into the field, so the reload searches with that
        // text.
        mSearchContentV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                L.e("test", "mSearchContentV onItemClick:" + position);
                getOrderList(false, mFilterType);
            }
        });
    }


    /**
     * Handles clicks on the filter view and the search button, told apart by view id.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.filter) {
            // Maps the stored status code to the popup option to mark. No code means "all", and a
            // code not listed here leaves -1.
            int type = -1;
            if (!TextUtils.isEmpty(mSelectedOrderType)) {
                if ("A".equals(mSelectedOrderType)) {
                    type = R.id.not_in;
                } else if ("I".equals(mSelectedOrderType)) {
                    type = R.id.checked_in;
                } else if ("O".equals(mSelectedOrderType)) {
                    type = R.id.checked_out;
                } else if ("C".equals(mSelectedOrderType)) {
                    type = R.id.canceled;
                }
            } else {
                type = R.id.all;
            }

            // Dismissing the open popup first keeps at most one on screen.
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }

            // The popup is as wide as the filter view. Each option sets the status code and the
            // filter type together, then reloads page 1 and closes the popup. An id not listed
            // leaves both unchanged but still reloads.
            pop = PopWindowGenerator.createSelectOrderTypePop(this, mFilterV.getWidth(), type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.not_in) {
                        mSelectedOrderType = "A";
                        mFilterType = 1;
                    } else if (v.getId() == R.id.checked_in) {
                        mSelectedOrderType = "I";
                        mFilterType = 2;
                    } else if (v.getId() == R.id.checked_out) {
                        mSelectedOrderType = "O";
                        mFilterType = 4;
                    } else if (v.getId() == R.id.all) {
                        mSelectedOrderType = null;
                        mFilterType = -1;
                    } else if (v.getId() == R.id.canceled) {
                        mSelectedOrderType = "C";
                        mFilterType = 3;
                    }
                    L.e("filterOrderList:" + mSelectedOrderType + " room size:" + mRoomList.size());

                    getOrderList(false, mFilterType);

                    pop.dismiss();
                }
            });
            pop.showAsDropDown(mFilterV, 0, 3);

            // Dims the activity window to 0.7 alpha behind the popup.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
        } else if (v.getId() == R.id.search_btn) {
            getOrderList(false, mFilterType);
        }
    }

    /**
     * The adapter and suggestions are updated before the empty view is toggled; the empty view
     * shows for a null or empty list, and refreshSearchView ignores a null one.
     */
    private void showOrderList(List<StayListModel> orders) {
        mAdapter.setData(orders);
        refreshSearchView(orders);
        if (orders == null || orders.isEmpty()) {
            mEmptyV.setVisibility(View.VISIBLE);
        } else {
            mEmptyV.setVisibility(View.GONE);
        }
    }

    /**
     * After the loading indicator closes, onFinish reloads the first page with the current filter.
     */
    private void createInvoice(StayListModel t) {

        showLoading();
        mAction.addSubscription(
                ApiWrapper.getInstance().createInvoice(t.getOrgId(), t.getOrderId()),
                new NetCallbackBase<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        ToastUtil.normal(getString(R.string.invoice_created));
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        ToastUtil.normal(msg);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                        getOrderList(false, mFilterType);
                    }
                }
        );
    }

    /**
     * Reuses the field's existing adapter when there is one, so its suggestions are swapped in
     * place. ArrayAdapter shows and filters items by their toString text.
     */
    private void refreshSearchView(List<StayListModel> data) {
        if (mSearchContentV == null || data == null) {
            return;
        }

        ArrayAdapter adapter;
        if (mSearchContentV.getAdapter() == null) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, data);
        } else {
            adapter = (ArrayAdapter) mSearchContentV.getAdapter();
            adapter.clear();
            adapter.addAll(data);
        }

        mSearchContentV.setAdapter(adapter);
    }

    private void initRefresh() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // Load-more may fire even when the list does not fill the screen; getOrderList decides
        // whether a request actually goes out.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getOrderList(false, mFilterType);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getOrderList(true, mFilterType);
            }
        });
    }

    /**
     * Loads a page of orders for the given filter type and current search word.
     */
    private void getOrderList(boolean isLoadMore, int type) {
        // No request is made until the logged-in user has a uid.
        if (TextUtils.isEmpty(BCLLogin.getInstance().getUser().getUid())) {
            L.e(TAG, "Service 没有登录，不请求网络获取锁列表");
            return;
        }
        String keyword = mSearchContentV.getText().toString();
        OrderParam param = new OrderParam();
        param.count = PAGE_COUNT;
        param.filterType = type;
        // Empty search text leaves searchWord unset, so the request carries no search word.
        if (!TextUtils.isEmpty(keyword)) {
            param.searchWord = keyword;
        }
        if (!isLoadMore) {
            mPageIndex = 1;
        } else {
            // A last page shorter than PAGE_COUNT means no more pages. Example: after page 1
            // returned 60 orders, 1 × 100 > 60 stops with no request; with exactly 100 orders the
            // check fails and page 2 is requested.
            if (mPageIndex * PAGE_COUNT > mAdapter.getItemCount()) {
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                return;
            }
            ++mPageIndex;
        }
        param.page = mPageIndex;
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getOrderList(param),
                new NetCallbackBase<CommonListResult<StayListModel>>() {
                    @Override
                    public void onSuccess(CommonListResult<StayListModel> data) {
                        L.e(TAG, " postStayList onSuccess");
                        if (data == null) {
                            return;
                        }

                        // A reload replaces the accumulated orders and load-more appends to them.
                        // A null list clears them, even on load-more.
                        if (!isLoadMore || data.list == null) {
                            mRoomList.clear();
                            if (data.list != null) {
                                mRoomList.addAll(data.list);
                            }
                        } else {
                            mRoomList.addAll(data.list);
                        }

                        // The adapter gets a copy, so later additions to mRoomList don't reach it
                        // until the next showOrderList.
                        ArrayList<StayListModel> showList = new ArrayList<>(mRoomList);
                        showOrderList(showList);
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        // Rolls back the page advanced for this request, so the next load-more
                        // asks for the same page again. The equality check skips the rollback if a
                        // reload has already reset the index.
                        if (isLoadMore && mPageIndex == param.page) {
                            mPageIndex = param.page - 1;
                        }
                        ToastUtil.normal(msg);
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                        SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
                    }
                });
    }


    /**
     * "keybox_room_info" is the key OrderDetailActivity reads the order row from.
     */
    private void go2OrderDetailPage(StayListModel order) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keybox_room_info", order);
        navigateTo("/bclwalletmodule/orderdetailactivity", bundle);
    }

    private void go2RoomDetail(StayListModel order) {
        showLoading();
        mAction.addSubscription(
                ApiWrapper.getInstance().postOrderDetail(order.getOrderNo(), order.getOrgId()),
                new NetCallbackBase<OrderDetailModel>() {
                    @Override
                    public void onSuccess(OrderDetailModel data) {
                        Intent intent = new Intent(OrderListActivity.this, HotelRoomDetailActivity.class);
                        intent.putExtra("keybox_room_info", data);
                        intent.putExtra("hotel_name", data.getHotelName());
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
                }
        );
    }

    /**
     * Fetches the order detail by order number and org id before opening the pay dialog, and a
     * null response shows an error toast instead.
     */
    private void go2Pay(StayListModel order) {
        showLoading();
        mAction.addSubscription(
                ApiWrapper.getInstance().postOrderDetail(order.getOrderNo(), order.getOrgId()),
                new NetCallbackBase<OrderDetailModel>() {
                    @Override
                    public void onSuccess(OrderDetailModel data) {
                        if (data != null) {
                            PayDialogFragment fragment = new PayDialogFragment();
                            fragment.setData(data);
                            fragment.show(getSupportFragmentManager(), "PayDialogFragment");
                        } else {
                            ToastUtil.normal("订单错误!");
                        }
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.normal(msg);
                        }
                    }

                    @Override
                    public void onFinish() {
                        closeLoading();
                    }
                }
        );
    }
}
