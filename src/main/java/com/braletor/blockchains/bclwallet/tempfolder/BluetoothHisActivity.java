/*
 * Hosts two fragments, unpaid orders and history, built from router paths and swapped in one
 * FrameLayout by two tab labels. prepareActivity finds the views, builds both fragments from the
 * incoming bundle, shows the unpaid one, then wires the tabs. Each tab click enlarges and
 * highlights its own label, resets the other, sets the title and swaps the fragment.
 */
package com.braletor.blockchains.bclwallet.tempfolder;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.adapter.MyBluetoothHisAdapter;
import com.braletor.blockchains.bclwallet.model.StayListModel;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.FragmentUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 智能锁历史记录Activity
 */
@Deprecated
@SuppressWarnings("ConstantConditions")
@Route(path = BCLWalletConstants.ROUTER.BCLWALLETMODULE_BLUETOOTHHIS)
public class BluetoothHisActivity extends BaseActivity {
    private RecyclerView mRv_recyclerview;
    private List<StayListModel> mList = new ArrayList<>();
    private MyBluetoothHisAdapter mAdapter;
    private Fragment mHistoryFragment;
    private Fragment mUnpaidFragment;
    private FrameLayout mFramelayout;
    private TextView mTvLeft;
    private TextView mTvRight;
    private SmartRefreshLayout mRefreshLayout;
    private final int PAGE_COUNT = 10;
    private String mEid;
    private String mAddress;

    @Override
    public void prepareActivity() {
        // Views must be found before initListener attaches listeners to them.
        findViews();
        initFragments();
        initListener();
    }

    private void initListener() {
        mTvLeft.setOnClickListener(onCLickListener);
        mTvRight.setOnClickListener(onCLickListener);
    }

    private void initFragments() {
        Bundle bundle = getIntentData();
        mEid = bundle.getString("eid");
        mAddress = bundle.getString("address");
        // Both fragments get the same bundle, so eid and address pass through unchanged; the route
        // result is cast to Fragment.
        mHistoryFragment = (Fragment) navigateTo("/bclwalletmodule/bluetoothhisfragment",bundle);
        mUnpaidFragment = (Fragment) navigateTo("/bclwalletmodule/bluetoothunpaidfragment",bundle);
        //默认为未缴账单页面
        FragmentUtils.goToFragment(this, mUnpaidFragment, R.id.framelayout);
    }

    /**
     * Set when the field initializers run, before prepareActivity, so initListener can attach it.
     */
    private View.OnClickListener onCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_left) {
                // The active tab gets size 14 and the highlight color, and the other tab gets size
                // 13 and the primary color.
                mTvLeft.setTextSize(14);
                mTvRight.setTextSize(13);
                mTvLeft.setBackgroundColor(getResources().getColor(R.color.color_0385c0));
                mTvRight.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                setTitle(getString(R.string.order_not_pay));
                FragmentUtils.goToFragment(BluetoothHisActivity.this, mUnpaidFragment, R.id.framelayout);
            } else if (id == R.id.tv_right) {
                mTvLeft.setTextSize(13);
                mTvRight.setTextSize(14);
                mTvLeft.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mTvRight.setBackgroundColor(getResources().getColor(R.color.color_0385c0));
                setTitle(getString(R.string.history_record));
                FragmentUtils.goToFragment(BluetoothHisActivity.this, mHistoryFragment, R.id.framelayout);
            }
        }
    };

    private void findViews() {
        mFramelayout = findView(R.id.framelayout);
        mTvLeft = findView(R.id.tv_left);
        mTvRight = findView(R.id.tv_right);
    }


    @Override
    public int bindLayoutID() {
        return R.layout.activity_bluetooth_his;
    }

    /**
     * Read from the intent in initFragments, so it is null until prepareActivity has run.
     */
    public String getAddress() {
        return mAddress;
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public void createRegister() {

    }
}
