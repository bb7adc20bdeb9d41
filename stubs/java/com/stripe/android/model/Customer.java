package com.stripe.android.model;

import java.util.List;

/**
 * Stand-in for Stripe's Customer model: its id and the ids of its saved sources (payment methods).
 */
public class Customer {

    private final String id;
    private final List<String> sources;

    public Customer(String id, List<String> sources) {
        this.id = id;
        this.sources = sources;
    }

    public String getId() {
        return id;
    }

    public List<String> getSources() {
        return sources;
    }

    @Override
    public String toString() {
        return "Customer{id=" + id + ", sources=" + sources + "}";
    }
}
