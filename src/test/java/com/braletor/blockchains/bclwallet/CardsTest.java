package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.PushOrderTest.await;
import static com.braletor.blockchains.bclwallet.PushOrderTest.logIn;
import static com.braletor.blockchains.bclwallet.PushOrderTest.text;
import static com.braletor.blockchains.bclwallet.PushOrderTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.net.ApiWrapper;
import com.braletor.blockchains.bclwallet.net.HttpResult;
import com.braletor.blockchains.bclwallet.stripe.StripeManager;
import com.braletor.blockchains.bclwallet.views.activities.BindCreditCardActivity;
import com.braletor.blockchains.bclwallet.views.activities.ChargeActivity;
import com.braletor.blockchains.bclwallet.views.activities.CreditCardListActivity;
import com.braletor.blockchains.bclwallet.views.activities.PaymentSettingActivity;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.http.Backend;
import com.braletor.eagle.base.http.HHProgressAlertDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.standin.StripeServer;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.PaymentMethodsActivityStarter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Cards: the Stripe cards of the payment setting (key from the backend, list, add, default per
 * user, remove, pay), and the bank card and charge screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private BackendServer server;
    private String customer;

    @Before
    public void setUp() throws Exception {
        StripeServer.reset();
        server = Backend.start();
        customer = "cus_" + logIn().getUid();
        ModuleManager.getInstance().destroyStripe(); // as after a sign-out: the next use starts it for this user
    }

    @After
    public void tearDown() {
        // The manager is dropped again so that the next test cannot reuse one built for this user
        // and backend.
        ModuleManager.getInstance().destroyStripe();
        server.stop();
    }

    @Test
    public void stripeCardsAreAddedListedPickedAsDefaultAndRemoved() throws Exception {
        StripeManager stripe = stripe();
        assertTrue(stripe.getPaymentMethods().isEmpty());
        Activity setting = Robolectric.buildActivity(PaymentSettingActivity.class).setup().get();

        // With no card saved, the button opens the add page directly, which is the page addCard
        // expects to find started.
        setting.findViewById(R.id.credit_card).performClick(); // no card yet: straight to adding one
        String visa = addCard(setting, "4242424242424242", "12", "2030");
        // The first card added becomes the default without the user picking it.
        assertEquals(visa, stripe.getDefaultCard());
        // The manager's card list refreshes asynchronously after the add, so the test waits until
        // it holds the new card.
        until(() -> stripe.getPaymentMethods().size() == 1);

        setting.findViewById(R.id.credit_card).performClick(); // now the list of cards
        Activity list = next(setting, PaymentMethodsActivityStarter.REQUEST_CODE);
        until(() -> rows(list).size() == 1);
        // With one card in the list, position 1 is the row for adding another card.
        row(list, 1).findViewById(R.id.root).performClick(); // the "add a card" row
        String master = addCard(list, "5555555555554444", "1", "2031");
        until(() -> rows(list).size() == 2);
        // After the second add, the check mark is still on the visa card, because adding a card
        // does not change the default.
        assertEquals(Arrays.asList("mastercard •••• 4444  01/2031", "visa •••• 4242  12/2030  ✓"), rows(list));

        row(list, 0).performClick(); // the user picks the new card: only its row is checked
        assertEquals(Arrays.asList("mastercard •••• 4444  01/2031  ✓", "visa •••• 4242  12/2030"), rows(list));
        // The list closes only after its check animation, so a second of looper time passes before
        // checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the check animation ends, the list closes
        assertTrue(list.isFinishing());
        // The default is taken from the list's result, so it changes to the mastercard only once
        // that result reaches the setting screen.
        returnResult(list, setting, PaymentMethodsActivityStarter.REQUEST_CODE);
        assertEquals(master, stripe.getDefaultCard());

        setting.findViewById(R.id.credit_card).performClick();
        Activity again = next(setting, PaymentMethodsActivityStarter.REQUEST_CODE);
        until(() -> rows(again).size() == 2);
        // Position 1 is the visa row, as the list order above shows.
        swipe(again, 1); // the visa card; the list asks before it goes
        ((AlertDialog) dialog("Visa ending in 4242")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> StripeServer.list(customer).size() == 1);
        assertEquals(Arrays.asList("mastercard •••• 4444  01/2031  ✓"), rows(again));
        assertEquals(master, StripeServer.list(customer).get(0).id);
    }

    @Test
    public void cardsStripeRefusesOrTheUserHasAreNotAddedAndPayingAnswersUnpaid() throws Exception {
        stripe();
        Activity setting = Robolectric.buildActivity(PaymentSettingActivity.class).setup().get();
        setting.findViewById(R.id.credit_card).performClick();
        Activity add = next(setting, AddPaymentMethodActivityStarter.REQUEST_CODE);
        // Each invalid card must raise an error dialog while the add page stays open.
        fill(add, "4242424242424241", "12", "2030"); // fails the Luhn check
        shadowOf(add).clickMenuItem(1); // "Save"
        dialog("Your card number is incorrect.");
        fill(add, "4000056655665556", "11", "2020"); // expired
        shadowOf(add).clickMenuItem(1);
        dialog("Your card's expiration year is invalid.");
        assertFalse(add.isFinishing());
        assertTrue(StripeServer.list(customer).isEmpty());
        // The page is finished by hand and its result handed back, so the setting screen is ready
        // to start the add page again.
        add.finish();
        returnResult(add, setting, AddPaymentMethodActivityStarter.REQUEST_CODE);

        setting.findViewById(R.id.credit_card).performClick();
        String visa = addCard(setting, "4242424242424242", "12", "2030");
        // The test waits for the manager itself to list the card, because the duplicate check
        // below depends on that list.
        until(() -> ModuleManager.getInstance().getStripeManager().getPaymentMethods().size() == 1);
        ModuleManager.getInstance().getStripeManager().showAddCardPage(setting);
        Activity second = next(setting, AddPaymentMethodActivityStarter.REQUEST_CODE);
        fill(second, "4000056655694242", "3", "2031"); // another number ending in the saved card's 4242
        shadowOf(second).clickMenuItem(1);
        // The duplicate is refused, so the customer still has a single card.
        dialog("This card has already been added");
        assertEquals(1, StripeServer.list(customer).size());

        HttpResult<?> unpaid = (HttpResult<?>) await(ApiWrapper.getInstance().pay("O1002", "", visa, 8000, visa));
        assertEquals("E3001", unpaid.getCode());
        assertEquals("10", order("O1002").get("payStateCode").getAsString());
        StripeServer.setPaid(true); // only a test makes Stripe charge the card
        HttpResult<?> paid = (HttpResult<?>) await(ApiWrapper.getInstance().pay("O1002", "", visa, 8000, visa));
        // Once charging is on, the same call answers 0 and the stored order moves to pay state 20.
        assertEquals("0", paid.getCode());
        assertEquals("20", order("O1002").get("payStateCode").getAsString());
    }

    @Test
    public void bankCardIsBoundFromTheCardListAndChargeShowsTheMoneyAmount() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The route is opened as the app does, and the intent it produces is reused to build the
        // charge screen.
        ActivityStack.getInstance().navigateTo(from, BCLWalletConstants.ROUTER.CHARGE_ACTIVITY, new Bundle(), -1);
        Intent route = shadowOf(from).getNextStartedActivity();
        assertEquals(ChargeActivity.class.getName(), route.getComponent().getClassName());
        Activity charge = Robolectric.buildActivity(ChargeActivity.class, route).setup().get();
        // Pressing buy with no amount typed only shows a toast.
        charge.findViewById(R.id.buy_now).performClick();
        assertEquals("Please input BCL Amount", ShadowToast.getTextOfLatestToast());
        ((EditText) charge.findViewById(R.id.bcl_amount)).setText("2.5");
        // The money amount follows the typed amount, here 2.5.
        assertEquals("2.5", text(charge, R.id.money_amount));

        Activity list = Robolectric.buildActivity(CreditCardListActivity.class).setup().get();
        list.findViewById(R.id.add).performClick();
        Intent bindIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BindCreditCardActivity.class.getName(), bindIntent.getComponent().getClassName());
        // A number that fails the Luhn check sends nothing, so the backend table stays empty.
        Activity bind = bindCard(bindIntent, "4242424242424241"); // fails the Luhn check: nothing is sent
        assertFalse(bind.isFinishing());
        assertTrue(server.table("creditCards").size() == 0);

        bind = bindCard(bindIntent, "4000056655665556");
        Activity bound = bind;
        // The screen finishes only after the backend answers, so the test waits for it before
        // reading the table.
        until(bound::isFinishing);
        assertFalse(loading()); // the loading closed
        JsonObject card = server.table("creditCards").get(0).getAsJsonObject();
        assertEquals("4000056655665556", card.get("cardno").getAsString());
        assertEquals("Jane Doe", card.get("name").getAsString());
        // The expiry typed as "12/30" is stored as "12/2030".
        assertEquals("12/2030", card.get("validDate").getAsString());

        // Binding the same number again is answered by the server with a toast, the screen stays
        // open and the table still has one row.
        bind = bindCard(bindIntent, "4000056655665556"); // bound already: the server says so
        until(() -> "The card is bound already".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertFalse(loading());
        assertEquals(1, server.table("creditCards").size());
    }

    /**
     * Every call builds a new bind screen from the same intent, fills in all four fields and taps
     * bind without waiting; callers wait for whatever outcome they expect.
     */
    private Activity bindCard(Intent intent, String number) {
        Activity bind = Robolectric.buildActivity(BindCreditCardActivity.class, intent).setup().get();
        ((EditText) bind.findViewById(R.id.holder_name)).setText("Jane Doe");
        ((EditText) bind.findViewById(R.id.et_card_number)).setText(number);
        ((EditText) bind.findViewById(R.id.et_expiry)).setText("12/30");
        ((EditText) bind.findViewById(R.id.et_cvc)).setText("123");
        bind.findViewById(R.id.bind).performClick();
        return bind;
    }

    /** The Stripe manager the app builds on first use, once it has the key, the customer and its cards. */
    private static StripeManager stripe() throws InterruptedException {
        // The manager is built on first use, and its customer and card list arrive later from the
        // backend and Stripe, so both are awaited before use.
        StripeManager stripe = ModuleManager.getInstance().getStripeManager();
        until(() -> stripe.getCustomer() != null && stripe.getPaymentMethods() != null);
        return stripe;
    }

    /** The add page the screen opened: the user types a card and saves; its result goes back. Returns the card's id. */
    private static String addCard(Activity from, String number, String month, String year) throws Exception {
        // The add page must have been started for a result with the add request code, which next()
        // asserts.
        Activity add = next(from, AddPaymentMethodActivityStarter.REQUEST_CODE);
        fill(add, number, month, year);
        shadowOf(add).clickMenuItem(1); // "Save"
        // Saving finishes the page only after Stripe accepts the card, so the result intent is
        // read after that.
        until(add::isFinishing);
        Intent result = shadowOf(add).getResultIntent();
        // The result is handed back to the opening screen, and the new card's id is then read from
        // the result's payment method.
        returnResult(add, from, AddPaymentMethodActivityStarter.REQUEST_CODE);
        return ((AddPaymentMethodActivityStarter.Result) result.getParcelableExtra(AddPaymentMethodActivityStarter.Result.EXTRA))
                .getPaymentMethod().id;
    }

    /**
     * The CVC is always 123; only the number and expiry differ between cases.
     */
    private static void fill(Activity add, String number, String month, String year) {
        ((EditText) add.findViewById(R.id.card_number)).setText(number);
        ((EditText) add.findViewById(R.id.card_exp_month)).setText(month);
        ((EditText) add.findViewById(R.id.card_exp_year)).setText(year);
        ((EditText) add.findViewById(R.id.card_cvc)).setText("123");
    }

    /**
     * The request code is asserted, then the started screen is built from the class named in its
     * intent, so any screen type works.
     */
    private static Activity next(Activity from, int requestCode) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                .asSubclass(Activity.class), next.intent).setup().get();
    }

    private static void returnResult(Activity finished, Activity to, int requestCode) {
        // The looper is idled after delivering the result so that work posted by onActivityResult
        // runs before the caller asserts.
        shadowOf(to).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity list, int position) {
        // rows() is called for its layout pass; without it the holder for the position can be
        // null.
        rows(list);
        return ((RecyclerView) list.findViewById(R.id.payment_methods_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The card rows as they show, after a layout pass. */
    private static List<String> rows(Activity list) {
        // A RecyclerView binds rows only during layout, so the window is measured and laid out at
        // an exact 480 by 800 before the holders are read.
        View root = list.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView recycler = list.findViewById(R.id.payment_methods_recycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            // Rows without a masked card text, such as the add row, and positions with no holder
            // are skipped.
            TextView card = holder == null ? null : holder.itemView.findViewById(R.id.masked_card_item);
            if (card != null) {
                rows.add(card.getText().toString());
            }
        }
        return rows;
    }

    /** A finger drags the row to the right, as far as the list is wide. */
    private static void swipe(Activity list, int position) {
        RecyclerView recycler = list.findViewById(R.id.payment_methods_recycler);
        View item = row(list, position);
        // The touch is at the row's vertical middle.
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 140 and moves 20 steps of 15 px, 16 ms apart, reaching 140 + 20 ×
        // 15 = 440 where it is released.
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 140, y, 0));
        for (int k = 1; k <= 20; k++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 140 + k * 15, y, 0));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 440, y, 0));
        // A second of looper time lets the row slide out and the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the row slides out
    }

    /** The showing dialog with that message, once it shows. */
    private static Dialog dialog(String message) throws InterruptedException {
        // A one-element array lets the lambda store the match it finds.
        Dialog[] found = new Dialog[1];
        until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Only showing dialogs are checked, and when several match, the last one in the
                // list is kept.
                TextView text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
                found[0] = text != null && message.equals(text.getText().toString()) ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean loading() {
        // Any showing progress dialog counts as the loading still being open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof HHProgressAlertDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The order row is read straight from the backend table, and null means no order has that id.
     */
    private JsonObject order(String orderId) {
        for (JsonElement e : server.table("orders")) {
            if (orderId.equals(e.getAsJsonObject().get("orderId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
