/*
 * Asks for a wallet's password. If the keystore file opens with it, the screen carries out the
 * operation named by the "wallet_operate" extra. The confirm menu calls checkPwd, which loads the
 * keystore on an IO thread. On success it opens an export screen with the keystore text, the
 * private key or the mnemonics, or it starts deletion. Deletion first calls the server through
 * WalletApiWrapper, then removes the wallet locally, moves the current-wallet choice if needed,
 * and returns RESULT_OK. mWallet and mOperateType come from the launching intent and are read by
 * every later step.
 */
package com.braletor.tools.webthreej.function.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.http.HttpResult;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;
import com.braletor.tools.webthreej.net.WalletApiWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.util.List;

import org.web3j.crypto.Credentials;

public class InputPasswordActivity extends BaseActivity {
    EditText mPasswordV;
    /**
     * Compared against "export_keystore", "export_private_key", "delete_wallet" and
     * "save_mnemonic".
     */
    String mOperateType;
    WalletModel mWallet;

    @Override
    public void prepareActivity() {
        L.e("taskAffinity", "InputPasswordActivity taskId:" + getTaskId());
        setTitle(getString(R.string.enter_pin));
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.confirm));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int type) {
                checkPwd();
            }
        });

        mWallet = (WalletModel) getIntent().getSerializableExtra("wallet");
        mOperateType = getIntent().getStringExtra("wallet_operate");

        mPasswordV = findViewById(R.id.password);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_input_password;
    }

    private void checkPwd() {
        String password = mPasswordV.getText().toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.normal(getString(R.string.enter_pin));
        } else {
            // The keystore file lives at KEYSTORE_PATH plus the wallet's file name. Both the
            // loader and the keystore export branch use this same path.
            String filePath = BlockChainWalletConstants.KEYSTORE_PATH + "/" + mWallet.getFileName();
            showLoading();
            Observable.create(new ObservableOnSubscribe<Credentials>() {
                                  @Override
                                  public void subscribe(ObservableEmitter<Credentials> e) throws Exception {
                                      Credentials credentials = Web3jUtils.loadWallet(filePath, password);
                                      // A null result means the password did not open the file. It
                                      // becomes an error carrying pwd_error, which onFailure shows
                                      // as a toast.
                                      if (credentials == null) {
                                          e.onError(new IllegalArgumentException(getString(R.string.pwd_error)));
                                      } else {
                                          e.onNext(credentials);
                                      }
                                      e.onComplete();
                                  }
                              }
            ).subscribeOn(
                    Schedulers.io()
            ).observeOn(
                    AndroidSchedulers.mainThread()
            ).subscribe(new BaseApiCallback<Credentials>() {

                @Override
                protected void safeOnNext(Credentials credentials) {
                    Intent intent = null;
                    // The keystore and private-key branches put their payload under "content". The
                    // mnemonic branch uses "mnemonic_words" and sets from_create to false. The
                    // private key goes as a Serializable BigInteger, which is what
                    // ExportPrivateKeyActivity casts it back to.
                    if ("export_keystore".equals(mOperateType)) {
                        intent = new Intent(InputPasswordActivity.this, ExportKeystoreActivity.class);
                        String content = Web3jUtils.loadKeystoreContent(filePath);
                        intent.putExtra("content", content);
                    } else if ("export_private_key".equals(mOperateType)) {
                        intent = new Intent(InputPasswordActivity.this, ExportPrivateKeyActivity.class);
                        BigInteger privateKey = credentials.getEcKeyPair().getPrivateKey();
                        intent.putExtra("content", privateKey);
                    } else if ("delete_wallet".equals(mOperateType)) {
                        deleteNetWallet();
                        // Returns early so this screen stays open during the server call;
                        // deleteLocalWallet finishes it once the call succeeds.
                        return;
                    } else if ("save_mnemonic".equals(mOperateType)) {
                        intent = new Intent(InputPasswordActivity.this, ExportMnemonicWordActivity.class);
                        intent.putExtra("mnemonic_words", mWallet.getMnemonics());
                        intent.putExtra("from_create", false);
                    }

                    // The getIntentData bundle is merged in after the payload is set, so the
                    // incoming extras travel on to the next screen, and any key they share with
                    // the payload replaces it.
                    if (getIntentData() != null && intent != null) {
                        intent.putExtras(getIntentData());
                    }
                    startActivity(intent);
                    finish();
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
    }

    /**
     * Tells the server first, calling setWalletAddress with the wallet's address, null and 1.
     * Local deletion happens only in safeOnNext, so a failed request keeps the wallet stored and
     * shows the server message.
     */
    private void deleteNetWallet() {
        showLoading();
        mAction.addSubscription(
                WalletApiWrapper.getInstance().setWalletAddress(mWallet.getAddress(), null, 1)
                , new BaseApiCallback<HttpResult<Object>>() {
                    @Override
                    protected void safeOnNext(HttpResult<Object> objectHttpResult) {
                        deleteLocalWallet();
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

    private void deleteLocalWallet() {
        WalletStorage.deleteWallet(mWallet);

        // Runs only when the deleted wallet was the current one, matched by exact address. The
        // first wallet in the list, read after deletion, becomes current, or null when the list is
        // empty. For example, deleting current A from [A, B] makes B current.
        if (WalletStorage.getCurrentWallet() != null && WalletStorage.getCurrentWallet().getAddress().equals(mWallet.getAddress())) {
            List<WalletModel> wallets = WalletStorage.getWalletList();
            if (wallets == null || wallets.size() == 0) {
                WalletStorage.saveCurrentWallet(null);
            } else {
                WalletStorage.saveCurrentWallet(wallets.get(0));
            }
        }
        // RESULT_OK tells a caller that started this screen for a result that the wallet was
        // deleted.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
