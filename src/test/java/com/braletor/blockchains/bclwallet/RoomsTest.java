/*
 * Walks the hotel browsing screens (room types, a type's detail, its rooms and a room's detail)
 * against a backend that HotelStand starts, checking both what each screen shows and the requests
 * it sent. HotelStand.row turns seeded server rows into model objects, calls returns the bodies of
 * recorded requests, and next shows the next screen the app started. setUp installs a proxy marker
 * factory in BitmapDescriptorFactory so that screens drawing the place on a map can create
 * markers. The last test edits the server's units table before any screen asks for it, so the
 * answers the screens get already reflect the block.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.HotelStand.await;
import static com.braletor.blockchains.bclwallet.HotelStand.calls;
import static com.braletor.blockchains.bclwallet.HotelStand.click;
import static com.braletor.blockchains.bclwallet.HotelStand.inRow;
import static com.braletor.blockchains.bclwallet.HotelStand.next;
import static com.braletor.blockchains.bclwallet.HotelStand.nextIntent;
import static com.braletor.blockchains.bclwallet.HotelStand.show;
import static com.braletor.blockchains.bclwallet.HotelStand.text;
import static com.braletor.blockchains.bclwallet.HotelStand.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.OrderDetailModel;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomDetailActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomListActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeDetailActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeListActivity;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import stubs.backend.BackendServer;

/**
 * A place's room types with their plans, a type's detail, its rooms and a room's detail, against
 * the stand-in backend's Harbor View Hotel (P100): Twin (rooms 101, taken by jane's stay O1001, and
 * 102) and Double (room 201). Booking itself (the dialogs the Book buttons open) is tested elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

    private BackendServer server;
    /**
     * The P100 place row, passed as the "content" extra, which is how the room types screen is
     * opened.
     */
    private HotelInfo harbor;

    @Before
    public void setUp() throws Exception {
        server = HotelStand.start();
        // Reads the seeded place P100 as a HotelInfo, so the screens get the same object the
        // Discover list would pass.
        harbor = HotelStand.row(server, "places", "placeId", "P100", HotelInfo.class);
        // the marker factory that Play services sets up (absent here) before the screens draw their place
        BitmapDescriptorFactory.zza((zze) Proxy.newProxyInstance(zze.class.getClassLoader(), new Class<?>[]{zze.class},
                (proxy, method, args) -> ObjectWrapper.wrap(method.getName())));
    }

    @After
    public void tearDown() {
        HotelStand.stop(server);
    }

    /** The room types screen of the place, started as the Discover list starts it. */
    private RecyclerView roomTypes() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomTypeListActivity.class).putExtra("content", harbor);
        RecyclerView list = show(Robolectric.buildActivity(HotelRoomTypeListActivity.class, intent)).findViewById(R.id.room_list);
        // Waits for both room types, Twin and Double, from the server's answer.
        await(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    @Test
    public void roomTypesWithPlansLeadToATypeItsRoomsAndARoom() throws Exception {
        RecyclerView types = roomTypes();
        View twin = inRow(types, 0, 0);
        assertEquals("Twin", text(twin.findViewById(R.id.room_type)));
        assertEquals(View.GONE, twin.findViewById(R.id.room_full).getVisibility()); // room 102 is free tonight
        ViewGroup plans = twin.findViewById(R.id.plan_holder);
        // Twin has two plans, and the second one is the breakfast plan priced at 14000 per night.
        assertEquals(2, plans.getChildCount());
        assertEquals("Breakfast included", text(plans.getChildAt(1).findViewById(R.id.plan_name)));
        assertEquals("￥14000/night", text(plans.getChildAt(1).findViewById(R.id.price)));
        assertEquals("Double", text(inRow(types, 1, R.id.room_type)));
        // The first unitTypeAndUnitList request carries the place id and the stay window. From
        // 15:00 to 10:00 the next day is 19 h, which is 68400 s.
        JsonObject asked = calls(server, "go/unitTypeAndUnitList").get(0);
        assertEquals("P100", asked.get("placeId").getAsString());
        // one night by default: today at the place's check-in (15:00) to tomorrow at its check-out (10:00)
        assertEquals(19 * 3600, asked.get("checkout").getAsLong() - asked.get("checkin").getAsLong());

        click(plans.getChildAt(1).findViewById(R.id.book_btn)); // a plan's Book opens its type with that plan
        // nextIntent reads the started intent without showing the screen; its selected_plan extra
        // must be plan PL2.
        Intent planned = nextIntent();
        assertEquals(HotelRoomTypeDetailActivity.class.getName(), planned.getComponent().getClassName());
        assertEquals("PL2", ((UnitProduct) planned.getSerializableExtra("selected_plan")).getCommodityId());

        // Clicking the row itself, not a plan's Book button, opens the type's detail.
        click(twin);
        HotelRoomTypeDetailActivity type = next(HotelRoomTypeDetailActivity.class);
        await(() -> "Twin".equals(text(type.findViewById(R.id.first_name))));
        assertEquals("Two single beds, harbour view, 24 m2.", text(type.findViewById(R.id.hotel_desc)));
        // Each facility's text is followed by a newline in the joined result.
        assertEquals("Wi-Fi\nBathtub\n", texts(type.findViewById(R.id.facilities_holder)));
        assertTrue(type.findViewById(R.id.book_btn).isEnabled());

        click(type.findViewById(R.id.go_2_room_list));
        HotelRoomListActivity rooms = next(HotelRoomListActivity.class);
        RecyclerView list = rooms.findViewById(R.id.room_list);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The room list asks for the rooms of type T1, which is Twin.
        assertEquals("T1", calls(server, "go/unitList").get(0).get("unitTypeId").getAsString());
        assertEquals("Room 102", text(inRow(list, 1, R.id.room_name)));

        // Row 1 of the room list is room 102.
        click(inRow(list, 1, 0));
        HotelRoomDetailActivity room = next(HotelRoomDetailActivity.class);
        await(() -> "Room 102".equals(text(room.findViewById(R.id.first_name))));
        assertEquals("Twin", text(room.findViewById(R.id.room_type)));
        assertEquals("Ken Sato", text(room.findViewById(R.id.tvName)));
        assertEquals("￥12000", text(room.findViewById(R.id.tvPrice)));
        // The detail is loaded with a unitDetail request for U102, and its name and price come
        // from that answer.
        assertEquals("U102", calls(server, "go/unitDetail").get(0).get("unitId").getAsString());
        assertTrue(room.findViewById(R.id.book_btn).isEnabled());
    }

    @Test
    public void aStaysKeyBoxOpensItsRoomFromTheOrder() throws Exception {
        // as the key box's picture does: the stay's order and its place's name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelRoomDetailActivity.class)
                .putExtra("keybox_room_info", HotelStand.row(server, "orders", "orderId", "O1001", OrderDetailModel.class))
                .putExtra("hotel_name", "Harbor View Hotel");
        // Shows the screen straight from the order extra, without going through the room lists.
        HotelRoomDetailActivity room = show(Robolectric.buildActivity(HotelRoomDetailActivity.class, intent));
        await(() -> "Room 101".equals(text(room.findViewById(R.id.first_name))));
        assertFalse(room.isFinishing());
        assertEquals("1-2-3 Minato, Tokyo", text(room.findViewById(R.id.tvDsc)));
        // The address shown comes from a placeList request for the order's place.
        assertEquals("P100", calls(server, "go/placeList").get(0).get("placeId").getAsString());
        assertFalse(room.findViewById(R.id.book_btn).isEnabled()); // the stay itself takes the room
    }

    @Test
    public void roomsTakenOnTheStayMakeTheTypeFullAndARoomsBlockedDaysCannotBePicked() throws Exception {
        // the host blocks room 102 from yesterday for four days; room 101 is jane's (order O1001)
        long now = System.currentTimeMillis() / 1000;
        JsonObject block = new JsonObject();
        block.addProperty("checkin", now - 86400);
        block.addProperty("checkout", now + 3 * 86400);
        // Changes the server's rows in place before any screen asks for them.
        for (JsonElement unit : server.table("units")) {
            if ("U102".equals(unit.getAsJsonObject().get("unitId").getAsString())) {
                unit.getAsJsonObject().add("unavailableTime", new JsonArray());
                unit.getAsJsonObject().getAsJsonArray("unavailableTime").add(block);
            }
        }
        RecyclerView types = roomTypes();
        assertEquals(View.VISIBLE, inRow(types, 0, R.id.room_full).getVisibility());
        assertEquals(View.GONE, inRow(types, 1, R.id.room_full).getVisibility());
        click(inRow(types, 0, 0));
        HotelRoomTypeDetailActivity type = next(HotelRoomTypeDetailActivity.class);
        await(() -> "Twin".equals(text(type.findViewById(R.id.first_name))));
        // A full type cannot be booked.
        assertFalse(type.findViewById(R.id.book_btn).isEnabled());
        assertEquals(View.VISIBLE, type.findViewById(R.id.room_full).getVisibility());

        click(type.findViewById(R.id.go_2_room_list));
        RecyclerView rooms = next(HotelRoomListActivity.class).findViewById(R.id.room_list);
        await(() -> rooms.getAdapter().getItemCount() == 2);
        click(inRow(rooms, 0, 0));
        HotelRoomDetailActivity room101 = next(HotelRoomDetailActivity.class);
        await(() -> "Room 101".equals(text(room101.findViewById(R.id.first_name))));
        // Room 101 is taken by the stay, and room 102 by the block below, so neither can be
        // booked.
        assertFalse(room101.findViewById(R.id.book_btn).isEnabled());
        click(inRow(rooms, 1, 0));
        HotelRoomDetailActivity room102 = next(HotelRoomDetailActivity.class);
        await(() -> "Room 102".equals(text(room102.findViewById(R.id.first_name))));
        assertFalse(room102.findViewById(R.id.book_btn).isEnabled());

        // the check-in picker lists from 3 days ago (today, its pick, is 3): tomorrow to 3 days on are blocked, 4 days on is free
        click(room102.findViewById(R.id.check_in_container));
        DialogFragment picker = (DialogFragment) room102.getSupportFragmentManager().findFragmentByTag("selectDateDialog");
        RecyclerView days = picker.getView().findViewById(R.id.date_list);
        // Waits until the date list has loaded all 63 rows.
        await(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 63);
        // Row 3 is today, so rows 4 to 6 fall inside the block and row 7, four days on, lies just
        // past its end.
        assertFalse(inRow(days, 4, R.id.date).isEnabled());
        assertFalse(inRow(days, 6, R.id.date).isEnabled());
        assertTrue(inRow(days, 7, R.id.date).isEnabled());
    }
}
