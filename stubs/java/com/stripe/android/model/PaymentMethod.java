package com.stripe.android.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Stripe's PaymentMethod model (com.stripe.android.model.PaymentMethod): id, type
 * and, for cards, brand, last 4 digits and expiry.
 */
public class PaymentMethod implements Parcelable {

    public final String id;
    public final String type;
    public final Card card;

    public PaymentMethod(String id, String type, Card card) {
        this.id = id;
        this.type = type;
        this.card = card;
    }

    public enum Type {
        Card("card");

        public final String code;

        Type(String code) {
            this.code = code;
        }

        /** The code, as in a PaymentMethod's type (the pay dialog compares the two). */
        @Override
        public String toString() {
            return code;
        }
    }

    public static class Card {
        public final String brand;
        public final String last4;
        public final Integer expiryMonth;
        public final Integer expiryYear;

        public Card(String brand, String last4, Integer expiryMonth, Integer expiryYear) {
            this.brand = brand;
            this.last4 = last4;
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
        }

        @Override
        public String toString() {
            return brand + " " + last4;
        }
    }

    @Override
    public String toString() {
        return "PaymentMethod{id=" + id + ", type=" + type + ", card=" + card + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(card != null ? 1 : 0);
        if (card != null) {
            dest.writeString(card.brand);
            dest.writeString(card.last4);
            dest.writeInt(card.expiryMonth);
            dest.writeInt(card.expiryYear);
        }
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            String id = in.readString();
            String type = in.readString();
            Card card = in.readInt() == 1 ? new Card(in.readString(), in.readString(), in.readInt(), in.readInt()) : null;
            return new PaymentMethod(id, type, card);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
