/*
 * A payment dialog that shows an order's hotel, room and price and charges the order to a card
 * chosen through the Stripe payment method screen. Callers pass the order through setData before
 * the dialog starts, because onStart copies its fields into the views. initView binds the views
 * and preloads the Stripe default payment method. Tapping the card area opens the picker, and
 * onActivityResult shows the returned method. The pay button then calls creditCardPay, which sends
 * the order number, pay id, method id and amount through ApiWrapper and opens PaySuccessActivity
 * on success.
 */
package com.braletor.blockchains.bclwallet.views.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.NetCallbackBase;
import com.braletor.blockchains.bclwallet.util.CommonUtils;
import com.braletor.blockchains.bclwallet.views.activities.PaySuccessActivity;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.PaymentMethodsActivityStarter;

import java.math.BigInteger;

public class PayDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Set by setData and read by onStart and creditCardPay; creditCardPay dereferences it with no
     * null check.
     */
    OrderDetailModel mOrderDetail;

    public void setData(OrderDetailModel data) {
        mOrderDetail = data;
    }

    @Override
    int getLayoutIds() {
        return R.layout.dialog_pay;
    }

    TextView mRoomNameV;
    ImageView mRoomPicV;
    TextView mRoomAddressV;
    TextView mPriceV;
    TextView mHostNameV;
    EditText mPayAmountV;
    EditText mGuestNameV;
    TextView mGasValueV;
    TextView mBillNoV;
    TextView mCardNoV;
    TextView mExpDateV;
    TextView mCVCV;
    View mDecreaseV;
    View mIncreaseBonusV;
    Button mPayBtn;
    View mTopUpContainer;
    View mCardContainer;

    public static final String PAY_TYPE_BCL_MONEY = "BCL Money";
    public static final String PAY_TYPE_CREDIT_CARD = "Credit Card";
    /**
     * Stays null until a default payment method exists or the picker returns one, and
     * creditCardPay refuses to pay while it is null.
     */
    PaymentMethod mSelectedSource;

    /**
     * Never changed in the code shown, so the pay button always takes the credit card branch.
     */
    private String mCurrentPayType = PAY_TYPE_CREDIT_CARD;

    @Override
    void initView(View parentView) {
        TextView tvType = parentView.findViewById(R.id.tvType);
        mCardNoV = parentView.findViewById(R.id.card_no);
        mExpDateV = parentView.findViewById(R.id.exp_date);
        mCVCV = parentView.findViewById(R.id.cvc);

        mRoomPicV = parentView.findViewById(R.id.room_img);
        mRoomNameV = parentView.findViewById(R.id.room_name);
        mRoomAddressV = parentView.findViewById(R.id.room_address);
        mHostNameV = parentView.findViewById(R.id.host_name);

        mPriceV = parentView.findViewById(R.id.tvPrice);

        mPayBtn = parentView.findViewById(R.id.pay_btn);
        mPayAmountV = parentView.findViewById(R.id.etAmount);
        mGasValueV = parentView.findViewById(R.id.gas_value);

        mDecreaseV = parentView.findViewById(R.id.decrease);
        mIncreaseBonusV = parentView.findViewById(R.id.increase_bonus);
        mBillNoV = parentView.findViewById(R.id.bill_no);
        mGuestNameV = parentView.findViewById(R.id.guest_name);

        mCardContainer = parentView.findViewById(R.id.card_container);
        mTopUpContainer = parentView.findViewById(R.id.top_up_bcl);

        tvType.setText(PAY_TYPE_CREDIT_CARD);

        mTopUpContainer.setVisibility(View.GONE);

        mPayBtn.setOnClickListener(this);
        parentView.findViewById(R.id.close).setOnClickListener(this);
        parentView.findViewById(R.id.increase).setOnClickListener(this);
        parentView.findViewById(R.id.decrease).setOnClickListener(this);
        tvType.setOnClickListener(this);
        mCardContainer.setOnClickListener(this);

        // One Animation instance is shared by both views; fillAfter keeps each view in the
        // animation's end state instead of snapping back.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_right);

        anim.setFillAfter(true);

        mDecreaseV.setAnimation(anim);
        mIncreaseBonusV.setAnimation(anim);

        // Posted to the decor view so the hook runs on a later pass of the main thread queue,
        // after the dialog's views are attached.
        getDialog().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mPayBtn);

            }
        });

        // Runs last so the card views are already bound when the default method is shown.
        showDefaultCard();
    }

    /**
     * show default card
     */
    private void showDefaultCard() {
        // If the Stripe manager has no default, the card fields keep their layout text and
        // mSelectedSource stays null.
        PaymentMethod customer = ModuleManager.getInstance().getStripeManager().getDefaultPaymentMethod();
        if (customer != null) {
            L.e("test", "showDefaultCard~~~~~~");
            showPaymentMethod(customer);
        }
    }

    private void showPaymentMethod(PaymentMethod method) {
        // Assigned even when the method is not a card, so a non-card method still passes the null
        // check in creditCardPay although the card text is not updated.
        mSelectedSource = method;
        L.e("test", "PaymentMethod.Type.Card:" + PaymentMethod.Type.Card);
        L.e("test", "method.type:" + method.type);
        if (mSelectedSource != null && PaymentMethod.Type.Card.toString().equals(mSelectedSource.type)) {
            String sourceText = getString(R.string.ending_in,
                    mSelectedSource.card.brand, mSelectedSource.card.last4);
            Log.e("test", "showSource :" + sourceText);
            mCardNoV.setText(sourceText);
            // Two-digit year with an unpadded month: expiryMonth 3 and expiryYear 2027 show
            // "3/27".
            mExpDateV.setText(mSelectedSource.card.expiryMonth + "/" + (mSelectedSource.card.expiryYear - 2000));
        } else {
            L.e("test", "wtf show source but not source!");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without setData the views keep their layout defaults; because this runs on every start,
        // the texts are refreshed each time the dialog returns to the foreground.
        if (mOrderDetail != null) {
            mBillNoV.setText(mOrderDetail.getOrderNo() + "");
            mRoomNameV.setText(mOrderDetail.getHotelName());
            if (!TextUtils.isEmpty(mOrderDetail.getRoomNo()))
                mRoomAddressV.setText(getString(R.string.room_no, mOrderDetail.getRoomNo()));

            // The same formatted string fills the price label, the amount field and the button, so
            // all three always match.
            String price_text = "￥ " + CommonUtils.formatZeroDecimal(mOrderDetail.getOrderMoney());

            mPriceV.setText(price_text);
            mPayAmountV.setText(price_text);

            String pay_btn_text = getString(R.string.pay) + price_text;
            mPayBtn.setText(pay_btn_text);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        } else if (v.getId() == R.id.tvType || v.getId() == R.id.increase || v.getId() == R.id.decrease) {
        } else if (v.getId() == R.id.pay_btn) {
            if (PAY_TYPE_BCL_MONEY.equals(mCurrentPayType)) {

            } else {
                creditCardPay();
            }
        } else if (v.getId() == R.id.card_container) {
            //跳转到添加或选择信用卡页面
            ModuleManager.getInstance().getStripeManager().showPaymentMethods(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        L.e("test", resultCode + "-Paydialog onActivityResult:" + requestCode);
        // The customer refresh below runs for every OK result, whatever the request code, while
        // only the picker's result updates the shown method.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PaymentMethodsActivityStarter.REQUEST_CODE) {
                final PaymentMethodsActivityStarter.Result result = PaymentMethodsActivityStarter.Result.fromIntent(data);
                L.e("test", "选择信用卡完成:");
                if (result != null) {
                    L.e("test", "paymentMethod  :" + result.paymentMethod);
                    L.e("test", "paymentMethod type:" + result.paymentMethod.type);
                    L.e("test", "paymentMethod card:" + result.paymentMethod.card);
                    L.e("test", "paymentMethod card last4:" + result.paymentMethod.card.last4);
                    showPaymentMethod(result.paymentMethod);
                }
            }
            //刷新customer
            ModuleManager.getInstance().getStripeManager().updateCustomer(null);
        }
    }


    private void creditCardPay() {
        // The amount sent is the order money cast to a long, and a zero result stops here with a
        // toast before any network call.
        long transfer_num = (long) mOrderDetail.getOrderMoney();

        if (transfer_num == 0) {
            ToastUtil.normal(getString(R.string.empty_transfer_number));
            return;

        }

        if (PAY_TYPE_CREDIT_CARD.equals(mCurrentPayType) && mSelectedSource == null) {
            ToastUtil.normal("Select Your Card first!");
            return;
        }

        // The loading dialog is closed in onFinish, so it is hidden after either success or
        // failure.
        showLoading();
        // The selected method's id is passed in two argument positions; the subscription is
        // registered with mAction, the shared request holder from BaseDialogFragment.
        mAction.addSubscription(ApiWrapper.getInstance().pay(mOrderDetail.getOrderNo(), mOrderDetail.getPayId(), mSelectedSource.id, transfer_num, mSelectedSource.id), new NetCallbackBase<Object>() {
            @Override
            public void onSuccess(Object responseResult) {
                Intent intent = new Intent(getContext(), PaySuccessActivity.class);
                intent.putExtra("transfer_id", mOrderDetail.getOrderNo());
                // The paid value is rebuilt from the order money cast to int, then wrapped in a
                // BigInteger for the success screen.
                intent.putExtra("pay_value", new BigInteger(String.valueOf((int)mOrderDetail.getOrderMoney())));
                startActivity(intent);
                dismiss();
            }

            @Override
            public void onFailure(String code, String errMsg) {
                ToastUtil.normal(errMsg);
            }

            @Override
            public void onFinish() {
                closeLoading();
            }
        });
    }
}
