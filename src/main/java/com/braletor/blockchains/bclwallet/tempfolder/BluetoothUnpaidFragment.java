/*
 * Shows a paged, pull-to-refresh list of orders under the unpaid-order title and opens an order
 * detail screen for a tapped row. prepareFragment sets up the list, the adapter over mList and the
 * refresh layout, and onResume starts a page-1 load. The pull listeners call doNet too; it keeps
 * the current page in index and updates mList in place. The eid and address extras are only
 * forwarded to the detail screen, together with the row's order number, stay id and pay status.
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 未付款页面
 */
@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_BLUETOOTHUNPAIDFRAGMENT)
@Deprecated
public class BluetoothUnpaidFragment extends BaseFragment {

    /**
     * Set in findViews, which prepareFragment calls; closeRefreshLayout uses it on every exit from
     * doNet.
     */
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRv_recyclerview;
    /**
     * Shared with the adapter from its construction and only cleared or appended to, so click
     * positions index the same rows the list shows.
     */
    private List<StayListModel> mList = new ArrayList<>();
    private MyBluetoothHisAdapter mAdapter;
    /**
     * Read from the intent extras, null if the key is missing, and used only in the click bundle.
     */
    private String mEid;
    private String mAddress;

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int bindLayoutID, ViewGroup container) {
        // Returning null means no data binding; views are found by id with findView.
        return null;
    }

    @Override
    public int bindLayoutID() {
        // The layout is the one BluetoothHisFragment also uses.
        return R.layout.fragment_bluetooth_his;
    }

    @Override
    public void prepareFragment() {
        // The host must be a BaseActivity for the cast on the next line.
        getActivity().setTitle(getString(R.string.order_not_pay));
        ((BaseActivity) getActivity()).setActionbarBackground(R.color.color_37b9c9);
        // getIntentData must not return null, since getString is called on it directly.
        Bundle extras = getIntentData();
        mEid = extras.getString("eid");
        mAddress = extras.getString("address");
        mRv_recyclerview = findView(R.id.rv_recyclerview);
        mRv_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv_recyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mAdapter = new MyBluetoothHisAdapter(mList, getActivity());
        mRv_recyclerview.setAdapter(mAdapter);
        mAdapter.setShowEmpty(true);
        mAdapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("eid", mEid);
                bundle.putString("address", mAddress);
                bundle.putString("orderNo", mList.get(pos).getOrderNo());
                bundle.putString("stayId", mList.get(pos).getStayId());
                // Unlike the other keys, pay status goes in as an int.
                bundle.putInt("payStatus", mList.get(pos).getPayStatus());
                navigateTo("/bclwalletmodule/orderdetailactivity", bundle);
            }
        });
        findViews();
    }

    /**
     * Each resume, including the return from the order detail screen, reloads from page 1 and
     * replaces the rows, so changes made there show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        doNet(false);
    }

    private void findViews() {
        mRefreshLayout = findView(R.id.refreshLayout);
        // Lets pull-up work even when the first page does not fill the screen.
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
     * PAGE_COUNT is the page size sent with each request; index is the 1-based page last
     * requested, e.g. 3 after two load-mores.
     */
    private final int PAGE_COUNT = 10;
    private int index = 1;

    /**
     * A refresh resets to page 1. A load-more advances the page before the request is sent, and an
     * empty reply or a failure moves it back.
     */
    private void doNet(final boolean isLoadMore) {
        if (isLoadMore) {
            ++index;
        } else {
            index = 1;
        }
        // An empty uid sends no request and shows a "user not exist" toast.
        String myUid = BCLLogin.getInstance().getUser().getUid();
        if (TextUtils.isEmpty(myUid)) {
            if (isLoadMore) {
                --index;
            }
            ToastUtil.normal(getString(R.string.user_not_exist));
            closeRefreshLayout();
            return;
        }
        // Only the page and the page size are sent.
        OrderParam param = new OrderParam();
        param.page = index;
        param.count = PAGE_COUNT;

        // Paired with closeLoading in onFinish, which also ends the pull animation.
        showLoading();
        mAction.addSubscription(ApiWrapper.getInstance().getOrderList(param), new NetCallbackBase<CommonListResult<StayListModel>>() {
            @Override
            public void onFinish() {
                closeLoading();
                closeRefreshLayout();
            }

            @Override
            public void onSuccess(CommonListResult<StayListModel> baseResponse) {
                Log.e(TAG, "doNet onSuccess");
                List<StayListModel> temps = baseResponse.list;
                // On a refresh an empty reply clears the list and leaves the empty view; on a
                // load-more it keeps the rows and shows a "no more" toast.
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
                // A refresh replaces the rows and a load-more appends, e.g. 10 plus 10 gives 20.
                if (!isLoadMore) {
                    mList.clear();
                }
                mList.addAll(temps);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(final String ecode, final String emsg) {
                if (isLoadMore) {
                    --index;
                }
                // With no message there is no toast, so the failure is silent.
                if (TextUtils.isEmpty(emsg)) {
                    return;
                }
                ToastUtil.normal(emsg);
            }
        });
    }

    /**
     * Left empty; loads come from onResume and the pull listeners.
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
     * Ends the pull-down or pull-up animation, both when no request is sent and when a request
     * finishes.
     */
    private void closeRefreshLayout(){
        SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
    }
}
