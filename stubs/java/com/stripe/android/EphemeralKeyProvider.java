package com.stripe.android;

/**
 * Stand-in for Stripe's EphemeralKeyProvider: the app fetches a customer key from its server.
 */
public interface EphemeralKeyProvider {

    void createEphemeralKey(String apiVersion, EphemeralKeyUpdateListener keyUpdateListener);
}
