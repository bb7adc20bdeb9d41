/*
 * Imports a wallet from keystore JSON text and a password. On confirm, the input is checked first.
 * Then checkWalletCanImport parses the keystore on an IO thread, rejects an address already held
 * in WalletStorage, and decrypts the keystore with the password. On success the keystore text and
 * password go to CreateWalletActivity, marked as an import, and this screen closes. Each failure
 * reaches the user as a toast carrying the ApiException message, and the loading indicator is
 * closed in onFinish whatever the outcome.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.MyWallet;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.WalletFile;

/**
 * ARouter registers this screen under this path, so it can be opened by the path string as well as
 * by its class.
 */
@Route(path = "/bclwalletmodule/importwalletactivity")
public class ImportWalletActivity extends BaseActivity {
    private EditText mEtKeyStore;
    private EditText mEtPwd;
    private TextView mTvConfirm;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_import_wallet;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        setTitle(getString(R.string.import_wallet));
        findViews();
        initListener();
    }

    private void findViews() {
        mEtKeyStore = findView(R.id.etKeyStore);
        mEtPwd = findView(R.id.etPwd);
        mTvConfirm = findView(R.id.tvConfirm);
    }

    private void initListener() {
        mTvConfirm.setOnClickListener(onClickListener);
    }

    /**
     * Only the tvConfirm id is handled; clicks from any other view that shares this listener do
     * nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String keyStorePwd;
            final String keyStore;
            switch (view.getId()) {
                case R.id.tvConfirm:
                    keyStore = mEtKeyStore.getText().toString().trim();
                    keyStorePwd = mEtPwd.getText().toString();
                    // The keystore is trimmed before the check, so keystore input of only spaces
                    // counts as empty. The password is kept exactly as typed.
                    if (checkInput(keyStore, keyStorePwd)) {
                        showLoading();
                        // The check runs on an IO thread, and its result comes back on the main
                        // thread, where the toasts and navigation happen.
                        checkWalletCanImport(keyStore, keyStorePwd)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseApiCallback<Boolean>() {
                                    @Override
                                    protected void safeOnNext(Boolean aBoolean) {
                                        // False arrives only when the keystore parses to null or
                                        // has an empty address; exceptions arrive through
                                        // onFailure instead.
                                        if (aBoolean) {
                                            Intent intent = new Intent(ImportWalletActivity.this, CreateWalletActivity.class);
                                            intent.putExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, BlockChainWalletConstants.TYPE_IMPORT_WALLET);
                                            // The trimmed keystore text and the password exactly
                                            // as typed are passed on under "wallet" and
                                            // "password", together with the import type.
                                            intent.putExtra("wallet", keyStore);
                                            intent.putExtra("password", keyStorePwd);
                                            startActivity(intent);
                                            // The wallet list shows once the wallet is imported.
                                            finish();
                                        } else {
                                            ToastUtil.normal("Error");
                                        }
                                    }

                                    @Override
                                    public void onFailure(String statusCode, String message) {
                                        ToastUtil.normal(message);
                                    }

                                    @Override
                                    public void onFinish() {
                                        closeLoading();
                                    }
                                });
                    }
                    break;
            }
        }
    };

    /**
     * Returns false with no message when the keystore is empty. An empty password shows the
     * enter_pin toast. Only emptiness is checked here; the format is judged later in
     * checkWalletCanImport.
     */
    private boolean checkInput(String keyStore, String password) {
        if (TextUtils.isEmpty(keyStore)) {
            return false;
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.normal(getString(R.string.enter_pin));
            return false;
        }
        return true;
    }

    private Observable<Boolean> checkWalletCanImport(String keyStore, String pwd) {
        // The body runs once per subscription. It emits a single Boolean, or an ApiException with
        // code "-1" whose message the callback shows.
        return Observable.create(emitter -> {
            boolean isSuccess = false;
            List<WalletModel> walletList = WalletStorage.getWalletList();
            try {
                WalletFile wallet = Web3jUtils.getWalletFileFromKeyStore(keyStore);
                if (wallet != null) {
                    String importWalletAddress = wallet.getAddress();
                    L.e("import address:" + importWalletAddress);
                    if (!TextUtils.isEmpty(importWalletAddress)) {
                        // Adds the prefix when the address lacks it, so "ab12" becomes "0xab12".
                        // The comparison below ignores case, so "0xAB12" and a stored "0xab12"
                        // count as the same wallet.
                        if (!importWalletAddress.contains("0x")) {
                            importWalletAddress = "0x" + importWalletAddress;
                        }

                        if (walletList != null && !walletList.isEmpty()) {
                            for (WalletModel walletModel : walletList) {
                                L.e("walletModel address:" + walletModel.getAddress());
                                if (importWalletAddress.equalsIgnoreCase(walletModel.getAddress())) {
                                    // The localized message goes into the exception, and the
                                    // IllegalArgumentException clause below passes it through
                                    // unchanged, so the user sees wallet_already_exists.
                                    throw new IllegalArgumentException(getString(R.string.wallet_already_exists));
                                }
                            }
                        }

                        // Decrypting verifies the password against the keystore
                        ECKeyPair keyPair = MyWallet.decrypt(pwd, wallet);
                        Credentials keyStoreCredentials = Credentials.create(keyPair);
                        isSuccess = true;
                    }
                }
                emitter.onNext(isSuccess);
            } catch (CipherException e) {
                e.printStackTrace();
                emitter.onError(new ApiException("-1", getString(R.string.pwd_error)));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                emitter.onError(new ApiException("-1", e.getMessage()));
            } catch (Exception e) {
                e.printStackTrace();
                emitter.onError(new ApiException("-1", getString(R.string.wrong_keystore_format)));
            } catch (UnsatisfiedLinkError e) {
                emitter.onError(new ApiException("-1", e.getLocalizedMessage()));
            }
            // In RxJava, an onComplete that follows onError on this emitter is ignored, so only
            // one terminal event reaches the callback.
            emitter.onComplete();
        });
    }
}
