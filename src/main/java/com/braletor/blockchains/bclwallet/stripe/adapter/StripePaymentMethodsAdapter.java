/*
 * Backs the payment-method list: one row per PaymentMethod, followed by a single trailing row for
 * adding a card. The selection is kept as both an id, used to highlight rows, and an object,
 * handed back to the activity. setPaymentMethods replaces the contents and resolves the selection
 * again from the stored id. Clicking a card row updates the selection, redraws the affected rows,
 * then posts the listener call to the main looper. deletePaymentMethod and resetPaymentMethod
 * serve the activity's swipe confirmation, and the add row opens StripeManager's add-card page.
 */
package com.braletor.blockchains.bclwallet.stripe.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.stripe.widgets.MaskedCardView;
import com.braletor.eagle.base.utils.L;
import com.stripe.android.model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class StripePaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Assigned once in the constructor and never replaced. setPaymentMethods copies into it, and
     * getPaymentMethods hands out this live list.
     */
    private List<PaymentMethod> paymentMethods;
    /**
     * Can name a method that is not in the list, such as a stored default that no longer exists.
     * In that case selectedPaymentMethod keeps its earlier value.
     */
    private String selectedPaymentMethodId;
    private PaymentMethod selectedPaymentMethod;
    private Handler handler;
    private StripeListener mListener;

    public interface StripeListener {
        void onClick(PaymentMethod mClickedPaymentMethod);
    }

    public StripePaymentMethodsAdapter(String initiallySelectedPaymentId, StripeListener listener) {
        this.paymentMethods = new ArrayList<>();
        // Used to post click callbacks so they run after the current click handling and its notify
        // calls.
        this.handler = new Handler(Looper.getMainLooper());
        mListener = listener;
        selectedPaymentMethodId = initiallySelectedPaymentId;
    }

    /**
     * Example: with stored id "pm_B" and list [A, B], B is selected; with an empty id and list [A,
     * B], A is selected and its id is adopted. A null argument empties the list, leaving only the
     * add row.
     */
    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods.clear();
        if (paymentMethods != null) {
            this.paymentMethods.addAll(paymentMethods);
            L.e("Stripe","setPaymentMethods size:" + paymentMethods.size());
        }
        selectPaymentMethod(selectedPaymentMethodId);

        notifyDataSetChanged();
    }

    public List<PaymentMethod> getPaymentMethods() {
        return this.paymentMethods;
    }

    @Nullable
    public PaymentMethod getSelectedPaymentMethod() {
        return selectedPaymentMethod;
    }

    /**
     * Does not notify the view. An empty id picks the first method when one exists. Otherwise the
     * id is stored and the list is scanned; with no match, selectedPaymentMethod is left
     * unchanged.
     */
    public void selectPaymentMethod(@Nullable String paymentMethodId) {
        if (TextUtils.isEmpty(paymentMethodId) && !paymentMethods.isEmpty()) {
            // Choose a default if possible.
            selectedPaymentMethod = paymentMethods.get(0);
            selectedPaymentMethodId = selectedPaymentMethod.id;
            return;
        }

        selectedPaymentMethodId = paymentMethodId;
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (selectedPaymentMethodId.equals(paymentMethod.id)) {
                selectedPaymentMethod = paymentMethod;
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is an ItemViewType ordinal, as returned by getItemViewType.
        if (viewType == ItemViewType.TYPE_CARD.ordinal()) {
            return new PaymentMethodHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.stripe_masked_card_row, parent,
                            false));
        } else {
            return new AddPaymentMethodViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.stripe_add_payment_method_card_row, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position) {
        // Only card rows need binding. A row is highlighted when its id equals
        // selectedPaymentMethodId.
        if (viewHolder instanceof PaymentMethodHolder) {
            final PaymentMethod paymentMethod = paymentMethods.get(position);

            final PaymentMethodHolder paymentMethodHolder = (PaymentMethodHolder) viewHolder;
            paymentMethodHolder.setPaymentMethod(paymentMethod);
            paymentMethodHolder.setSelected(!TextUtils.isEmpty(selectedPaymentMethodId) &&
                    selectedPaymentMethodId.equals(paymentMethod.id));
        }
        // otherwise nothing to do.
    }

    @Override
    public int getItemCount() {
        // Example: with 3 methods there are 4 items; positions 0–2 are cards and position 3 is the
        // add row.
        return (paymentMethods != null) ?
                // Add 1 for the AddPaymentMethod view at the end of the list.
                1 + paymentMethods.size() :
                1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the add row, so card positions map straight to
        // paymentMethods indexes.
        if (position < (getItemCount() - 1)) {
            return ItemViewType.TYPE_CARD.ordinal();
        } else {
            return ItemViewType.TYPE_ADD_CARD.ordinal();
        }
    }

    /**
     * position must be a card row's adapter position. The listener runs after the
     * notifyItemChanged calls made by updateSelectedPaymentMethod, which lets the activity wait
     * for the resulting animation.
     */
    private void onPositionClicked(final int position) {
        updateSelectedPaymentMethod(position);
        final PaymentMethod clickedPaymentMethod = paymentMethods.get(position);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mListener != null) {
                    mListener.onClick(clickedPaymentMethod);
                }
            }
        });
    }

    /**
     * Scans for the last index whose id matches. If none matches, index stays 0 and row 0 is
     * redrawn instead. Used after a cancelled swipe-delete to re-bind the row.
     */
    public void resetPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        if (paymentMethod != null && paymentMethod.id != null && paymentMethods != null) {
            int index = 0;
            int count = paymentMethods.size();
            for (int i = 0; i < count; i++) {

                if (paymentMethod.id.equals(paymentMethods.get(i).id)) {
                    index = i;
                }
            }

            notifyItemChanged(index);
        }
    }

    /**
     * An id not in the list is a no-op. Example: with [A, B, C] and B selected, deleting B removes
     * index 1; updateSelectedPaymentMethod(0) then finds no checked row, selects A and redraws row
     * 0. Deleting an unselected method leaves the selection alone, and emptying the list clears
     * both selection fields.
     */
    public void deletePaymentMethod(@NonNull PaymentMethod paymentMethod) {
        if (paymentMethod != null && paymentMethod.id != null && paymentMethods != null) {
            int index = -1;
            int count = paymentMethods.size();
            for (int i = 0; i < count; i++) {
                if (paymentMethod.id.equals(paymentMethods.get(i).id)) {
                    index = i;
                }
            }
            if (index < 0) {
                return;
            }
            boolean wasSelectedPaymentMethod = paymentMethod.id.equals(selectedPaymentMethodId);

            paymentMethods.remove(index);
            notifyItemRemoved(index);

            L.e("Stripe","wasSelectedPaymentMethod:" + wasSelectedPaymentMethod);
            L.e("Stripe","paymentMethod.id:" + paymentMethod.id);
            L.e("Stripe","selectedPaymentMethodId:" + selectedPaymentMethodId);
            if (wasSelectedPaymentMethod && !paymentMethods.isEmpty()) {
                updateSelectedPaymentMethod(0);
            } else if (paymentMethods.isEmpty()) {
                selectedPaymentMethod = null;
                selectedPaymentMethodId = null;
            }
        }
    }

    /**
     * Finds the row currently holding the selected id, or -1 if there is none. Example: selected
     * at 2, click 0 → row 2 redrawn, 0 selected, row 0 redrawn. Clicking the already-selected row
     * only redraws that row.
     */
    private void updateSelectedPaymentMethod(int position) {
        int checkedId = -1;

        if (!TextUtils.isEmpty(selectedPaymentMethodId)) {
            int count = paymentMethods.size();
            for (int i = 0; i < count; i++) {
                if (selectedPaymentMethodId.equals(paymentMethods.get(i).id)) {
                    checkedId = i;
                }
            }
        }

        if (checkedId != position) {
            if (checkedId >= 0) {
                notifyItemChanged(checkedId);
            }
            selectPaymentMethod(paymentMethods.get(position).id);
        }

        notifyItemChanged(position);
    }

    /**
     * Ordinals serve as view-type ints: TYPE_CARD is 0, TYPE_ADD_CARD is 1.
     */
    enum ItemViewType {
        TYPE_CARD,
        TYPE_ADD_CARD
    }

    public class PaymentMethodHolder extends RecyclerView.ViewHolder {
        private MaskedCardView cardView;

        PaymentMethodHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.masked_card_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or before layout, so
                    // those clicks are ignored.
                    if (position != RecyclerView.NO_POSITION) {
                        onPositionClicked(position);
                    }
                }
            });
        }

        void setPaymentMethod(@NonNull PaymentMethod paymentMethod) {
            L.e("Stripe","setPaymentMethod:" + paymentMethod);
            cardView.setPaymentMethod(paymentMethod);
        }

        void setSelected(Boolean selected) {
            cardView.setSelected(selected);
        }
    }

    class AddPaymentMethodViewHolder extends RecyclerView.ViewHolder {

        AddPaymentMethodViewHolder(View itemView) {
            super(itemView);
            L.e("Stripe","AddPaymentMethodViewHolder");
            // The click is taken on the view with id root. The add-card page opens only when the
            // view's context is an Activity.
            itemView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("Stripe","add click");
                    if(v.getContext() instanceof Activity ) {
                        ModuleManager.getInstance().getStripeManager().showAddCardPage((Activity) v.getContext());
                    }
                }
            });
        }
    }
}
