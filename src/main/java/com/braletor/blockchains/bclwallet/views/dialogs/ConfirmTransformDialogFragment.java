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

import java.math.BigDecimal;

//执行转账的提示框，包含输入密码，和执行转账的动画效果
public class ConfirmTransformDialogFragment extends BaseDialogFragment {
    /**
     * Currency label this dialog starts with.
     */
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

    public void setAddress(String addr) {
        mToAddress = addr;
    }

    public void setAmount(BigDecimal payValue) {
        this.mPayValue = payValue;
    }

    public void setNote(String payNote) {
        this.mNote = payNote;
    }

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
        // Same height ratio as the bill dialog: heightPixels * 500 / 793.
        int height = this.getResources().getDisplayMetrics().heightPixels*500/793;
        setHeight(height);
        // Posted so the multi-click hook runs after the dialog's views are attached.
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
        // Also cleared here, since a dismiss can happen before the view is destroyed.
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
    }

    /**
     * Created with the looper of the thread that builds the fragment.
     */
    Handler mHandler = new Handler();

    /**
     * Swaps to the success view, then after 3000 ms opens the transaction record with show_trans
     * false. dismissAllowingStateLoss lets the close go through even if state was saved in the
     * meantime.
     */
    private void showHandlerView() {
        mSuccessV.setVisibility(View.VISIBLE);
        mConfirmV.setVisibility(View.GONE);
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
        // Plain notice with a single OK button and no click callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.notice);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }
}
