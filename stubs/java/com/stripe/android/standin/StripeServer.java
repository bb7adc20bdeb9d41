package com.stripe.android.standin;

import com.stripe.android.model.PaymentMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Stripe's servers (billing), in the app's process: payment methods made from card
 * numbers, customers with the payment methods attached to them, and charges. A charge answers
 * unpaid: no card is ever charged here, unless a test set {@link #setPaid(boolean)}.
 */
public class StripeServer {

    private static final Map<String, PaymentMethod> paymentMethods = new HashMap<>();
    private static final Map<String, List<String>> customers = new LinkedHashMap<>();
    private static final Map<String, String> ephemeralKeys = new HashMap<>();
    private static int nextId = 1;
    private static boolean paid;

    /** Only tests set this: whether charges succeed. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static synchronized void reset() {
        paymentMethods.clear();
        customers.clear();
        ephemeralKeys.clear();
        paid = false;
    }

    /**
     * An ephemeral key JSON for the customer, as the app's server gets it from Stripe and hands on.
     */
    public static synchronized String createEphemeralKey(String customerId, long expiresSeconds) {
        // Stripe answers an ephemeral key request for an unknown customer with an error; this stub
        // creates that customer instead, with no payment methods.
        if (!customers.containsKey(customerId)) {
            customers.put(customerId, new ArrayList<>());
        }
        String secret = "ek_test_" + (nextId++);
        ephemeralKeys.put(secret, customerId);
        return "{\"id\":\"ephkey_" + secret.substring(8) + "\",\"object\":\"ephemeral_key\",\"secret\":\"" + secret
                + "\",\"expires\":" + expiresSeconds + ",\"associated_objects\":[{\"type\":\"customer\",\"id\":\""
                + customerId + "\"}]}";
    }

    public static synchronized String customerOfKey(String secret) {
        return ephemeralKeys.get(secret);
    }

    public static synchronized PaymentMethod createCard(String number, Integer expMonth, Integer expYear, String cvc) {
        String digits = number == null ? "" : number.replaceAll("\\s", "");
        if (digits.length() < 12 || !digits.matches("\\d+") || !luhn(digits)) {
            throw new IllegalArgumentException("Your card number is incorrect.");
        }
        if (expMonth == null || expMonth < 1 || expMonth > 12 || expYear == null) {
            throw new IllegalArgumentException("Your card's expiration date is incomplete.");
        }
        Calendar now = Calendar.getInstance(); // a card is good through the end of its expiry month
        if (expYear < now.get(Calendar.YEAR)) {
            throw new IllegalArgumentException("Your card's expiration year is invalid.");
        }
        if (expYear == now.get(Calendar.YEAR) && expMonth < now.get(Calendar.MONTH) + 1) {
            throw new IllegalArgumentException("Your card's expiration month is invalid.");
        }
        if (cvc == null || !cvc.matches("\\d{3,4}")) {
            throw new IllegalArgumentException("Your card's security code is incomplete.");
        }
        PaymentMethod.Card card = new PaymentMethod.Card(brand(digits), digits.substring(digits.length() - 4), expMonth, expYear);
        PaymentMethod method = new PaymentMethod("pm_" + (nextId++), "card", card);
        paymentMethods.put(method.id, method);
        return method;
    }

    public static synchronized PaymentMethod attach(String customerId, String paymentMethodId) {
        PaymentMethod method = paymentMethods.get(paymentMethodId);
        List<String> attached = customers.get(customerId);
        // Where Stripe answers an unknown customer or payment method with an error, this stub
        // gives null.
        if (method == null || attached == null) {
            return null;
        }
        // Stripe lets a payment method belong to one customer only; this stub checks just this
        // customer's list, so one method can be attached to several customers.
        if (!attached.contains(paymentMethodId)) {
            attached.add(0, paymentMethodId);
        }
        return method;
    }

    public static synchronized PaymentMethod detach(String customerId, String paymentMethodId) {
        List<String> attached = customers.get(customerId);
        if (attached == null || !attached.remove(paymentMethodId)) {
            return null;
        }
        return paymentMethods.get(paymentMethodId);
    }

    public static synchronized List<PaymentMethod> list(String customerId) {
        List<PaymentMethod> list = new ArrayList<>();
        List<String> attached = customers.get(customerId);
        if (attached != null) {
            for (String id : attached) {
                list.add(paymentMethods.get(id));
            }
        }
        return list;
    }

    public static synchronized boolean hasCustomer(String customerId) {
        return customers.containsKey(customerId);
    }

    /**
     * Charges amount to the customer's payment method: "succeeded" only when a test set paid,
     * otherwise "requires_payment_method" (unpaid). Unknown methods fail.
     */
    public static synchronized String charge(String customerId, String paymentMethodId, long amount) {
        List<String> attached = customers.get(customerId);
        if (attached == null || !attached.contains(paymentMethodId) || amount <= 0) {
            return "failed";
        }
        return paid ? "succeeded" : "requires_payment_method";
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String brand(String digits) {
        if (digits.startsWith("4")) {
            return "visa";
        } else if (digits.matches("5[1-5].*") || digits.matches("2[2-7].*")) {
            return "mastercard";
        } else if (digits.startsWith("34") || digits.startsWith("37")) {
            return "amex";
        } else if (digits.startsWith("35")) {
            return "jcb";
        }
        return "unknown";
    }
}
