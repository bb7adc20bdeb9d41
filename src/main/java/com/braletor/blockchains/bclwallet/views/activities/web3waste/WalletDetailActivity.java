/*
 * Wallet detail screen with name, address and balance views and a set of action buttons.
 * prepareActivity looks up the views, shows the mnemonic button, and hides the keystore,
 * private-key and password rows along with four dividers. It then posts a task that passes each
 * action view to HookViewUtil.hookViewMultiClick. onResume calls reloadSelectedWallet on every
 * return to the foreground. The header's Save item runs updateWallet, which rejects an empty name
 * with a toast.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.ToastUtil;

public class WalletDetailActivity extends BaseActivity {

    Button mDeleteWalletV;
    Button mSaveMnemonicWordV;
    View mModifyPwdV;
    View mExportPrivateKeyV;
    View mExportKeystoreV;
    TextView mWalletAddressV;
    EditText mWalletNameV;
    TextView mWalletAmountV;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.save));
        rightMenu.setSize(13);
        // The Save menu item routes to updateWallet, so name validation happens only when the user
        // taps Save.
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                updateWallet();
            }
        });
        mWalletAmountV = findViewById(R.id.amount);
        mWalletAddressV = findViewById(R.id.tvDsc);
        mWalletNameV = findViewById(R.id.wallet_name);
        mSaveMnemonicWordV = findViewById(R.id.save_mnemonic_words);
        mDeleteWalletV = findViewById(R.id.delete_wallet);
        mModifyPwdV = findViewById(R.id.modify_pwd);
        mExportPrivateKeyV = findViewById(R.id.export_private_key);
        mExportKeystoreV = findViewById(R.id.export_keystore);

        mSaveMnemonicWordV.setVisibility(View.VISIBLE);
        getBalance();
        mExportKeystoreV.setVisibility(View.GONE);
        mModifyPwdV.setVisibility(View.GONE);
        mExportPrivateKeyV.setVisibility(View.GONE);
        findViewById(R.id.divider_bottom).setVisibility(View.GONE);
        findViewById(R.id.divider_center).setVisibility(View.GONE);
        findViewById(R.id.divider_up).setVisibility(View.GONE);
        findViewById(R.id.divider_down).setVisibility(View.GONE);
        // Posting defers the hooking until after prepareActivity returns and the queued message
        // runs on the main thread, instead of doing it during setup.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mDeleteWalletV);
                HookViewUtil.hookViewMultiClick(mSaveMnemonicWordV);
                HookViewUtil.hookViewMultiClick(mModifyPwdV);
                HookViewUtil.hookViewMultiClick(mExportPrivateKeyV);
                // The keystore row is passed to the hook too, even though it was set to GONE
                // above.
                HookViewUtil.hookViewMultiClick(mExportKeystoreV);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after creation, so returning from the
        // password or export screens reloads the wallet.
        reloadSelectedWallet();
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_wallet_detail;
    }

    public void onClick(View v) {
        // Only the three ids below set a target class. The intent is started in every case, so
        // this handler expects clicks only from those three views.
        Intent intent = new Intent();
        if (v.getId() == R.id.modify_pwd) {
            intent.setClass(this, ModifyPasswordActivity.class);
        } else if (v.getId() == R.id.export_keystore) {
            intent.setClass(this, InputPasswordActivity.class);
            // InputPasswordActivity stores this value in mOperateType.
            intent.putExtra("wallet_operate", "export_keystore");

        } else if (v.getId() == R.id.export_private_key) {
            intent.setClass(this, InputPasswordActivity.class);
            intent.putExtra("wallet_operate", "export_private_key");
        }
        startActivity(intent);
    }

    private void updateWallet() {
        // Only an empty name is rejected; a name of spaces passes this check.
        if (TextUtils.isEmpty(mWalletNameV.getText().toString())) {
            ToastUtil.normal(getString(R.string.wallet_name_empty));
            return;
        }

    }

    private void showDeleteDialog() {
        // Delete confirmation dialog. Confirm calls deleteWatchWallet, while Cancel has a null
        // listener and only dismisses the dialog.
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(R.string.delete_wallet)
            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteWatchWallet();
                }
            })
            .setNegativeButton(R.string.cancel, null)
            .create().show();
    }

    private void deleteWatchWallet() {

    }

    private void reloadSelectedWallet() {

    }

    public void getBalance() {

    }

}
