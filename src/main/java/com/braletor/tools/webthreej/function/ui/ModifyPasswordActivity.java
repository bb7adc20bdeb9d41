/*
 * Changes a wallet's keystore password. The confirm menu runs savePassword, which checks the three
 * fields on the main thread. Then, on an IO thread, it opens the keystore with the current
 * password and writes a new keystore file encrypted with the new password. It then deletes the old
 * file and points the stored WalletModel at the new file name. If this wallet is the current one,
 * the current-wallet record is saved again. Success shows a toast and closes the screen; failures
 * show the ApiException message.
 */
package com.braletor.tools.webthreej.function.ui;

import android.text.TextUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.http.converters.ApiException;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.utils.FileUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.web3j.crypto.Credentials;

public class ModifyPasswordActivity extends BaseActivity {
    TextInputEditText mCurrentPasswordV, mNewPasswordV, mConfirmPasswordV;

    WalletModel mWallet;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.modify_pwd));
        setBackIcon(null);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.confirm));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int type) {
                savePassword();
            }
        });

        mWallet = (WalletModel) getIntent().getSerializableExtra("wallet");
        mCurrentPasswordV = findViewById(R.id.current_password);
        mNewPasswordV = findViewById(R.id.new_password);
        mConfirmPasswordV = findViewById(R.id.confirm_password);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_modify_password;
    }

    private void savePassword() {
        String currentPwd = mCurrentPasswordV.getText().toString();
        String newPwd = mNewPasswordV.getText().toString();
        String confirmPwd = mConfirmPasswordV.getText().toString();
        // The checks run in order: a field is empty, then the new password differs from the
        // confirmation, then the new password equals the current one. For example, current "a1",
        // new "b2", confirm "b2" passes all three, while new "a1" with confirm "a1" stops at
        // new_pwd_must_diff. Whether the current password is correct is known only after the file
        // loads.
        if (TextUtils.isEmpty(currentPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.normal(getString(R.string.pls_complete));
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtil.normal(getString(R.string.pwd_not_same));
        } else if (newPwd.equals(currentPwd)) {
            ToastUtil.normal(getString(R.string.new_pwd_must_diff));
        } else {
            showLoading();
            Observable.create(new ObservableOnSubscribe<WalletModel>() {
                @Override
                public void subscribe(ObservableEmitter<WalletModel> e) throws Exception {
                    String filePath = BlockChainWalletConstants.KEYSTORE_PATH + "/" + mWallet.getFileName();
                    Credentials credentials = Web3jUtils.loadWallet(filePath, currentPwd);
                    // Null means the current password did not open the file. The return after
                    // onError stops before any file is written or deleted.
                    if (credentials == null) {
                        e.onError(new ApiException("111", getString(R.string.current_pwd_error)));
                        return;
                    }

                    // The new keystore is written before the old one is removed, so an empty file
                    // name here leaves the original file and the stored record unchanged.
                    String newFileName = Web3jUtils.createWalletWithNewPwd(
                            BlockChainWalletConstants.KEYSTORE_PATH, credentials, newPwd);
                    if (TextUtils.isEmpty(newFileName)) {
                        e.onError(new ApiException("111", "createWalletWithNewPwd fail"));
                        return;
                    }
                    // Once the new file exists, the old one is deleted and the stored WalletModel
                    // is updated to name the new file.
                    FileUtil.deleteFile(filePath);
                    mWallet.setFileName(newFileName);
                    WalletStorage.updateWallet(mWallet);
                    WalletModel currentWallet = WalletStorage.getCurrentWallet();
                    // When the edited wallet matches the current one by address, ignoring case,
                    // the current-wallet record is replaced with mWallet, which now carries the
                    // new file name.
                    if (currentWallet != null && mWallet.getAddress().equalsIgnoreCase(currentWallet.getAddress())) {
                        WalletStorage.saveCurrentWallet(mWallet);
                    }
                    e.onNext(mWallet);
                }
            })
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseApiCallback<WalletModel>() {
                        @Override
                        protected void safeOnNext(WalletModel walletModel) {
                            ToastUtil.normal(getString(R.string.modify_success));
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
}
