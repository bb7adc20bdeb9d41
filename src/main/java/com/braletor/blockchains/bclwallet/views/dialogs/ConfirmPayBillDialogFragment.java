/*
 * Shows a bottom-anchored password dialog for paying a bill. The caller passes the bill, amount
 * and gas price through setData, and confirm reads the PIN and checks that the PIN, amount and gas
 * price are present, with a toast for the first one missing. doOnPaySuccess closes the first open
 * PayDialogFragment, opens PaySuccessActivity with the transaction id and amount, and dismisses
 * this dialog.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.BillDetail;
import com.braletor.blockchains.bclwallet.views.activities.PaySuccessActivity;
import com.braletor.blockchains.bclwallet.views.widget.InputPasswordView;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

//执行支付的提示框，包含输入密码
public class ConfirmPayBillDialogFragment extends BaseDialogFragment {
    //订单信息
    BillDetail mBillDetail;
    //需要支付的Bcl
    BigDecimal mPayValue;
    //已经选择的gasPrice
    BigInteger mSelectedGasPrice;
    private InputPasswordView mPasswordV;
    View mConfirmV;
    View mConfirmBtn;

    public ConfirmPayBillDialogFragment() {
    }

    /**
     * gasPrice must not be null; it is cut to a whole number, e.g. 2.7 becomes 2.
     */
    public void setData(BillDetail billDetail, BigDecimal payValue, BigDecimal gasPrice) {
        this.mBillDetail = billDetail;
        this.mPayValue = payValue;
        this.mSelectedGasPrice = gasPrice.toBigInteger();
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_confirm_pay_bill;
    }

    @Override
    void initView(View parent) {
        mPasswordV = parent.findViewById(R.id.password);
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
        mConfirmBtn = parent.findViewById(R.id.confirm_btn);
        parent.findViewById(R.id.ifClose).setOnClickListener(onClickListener);
        mConfirmBtn.setOnClickListener(onClickListener);
        // The multi-click hook is posted so it runs later on the UI thread, after initView has
        // returned.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mConfirmBtn);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        int bottomPadding = (int) getContext().getResources().getDimension(R.dimen.dimen_13);
        int horizontalMargin = (int) getContext().getResources().getDimension(R.dimen.dimen_8);
        // Height is the screen height scaled by 500/793, e.g. a 1586 px tall screen gives 1000 px;
        // width is the screen width minus dimen_8 on each side.
        int dialogHeight = this.getResources().getDisplayMetrics().heightPixels*500/793;
        int dialogWidth = this.getResources().getDisplayMetrics().widthPixels - horizontalMargin * 2;
        // Gravity, padding and size are set in onStart, where getDialog() already has a window.
        Window dialogWindow = getDialog().getWindow();
        // set to bottom
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Bottom padding on the decor view leaves dimen_13 of space under the content.
        dialogWindow.getDecorView().setPadding(0, 0, 0, bottomPadding);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = dialogWidth;
        layoutParams.height = dialogHeight;
        dialogWindow.setAttributes(layoutParams);
    }

    //确认交易
    private void confirmPay() {
        // Checks run in order PIN, amount, gas price, each with its own toast; a null bill returns
        // without a message.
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
        if (mBillDetail == null) {
            return;
        }
    }

    private void doOnPaySuccess(String txId) {
        closeLoading();
        // Only the first PayDialogFragment in fragment-manager order is dismissed.
        List<Fragment> fragments = getFragmentManager().getFragments();
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof PayDialogFragment) {
                L.e("dismiss:" + fragment.getClass().getSimpleName());
                ((PayDialogFragment) fragment).dismiss();
                break;
            }
        }
        Intent intent = new Intent(getContext(), PaySuccessActivity.class);
        //添加需要的数据
        intent.putExtra("transfer_id", txId);
        // The amount is sent as a BigInteger, so any fraction is dropped, e.g. 1.5 becomes 1.
        intent.putExtra("pay_value", mPayValue.toBigInteger());
        startActivity(intent);
        dismiss();
    }
}
