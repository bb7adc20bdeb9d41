/*
 * Lets the user either open the wallet module or manage a payment card through the Stripe Android
 * screens. The card option opens the add-card page when no default payment method is stored, and
 * the payment method list otherwise. onActivityResult saves the method returned by either screen
 * as the default card through the StripeManager from ModuleManager. After every activity result,
 * OK or not, the customer is refreshed with updateCustomer(null).
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.PaymentMethodsActivityStarter;

public class PaymentSettingActivity extends BaseActivity {
    @Override
    public int bindLayoutID() {
        return R.layout.activity_payment_setting;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.wallet) {
            Bundle bundle = new Bundle();
            // The routed wallet module receives is_create set to true in its bundle.
            bundle.putBoolean("is_create", true);
            navigateTo("/bclwallet/indexmodule", bundle);
        } else if (view.getId() == R.id.credit_card) {
            getCardList();
        }
    }


    private void getCardList() {

        // With no default method saved, the user goes straight to adding a card; once one exists,
        // the list screen is shown instead.
        if(ModuleManager.getInstance().getStripeManager().getDefaultPaymentMethod() == null){
            ModuleManager.getInstance().getStripeManager().showAddCardPage(this);
        }else{
            ModuleManager.getInstance().getStripeManager().showPaymentMethods(this);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are read, and the log line below expects such a result to carry
        // an Intent with extras; cancelled screens skip saving but still reach the customer
        // refresh.
        if(resultCode == Activity.RESULT_OK) {
            L.e("StripeManager", "data:" + data.getExtras().toString());
            if(requestCode == AddPaymentMethodActivityStarter.REQUEST_CODE){
                // The add screen's result is read straight from the extra_activity_result
                // parcelable, while the list screen's result goes through Result.fromIntent; a
                // null result in either case skips saving.
                AddPaymentMethodActivityStarter.Result result = data.getParcelableExtra("extra_activity_result");
                L.e("StripeManager", "添加信用卡完成:");
                if(result != null){
                    PaymentMethod paymentMethod = result.getPaymentMethod();
                    ModuleManager.getInstance().getStripeManager().saveDefaultCard(paymentMethod);
                }
            }else if(requestCode == PaymentMethodsActivityStarter.REQUEST_CODE){
                PaymentMethodsActivityStarter.Result result = PaymentMethodsActivityStarter.Result.fromIntent(data);
                L.e("StripeManager", "选择信用卡完成:");
                if(result != null){
                    PaymentMethod paymentMethod = result.paymentMethod;
                    ModuleManager.getInstance().getStripeManager().saveDefaultCard(paymentMethod);
                }
            }
        }
        // Runs for every request and result code, including requests this screen did not start,
        // after super has handled the result.
        ModuleManager.getInstance().getStripeManager().updateCustomer(null);
    }
}
