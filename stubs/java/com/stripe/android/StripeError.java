package com.stripe.android;

/**
 * Stand-in for Stripe's error body (com.stripe.android.StripeError).
 */
public class StripeError {

    public final String type;
    public final String message;

    public StripeError(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
