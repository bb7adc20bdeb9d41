/*
 * Both setPaymentMethod and setSelected end in show, so the text and type style always match the
 * latest card and selection state.
 */
package com.braletor.blockchains.bclwallet.stripe.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.stripe.android.model.PaymentMethod;

/**
 * A saved card's row: brand, masked number and expiry; the selected card shows a check mark.
 */
public class MaskedCardView extends AppCompatTextView {

    private PaymentMethod paymentMethod;

    public MaskedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
        show();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        show();
    }

    private void show() {
        // Without a method or its card, the text is left as it was.
        if (paymentMethod == null || paymentMethod.card == null) {
            return;
        }
        PaymentMethod.Card card = paymentMethod.card;
        // For month 4 and year 2027 this prints "04/2027"; the brand is shown as stored, not
        // capitalized.
        setText(String.format("%s •••• %s  %02d/%d%s", card.brand, card.last4, card.expiryMonth, card.expiryYear,
                isSelected() ? "  ✓" : ""));
        setTypeface(null, isSelected() ? Typeface.BOLD : Typeface.NORMAL);
    }
}
