/*
 * Lists the stored wallets and lets the user open one or add another. The list is reloaded from
 * WalletStorage in every onResume, so changes made on other screens show on return. The add button
 * is hidden once the wallet count reaches WalletStorage's maximum. A tap on an item opens
 * WalletDetailActivity with that WalletModel, and the add button opens
 * SelectGenerateWalletWayActivity. Both pass from_manage as true.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.function.SelectGenerateWalletWayActivity;
import com.braletor.tools.webthreej.function.ui.adapters.WalletListAdapter;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

@Route(path = "/bclwallet/indexmodule")
public class ManageWalletListActivity extends BaseActivity {
    View mAddWalletV;
    SmartRefreshLayout mSmartRefreshV;
    RecyclerView mWalletListV;
    WalletListAdapter mWalletAdapter;

    @Override
    public void prepareActivity() {
        L.e("taskAffinity", "ManageWalletListActivity taskId:" + getTaskId());
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);

        mAddWalletV = findViewById(R.id.create_wallet);
        mSmartRefreshV = findViewById(R.id.refreshLayout);
        mWalletListV = findViewById(R.id.wallet_list);

        mAddWalletV.setOnClickListener(view -> {
            Intent intent = new Intent(ManageWalletListActivity.this, SelectGenerateWalletWayActivity.class);
            intent.putExtra("from_manage", true);
            startActivity(intent);
        });

        mWalletListV.setLayoutManager(new LinearLayoutManager(this));
        mWalletListV.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter starts with no data; onResume fills it from WalletStorage.
        mWalletAdapter = new WalletListAdapter();
        mWalletAdapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                Intent intent = new Intent(ManageWalletListActivity.this, WalletDetailActivity.class);
                // The WalletModel is taken from the adapter at the tapped position, so it matches
                // the list loaded in the latest onResume.
                intent.putExtra("wallet", mWalletAdapter.getItem(position));
                intent.putExtra("from_manage", true);
                startActivity(intent);
            }
        });
        mWalletListV.setAdapter(mWalletAdapter);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_wallet_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWalletAdapter.setData(WalletStorage.getWalletList());
        // Shown when the list is empty or below the maximum: with a maximum of 5, three wallets
        // show the button and five hide it. The empty test only matters when the maximum is 0 or
        // less.
        if (mWalletAdapter.getItemCount() == 0 || WalletStorage.getMaxWalletCount() > mWalletAdapter.getItemCount()) {
            mAddWalletV.setVisibility(View.VISIBLE);
        } else {
            mAddWalletV.setVisibility(View.GONE);
        }
    }

    public void onClick(View v) {
        // Hidden debug entry: a triple click opens the keystore import screen
        if (SystemUtil.isDebug() && CommonUtils.fastClickCount() == 3) {
            Intent intent = new Intent(this, ImportWalletActivity.class);
            startActivity(intent);
        }
    }
}
