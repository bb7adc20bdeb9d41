/*
 * Transaction history for the current wallet, shown in a RecyclerView. When a current wallet
 * exists, loadRecords requests pending transfers and then recorded ones as two chained requests.
 * It appends both into one list and hands that list to the adapter. Tapping an item opens
 * TransferDetailActivity, and the send and receive buttons open dialog fragments. onActivityResult
 * passes results on to every hosted fragment except MainTabModule instances.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.MainTabModule;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.TransferInfo;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.views.activities.TransferDetailActivity;
import com.braletor.blockchains.bclwallet.views.adapters.TransactionListAdapter;
import com.braletor.blockchains.bclwallet.views.dialogs.ReceiveDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SendDialogFragment;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TransitionRecordActivity extends BaseActivity {

    RecyclerView mTransactionListV;
    View mEmptyV;
    View mBottomTab;
    TransactionListAdapter mAdapter;
    /**
     * Null when WalletStorage has no current wallet. Then no records are requested, and the
     * receive dialog is given a null address.
     */
    String mAddress;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_transition_record;
    }

    @Override
    public void prepareActivity() {
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        setBackIcon(null);
        mEmptyV = findViewById(R.id.rl_empty);
        mBottomTab = findViewById(R.id.bottom_tab);

        mTransactionListV = findViewById(R.id.transaction_list);
        // The bottom tab stays visible only when "show_trans" is true; an absent extra hides it.
        if (!getIntent().getBooleanExtra("show_trans", false)) {
            mBottomTab.setVisibility(View.GONE);
        }

        mTransactionListV.setLayoutManager(new LinearLayoutManager(this));
        WalletModel wallet = WalletStorage.getCurrentWallet();
        mAddress = wallet == null ? null : wallet.getAddress();
        mAdapter = new TransactionListAdapter(mAddress);
        mAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(this, TransferDetailActivity.class);
            // The tapped item is looked up from the adapter at click time and passed under
            // "content".
            intent.putExtra("content", mAdapter.getDataItem(position));
            startActivity(intent);
        });
        mTransactionListV.setAdapter(mAdapter);
        // With no wallet the list stays empty, and mEmptyV keeps whatever visibility the layout
        // gives it.
        if (mAddress != null) {
            loadRecords();
        }
    }

    /**
     * The wallet's transfers waiting on the node first, then those in its blocks (newest first).
     */
    private void loadRecords() {
        // One list is shared by both callbacks, so pending entries always come before recorded
        // ones in the adapter.
        final List<TransferInfo> records = new ArrayList<>();
        // Both requests pass 0 as the second argument, and getTransferRecord also passes null as
        // the third. Requests go through mAction.addSubscription.
        mAction.addSubscription(ApiWrapper.getInstance().getPendingTransaction(mAddress, 0), new NetCallbackBase<String>() {
            @Override
            public void onSuccess(String data) {
                records.addAll(parse(data));
                // Nesting means the second request starts only after the first succeeds. If the
                // first fails, a toast shows and the adapter is never updated.
                mAction.addSubscription(ApiWrapper.getInstance().getTransferRecord(mAddress, 0, null), new NetCallbackBase<String>() {
                    @Override
                    public void onSuccess(String data) {
                        records.addAll(parse(data));
                        // setData runs once, with the combined list. The empty view appears only
                        // when both responses parse to no items.
                        mAdapter.setData(records);
                        mEmptyV.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        // When this second request fails, the pending entries already collected
                        // never reach the adapter.
                        ToastUtil.normal(errorMsg);
                    }

                    @Override
                    public void onFinish() {
                    }
                });
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ToastUtil.normal(errorMsg);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Gson reads the JSON array into a List of TransferInfo. A null result, as for the JSON
     * literal null, becomes an empty list. Malformed JSON throws JsonSyntaxException, which is not
     * caught here and propagates out of the calling onSuccess.
     */
    private static List<TransferInfo> parse(String json) {
        List<TransferInfo> list = new Gson().fromJson(json, new TypeToken<List<TransferInfo>>() {
        }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void onClick(View view) {
        int id = view.getId();
        // Dispatches on the clicked view's id. Any id other than send or receive is ignored.
        if (id == R.id.send) {
            new SendDialogFragment().show(getSupportFragmentManager(), "sendDialogFragment");
        } else if (id == R.id.receive) {
                Bundle bundle = new Bundle();
                // The receive dialog reads the address from its arguments under "address";
                // mAddress may be null here.
                bundle.putString("address", mAddress);
                ReceiveDialogFragment receiveDialogFragment = new ReceiveDialogFragment();
                receiveDialogFragment.setArguments(bundle);
                receiveDialogFragment
                        .show(getSupportFragmentManager(), "receiveKeyDialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getFragmentManager() != null) {

            // Results are forwarded to the fragments of the support fragment manager.
            List<Fragment> relatedFragmentList = getSupportFragmentManager().getFragments();
            L.e("Transaction  onActivityResult-----------related fragment size:" + relatedFragmentList
                .size());
            if (relatedFragmentList != null) {
                for (Fragment relatedFragment : relatedFragmentList) {
                    // MainTabModule instances are skipped; every other fragment in the list gets
                    // the same requestCode, resultCode and data.
                    if (relatedFragment instanceof MainTabModule) {

                    } else {
                        L.e("related name:" + relatedFragment.getClass().getSimpleName());
                        relatedFragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }
}
