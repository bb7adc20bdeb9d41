/*
 * Confirms and sends a coin transfer from the current wallet. The caller sets the recipient,
 * amount, note and gas price through the setters, and confirm checks the PIN, amount and gas
 * price. On an IO thread, send then opens the wallet keystore with the PIN, gets a nonce,
 * estimates gas, and signs and broadcasts the transaction. On success the view switches to a
 * success panel and, three seconds later, opens the transaction record screen and closes; any
 * failure hides the loading indicator and shows the error message in an alert. mHandler is cleared
 * when the view is destroyed or the dialog dismissed, so the delayed navigation does not run after
 * either.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.views.activities.web3waste.TransitionRecordActivity;
import com.braletor.blockchains.bclwallet.views.widget.InputPasswordView;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.Web3JService;
import com.braletor.tools.webthreej.Web3jUtils;
import com.braletor.tools.webthreej.entity.WalletModel;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;
import com.braletor.tools.webthreej.function.wallet.WalletStorage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthEstimateGas;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Convert;

//执行转账的提示框，包含输入密码，和执行转账的动画效果
public class ConfirmTransformDialogFragment extends BaseDialogFragment {
    private String mCurrentPayType = "BCL";
    //对方的地址
    private String mToAddress;
    //转账的bcl数量
    BigDecimal mPayValue;
    //留言信
    private String mNote;
    //已经选择的gasPrice
    BigDecimal mSelectedGasPrice;
    private InputPasswordView mPasswordV;
    View mConfirmV;
    View mSuccessV;
    View mConfirmBtn;

    public ConfirmTransformDialogFragment() {
    }

    /**
     * Must be set before confirm; unlike the amount and gas price, confirmPay does not check it.
     */
    public void setAddress(String addr) {
        mToAddress = addr;
    }

    public void setAmount(BigDecimal payValue) {
        this.mPayValue = payValue;
    }

    public void setNote(String payNote) {
        this.mNote = payNote;
    }

    /**
     * The price is in whole ether units, as send converts it with Convert.toWei(..., ETHER), e.g.
     * 0.000000002 becomes 2000000000 wei.
     */
    public void setGasPrice(BigDecimal price) {
        this.mSelectedGasPrice = price;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_confirm_pay;
    }

    @Override
    void initView(View parent) {
        mPasswordV = parent.findViewById(R.id.password);
        mSuccessV = parent.findViewById(R.id.success_view);
        mConfirmV = parent.findViewById(R.id.rl_confirm);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ifClose) {
                    dismiss();
                } else if (v.getId() == R.id.confirm_btn) {
                    confirmPay();
                }
            }
        };
        parent.findViewById(R.id.ifClose).setOnClickListener(onClickListener);
        mConfirmBtn = parent.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(onClickListener);
        // Height is the screen height scaled by 500/793 and is passed to the base class.
        int height = this.getResources().getDisplayMetrics().heightPixels*500/793;
        setHeight(height);
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mConfirmBtn);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending delayed navigation so it cannot start an activity after the view is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mHandler.removeCallbacksAndMessages(null);
    }

    //确认交易
    private void confirmPay() {
        String passWord = mPasswordV.getPasswordString();
        if (TextUtils.isEmpty(passWord)) {
            ToastUtil.normal(getString(R.string.enter_pin));
            return;
        } else if (mPayValue == null) {
            ToastUtil.normal(getString(R.string.set_trasaction_amount));
            return;
        } else if (mSelectedGasPrice == null) {
            ToastUtil.normal(getString(R.string.set_gas_price));
            return;
        }
        // The wallet and the wrong-PIN text are read here on the main thread, so the background
        // job does not use the fragment's resources.
        final WalletModel wallet = WalletStorage.getCurrentWallet();
        final String wrongPin = getString(R.string.pwd_error);
        showLoading();
        // fromCallable runs send on the IO scheduler and delivers either the returned hash or the
        // thrown exception on the main thread; the hash itself only triggers the success view.
        mAction.addSubscription(Observable.fromCallable(() -> send(wallet, passWord, wrongPin))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), new DisposableObserver<String>() {
            @Override
            public void onNext(String hash) {
                closeLoading();
                showHandlerView();
            }

            @Override
            public void onError(Throwable e) {
                closeLoading();
                showDialog(e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Signs the transfer with the wallet's key (its keystore opened with the PIN) and sends it to the
     * node, with the gas the node estimates for it; returns the transaction's hash.
     */
    private String send(WalletModel wallet, String password, String wrongPin) throws IOException {
        // The keystore file is KEYSTORE_PATH plus "/" plus the wallet's file name; a null result
        // is treated as a wrong PIN and reported with the wrongPin text.
        Credentials credentials = Web3jUtils.loadWallet(BlockChainWalletConstants.KEYSTORE_PATH + "/" + wallet.getFileName(), password);
        if (credentials == null) {
            throw new IOException(wrongPin);
        }
        // The same index 0 is passed to both the node lookup and the nonce lookup.
        Web3j web3j = Web3JService.getInstance().get(0);
        BigInteger nonce = Web3jUtils.getTansactionNonce(0, credentials.getAddress());
        // Gas price and amount are both given in ether units and converted to wei, with any
        // fraction of a wei dropped, e.g. an amount of 1.5 gives 1500000000000000000 wei.
        BigInteger gasPrice = Convert.toWei(mSelectedGasPrice, Convert.Unit.ETHER).toBigInteger();
        BigInteger value = Convert.toWei(mPayValue, Convert.Unit.ETHER).toBigInteger();
        // The estimate is for a plain transfer from the sender with no gas limit, and the
        // estimated amount becomes the gas limit of the signed transaction.
        EthEstimateGas gas = web3j.ethEstimateGas(Transaction.createEtherTransaction(credentials.getAddress(), nonce,
                gasPrice, null, mToAddress, value)).send();
        // Node errors from the estimate and from the send are rethrown as IOException carrying the
        // node's message, which onError then shows in the alert.
        if (gas.hasError()) {
            throw new IOException(gas.getError().getMessage());
        }
        EthSendTransaction sent = web3j.ethSendRawTransaction(Web3jUtils.signTransaction(nonce, gasPrice,
                gas.getAmountUsed(), mToAddress, value, credentials)).send();
        if (sent.hasError()) {
            throw new IOException(sent.getError().getMessage());
        }
        return sent.getTransactionHash();
    }

    /**
     * Created with the looper of the thread that constructs the fragment, and runs the delayed
     * navigation after a successful send.
     */
    Handler mHandler = new Handler();

    private void showHandlerView() {
        mSuccessV.setVisibility(View.VISIBLE);
        mConfirmV.setVisibility(View.GONE);
        // After 3000 ms opens TransitionRecordActivity with show_trans set to false;
        // dismissAllowingStateLoss avoids an exception if the fragment's state has already been
        // saved.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), TransitionRecordActivity.class);
                intent.putExtra("show_trans", false);
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        }, 3000);
    }

    //弹窗
    public void showDialog(String msg) {
        // A plain alert with only an OK button and no action attached, used here to show send
        // failures.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }
}
