package com.stripe.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Stripe's PaymentMethodCreateParams: the card a new payment method is made from.
 */
public class PaymentMethodCreateParams {

    private final Card card;

    private PaymentMethodCreateParams(Card card) {
        this.card = card;
    }

    public static PaymentMethodCreateParams create(Card card) {
        return new PaymentMethodCreateParams(card);
    }

    public String getTypeCode() {
        return PaymentMethod.Type.Card.code;
    }

    public Map<String, Object> toParamMap() {
        Map<String, Object> cardMap = new HashMap<>();
        cardMap.put("number", card.number);
        cardMap.put("exp_month", card.expMonth);
        cardMap.put("exp_year", card.expYear);
        cardMap.put("cvc", card.cvc);
        Map<String, Object> map = new HashMap<>();
        map.put("type", getTypeCode());
        map.put("card", cardMap);
        return map;
    }

    public static class Card {
        public final String number;
        public final Integer expMonth;
        public final Integer expYear;
        public final String cvc;

        public Card(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }
    }
}
