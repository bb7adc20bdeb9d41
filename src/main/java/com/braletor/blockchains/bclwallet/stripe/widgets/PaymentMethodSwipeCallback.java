/*
 * Lets the user swipe saved card rows in a RecyclerView and reports the swiped card.
 * getMovementFlags decides which rows may move, and onSwiped maps the swiped row back to the
 * adapter's payment method list before calling the listener.
 */
package com.braletor.blockchains.bclwallet.stripe.widgets;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.stripe.adapter.StripePaymentMethodsAdapter;
import com.stripe.android.model.PaymentMethod;

/**
 * Swiping a saved card's row to the right hands its payment method to the listener (which asks
 * before deleting); the "add a card" row can't be swiped.
 */
public class PaymentMethodSwipeCallback extends ItemTouchHelper.Callback {

    public interface Listener {
        void onSwiped(PaymentMethod paymentMethod);
    }

    private final StripePaymentMethodsAdapter adapter;
    private final Listener listener;

    public PaymentMethodSwipeCallback(Context context, StripePaymentMethodsAdapter adapter, Listener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean card = viewHolder instanceof StripePaymentMethodsAdapter.PaymentMethodHolder;
        // No drag directions; END is right in left-to-right layouts and left in right-to-left
        // ones, and every other holder type gets no swipe at all.
        return makeMovementFlags(0, card ? ItemTouchHelper.END : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Dragging is off, so rows never move.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // The row's adapter position is used as the list index, so card rows must sit at the same
        // positions as their payment methods; a stale position of -1 or one past the list is
        // ignored.
        if (position >= 0 && adapter.getPaymentMethods() != null && position < adapter.getPaymentMethods().size()) {
            listener.onSwiped(adapter.getPaymentMethods().get(position));
        }
    }
}
