/*
 * Collects a new card, saves it as a payment method and attaches it to the current customer
 * session. The save runs from onActionSave through createPaymentMethod to
 * Stripe.createPaymentMethod. PaymentMethodCallbackImpl.onSuccess then calls
 * attachPaymentMethodToCustomer, and PaymentMethodRetrievalListenerImpl.onPaymentMethodRetrieved
 * ends in finishWithPaymentMethod, which returns the method as RESULT_OK. Progress is switched on
 * before the network call and off again on success or on either error path. Both callbacks hold
 * the activity weakly and do nothing once it is gone.
 */
package com.braletor.blockchains.bclwallet.stripe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.stripe.widgets.AddPaymentMethodCardView;
import com.braletor.blockchains.bclwallet.stripe.widgets.AddPaymentMethodView;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.StripeActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

public class StripeAddPaymentMethodActivity extends StripeActivity {
    private Stripe stripe;
    private AddPaymentMethodView addPaymentMethodView;


    /**
     * Returns the token of the inherited viewStub, the host that configureView inflates the layout
     * into.
     */
    public IBinder getWindowToken() {
        return viewStub.getWindowToken();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LanguageUtils.getAppLanguageContext before the activity
        // loads any resources from it.
        super.attachBaseContext(LanguageUtils.getAppLanguageContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared client from StripeManager; StripeManager.showAddCardPage starts this screen
        // only after its assertInit check finds the client and customer set.
        stripe = ModuleManager.getInstance().getStripeManager().getStripe();
        configureView();
        L.e("Stripe","StripeAddPaymentMethodActivity onCreate");
    }

    private void configureView() {
        // The layout must be set on the stub before inflate, and the card view is added to the
        // content root found inside that inflated layout.
        viewStub.setLayoutResource(R.layout.add_payment_method_layout);
        final View rootView = viewStub.inflate();
        final ViewGroup contentRoot = rootView.findViewById(R.id.stripe_add_payment_method_content_root);
        addPaymentMethodView = createPaymentMethodView();
        contentRoot.addView(addPaymentMethodView);
        setTitle(R.string.title_add_a_card);
        // Asks for the keyboard to show with the window so the card field can be typed into at
        // once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private AddPaymentMethodView createPaymentMethodView() {
        return AddPaymentMethodCardView.create(this, false);
    }

    @Override
    public void onActionSave() {
        // getCreateParams may return null, and createPaymentMethod then returns without sending
        // any request.
        createPaymentMethod(stripe, addPaymentMethodView.getCreateParams());
    }

    void createPaymentMethod(
            @NonNull Stripe stripe,
            @Nullable PaymentMethodCreateParams createParams) {
        if (createParams == null) {
            return;
        }

        Map<String,Object> paramMap = createParams.toParamMap();
        // Reject cards whose last four digits match an already saved payment method
        if("card".equalsIgnoreCase(createParams.getTypeCode())){
            // A failure while reading the card map, such as a missing entry or an unexpected type,
            // is only printed, and the save goes ahead without the duplicate check.
            try {
                Object object = paramMap.get("card");
                Map cardInfoParams = (Map) object;
                String number = (String) cardInfoParams.get("number");
                L.e("Stripe","StripeAddPaymentMethodActivity number checked");
                // Matches on suffix only: a typed number ending in 4242 is rejected when any
                // cached saved card has last4 4242, whatever its other digits.
                if(ModuleManager.getInstance().getStripeManager().checkPaymentMethodExists(number)){
                    showError(getString(R.string.stripe_card_exists));
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Switched on before the request; the success path and both error paths below turn it off
        // again.
        setCommunicatingProgress(true);
        stripe.createPaymentMethod(
                createParams, new PaymentMethodCallbackImpl(this));
    }
    private void attachPaymentMethodToCustomer(
            @NonNull PaymentMethod paymentMethod) {
        // Without an id there is nothing to attach, so the flow stops here.
        if (paymentMethod == null || paymentMethod.id == null) {
            return;
        }
        L.e("Stripe","StripeAddPaymentMethodActivity attachPaymentMethodToCustomer");
        CustomerSession.getInstance().attachPaymentMethod(paymentMethod.id,
                new PaymentMethodRetrievalListenerImpl(this));
    }

    private void finishWithPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        L.e("Stripe","StripeAddPaymentMethodActivity finishWithPaymentMethod");
        setCommunicatingProgress(false);
        // Wraps the method in AddPaymentMethodActivityStarter.Result so the caller can read it
        // back from the result intent in the format that starter uses.
        setResult(Activity.RESULT_OK,
                new Intent().putExtras(new AddPaymentMethodActivityStarter.Result(paymentMethod)
                        .toBundle()));
        finish();
    }

    /**
     * Keeps the target in a WeakReference so a pending network call does not hold a closed
     * activity in memory; get returns null once the activity has been collected.
     */
    private abstract static class ActivityPaymentMethodCallback<A>
            implements ApiResultCallback<PaymentMethod> {
        private WeakReference<A> activityRef;

        public ActivityPaymentMethodCallback(A targetActivity) {
            activityRef = new WeakReference<>(targetActivity);
        }

        @Nullable
        public A get() {
            return activityRef.get();
        }
    }

    private static class PaymentMethodCallbackImpl extends ActivityPaymentMethodCallback<StripeAddPaymentMethodActivity> {
        public PaymentMethodCallbackImpl(StripeAddPaymentMethodActivity activity) {
            super(activity);
        }

        @Override
        public void onError(@NonNull Exception e) {
            // A failure to create the method stops the progress and shows the exception's
            // localized message.
            if (get() != null) {
                get().setCommunicatingProgress(false);
                get().showError(e.getLocalizedMessage());
            }
        }

        @Override
        public void onSuccess(@NonNull PaymentMethod paymentMethod) {
            if (get() != null) {
                get().attachPaymentMethodToCustomer(paymentMethod);
            }
        }
    }

    private static class PaymentMethodRetrievalListenerImpl extends CustomerSession.ActivityPaymentMethodRetrievalListener<StripeAddPaymentMethodActivity> {
        public PaymentMethodRetrievalListenerImpl(StripeAddPaymentMethodActivity activity) {
            super(activity);
        }

        @Override
        public void onPaymentMethodRetrieved(@NonNull PaymentMethod paymentMethod) {
            if (getActivity() != null) {
                getActivity().finishWithPaymentMethod(paymentMethod);
            }
        }

        /**
         * A failure to attach only stops the progress; no message is shown and the screen stays
         * open.
         */
        @Override
        public void onError(int errorCode, @NonNull String errorMessage,
                                 @Nullable StripeError stripeError) {
            if (getActivity() != null) {
                getActivity().setCommunicatingProgress(false);
            }
        }
    }

}
