/*
 * Builds a saved card's label from its brand and last four digits; instances come from
 * Companion.create, since the constructor is private.
 */
package com.braletor.blockchains.bclwallet.stripe.widgets;

import android.content.Context;

import com.stripe.android.model.PaymentMethod;

import java.util.Locale;

/**
 * The text a saved card is shown by, e.g. "Visa ending in 4242".
 */
public class CardDisplayTextFactory {

    public static final Companion Companion = new Companion();

    private CardDisplayTextFactory() {
    }

    public String createUnstyled(PaymentMethod.Card card) {
        String brand = card.brand == null ? "Card" : card.brand;
        // Only the first letter is upper-cased: "visa" gives "Visa ending in 4242", and a null or
        // empty brand gives "Card ending in" plus the last four digits.
        brand = brand.isEmpty() ? "Card" : brand.substring(0, 1).toUpperCase(Locale.ROOT) + brand.substring(1);
        return brand + " ending in " + card.last4;
    }

    public static class Companion {
        public CardDisplayTextFactory create(Context context) {
            return new CardDisplayTextFactory();
        }
    }
}
