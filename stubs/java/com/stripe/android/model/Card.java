package com.stripe.android.model;

/**
 * Stand-in for Stripe's Card model (com.stripe.android.model.Card): the card entered in a card
 * widget, with its brand read from the number's leading digits.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getBrand() {
        String n = number == null ? "" : number;
        if (n.startsWith("4")) {
            return "Visa";
        } else if (n.startsWith("34") || n.startsWith("37")) {
            return "American Express";
        } else if (n.matches("5[1-5].*") || n.matches("2[2-7].*")) {
            return "MasterCard";
        } else if (n.startsWith("6011") || n.startsWith("65") || n.matches("64[4-9].*")) {
            return "Discover";
        } else if (n.startsWith("35")) {
            return "JCB";
        } else if (n.startsWith("36") || n.startsWith("38") || n.startsWith("30")) {
            return "Diners Club";
        } else if (n.startsWith("62")) {
            return "UnionPay";
        }
        return "Unknown";
    }
}
