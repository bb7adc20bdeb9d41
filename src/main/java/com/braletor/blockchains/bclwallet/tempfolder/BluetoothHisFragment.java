/*
 * Shows a paged, pull-to-refresh list of stay orders from the order-list API and opens a Bluetooth
 * detail screen for a tapped row. prepareFragment reads the eid and address extras, binds the
 * RecyclerView to an adapter built on mList, sets up the refresh layout in findViews and requests
 * page 1. The pull-down and pull-up listeners both go through doNet, which tracks the current page
 * in index and changes mList in place before notifying the adapter. The eid and address values are
 * only forwarded, with the tapped row's fields, to the detail screen.
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.adapter.MyBluetoothHisAdapter;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.blockchains.bclwallet.model.newmodels.CommonListResult;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.net.params.OrderParam;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The route path lets ARouter create this fragment from its path string.
 */
@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_BLUETOOTHHISFRAGMENT)
@Deprecated
public class BluetoothHisFragment extends BaseFragment {

    /**
     * Assigned in findViews and then used by closeRefreshLayout, so findViews has to run before
     * doNet can reach either of its exits.
     */
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRv_recyclerview;
    /**
     * Passed to the adapter's constructor and afterwards only cleared or appended to, followed by
     * notifyDataSetChanged; the click handler reads rows from it by the position it is given.
     */
    private List<StayListModel> mList = new ArrayList<>();
    private MyBluetoothHisAdapter mAdapter;
    /**
     * Taken from the intent extras; Bundle.getString leaves it null when the key is absent.
     */
    private String mEid;
    private String mAddress;


    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int bindLayoutID, ViewGroup container) {
        // No data binding is built; views are looked up by id through findView instead.
        return null;
    }


    @Override
    public int bindLayoutID() {
        // BluetoothUnpaidFragment uses the same layout, so both share the rv_recyclerview and
        // refreshLayout ids.
        return R.layout.fragment_bluetooth_his;
    }


    @Override
    public void prepareFragment() {
        // The cast requires the host to be a BaseActivity; any other activity throws
        // ClassCastException here.
        getActivity().setTitle(getString(R.string.history_record));
        ((BaseActivity) getActivity()).setActionbarBackground(R.color.color_37b9c9);
        // getIntentData must return a Bundle, because getString is called on it with no null
        // check.
        Bundle extras = getIntentData();
        mEid = extras.getString("eid");
        mAddress = extras.getString("address");
        mRv_recyclerview = findView(R.id.rv_recyclerview);
        mRv_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new MyBluetoothHisAdapter(mList, getActivity());
        mRv_recyclerview.setAdapter(mAdapter);
        mAdapter.setShowEmpty(true);
        // findViews must run before doNet because the no-uid branch and the request callbacks both
        // call closeRefreshLayout, which uses mRefreshLayout.
        findViews();
        // The first load is a refresh, so index starts at page 1.
        doNet(false);
        mAdapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("eid", mEid);
                bundle.putString("address", mAddress);
                // pos indexes mList directly, so it matches the row only while mList is the list
                // the adapter is showing; the room number is sent under the "title" key.
                bundle.putString("orderNo", mList.get(pos).getOrderNo());
                bundle.putString("stayId", mList.get(pos).getStayId());
                bundle.putString("title", mList.get(pos).getRoomNo());
                bundle.putString("hotelId", mList.get(pos).getHotelId());
                bundle.putString("orderStateNo", mList.get(pos).getOrderStateNo());
                navigateTo("/bclwalletmodule/bluetoothdetailactivity", bundle);
            }
        });
    }

    private void findViews() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // With this setting, a first page of fewer rows than the screen holds can still be pulled
        // up to ask for page 2.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        // 启动加载
        mRefreshLayout.setEnableLoadMore(true);

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                doNet(false);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                doNet(true);
            }
        });
    }

    /**
     * Example: a refresh loads page 1 (rows 1 to 10), and two load-mores bring index to 3 and 30
     * rows; if page 4 comes back empty, index returns to 3, so the next pull-up asks for page 4
     * again.
     */
    private final int PAGE_COUNT = 10;
    private int index = 1;

    private void doNet(final boolean isLoadMore) {
        if (isLoadMore) {
            ++index;
        } else {
            index = 1;
        }
        // With no logged-in uid, no request is sent, the pull indicator is stopped and a
        // load-more's page advance is undone.
        String myUid = BCLLogin.getInstance().getUser().getUid();
        if (TextUtils.isEmpty(myUid)) {
            if (isLoadMore) {
                --index;
            }
            ToastUtil.normal(getString(R.string.user_not_exist));
            closeRefreshLayout();
            return;
        }
        // The request carries only the page number and the page size.
        OrderParam param = new OrderParam();
        param.count = PAGE_COUNT;
        param.page = index;

        // onFinish hides this loading view; the no-uid branch returns before it is shown, so that
        // branch only closes the refresh layout.
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getOrderList(param), new NetCallbackBase<CommonListResult<StayListModel>>() {
            @Override
            public void onFinish() {
                closeLoading();
                closeRefreshLayout();
            }

            @Override
            public void onSuccess(CommonListResult<StayListModel> commonListResult) {
                L.e(TAG + "doNet onSuccess");
                List<StayListModel> temps = commonListResult.list;
                // An empty reply on a refresh clears the old rows so the empty view can show. On a
                // load-more it keeps the rows, steps index back and shows a "no more" toast.
                if (null == temps || temps.isEmpty()) {
                    if (!isLoadMore) {
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        --index;
                        ToastUtil.normal(getString(R.string.no_more));
                    }
                    return;
                }
                // A refresh replaces the rows and a load-more appends them; e.g. 10 rows plus a
                // second page of 10 gives 20.
                if (!isLoadMore) {
                    mList.clear();
                }
                mList.addAll(temps);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final String ecode, final String emsg) {
                // Undoing the page advance makes the next pull-up retry the same page; a failed
                // refresh keeps the rows already shown.
                if (isLoadMore) {
                    --index;
                }
                // With an empty message the failure is silent, with no toast.
                if (TextUtils.isEmpty(emsg)) {
                    return;
                }
                ToastUtil.normal(emsg);
            }
        });
    }


    /**
     * Left empty; this fragment reloads only from prepareFragment and the pull listeners.
     */
    @Override
    public void refreshFragment() {

    }


    @Override
    public void refreshFragment(Bundle bundle) {

    }


    @Override
    public void createRegister() {

    }

    /**
     * Called both when no request is sent and when a request finishes, so the pull-down or pull-up
     * animation stops in either case.
     */
    private void closeRefreshLayout() {
        SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
    }
}
