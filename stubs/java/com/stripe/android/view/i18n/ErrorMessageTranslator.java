package com.stripe.android.view.i18n;

import com.stripe.android.StripeError;

/**
 * Stand-in for Stripe's ErrorMessageTranslator: the text shown for an API error.
 */
public interface ErrorMessageTranslator {

    String translate(int httpCode, String errorMessage, StripeError stripeError);
}
