/*
 * Wallet list screen, marked deprecated, with an add-wallet view that routes to
 * "/bclwallet/indexmodule" with is_create set to true. On each return to the foreground, onResume
 * shows the add view only while the adapter holds no wallets.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.os.Bundle;
import android.view.View;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.adapters.WalletListAdapter;
import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.core.BaseActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

@Deprecated
public class ManageWalletListActivity extends BaseActivity {
  WalletListAdapter mWalletAdapter;
  SmartRefreshLayout mSmartRefreshV;
  View mAddWalletV;

  @Override
  public void prepareActivity() {
    setBackIcon(null);
    getHeaderBar().setTitleImageResource(R.drawable.identity);
    mAddWalletV = findViewById(R.id.create_wallet);
    mSmartRefreshV = findViewById(R.id.refreshLayout);
    mAddWalletV.setOnClickListener(v -> {
      Bundle bundle = new Bundle();
      // The routed destination receives is_create=true in its bundle.
      bundle.putBoolean("is_create", true);
      navigateTo("/bclwallet/indexmodule", bundle);
    });
    mWalletAdapter = new WalletListAdapter();
    mWalletAdapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener() {
      @Override
      public void OnItemClick(int position) {

      }
    });

  }

  @Override
  public int bindLayoutID() {
    return R.layout.activity_wallet_list;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Zero items shows the add view. Any item count hides it with GONE, so it takes no space in
    // the layout.
    if (mWalletAdapter.getItemCount() == 0) {
      mAddWalletV.setVisibility(View.VISIBLE);
    } else {
      mAddWalletV.setVisibility(View.GONE);
    }
  }
}
