package com.braletor.blockchains.bclwallet.stripe.widgets;

import android.content.Context;
import android.widget.FrameLayout;

import com.stripe.android.model.PaymentMethodCreateParams;

/**
 * A form that makes a new payment method's parameters; null while the form is not complete.
 */
public abstract class AddPaymentMethodView extends FrameLayout {

    protected AddPaymentMethodView(Context context) {
        super(context);
    }

    public abstract PaymentMethodCreateParams getCreateParams();
}
