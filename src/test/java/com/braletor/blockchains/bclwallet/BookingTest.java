package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.OrderStand.await;
import static com.braletor.blockchains.bclwallet.OrderStand.body;
import static com.braletor.blockchains.bclwallet.OrderStand.calls;
import static com.braletor.blockchains.bclwallet.OrderStand.dialog;
import static com.braletor.blockchains.bclwallet.OrderStand.pause;
import static com.braletor.blockchains.bclwallet.OrderStand.row;
import static com.braletor.blockchains.bclwallet.OrderStand.text;
import static com.braletor.blockchains.bclwallet.OrderStand.toast;
import static com.braletor.blockchains.bclwallet.OrderStand.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeDetailActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeListActivity;
import com.braletor.blockchains.bclwallet.views.dialogs.BookDialogFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.BookDialogSelectProductFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.BookDialogSubmitFragment;
import com.braletor.blockchains.bclwallet.views.dialogs.SelectDateDialogFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * Booking a room: from a hotel's room types (as the Discover list opens them) to the room
 * type, the stay's dates, the guest, each night's plan and extras, the total with tax and the order
 * the backend creates; user jane with a saved card.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    private BackendServer server;

    /**
     * Every test gets a fresh backend and one saved card; the card's last four digits are what the
     * submit dialog is expected to show.
     */
    @Before
    public void setUp() throws Exception {
        server = OrderStand.start();
        OrderStand.savedCards("4242424242424242");
    }

    @After
    public void tearDown() {
        // The backend is started per test in setUp, so it is stopped after each one.
        server.stop();
    }

    /** The room type screen of Harbor View Hotel's first type, opened from its list as the user taps it. */
    private HotelRoomTypeDetailActivity roomType() throws Exception {
        // The list screen reads its place from the "content" extra, so the backend's places row
        // P100 is converted to HotelInfo and passed there.
        Intent intent = new Intent().putExtra("content", new Gson().fromJson(OrderStand.row(server, "places", "placeId", "P100"), HotelInfo.class));
        HotelRoomTypeListActivity list = Robolectric.buildActivity(HotelRoomTypeListActivity.class, intent).setup().get();
        RecyclerView types = list.findViewById(R.id.room_list);
        // Room types arrive from the backend after the screen is set up, so tapping row 0 before
        // the adapter has items would tap nothing.
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() > 0);
        row(types, 0);
        HotelRoomTypeDetailActivity detail = OrderStand.next(HotelRoomTypeDetailActivity.class);
        // The detail screen loads its type on its own; the name view reading "Twin" shows that
        // load has finished.
        await(() -> "Twin".equals(text(detail.findViewById(R.id.first_name)))); // the type's details came
        OrderStand.mark();
        return detail;
    }

    /** Book, the guest's name, next: the submit dialog with one row per night. */
    private BookDialogSubmitFragment book(HotelRoomTypeDetailActivity detail, String guest) throws Exception {
        pause();
        // The guest dialog, then the submit dialog, are fragments attached to the detail screen,
        // which is why both are looked up from it.
        detail.findViewById(R.id.book_btn).performClick();
        BookDialogFragment guestDialog = dialog(detail, BookDialogFragment.class);
        ((EditText) view(guestDialog, R.id.guest_name)).setText(guest);
        view(guestDialog, R.id.next).performClick();
        BookDialogSubmitFragment submit = dialog(detail, BookDialogSubmitFragment.class);
        // The pattern needs a first digit from 1 to 9, so a total still at 0 or not yet filled
        // keeps the wait going until the nightly plans are priced.
        await(() -> text(view(submit, R.id.total_money)).matches("Total [1-9].*"));
        return submit;
    }

    @Test
    public void aThreeNightStayWithBreakfastIsBookedWithItsTaxAndTheScreenCloses() throws Exception {
        HotelRoomTypeDetailActivity detail = roomType();
        // The check-out picker is opened so that touching a later date sets the end of the stay
        // rather than its start.
        detail.findViewById(R.id.check_out_container).performClick(); // check-out three nights after check-in
        SelectDateDialogFragment dates = dialog(detail, SelectDateDialogFragment.class);
        OrderStand.touch((RecyclerView) view(dates, R.id.date_list), 5);
        pause();
        // The label still reading Check-out confirms that the touched date went to check-out.
        assertEquals("Check-out", text(view(dates, R.id.date_type)));
        view(dates, R.id.select_btn).performClick();

        BookDialogSubmitFragment submit = book(detail, "Jane Doe");
        RecyclerView nights = (RecyclerView) view(submit, R.id.selected_product_list);
        // The submit dialog lists one row per night, so a three-night stay gives three rows.
        assertEquals(3, nights.getAdapter().getItemCount());
        // Three nights at 12000 each give 36000, with the tax already inside that figure.
        assertEquals("Total 36000 円（tax included）", text(view(submit, R.id.total_money))); // 3 x plan "Room only"
        assertEquals("4242", text(view(submit, R.id.last_4_number)));

        // Extras are added per night, so only the first night's row opens the product dialog here.
        OrderStand.item(nights, 0).findViewById(R.id.add_product).performClick(); // the first night: two breakfasts
        BookDialogSelectProductFragment extra = dialog(detail, BookDialogSelectProductFragment.class);
        // The product spinner fills from the backend and stays disabled until then, so the test
        // waits for both before checking the first product.
        await(() -> view(extra, R.id.products).isEnabled() && ((android.widget.Spinner) view(extra, R.id.products)).getCount() > 0);
        assertEquals("Breakfast", ((android.widget.Spinner) view(extra, R.id.products)).getSelectedItem().toString());
        ((EditText) view(extra, R.id.amount)).setText("2");
        view(extra, R.id.confirm).performClick();
        // Two breakfasts add 3000, that is 1500 each, raising the total from 36000 to 39000.
        assertEquals("Total 39000 円（tax included）", text(view(submit, R.id.total_money)));

        pause();
        OrderStand.mark();
        view(submit, R.id.book_btn).performClick();
        assertEquals("Booked successfully", toast());
        // A successful booking closes the detail screen, which is awaited because it follows the
        // server's reply.
        await(detail::isFinishing);
        // The body of the first createOrder request is what the app sent, so the amounts and dates
        // are checked as the client computed them.
        JsonObject sent = body(calls(server, "go/createOrder").get(0));
        assertEquals("Jane Doe", sent.get("orderContact").getAsString());
        assertEquals(39000, sent.get("orderMoney").getAsInt());
        // Each night's 12000 carries 1200 of tax (10 %), and 240 is 8 % of the 3000 for breakfast,
        // giving 3840 in all.
        assertEquals(3 * 1200 + 240, sent.get("orderTaxMoney").getAsInt()); // 10 % of each night, 8 % of breakfast
        // Check-in is sent as epoch seconds, so it is converted in the device's zone before its
        // time of day is compared.
        java.time.LocalDateTime in = java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(sent.get("checkin").getAsLong()), java.time.ZoneId.systemDefault());
        assertFalse(in.toLocalTime().isBefore(java.time.LocalTime.of(15, 0))); // 15:00, or the booking's time when later that day
        // Check-out must be three days after the check-in date at 10:00; its seconds are zeroed so
        // that only the minute has to match.
        assertEquals(in.toLocalDate().plusDays(3).atTime(10, 0), java.time.LocalDateTime.ofInstant(
                java.time.Instant.ofEpochSecond(sent.get("checkout").getAsLong()), java.time.ZoneId.systemDefault()).withSecond(0)); // to 10:00
        // The backend's orders table is read directly to check the stored state, not what the app
        // displays.
        JsonObject order = OrderStand.row(server, "orders", "orderId", "O1003");
        assertEquals("A", order.get("orderStateCode").getAsString());
        assertEquals("10", order.get("payStateCode").getAsString()); // booked, not paid
        // Four commodity entries match the three night plans plus the one breakfast line.
        assertEquals(4, order.getAsJsonArray("commodityList").size());
    }

    @Test
    public void theLastRoomGoneOrAPriceChangedMeanwhileIsRefusedAndTheBookingStaysOpen() throws Exception {
        HotelRoomTypeDetailActivity detail = roomType();
        BookDialogSubmitFragment submit = book(detail, "Jane Doe");
        // The table's size before the attempts is the baseline for showing that neither refused
        // submit stored an order.
        int orders = server.table("orders").size();
        // The held order has an empty unitId and runs until a far checkout, so it takes a Twin
        // room for any dates of this stay.
        JsonObject held = new Gson().fromJson("{\"orderId\":\"O9\",\"orderStateCode\":\"A\",\"unitId\":\"\",\"checkin\":0,"
                + "\"checkout\":4102444800,\"unitList\":[{\"unitTypeId\":\"T1\"}]}", JsonObject.class);
        server.table("orders").add(held); // another guest books a Twin, no room yet: it holds 102 (101 is taken)
        pause();
        OrderStand.mark();
        view(submit, R.id.book_btn).performClick();
        assertEquals("no Twin room is free on those dates", toast());
        // The table has grown by exactly the held row, so the refused submit created nothing.
        assertEquals(orders + 1, server.table("orders").size());
        server.table("orders").remove(held);
        // The held order is removed first, so the next refusal can only come from the price change
        // on plan PL1.
        OrderStand.row(server, "plans", "commodityId", "PL1").addProperty("commodityPrice", 13000); // the hotel's new price
        pause();
        OrderStand.mark();
        view(submit, R.id.book_btn).performClick();
        // The message carries the new price together with its 10 % tax, 13000 and 1300.
        assertEquals("the price has changed: 13000 (tax 1300)", toast());
        assertEquals(orders, server.table("orders").size());
        // The dialog still showing and the detail screen not finishing mean the user can correct
        // the booking and submit again.
        assertTrue(submit.getDialog().isShowing());
        assertFalse(detail.isFinishing());
    }
}
