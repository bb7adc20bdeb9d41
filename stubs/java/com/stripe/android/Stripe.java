package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.standin.StripeServer;

import java.util.Map;

/**
 * Stand-in for Stripe's API client (com.stripe.android.Stripe): creates payment methods on the
 * stand-in server ({@link StripeServer}); the callback runs on the main thread.
 */
public class Stripe {

    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new IllegalArgumentException("Invalid Publishable Key: " + publishableKey);
        }
        this.publishableKey = publishableKey;
    }

    public void createPaymentMethod(PaymentMethodCreateParams params, final ApiResultCallback<PaymentMethod> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        // Works synchronously and passes only IllegalArgumentException to onError, so other
        // exceptions throw here; Stripe's client works in the background and reports failures
        // through onError.
        try {
            Map card = (Map) params.toParamMap().get("card");
            final PaymentMethod method = StripeServer.createCard((String) card.get("number"),
                    (Integer) card.get("exp_month"), (Integer) card.get("exp_year"), (String) card.get("cvc"));
            main.post(() -> callback.onSuccess(method));
        } catch (final IllegalArgumentException e) {
            main.post(() -> callback.onError(e));
        }
    }
}
