/*
 * Shows one stored wallet's address, name and balance, and sends the user to password-protected
 * operations on it: modify the password, export the keystore or private key, save the mnemonic, or
 * delete the wallet. The wallet arrives as the serializable "wallet" extra. mWallet is the shared
 * copy that the other methods read, rename and pass on in intents, and onResume replaces it with
 * the matching entry from WalletStorage. The balance is first shown from the stored value, then
 * refreshed from the node on an io thread and saved back. Watch wallets lose the export and
 * password rows, and they are deleted through a confirm dialog rather than a password screen.
 */
package com.braletor.tools.webthreej.function.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.Web3JService;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.ValueBean;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * 钱包详情
 */
public class WalletDetailActivity extends BaseActivity {

    TextView mWalletAmountV;
    TextView mWalletAddressV;
    EditText mWalletNameV;
    View mExportKeystoreV;
    View mExportPrivateKeyV;
    View mModifyPwdV;
    Button mSaveMnemonicWordV;
    Button mDeleteWalletV;

    /**
     * Replaced by reloadSelectedWallet, so after a resume this holds the stored entry with the
     * same address, not the object from the intent.
     */
    WalletModel mWallet;
    /**
     * Kept so that onDestroy can dispose the balance request, and a result that arrives after that
     * is not delivered.
     */
    Disposable mBalanceDisposable;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_wallet_detail;
    }

    @Override
    public void prepareActivity() {
        L.e("taskAffinity", "WalletDetailActivity taskId:" + getTaskId());
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.save));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int resId) {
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

        // A missing "wallet" extra leaves this null and the next line throws, so every caller must
        // pass it.
        mWallet = (WalletModel) getIntent().getSerializableExtra("wallet");

        setTitle(mWallet.getWalletName());
        mWalletAddressV.setText(mWallet.getAddress());
        mWalletNameV.setText(mWallet.getWalletName());
        showWalletOperateButton(mWallet);

        try {
            // The balance last read for this wallet. With no balance data the text
            // becomes "0BCL". Any exception leaves the amount text as the layout set it.
            ValueBean valueBean = WalletStorage.getWalletBalance(mWallet);
            String unit = "BCL";
            double amount = 0;
            if(valueBean != null){
                // The stored amount is a decimal string that BigDecimal parses and that is then
                // shown through a double, so "1.5" with unit "ETH" reads "1.5ETH".
                amount = new BigDecimal(valueBean.getAmount()).doubleValue();
                unit = valueBean.getUnit();
            }
            String value = formatZeroDecimal(amount) + unit;
            mWalletAmountV.setText(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The balance on the node (in ether) is stored and shown when it arrives.
        mBalanceDisposable = Observable.fromCallable(() -> Web3jUtils.getBalance(Web3JService.getInstance().get(0), mWallet.getAddress()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(wei -> {
                    // toPlainString keeps the stored amount in plain digits rather than exponent
                    // form.
                    ValueBean balance = new ValueBean(Web3jUtils.getWalletAmountParseFromWei(wei, 6).toPlainString(), "ETH");
                    WalletStorage.saveWalletBalance(mWallet, balance);
                    mWalletAmountV.setText(formatZeroDecimal(Double.parseDouble(balance.getAmount())) + balance.getUnit());
                }, Throwable::printStackTrace);

        if ("watch wallet".equals(mWallet.getType())) {
            // The three rows are both disabled and hidden, and the four dividers around them are
            // hidden as well, so no empty separators are left.
            findViewById(R.id.export_private_key).setEnabled(false);
            findViewById(R.id.export_keystore).setEnabled(false);
            findViewById(R.id.modify_pwd).setEnabled(false);

            mExportKeystoreV.setVisibility(View.GONE);
            mModifyPwdV.setVisibility(View.GONE);
            mExportPrivateKeyV.setVisibility(View.GONE);

            findViewById(R.id.divider_bottom).setVisibility(View.GONE);
            findViewById(R.id.divider_center).setVisibility(View.GONE);
            findViewById(R.id.divider_up).setVisibility(View.GONE);
            findViewById(R.id.divider_down).setVisibility(View.GONE);

        }

        // The posted task runs later on the main thread, after prepareActivity has returned, and
        // applies the hook to each of the five action views.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mDeleteWalletV);
                HookViewUtil.hookViewMultiClick(mSaveMnemonicWordV);
                HookViewUtil.hookViewMultiClick(mModifyPwdV);
                HookViewUtil.hookViewMultiClick(mExportPrivateKeyV);
                HookViewUtil.hookViewMultiClick(mExportKeystoreV);
            }
        });

    }

    /**
     * Uses the default locale's format and does not force any fraction digits, so whole numbers
     * drop the decimal point. In a US locale, 0 gives "0", 1234.5 gives "1,234.5", and 0.1234567
     * gives "0.123", because the default maximum of three fraction digits rounds the rest.
     */
    public String formatZeroDecimal(double value) {
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(0);
        return formatter.format(value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the wallet each time the screen returns, so the buttons reflect anything the
        // screens opened from here have stored.
        reloadSelectedWallet();
    }

    @Override
    protected void onDestroy() {
        if (mBalanceDisposable != null) {
            mBalanceDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * A stored mnemonic decides first: a wallet that still holds its mnemonic shows save-mnemonic
     * and hides delete. A main wallet without a mnemonic shows delete instead. Any other wallet
     * without a mnemonic keeps whatever visibility the layout or an earlier call left.
     */
    private void showWalletOperateButton(WalletModel wallet) {
        if (!TextUtils.isEmpty(wallet.getMnemonics())) {
            mDeleteWalletV.setVisibility(View.GONE);
            mSaveMnemonicWordV.setVisibility(View.VISIBLE);
        } else if ("main wallet".equals(wallet.getType())) {
            mDeleteWalletV.setVisibility(View.VISIBLE);
            mSaveMnemonicWordV.setVisibility(View.GONE);
        }
    }

    private void reloadSelectedWallet() {
        List<WalletModel> walletList = WalletStorage.getWalletList();
        int count = walletList.size();
        for (int i = 0; i < count; i++) {
            WalletModel wallet = walletList.get(i);
            L.e("test", wallet.getAddress() + "-------fileName:" + wallet.getFileName());
            // Addresses are matched ignoring case, and with no match mWallet and the buttons stay
            // as they were.
            if (wallet.getAddress().equalsIgnoreCase(mWallet.getAddress())) {
                mWallet = wallet;
                showWalletOperateButton(mWallet);
                L.e("test", wallet.getAddress() + "-------替换成功");
                break;
            }
        }
    }

    public void onClick(View view) {
        // Every route starts from the same intent: the extras this activity received plus the
        // current mWallet. "wallet_operate" tells InputPasswordActivity which operation the
        // password is for.
        Intent intent = new Intent();
        if (getIntentData() != null) {
            intent.putExtras(getIntentData());
        }
        intent.putExtra("wallet", mWallet);
        int id = view.getId();
        if (id == R.id.modify_pwd) {
            intent.setClass(this, ModifyPasswordActivity.class);
        } else if (id == R.id.export_keystore) {
            intent.setClass(this, InputPasswordActivity.class);
            intent.putExtra("wallet_operate", "export_keystore");
        } else if (id == R.id.export_private_key) {
            intent.setClass(this, InputPasswordActivity.class);
            intent.putExtra("wallet_operate", "export_private_key");
        } else if (id == R.id.delete_wallet) {
            if ("watch wallet".equals(mWallet.getType())) {
                // the watch wallet is deleted once the dialog is confirmed
                showDeleteDialog();
            } else {
                intent.setClass(this, InputPasswordActivity.class);
                intent.putExtra("wallet_operate", "delete_wallet");
                // Only deletion waits for a result, and request code 1080 lets onActivityResult
                // close this screen when the password screen returns RESULT_OK.
                startActivityForResult(intent, 1080);
            }
            // Returning here keeps the shared startActivity below from launching this intent a
            // second time, or from launching it with no target on the watch-wallet path.
            return;
        } else if (id == R.id.save_mnemonic_words) {
            intent.setClass(this, InputPasswordActivity.class);
            intent.putExtra("wallet_operate", "save_mnemonic");
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code or request leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1080) {
            finish();
        }
    }

    private void updateWallet() {
        final String newWalletName = mWalletNameV.getText().toString();
        if (TextUtils.isEmpty(newWalletName)) {
            ToastUtil.normal(getString(R.string.wallet_name_empty));
            return;
        }
        // An unchanged name is rejected with a toast, nothing is saved and the screen stays open.
        if (newWalletName.equals(mWallet.getWalletName())) {
            ToastUtil.normal(getString(R.string.wallet_name_exists));
            return;
        }
        mWallet.setWalletName(newWalletName);
        WalletStorage.updateWallet(mWallet);
        // When the renamed wallet is also the current one (address compared ignoring case), the
        // current-wallet record is saved again from mWallet so that it carries the new name too.
        WalletModel currentWallet = WalletStorage.getCurrentWallet();
        if (currentWallet != null) {
            if (mWallet.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
                WalletStorage.saveCurrentWallet(mWallet);
            }
        }
        finish();
    }

    private void showDeleteDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_wallet)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button deletes; the negative button has no listener
                        // and just closes the dialog.
                        deleteWatchWallet();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    private void deleteWatchWallet() {
        // Removes the watch wallet without any password step, and the current-wallet check below
        // reads storage after this removal.
        WalletStorage.deleteWallet(mWallet);
        // The first remaining wallet, or none, becomes current.
        if (WalletStorage.getCurrentWallet() != null && WalletStorage.getCurrentWallet().getAddress().equals(mWallet.getAddress())) {
            WalletModel newWallet = WalletStorage.getWalletList().isEmpty() ? null : WalletStorage.getWalletList().get(0);
            WalletStorage.saveCurrentWallet(newWallet);
        }
        finish();
    }
}
