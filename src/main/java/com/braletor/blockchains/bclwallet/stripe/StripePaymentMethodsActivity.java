/*
 * Shows the customer's saved Stripe card payment methods in a list and returns the one the user
 * picks as the activity result. prepareActivity wires the views, seeds the adapter with the stored
 * default card id, attaches swipe-to-delete and starts the first fetch through CustomerSession.
 * The fetch result goes to both the adapter and StripeManager, and the progress bar is hidden on
 * success or error. A tapped card is held in tappedPaymentMethod until the item animator finishes,
 * and only then does the activity close. Back and up return the adapter's current selection, or
 * cancel when there is none. A card added elsewhere comes back through onActivityResult, is saved
 * as the default and triggers a refetch.
 */
package com.braletor.blockchains.bclwallet.stripe;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.braletor.blockchains.bclwallet.ModuleManager;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.blockchains.bclwallet.stripe.adapter.StripePaymentMethodsAdapter;
import com.braletor.blockchains.bclwallet.stripe.widgets.CardDisplayTextFactory;
import com.braletor.blockchains.bclwallet.stripe.widgets.PaymentMethodSwipeCallback;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.L;
import com.stripe.android.CustomerSession;
import com.stripe.android.StripeError;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.PaymentMethodsActivityStarter;
import com.stripe.android.view.i18n.TranslatorManager;

import java.util.List;

public class StripePaymentMethodsActivity extends BaseActivity{

    @Override
    public int bindLayoutID() {
        return R.layout.activity_stripe_payment_methods;
    }

    /**
     * Only results that carry this request code and RESULT_OK are treated as a newly added card.
     */
    private static final int ADD_PAYMENT_METHOD_REQUEST = 6001;

    private CardDisplayTextFactory cardDisplayTextFactory;

    Toolbar mToolbar;

    ProgressBar mProgress;

    RecyclerView mPaymentMethodList;

    View rootView;

    StripePaymentMethodsAdapter mAdapter;

