/*
 * Wallet form that either creates a new wallet, restores one from a mnemonic, or re-encrypts an
 * imported keystore, depending on the generate-type extra. prepareActivity reads that extra and
 * sets the title, image and button text to match. A shared TextWatcher enables the button only
 * while the name, password and confirmation all hold text; the click handler then rejects a blank
 * name or mismatched passwords and calls createWallet. createWallet does the keystore and storage
 * work on an io thread and hands the saved WalletModel back to the main thread. There, a new
 * wallet's mnemonic leads to the backup screen, and the form closes.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.function.widget.CommonTopView;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.CommonUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.tools.webthreej.MyWallet;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.web3j.crypto.Bip39Wallet;
import org.web3j.crypto.Credentials;

public class CreateWalletActivity extends BaseActivity {
    EditText mWalletNameV;
    EditText mPasswordV;
    EditText mPasswordConfirmV;
    Button mCreateBtn;
    CommonTopView mWalletTopV;
    int generateWalletType;
    /**
     * Keystore text from the "wallet" extra; it is read only in import mode.
     */
    String keystore;
    /**
     * Password that the imported keystore is encrypted with. It decrypts that keystore, while the
     * typed password encrypts the new file.
     */
    String mInitPassword;
    /**
     * Mnemonic to restore from; it is read only in restore mode.
     */
    String mnemonicWords;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mCreateBtn = findViewById(R.id.create);
        mWalletTopV = findViewById(R.id.wallet_top);
        // 0 = new wallet, 1 = restore from mnemonic, 2 = import keystore
        generateWalletType = getIntent().getIntExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, 0);
        if(generateWalletType == BlockChainWalletConstants.TYPE_RESTORE_WALLET){
            mWalletTopV.setTitleText(R.string.restore_wallet);
            mWalletTopV.setImageResource(R.drawable.revover);
            mCreateBtn.setText(R.string.restore_wallet);
            mnemonicWords = getIntent().getStringExtra("mnemonic_words");
        }else if(generateWalletType == BlockChainWalletConstants.TYPE_IMPORT_WALLET){
            keystore = getIntent().getStringExtra("wallet");
            mInitPassword = getIntent().getStringExtra("password");
            mWalletTopV.setTitleText(R.string.import_wallet);
            mCreateBtn.setText(R.string.import_wallet);
        }else{
            mWalletTopV.setTitleText(R.string.create_wallet);
            mWalletTopV.setImageResource(R.drawable.wallet);
            mCreateBtn.setText(R.string.create_wallet);
        }
        mWalletNameV = findViewById(R.id.wallet_name);
        mPasswordV = findViewById(R.id.password);
        mPasswordConfirmV = findViewById(R.id.password_confirm);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String walletName = mWalletNameV.getText().toString();
                String pwd = mPasswordV.getText().toString();
                String pwdConfirm = mPasswordConfirmV.getText().toString();
                // Only emptiness is checked here, so a name made of spaces still enables the
                // button and is rejected later by the click handler.
                if (TextUtils.isEmpty(walletName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(pwdConfirm)) {
                    mCreateBtn.setEnabled(false);
                } else {
                    mCreateBtn.setEnabled(true);
                }
            }
        };
        CommonUtils.setEditTextInhibitInputSpeChat(mWalletNameV, null);
        mWalletNameV.addTextChangedListener(textWatcher);
        mPasswordV.addTextChangedListener(textWatcher);
        mPasswordConfirmV.addTextChangedListener(textWatcher);
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String walletName = mWalletNameV.getText().toString();
                String pwd = mPasswordV.getText().toString();
                String pwdConfirm = mPasswordConfirmV.getText().toString();
                if(TextUtils.isEmpty(walletName) || walletName.trim().length() == 0){
                    ToastUtil.normal(getString(R.string.wallet_name_empty));
                    return;
                }
                // The passwords must match exactly, spaces included, because unlike the name the
                // password is not trimmed.
                if (!pwd.equals(pwdConfirm)) {
                    ToastUtil.normal(getString(R.string.pwd_not_same));
                    return;
                }
                // The trimmed name is what gets stored, so "  Main " is saved as "Main".
                String userName = walletName.trim();
                createWallet(userName, pwd);
            }
        });

    }

    /**
     * Writes the keystore file the type asks for under the PIN: a new BIP39 wallet, the one the
     * mnemonic restores, or the imported keystore's key. Saves the wallet (the first one becomes the
     * current wallet) and shows a new wallet's mnemonic for the backup.
     */
    private void createWallet(String walletName, String pwd) {
        showLoading();
        // Any exception thrown in this block, including the ApiExceptions below and a failed
        // decrypt in the import branch, ends the stream with an error rather than escaping to the
        // caller.
        Observable.create((ObservableOnSubscribe<WalletModel>) e -> {
            String dir = BlockChainWalletConstants.KEYSTORE_PATH;
            String fileName;
            String mnemonic = null;
            if (generateWalletType == BlockChainWalletConstants.TYPE_RESTORE_WALLET) {
                fileName = Web3jUtils.recoverWalletByMnemonic(dir, mnemonicWords, pwd);
            } else if (generateWalletType == BlockChainWalletConstants.TYPE_IMPORT_WALLET) {
                // Decrypts the keystore with its original password to get the key pair, then
                // writes a new keystore for the same key under the typed password.
                fileName = Web3jUtils.createWalletWithNewPwd(dir, Credentials.create(
                        MyWallet.decrypt(mInitPassword, Web3jUtils.getWalletFileFromKeyStore(keystore))), pwd);
            } else {
                Bip39Wallet bip39Wallet = Web3jUtils.createBip39Account(dir, pwd);
                // A null Bip39Wallet leaves fileName null, which the credentials check below turns
                // into the create-failed error.
                fileName = bip39Wallet == null ? null : bip39Wallet.getFilename();
                mnemonic = bip39Wallet == null ? null : bip39Wallet.getMnemonic();
            }
            // Loading the file that was just written, with the same password, confirms that it
            // decrypts and provides the address used in the duplicate check.
            Credentials credentials = fileName == null ? null : Web3jUtils.loadWallet(dir + "/" + fileName, pwd);
            if (credentials == null) {
                throw new ApiException("-1", getString(R.string.create_wallet_failed));
            }
            List<WalletModel> wallets = WalletStorage.getWalletList();
            // A null or empty wallet list skips the loop, so there is nothing to clash with.
            for (int i = 0; wallets != null && i < wallets.size(); i++) {
                if (WalletStorage.isSameWallet(wallets.get(i).getAddress(), credentials.getAddress())) {
                    // The new keystore file is deleted before the error is thrown, so a duplicate
                    // does not leave an extra file in the keystore directory.
                    new File(dir, fileName).delete();
                    throw new ApiException("-1", getString(R.string.wallet_already_exists));
                }
            }
            // An imported keystore makes an imported wallet; a new or restored one is a main wallet.
            WalletModel wallet = new WalletModel(walletName, credentials.getAddress(), fileName, mnemonic,
                    generateWalletType == BlockChainWalletConstants.TYPE_IMPORT_WALLET ? null : BlockChainWalletConstants.WALLET_TYPE_MAIN);
            // The wallet is added first and then made current only if no wallet is current yet, so
            // a later wallet does not replace the existing current one.
            WalletStorage.addWallet(wallet);
            if (WalletStorage.getCurrentWallet() == null) {
                WalletStorage.saveCurrentWallet(wallet);
            }
            e.onNext(wallet);
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseApiCallback<WalletModel>() {
            @Override
            protected void safeOnNext(WalletModel wallet) {
                // Only the new-wallet branch sets a mnemonic, so restores and imports skip the
                // backup screen and just close the form.
                if (wallet.getMnemonics() != null) {
                    Intent intent = new Intent(CreateWalletActivity.this, ExportMnemonicWordActivity.class);
                    // "from_manage" and the rest go on, so the backup ends where the flow started.
                    if (getIntentData() != null) {
                        intent.putExtras(getIntentData());
                    }
                    intent.putExtra(BlockChainWalletConstants.KEY_MNEMONIC_WORDS, wallet.getMnemonics());
                    intent.putExtra(BlockChainWalletConstants.KEY_FROM_CREATE, true);
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(String statusCode, String message) {
                ToastUtil.normal(message);
            }

            @Override
            public void onFinish() {
                // Closes the loading indicator that createWallet opened at its start.
                closeLoading();
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_create_wallet;
    }

    /**
     * Handles request codes 1 and 2: RESULT_OK shows a success toast, while any other result only
     * writes a log line.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        L.e("CreateWallet  onActivityResult-----------");
        if(requestCode ==1)//设置密码后的返回
        {
            if(resultCode ==RESULT_OK)
            {
                ToastUtil.normal(getString(R.string.set_pwd_success));
            }else
            {
                L.e("onActivityResult:设置密码失败！");
            }
        }

        if(requestCode == 2)//验证密码
        {
            if(resultCode == RESULT_OK)
            {

                ToastUtil.normal(getString(R.string.verify_pwd_success));
                L.e("onActivityResult:验证密码正确！");

            }else
            {
                L.e("onActivityResult:验证密码错误！");
            }
        }

    }
}
