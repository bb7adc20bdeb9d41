/*
 * Shows the user's messages in a paged list with pull-to-refresh and pull-up loading, ten messages
 * per request. prepareActivity wires the list and the refresh layout and loads page 1. A refresh
 * resets mCurrentPage to 1 and replaces the list, while load-more advances the page and appends.
 * mCurrentPage and mMessageList are shared by the listeners and by the callbacks of getMsgList,
 * which keep the empty view in step with the list.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.MsgInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.views.adapters.MessageCenterAdapter;
import com.braletor.blockchains.bclwallet.views.widget.SmartRefreshHelper;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    /**
     * Messages accumulated across pages. It can be null after a first-page load returns null.
     */
    List<MsgInfo> mMessageList;
    RecyclerView mMessageListV;
    View mEmptyView;

    MessageCenterAdapter mMessageAdapter;

    SmartRefreshLayout mRefreshLayout;
    /**
     * One-based number of the last page requested.
     */
    int mCurrentPage = 1;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_message_center;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mEmptyView = findViewById(R.id.rl_empty);
        mMessageListV = findViewById(R.id.message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mMessageListV.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mMessageListV.addItemDecoration(itemDecoration);
        mMessageAdapter = new MessageCenterAdapter(this);
        mMessageListV.setAdapter(mMessageAdapter);
        initRefresh();
        // initRefresh runs first so that the first request's onFinish can close the refresh
        // layout.
        getMsgList(false, mCurrentPage);
    }

    private void initRefresh() {

        mRefreshLayout = findView(R.id.refreshLayout);
        // 不够一页的时候也能上拉
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mCurrentPage = 1;
                getMsgList(false, mCurrentPage);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page counter is advanced before the request is sent. onFailure steps it
                // back for a load-more.
                mCurrentPage++;
                getMsgList(true, mCurrentPage);
            }
        });
    }

    private void getMsgList(final boolean isLoadMore, int currentPage) {
        Observable<HttpResult<List<MsgInfo>>> obs =
                ApiWrapper.getInstance().getMsgList(currentPage, 10, null);
        mAction.addSubscription(obs, new NetCallbackBase<List<MsgInfo>>() {
            @Override
            public void onSuccess(List<MsgInfo> mMessageList) {

                // A first-page load replaces the field outright, even with null. A load-more
                // appends a non-null page and creates the list on first use. A null page during
                // load-more leaves the list unchanged.
                if (!isLoadMore) {
                    MessageCenterActivity.this.mMessageList = mMessageList;
                } else if (mMessageList != null) {
                    if (MessageCenterActivity.this.mMessageList == null) {
                        MessageCenterActivity.this.mMessageList = new ArrayList<MsgInfo>();
                    }
                    MessageCenterActivity.this.mMessageList.addAll(mMessageList);
                }

                // For a null or empty list the adapter gets a new empty list instead of null, and
                // the empty view is shown.
                if (MessageCenterActivity.this.mMessageList == null ||
                        MessageCenterActivity.this.mMessageList.isEmpty()) {
                    mMessageAdapter.setData(new ArrayList<MsgInfo>());
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mMessageAdapter.setData(MessageCenterActivity.this.mMessageList);
                    mEmptyView.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (isLoadMore) {
                    // For example, page 3 fails and the counter goes back to 2, so the next
                    // pull-up asks for page 3 again.
                    mCurrentPage--;
                }
                ToastUtil.normal(errorMsg);
            }

            @Override
            public void onFinish() {
                // Closes whichever of refresh or load-more is running, after success or failure.
                SmartRefreshHelper.finishRefreshLoadMore(mRefreshLayout);
            }
        });
    }
}