    /**
     * Set by the adapter's click listener, which is posted to the main looper. It is read and
     * cleared in onAnimationFinished, so closing waits until the row's selection change has been
     * animated.
     */
    PaymentMethod tappedPaymentMethod;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        rootView = findViewById(R.id.payment_methods_coordinator);
        mToolbar = findViewById(R.id.payment_methods_toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        cardDisplayTextFactory = CardDisplayTextFactory.Companion.create(this);

        mProgress = findViewById(R.id.payment_methods_progress_bar);

        mPaymentMethodList = findViewById(R.id.payment_methods_recycler);
        // The stored default card id becomes the adapter's initial selection. If it is empty, the
        // adapter falls back to the first method once the list arrives.
        String mSelectedPaymentId = ModuleManager.getInstance().getStripeManager().getDefaultCard();

        mAdapter = new StripePaymentMethodsAdapter(mSelectedPaymentId, new StripePaymentMethodsAdapter.StripeListener() {
            @Override
            public void onClick(PaymentMethod tappedPaymentMethod) {
                StripePaymentMethodsActivity.this.tappedPaymentMethod = tappedPaymentMethod;
            }
        });
        mPaymentMethodList.setLayoutManager(new LinearLayoutManager(this));
        mPaymentMethodList.setAdapter(mAdapter);
        // onAnimationFinished runs once per animated holder. Clearing tappedPaymentMethod after
        // the first call keeps later animations, such as the neighbouring row being redrawn, from
        // finishing the activity a second time.
        mPaymentMethodList.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(RecyclerView.ViewHolder viewHolder) {
                super.onAnimationFinished(viewHolder);
                if (tappedPaymentMethod != null) {
                    setSelectionAndFinish(tappedPaymentMethod);
                    tappedPaymentMethod = null;
                }
            }
        });

        // A swipe does not delete at once. The callback routes it through
        // SwipeToDeleteCallbackListener to a confirmation dialog.
        ItemTouchHelper helper =
                new ItemTouchHelper(new PaymentMethodSwipeCallback(this, mAdapter,
                        new SwipeToDeleteCallbackListener(this)));
        helper.attachToRecyclerView(mPaymentMethodList);

        // The initial load shows the progress bar until PaymentMethodsRetrievalListener answers.
        fetchCustomerPaymentMethods();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ADD_PAYMENT_METHOD_REQUEST && resultCode == RESULT_OK) {
            onPaymentMethodCreated(data);
        }
    }

    /**
     * With null data there is nothing to read, so the list is simply refetched. Otherwise the
     * added method is read from the "extra_activity_result" extra. If that extra is absent,
     * nothing happens and no refetch is made.
     */
    private void onPaymentMethodCreated(@Nullable Intent data) {
        if (data == null) {
            fetchCustomerPaymentMethods();
        } else {
            AddPaymentMethodActivityStarter.Result result =
                    data.getParcelableExtra("extra_activity_result");

            L.e("StripeManager","添加信用卡完成:");
            if (result != null) {
                L.e("StripeManager","AddPaymentMethodActivityStarter  :" + result.getPaymentMethod());
                L.e("StripeManager","AddPaymentMethodActivityStarter type:" + result.getPaymentMethod().type);
                L.e("StripeManager","AddPaymentMethodActivityStarter card:" + result.getPaymentMethod().card);
                L.e("StripeManager","AddPaymentMethodActivityStarter card last4:" + result.getPaymentMethod().card.last4);

                onAddedPaymentMethod(result.getPaymentMethod());
            }
        }
    }

    /**
     * The progress bar is shown before the asynchronous request. Both callbacks of
     * PaymentMethodsRetrievalListener turn it off again.
     */
    private void fetchCustomerPaymentMethods() {
        setCommunicatingProgress(true);
        CustomerSession.getInstance().getPaymentMethods(
                PaymentMethod.Type.Card,
                new PaymentMethodsRetrievalListener(this)
        );
    }

    /**
     * The same list feeds the adapter, which copies its elements into its own list, and
     * StripeManager's record of the customer's methods.
     */
    private void updatePaymentMethods(@NonNull List<PaymentMethod> paymentMethods) {
        mAdapter.setPaymentMethods(paymentMethods);

        ModuleManager.getInstance().getStripeManager().updatePaymentMethods(paymentMethods);
    }

    /**
     * Saving the new method as the default does not change the adapter's current selection id. The
     * snackbar appears right away, without waiting for the refetch to finish.
     */
    private void onAddedPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        ModuleManager.getInstance().getStripeManager().saveDefaultCard(paymentMethod);

        fetchCustomerPaymentMethods();
        showSnackbar(paymentMethod, R.string.added);
    }

    /**
     * The options menu is invalidated on every change of progress state, so the framework rebuilds
     * it.
     */
    private void setCommunicatingProgress(Boolean communicating) {
        mProgress.setVisibility(communicating ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();
    }

    /**
     * Shared by a tapped row, back and up. A null method or one with an empty id yields
     * RESULT_CANCELED; anything else yields RESULT_OK with the method.
     */
    void setSelectionAndFinish(@Nullable PaymentMethod paymentMethod) {
        if (paymentMethod == null || TextUtils.isEmpty(paymentMethod.id)) {
            cancelAndFinish();
        } else {
            finishWithPaymentMethod(paymentMethod);
        }
    }

    /**
     * Returning true marks up-navigation as handled; setSelectionAndFinish has already called
     * finish.
     */
    @Override
    public boolean onSupportNavigateUp() {
        setSelectionAndFinish(mAdapter.getSelectedPaymentMethod());
        return true;
    }

    /**
     * super is not called, so the result set in setSelectionAndFinish is the one delivered before
     * finish.
     */
    @Override
    public void onBackPressed() {
        setSelectionAndFinish(mAdapter.getSelectedPaymentMethod());
    }

    private void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        // The extras are built from PaymentMethodsActivityStarter.Result's bundle, so a caller can
        // read the chosen method with that same class.
        setResult(RESULT_OK, new Intent().putExtras(
                new PaymentMethodsActivityStarter.Result(paymentMethod, false).toBundle()));
        finish();
    }

    /**
     * messageId must be a format string that takes the card's display text as its argument.
     * Methods without card data, or text that comes out empty, get no snackbar.
     */
    private void showSnackbar(@NonNull PaymentMethod paymentMethod, int messageId) {
        if (paymentMethod.card != null) {
            String message = getString(messageId, cardDisplayTextFactory.createUnstyled(paymentMethod.card));
            if (!TextUtils.isEmpty(message)) {
                Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    private void showError(@NonNull String errorMessage) {
        new AlertDialog.Builder(this)
                .setMessage(errorMessage)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    /**
     * The message stays empty when the method has no card. Both the negative button and cancelling
     * the dialog call resetPaymentMethod, so the swiped row is re-bound instead of being left
     * half-removed. Only the positive button deletes.
     */
    private void confirmDeletePaymentMethod(@NonNull final PaymentMethod paymentMethod) {
        String message = "";
        if (paymentMethod.card != null) {
            message = cardDisplayTextFactory.createUnstyled(paymentMethod.card);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_payment_method)
                .setMessage(message)
                .setPositiveButton(
                        R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeletedPaymentMethod(paymentMethod);
                            }
                        })
                .setNegativeButton(
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mAdapter.resetPaymentMethod(paymentMethod);
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog1) {
                        mAdapter.resetPaymentMethod(paymentMethod);
                    }
                })
                .create()
                .show();
    }

    /**
     * The row is removed from the adapter before the detach request is sent. Both detach callbacks
     * do nothing, so the list is neither restored nor refetched on either outcome. A method with a
     * null id is only removed locally.
     */
    private void onDeletedPaymentMethod(@NonNull PaymentMethod paymentMethod) {
        mAdapter.deletePaymentMethod(paymentMethod);

        if (paymentMethod.id != null) {
            CustomerSession.getInstance().detachPaymentMethod(
                    paymentMethod.id,
                    new CustomerSession.PaymentMethodRetrievalListener() {
                        @Override
                        public void onPaymentMethodRetrieved(@NonNull PaymentMethod paymentMethod) {
                            // no-op
                        }
                        @Override
                        public void onError(int errorCode, @Nullable String errorMessage, @Nullable StripeError stripeError) {
                            // no-op
                        }
                    });
        }

        // The snackbar uses the method that was passed in, which still holds its card data after
        // removal from the list.
        showSnackbar(paymentMethod, R.string.removed);
    }

    /**
     * A static class built on the SDK's activity-holding listener. getActivity() can return null
     * once the activity is gone, so each callback returns early in that case rather than touching
     * views.
     */
    private static class PaymentMethodsRetrievalListener
            extends CustomerSession.ActivityPaymentMethodsRetrievalListener<StripePaymentMethodsActivity> {
        public PaymentMethodsRetrievalListener(StripePaymentMethodsActivity activity) {
            super(activity);
        }

        @Override
        public void onPaymentMethodsRetrieved(@NonNull List<PaymentMethod> paymentMethods) {
            if (getActivity() == null) {
                return;
            }

            ((StripePaymentMethodsActivity)getActivity()).updatePaymentMethods(paymentMethods);
            ((StripePaymentMethodsActivity)getActivity()).setCommunicatingProgress(false);
        }

        @Override
        public void onError(int httpCode, @Nullable String errorMessage, @Nullable StripeError stripeError) {
            if (getActivity() == null) {
                return;
            }

            // Stripe's error translator turns the HTTP code, message and StripeError into the text
            // shown in the dialog.
            String errorMessageTranslated =
                    TranslatorManager.INSTANCE.getErrorMessageTranslator().translate(
                            httpCode, errorMessage, stripeError);
            ((StripePaymentMethodsActivity)getActivity()).showError(errorMessageTranslated);
            ((StripePaymentMethodsActivity)getActivity()).setCommunicatingProgress(false);
        }
    }

    /**
     * An inner class, so onSwiped can call confirmDeletePaymentMethod on the enclosing activity
     * directly.
     */
    private class SwipeToDeleteCallbackListener implements PaymentMethodSwipeCallback.Listener {
        public SwipeToDeleteCallbackListener(StripePaymentMethodsActivity activity) {
        }

        @Override
        public void onSwiped(@NonNull PaymentMethod paymentMethod) {
            confirmDeletePaymentMethod(paymentMethod);
        }
    }

}
