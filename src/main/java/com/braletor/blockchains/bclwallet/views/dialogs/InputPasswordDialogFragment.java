/*
 * Collects the wallet password in a dialog before a check-in or check-out step, which is chosen by
 * the type set through setInputPasswordFor. setData and setInputPasswordFor should be called
 * before the dialog is shown. initView wires the close and confirm buttons, sizes the dialog and
 * starts the gas-rate setup in GasManager. confirm rejects an empty password, shows the loading
 * indicator and runs a stream on the io scheduler. Its result is delivered on the main thread,
 * where type selects checkIn or checkOut, and both stop with a toast when the selected gas price
 * is zero.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.util.GasManager;
import com.braletor.blockchains.bclwallet.views.fragments.tab.KeyboxFragment;
import com.braletor.blockchains.bclwallet.views.widget.InputPasswordView;
import com.braletor.eagle.base.http.callbacks.BaseApiCallback;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.web3j.crypto.Credentials;

public class InputPasswordDialogFragment extends BaseDialogFragment {

    OrderDetailModel mOrderDetailModel;
    TextView mHintV;
    TextView mTitleV;
    private InputPasswordView mPasswordV;
    View mConfirmBtn;
    View mConfirmV;
    /**
     * 1 : checkin 2:checkout
     */
    int type = 1;

    public void setInputPasswordFor(int type) {
        this.type = type;
    }


    public void setData(OrderDetailModel model) {
        this.mOrderDetailModel = model;
    }

    /**
     * Created together with the fragment; initView initialises its gas rate, and checkIn and
     * checkOut read the selected price from it later.
     */
    GasManager mGasManager = new GasManager();

    @Override
    int getLayoutIds() {
        return R.layout.dialog_confirm_pay;
    }

    @Override
    void initView(View view) {
        mHintV = view.findViewById(R.id.scan_hit);
        mTitleV = view.findViewById(R.id.title);
        mPasswordV = view.findViewById(R.id.password);
        mConfirmV = view.findViewById(R.id.rl_confirm);
        // Title and hint are fixed strings rather than resources and are set again on every
        // initView.
        mTitleV.setText("密码确认");
        mHintV.setText("请输入钱包密码");
        // One listener serves both buttons and dispatches on the view id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ifClose) {
                    dismiss();
                } else if (view.getId() == R.id.confirm_btn) {
                    confirm();
                }
            }
        };

        view.findViewById(R.id.ifClose).setOnClickListener(listener);
        mConfirmBtn = view.findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(listener);
        // Multiplies before dividing so the 500/793 ratio is not truncated to zero; for example, a
        // 1586-pixel-tall screen gives 1586 * 500 / 793 = 1000 pixels.
        int height = getResources().getDisplayMetrics().heightPixels * 500 / 793;
        setHeight(height);

        mGasManager.initGasRate();
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Only the confirm button is guarded against repeated taps, and the guard is
                // posted so it runs once the window's views are attached.
                HookViewUtil.hookViewMultiClick(mConfirmBtn);
            }
        });
    }

    public void confirm() {
        // A null or empty password shows the PIN prompt toast, and no loading or stream starts.
        if (TextUtils.isEmpty(mPasswordV.getPasswordString())) {
            ToastUtil.normal(getString(R.string.enter_pin));
            return;
        }
        // The loading indicator shown here is closed by the subscriber's onFailure or onFinish.
        showLoading();
        Observable.create(new ObservableOnSubscribe<Credentials>() {
            @Override
            public void subscribe(ObservableEmitter<Credentials> emitter) throws Exception {
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseApiCallback<Credentials>() {
            @Override
            protected void safeOnNext(Credentials cre) {
                if (type == 1) {
                    checkIn(cre);
                } else if (type == 2) {
                    checkOut(cre);
                }
            }

            @Override
            public void onFailure(String code, String message) {
                ToastUtil.normal(message);
                closeLoading();
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }


    public void checkIn(Credentials credentials) {
        // The price is compared as a float, so a price whose float value is exactly zero is
        // rejected with a toast.
        if (mGasManager.getSelectedGasPrice().floatValue() == 0f) {
            ToastUtil.normal(getString(R.string.gas_price_zero));
            return;
        }
    }

    public void checkOut(Credentials credentials) {
        // Same zero gas price guard as checkIn.
        if (mGasManager.getSelectedGasPrice().floatValue() == 0f) {
            ToastUtil.normal(getString(R.string.gas_price_zero));
            return;
        }
    }

    private void refresh() {
        List<Fragment> fragments = getFragmentManager().getFragments();
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof KeyboxFragment) {
                ((KeyboxFragment) fragment).refreshFragment(null);
                return;
            }
        }
    }
}
