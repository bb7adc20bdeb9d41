package com.braletor.tools.webthreej.entity;

import com.braletor.eagle.base.model.BaseModel;

/**
 * A wallet's balance as last read from the node: the amount in whole coins as a decimal string
 * (e.g. "1.5") and the coin's unit (e.g. "ETH"). Stored with Gson under the wallet's address.
 */
public class ValueBean extends BaseModel {
    private String amount;
    private String unit;

    public ValueBean(String amount, String unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }
}
