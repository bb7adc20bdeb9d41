/*
 * Robolectric tests of the order list, an order's detail, its receipt and cancellation, run
 * against the backend that OrderStand starts and logs into before each test. Each test adds orders
 * to the server's "orders" table by copying seed order O1001 and plan PL1. It then opens the list
 * through its route and waits until every row the user holds has arrived. The helpers build on
 * each other: orders() opens the list, row() finds a view inside an order's row, more() opens that
 * row's option dialog, and filter() picks a status from the filter popup. Results are checked in
 * the views, in recorded requests and in server table rows.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.views.activities.OrderDetailActivity;
import com.braletor.blockchains.bclwallet.views.activities.OrderListActivity;
import com.braletor.blockchains.bclwallet.views.activities.ReceiptActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.CancelHintDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.MoreOptionDialogFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * Jane's orders: the list (status filter, paging, refresh), an order's detail, the invoice
 * of a stay she checked out of and its receipt, and cancelling a booking under the hotel's
 * cancellation tiers (Harbor View Hotel: within 1 day 100 %, 3 days 50 %, 7 days 20 %).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Seconds in a day; check-in times are Unix seconds, so offsets are added to
     * currentTimeMillis() / 1000.
     */
    private static final long DAY = 86400;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // start() resets singletons and logs in again, so each test begins as in a fresh app
        // process.
        server = OrderStand.start();
    }

    @After
    public void tearDown() {
        // Stopping the server releases its port for the next test.
        server.stop();
    }

    /** Another order of jane at Harbor View Hotel (room 101, 12000, plan "Room only" for its night). */
    private JsonObject order(String id, String state, long checkinFromNow) {
        // checkinFromNow is in seconds and may be negative; for example, -3 * DAY puts check-in
        // three days back and checkout two days back.
        long checkin = System.currentTimeMillis() / 1000 + checkinFromNow;
        // The copy keeps the seed row unchanged for later lookups by "O1001", and a lookup of a
        // missing row would return null here.
        JsonObject order = OrderStand.row(server, "orders", "orderId", "O1001").deepCopy();
        order.addProperty("orderId", id);
        order.addProperty("orderStateCode", state);
        order.addProperty("checkin", checkin);
        order.addProperty("checkout", checkin + DAY);
        JsonObject plan = OrderStand.row(server, "plans", "commodityId", "PL1").deepCopy();
        // One unit dated on the check-in day gives the order exactly one night, which the detail
        // screen's product list then shows as one row.
        plan.addProperty("commodityNum", 1);
        plan.addProperty("commodityDate", checkin);
        JsonArray products = new JsonArray();
        products.add(plan);
        order.add("commodityList", products);
        // The row goes into the live table, so it must be added before orders() requests the list.
        server.table("orders").add(order);
        return order;
    }

    private OrderListActivity orders() throws Exception {
        // Only one page of at most 100 rows is loaded at first, so with 101 orders the list waits
        // for 100.
        int rows = Math.min(100, OrderStand.janesOrders(server));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrderListActivity list = OrderStand.open(host, "/bclwalletmodule/orderlistactivity", OrderListActivity.class);
        RecyclerView shown = list.findViewById(R.id.order_list);
        // If the server returns a different count, await gives up after 10 s with an
        // AssertionError.
        await(() -> shown.getAdapter().getItemCount() == rows);
        // Toasts raised while the list loaded are marked as read, so a later toast() returns only
        // new ones.
        OrderStand.mark();
        return list;
    }

    private View row(OrderListActivity list, String orderId, int id) {
        RecyclerView rows = list.findViewById(R.id.order_list);
        // item() scrolls to the row and lays out the list first, so the row's view holder exists
        // before the view is looked up.
        return OrderStand.item(rows, OrderStand.position(rows, orderId)).findViewById(id);
    }

    /** Filter, then that status: the list asks for OrderParam's filter type of it. */
    private void filter(OrderListActivity list, int status, int calls) throws Exception {
        RecyclerView.Adapter<?> rows = ((RecyclerView) list.findViewById(R.id.order_list)).getAdapter();
        boolean[] shown = {false};
        // Registered before the click so that the reply cannot arrive unobserved; onChanged fires
        // when the adapter reports a full data change.
        RecyclerView.AdapterDataObserver reply = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        };
        rows.registerAdapterDataObserver(reply);
        list.findViewById(R.id.filter).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        filter.getContentView().findViewById(status).performClick();
        // calls is the expected total of orderList requests, including the first load, so the
        // first filter makes it 2; the flag confirms the reply was applied, not only sent.
        await(() -> calls(server, "go/orderList").size() == calls && shown[0]); // the reply reached the list
        rows.unregisterAdapterDataObserver(reply);
        int type = body(calls(server, "go/orderList").get(calls - 1)).get("filterType").getAsInt();
        // Only checked_in and checked_out are passed in, so every other id is expected to map to
        // 4.
        assertEquals(status == R.id.checked_in ? 2 : 4, type); // 0 all, 1 to check in, 2 checked in, 3 cancelled, 4 ended
    }

    private MoreOptionDialogFragment more(OrderListActivity list, String orderId) throws Exception {
        // Taps less than a second after an earlier one are dropped, so the clock is moved on
        // before each tap.
        pause();
        row(list, orderId, R.id.more).performClick();
        return dialog(list, MoreOptionDialogFragment.class);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // the start's screen
    public void theListFiltersByStatusAndAStayCheckedOutOfGetsItsInvoiceAndReceipt() throws Exception {
        // State "O" with check-in three days back gives a stay shown as "Left", with an invoice
        // button.
        order("O2001", "O", -3 * DAY);
        OrderListActivity list = orders();
        assertEquals("Checked in", text(row(list, "O1001", R.id.order_status)));
        android.graphics.Rect seen = new android.graphics.Rect(); // the list takes the screen: a row shows down to its More
        // The More view is fully visible only if getGlobalVisibleRect succeeds and reports its
        // whole height within the screen size that @Config sets.
        assertTrue(row(list, "O1001", R.id.more).getGlobalVisibleRect(seen) && seen.height() == row(list, "O1001", R.id.more).getHeight());
        assertEquals(View.GONE, row(list, "O1001", R.id.create_invoice).getVisibility());
        assertEquals("Left", text(row(list, "O2001", R.id.order_status)));

        // The second orderList request; the third follows for the checked-out filter, after which
        // only O2001 remains.
        filter(list, R.id.checked_in, 2);
        assertTrue(OrderStand.position(list.findViewById(R.id.order_list), "O1001") >= 0);
        assertEquals(-1, OrderStand.position(list.findViewById(R.id.order_list), "O2001"));
        filter(list, R.id.checked_out, 3);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.order_list)).getAdapter().getItemCount());

        pause();
        row(list, "O2001", R.id.create_invoice).performClick();
        assertEquals("Invoice created", toast());
        // The button hides after one invoice, so a second one cannot be requested from the row.
        await(() -> row(list, "O2001", R.id.create_invoice).getVisibility() == View.GONE); // invoiced once
        MoreOptionDialogFragment more = more(list, "O2001");
        assertEquals(View.VISIBLE, view(more, R.id.ll_receipt).getVisibility());
        view(more, R.id.ll_receipt).performClick();
        ReceiptActivity receipt = OrderStand.next(ReceiptActivity.class);
        // The receipt loads after the screen opens, so the test waits for its id before comparing.
        await(() -> !text(receipt.findViewById(R.id.receipt_id)).isEmpty());
        assertEquals("INV1001", text(receipt.findViewById(R.id.receipt_id)));
        assertEquals("Harbor View Hotel", text(receipt.findViewById(R.id.place_name)));
        assertEquals("12000円", text(receipt.findViewById(R.id.total)));

        pause();
        RecyclerView rows = list.findViewById(R.id.order_list);
        // Tapping the row itself, not its More button, opens the order's detail.
        OrderStand.row(rows, OrderStand.position(rows, "O2001")); // the row itself: the order's detail
        OrderDetailActivity detail = OrderStand.next(OrderDetailActivity.class);
        RecyclerView nights = detail.findViewById(R.id.selected_product_list);
        await(() -> nights.getAdapter().getItemCount() == 1);
        assertEquals("O2001", text(detail.findViewById(R.id.tv_order_no)));
        assertEquals("Harbor View Hotel", text(detail.findViewById(R.id.place_name)));
        assertEquals("1-2-3 Minato, Tokyo", text(detail.findViewById(R.id.unit_address))); // as seed order O1001's
        assertEquals("Tel: +81 3-1234-5678", text(detail.findViewById(R.id.unit_tel)));
        // The creation time is shown in the default time zone, so the expected text is formatted
        // the same way rather than fixed.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1766223000000L), text(detail.findViewById(R.id.tv_create_time)));

        // a push notification about the order opens the same detail with its number alone
        OrderDetailActivity pushed = Robolectric.buildActivity(OrderDetailActivity.class,
                new android.content.Intent().putExtra("address", "P100").putExtra("orderNo", "O2001")).setup().get();
        // The detail started from this intent alone still loads the order by its number from the
        // server.
        await(() -> text(pushed.findViewById(R.id.tv_order_no)).equals("O2001"));
        assertTrue(!pushed.isFinishing());
    }

    @Test
    public void aBookingIsCancelledUnderTheTierItFallsInButNotOnceItsStayHasBegun() throws Exception {
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(java.util.Calendar.HOUR_OF_DAY, 12);
        // Noon two calendar days ahead; if it is 09:00 now, check-in is 51 hours off, which is
        // within 3 days but beyond 1, so the 50 % tier applies.
        noon.add(java.util.Calendar.DAY_OF_MONTH, 2);
        order("O2002", "A", noon.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000); // in two days: the 3-day tier, 50 %
        // Check-in was one hour ago while the state is still "A", so the cancel option is offered
        // and the server decides.
        order("O2003", "A", -3600); // its check-in time has passed
        OrderListActivity list = orders();
        MoreOptionDialogFragment checkedIn = more(list, "O1001");
        assertEquals(View.GONE, view(checkedIn, R.id.ll_cancel).getVisibility()); // O1001 is checked in
        // Dismissing it keeps dialog() from returning this one when the next More dialog is looked
        // up.
        checkedIn.dismiss();

        MoreOptionDialogFragment more = more(list, "O2002");
        pause();
        view(more, R.id.ll_cancel).performClick();
        CancelHintDialogFragment hint = dialog(list, CancelHintDialogFragment.class);
        assertEquals("Cancellation: 2 day(s) before check-in", text(view(hint, R.id.time_before_check_in)));
        ViewGroup tiers = (ViewGroup) view(hint, R.id.self_container);
        assertEquals(3, tiers.getChildCount()); // farthest first: 7, 3, 1 day(s)
        assertEquals("3 day(s) before check-in50%", text(tiers.getChildAt(1).findViewById(R.id.policy)));
        // Only the tier that applies is marked; the others stay invisible.
        assertEquals(View.VISIBLE, tiers.getChildAt(1).findViewById(R.id.check_img).getVisibility());
        assertEquals(View.INVISIBLE, tiers.getChildAt(0).findViewById(R.id.check_img).getVisibility());
        ((AlertDialog) hint.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Cancelled successfully", toast());
        JsonObject cancelled = OrderStand.row(server, "orders", "orderId", "O2002");
        // The server stores both the cancelled state "C" and the charge of the tier that was
        // chosen.
        assertEquals("C", cancelled.get("orderStateCode").getAsString());
        assertEquals("50%", cancelled.get("cancelCharge").getAsString());

        more = more(list, "O2003");
        pause();
        view(more, R.id.ll_cancel).performClick();
        hint = dialog(list, CancelHintDialogFragment.class);
        // With the check-in time passed, the hint falls back to the check-in-day wording.
        assertEquals("Cancellation: On the check-in day", text(view(hint, R.id.time_before_check_in)));
        ((AlertDialog) hint.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("order O2003 can no longer be cancelled", toast());
        // The server refused, so the order keeps state "A".
        assertEquals("A", OrderStand.row(server, "orders", "orderId", "O2003").get("orderStateCode").getAsString());
    }

    @Test
    public void loadMoreFetchesTheNextPageOnlyWhileAFullPageCameAndRefreshStartsAgain() throws Exception {
        // Tops the user's orders up to 101, each 30 days ahead, so the first page is a full 100
        // and the second holds 1.
        for (int i = OrderStand.janesOrders(server); i < 101; i++) {
            order("O" + (3000 + i), "A", 30 * DAY);
        }
        OrderListActivity list = orders(); // a full page of 100
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        await(() -> ((RecyclerView) list.findViewById(R.id.order_list)).getAdapter().getItemCount() == 101);
        // The second orderList request asks for page 2.
        assertEquals(2, body(calls(server, "go/orderList").get(1)).get("page").getAsInt());

        // 40 steps of 50 ms move the looper clock 2 s, so the layout is back to idle before the
        // next load is tried.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the footer closes
        }
        refresh.autoLoadMore(); // the last page was short: nothing more is asked
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // A page with fewer rows than the page size (1 < 100) ends paging, so no third request is
        // sent.
        assertEquals(2, calls(server, "go/orderList").size());

        refresh.autoRefresh();
        await(() -> calls(server, "go/orderList").size() == 3);
        await(() -> ((RecyclerView) list.findViewById(R.id.order_list)).getAdapter().getItemCount() == 100);
        // Refresh asks for page 1 again and replaces the rows rather than adding to them, so the
        // count drops back to 100.
        assertEquals(1, body(calls(server, "go/orderList").get(2)).get("page").getAsInt());
        assertTrue(list.findViewById(R.id.rl_empty).getVisibility() == View.GONE);
    }
}
