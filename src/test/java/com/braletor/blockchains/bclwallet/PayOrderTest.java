/*
 * Robolectric tests of paying the unpaid order O1002 from the order list. Each test starts through
 * OrderStand and may save cards through StripeServer. payDialog() then walks from the row's More
 * button to the pay dialog and checks its header. Pressing pay either raises a toast without a
 * request, or sends payment/pay, after which the server's payStateCode shows the outcome.
 * StripeServer.setPaid decides whether a charge goes through; it is static, so tearDown sets it
 * back to false for the next test.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.OrderStand.await;
import static com.braletor.blockchains.bclwallet.OrderStand.body;
import static com.braletor.blockchains.bclwallet.OrderStand.calls;
import static com.braletor.blockchains.bclwallet.OrderStand.dialog;
import static com.braletor.blockchains.bclwallet.OrderStand.pause;
import static com.braletor.blockchains.bclwallet.OrderStand.text;
import static com.braletor.blockchains.bclwallet.OrderStand.toast;
import static com.braletor.blockchains.bclwallet.OrderStand.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.stripe.StripePaymentMethodsActivity;
import com.braletor.blockchains.bclwallet.views.activities.OrderListActivity;
import com.braletor.blockchains.bclwallet.views.activities.PaySuccessActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.MoreOptionDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.PayDialogFragment;
import com.google.gson.JsonObject;
import com.stripe.android.standin.StripeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigInteger;
import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * Paying an order: from the order list's "more" on jane's unpaid order O1002 (Bund Garden
 * Inn, 8000) to the pay dialog, its card (her default or one picked in the card list) and the
 * charge, which the card processor answers unpaid: the order stays unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayOrderTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = OrderStand.start();
    }

    @After
    public void tearDown() {
        // Static processor setting; leaving it true would make charges in later tests succeed.
        StripeServer.setPaid(false);
        server.stop();
    }

    /** Orders, "more" in the row of O1002, "pay now": the pay dialog. */
    private PayDialogFragment payDialog(OrderListActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.order_list);
        // orders() does not wait for the list, so this waits until O1002's row is shown.
        await(() -> OrderStand.position(rows, "O1002") >= 0);
        OrderStand.item(rows, OrderStand.position(rows, "O1002")).findViewById(R.id.more).performClick();
        MoreOptionDialogFragment more = dialog(list, MoreOptionDialogFragment.class);
        pause();
        view(more, R.id.ll_pay_now).performClick();
        PayDialogFragment pay = dialog(list, PayDialogFragment.class);
        assertEquals("O1002", text(view(pay, R.id.bill_no)));
        assertEquals("Bund Garden Inn", text(view(pay, R.id.room_name)));
        assertEquals("Pay￥ 8000", text(view(pay, R.id.pay_btn)));
        // Toasts raised so far are marked as read, so the next toast() returns the one caused by
        // paying.
        OrderStand.mark();
        return pay;
    }

    private OrderListActivity orders() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return OrderStand.open(host, "/bclwalletmodule/orderlistactivity", OrderListActivity.class);
    }

    @Test
    public void anotherCardPickedInTheCardListIsChargedAndTheRefusedChargeLeavesTheOrderUnpaid() throws Exception {
        // The last card saved is the default, so the dialog starts with the 4242 card.
        OrderStand.savedCards("5555555555554444", "4242424242424242");
        OrderListActivity list = orders();
        PayDialogFragment pay = payDialog(list);
        assertTrue(text(view(pay, R.id.card_no)), text(view(pay, R.id.card_no)).endsWith("ending in 4242"));

        // The list activity starts the card picker for a result, which reaches the dialog through
        // its host.
        view(pay, R.id.card_container).performClick(); // the card list, for the dialog's own result
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(StripePaymentMethodsActivity.class.getName(), asked.intent.getComponent().getClassName());
        StripePaymentMethodsActivity picker = Robolectric.buildActivity(StripePaymentMethodsActivity.class, asked.intent).setup().get();
        RecyclerView cards = picker.findViewById(R.id.payment_methods_recycler);
        await(() -> cards.getAdapter().getItemCount() >= 2);
        // Row 1 is the second card in the customer's list, the 4444 one, as the check on
        // payAccount below confirms.
        OrderStand.row(cards, 1);
        // Up to 100 steps of 50 ms (5 s) let the check animation end and the picker finish.
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the row's check animation
        }
        // Hands the picker's result code and data back to the list, as Android would when the
        // picker closes.
        shadowOf(list).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(text(view(pay, R.id.card_no)), text(view(pay, R.id.card_no)).endsWith("ending in 4444"));

        pause();
        view(pay, R.id.pay_btn).performClick();
        assertTrue(toast().startsWith("unpaid"));
        JsonObject sent = body(calls(server, "payment/pay").get(0));
        assertEquals("O1002", sent.get("orderId").getAsString());
        assertEquals("8000", sent.get("payAmount").getAsString());
        assertEquals(StripeServer.list("cus_10001").get(1).id, sent.get("payAccount").getAsString()); // the 4444 card
        // A payStateCode of "10" means the order is still unpaid after the refused charge.
        assertEquals("10", OrderStand.row(server, "orders", "orderId", "O1002").get("payStateCode").getAsString());
        assertTrue(pay.getDialog().isShowing());
        // Drains every intent started so far; none of them may be the success screen.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aChargeThatGoesThroughShowsThePaidAmountAndWithoutACardNothingIsSent() throws Exception {
        OrderListActivity list = orders();
        PayDialogFragment pay = payDialog(list); // no card saved yet
        pause();
        view(pay, R.id.pay_btn).performClick();
        // With no card saved, the dialog stops before any request is made.
        assertEquals("Select Your Card first!", toast());
        assertTrue(calls(server, "payment/pay").isEmpty());
        // Dismissed so that the next dialog() call finds the new pay dialog, not this one.
        pay.dismiss();

        OrderStand.savedCards("4242424242424242");
        StripeServer.setPaid(true); // a processor that accepts the card
        pay = payDialog(list);
        pause();
        view(pay, R.id.pay_btn).performClick();
        PaySuccessActivity paid = OrderStand.next(PaySuccessActivity.class);
        assertEquals("O1002", paid.getIntent().getStringExtra("transfer_id"));
        // The amount travels as a serializable BigInteger extra, not as a string.
        assertEquals(BigInteger.valueOf(8000), paid.getIntent().getSerializableExtra("pay_value"));
        // A payStateCode of "20" shows that the server recorded the payment.
        assertEquals("20", OrderStand.row(server, "orders", "orderId", "O1002").get("payStateCode").getAsString());
    }
}
