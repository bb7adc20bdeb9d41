package com.stripe.android;

/**
 * Stand-in for Stripe's EphemeralKeyUpdateListener: the app hands the key JSON from its server.
 */
public interface EphemeralKeyUpdateListener {

    void onKeyUpdate(String stripeResponseJson);

    void onKeyUpdateFailure(int responseCode, String message);
}
