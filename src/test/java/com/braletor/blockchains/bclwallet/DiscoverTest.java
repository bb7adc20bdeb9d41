/*
 * Drives the Discover tab and the search screen through Robolectric against a backend that
 * HotelStand starts before each test and stops after it. Tests tap real views, then wait until the
 * list, the started intents or the logged go/placeList requests match. For the map test, engine
 * builds dynamic proxies of the maps library's delegate interfaces and records the my-location
 * listener the map registers. mapIn then finds the map fragment so its delegate can be given a
 * GoogleMap built on such a proxy. Search tests type a keyword and pick a type, then check both
 * the list and the request each change sends.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.HotelStand.await;
import static com.braletor.blockchains.bclwallet.HotelStand.calls;
import static com.braletor.blockchains.bclwallet.HotelStand.click;
import static com.braletor.blockchains.bclwallet.HotelStand.inRow;
import static com.braletor.blockchains.bclwallet.HotelStand.next;
import static com.braletor.blockchains.bclwallet.HotelStand.nextIntent;
import static com.braletor.blockchains.bclwallet.HotelStand.open;
import static com.braletor.blockchains.bclwallet.HotelStand.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.views.activities.DiscoverSearchActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomListActivity;
import com.braletor.blockchains.bclwallet.views.activities.HotelRoomTypeListActivity;
import com.braletor.common.eaglegooglemap.MapsActivity;
import com.braletor.common.eaglegooglemap.view.BaseMapFragment;
import com.braletor.common.eaglegooglemap.view.delegates.GoogleMapDelegate;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * Browsing places on the Discover tab (list, map hand-off, room types of a place) and searching
 * them by keyword and type, against the stand-in backend's places P100 (Harbor View Hotel, Tokyo)
 * and P200 (Bund Garden Inn, Shanghai).
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private BackendServer server;
    /**
     * Set by engine's handler when a proxied call passes a single zzav; null until onMapReady
     * makes the map register its listener.
     */
    private zzav myLocationButton;

    @Before
    public void setUp() throws Exception {
        server = HotelStand.start();
    }

    @After
    public void tearDown() {
        HotelStand.stop(server);
    }

    @Test
    public void theDiscoverTabListsPlacesHandsOneToTheMapAndOpensItsRoomTypes() throws Exception {
        // The home screen is opened by its route path, as the app navigates to it.
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule", ModuleContainer.class);
        click(((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(1)); // "Discover"
        View tab = (View) home.findViewById(R.id.switch_btn).getParent(); // the Discover page (the Keys page has a refreshLayout too)
        RecyclerView list = tab.findViewById(R.id.hotel_list);
        assertEquals(View.GONE, tab.findViewById(R.id.refreshLayout).getVisibility()); // the map shows first
        click(tab.findViewById(R.id.switch_btn));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.refreshLayout).getVisibility());
        // The list fills asynchronously after the switch, with both places.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Harbor View Hotel", text(inRow(list, 0, R.id.title)));
        assertEquals("￥12000 ~", text(inRow(list, 0, R.id.tvPrice))); // its cheapest room type
        assertEquals("Ken Sato", text(inRow(list, 0, R.id.tvName)));
        assertEquals("Bund Garden Inn", text(inRow(list, 1, R.id.title)));
        assertEquals("￥8000 ~", text(inRow(list, 1, R.id.tvPrice)));

        // The position icon of row 1 starts MapsActivity with a Location under "loc", whose
        // provider field carries the place's name.
        click(inRow(list, 1, R.id.position));
        Intent map = nextIntent();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        Location place = map.getParcelableExtra("loc");
        // The 1e-9 tolerance admits only floating-point rounding of the place's latitude.
        assertEquals(31.2304, place.getLatitude(), 1e-9);
        assertEquals("Bund Garden Inn", place.getProvider());

        click(inRow(list, 0, R.id.share)); // the place's share page goes to the system share sheet
        // A one-element array, since the lambda cannot assign a local; a chooser seen once is kept
        // while other started intents go by.
        Intent[] shared = new Intent[1];
        await(() -> { // the Keys tab may ask for its BLE permissions meanwhile, as it refreshes after its reply
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            shared[0] = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : shared[0];
            return shared[0] != null;
        });
        // The share text sits in the chooser's EXTRA_INTENT and ends with the id of row 0's place.
        assertEquals("http://203.0.113.10:8008/bcllock/sharePlace/index.html?shareUrl=P100",
                ((Intent) shared[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Opening row 0 starts the room type list with that place's HotelInfo under "content".
        click(inRow(list, 0, 0));
        HotelRoomTypeListActivity types = next(HotelRoomTypeListActivity.class);
        assertEquals("P100", ((HotelInfo) types.getIntent().getSerializableExtra("content")).getHotelId());
        // The place has two room types.
        await(() -> ((RecyclerView) types.findViewById(R.id.room_list)).getAdapter().getItemCount() == 2);
    }

    /** What Play services would do behind the map (see MapsActivityTest): nothing, but keeping the my-location button's listener. */
    private <T> T engine(Class<T> type) {
        // Every call on the proxy is answered by its return type: an IObjectWrapper gets a wrapper
        // of the method's name; any other interface, but not for asBinder, gets a further engine
        // proxy, so chained calls keep working; boolean gets false; everything else null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (args != null && args.length == 1 && args[0] instanceof zzav) {
                myLocationButton = (zzav) args[0];
            }
            return method.getReturnType() == IObjectWrapper.class ? ObjectWrapper.wrap(method.getName())
                    : method.getReturnType().isInterface() && !method.getName().equals("asBinder") ? engine(method.getReturnType())
                    : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /** The map fragment among these fragments and their children, at any depth. */
    private static BaseMapFragment mapIn(List<Fragment> fragments) {
        // Depth first through child fragment managers; the first map found wins, and null means
        // none in the whole tree.
        for (Fragment f : fragments) {
            BaseMapFragment map = f instanceof BaseMapFragment ? (BaseMapFragment) f : mapIn(f.getChildFragmentManager().getFragments());
            if (map != null) {
                return map;
            }
        }
        return null;
    }

    @Test
    public void tappingMyLocationOnTheDiscoverMapAsksForThePlacesAroundTheFix() throws Exception {
        // Location permissions are granted up front so the my-location tap can ask for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule", ModuleContainer.class);
        click(((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(1)); // "Discover"
        await(() -> calls(server, "go/placeList").size() == 1); // the list, asked for as the tab shows
        // Play services is absent: the maps library is handed an engine and gives its map to the delegate
        CameraUpdateFactory.zza(engine(ICameraUpdateFactoryDelegate.class));
        BitmapDescriptorFactory.zza(engine(zze.class));
        ((GoogleMapDelegate) mapIn(home.getSupportFragmentManager().getFragments()).getMapDelegate())
                .onMapReady(new GoogleMap(engine(IGoogleMapDelegate.class)));
        myLocationButton.onMyLocationButtonClick(); // a tap on it: with GET_CURRENT_LOC off (ModuleManager), this asks for the location
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6895);
        fix.setLongitude(139.6917);
        // The shadow LocationManager hands this fix to the listeners waiting for it.
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(fix);
        // The second placeList is the one the fix asked for, after the tab's first.
        await(() -> calls(server, "go/placeList").size() == 2);
        JsonObject asked = calls(server, "go/placeList").get(1);
        // JsonElement.toString prints numbers bare, so this match holds only if both coordinates
        // were sent as JSON numbers; strings would print with quotes.
        assertEquals("35.6895,139.6917", asked.get("gpsLat") + "," + asked.get("gpsLon"));
    }

    @Test
    public void searchFindsPlacesByKeywordInTheChosenTypeAndOpensTheRoomsOfOne() throws Exception {
        DiscoverSearchActivity search = open("/bclwalletmodule/discoversearchactivity", DiscoverSearchActivity.class);
        Spinner types = search.findViewById(R.id.category);
        // The spinner gets its two types from the backend, so its adapter may still be null at
        // first.
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        assertEquals("Hotel", types.getSelectedItem().toString()); // the second type is picked

        ((EditText) search.findViewById(R.id.editText)).setText("harbor");
        RecyclerView list = search.findViewById(R.id.hotel_list);
        // Typing alone runs the search; no tap on the search button is needed.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Harbor View Hotel", text(inRow(list, 0, R.id.title)));
        JsonObject asked = calls(server, "go/placeList").get(0);
        assertEquals("harbor", asked.get("query").getAsString());
        // The request carries the keyword as typed and the id of the selected type, not its label.
        assertEquals("hotel", asked.get("typeId").getAsString());

        click(inRow(list, 0, 0));
        HotelRoomListActivity rooms = next(HotelRoomListActivity.class);
        // The search result opens the room list (four rooms) rather than the room type list the
        // Discover tab opens.
        await(() -> ((RecyclerView) rooms.findViewById(R.id.room_list)).getAdapter().getItemCount() == 4);
        assertEquals("Harbor View Hotel", text(rooms.findViewById(R.id.toolbar_title)));
    }

    @Test
    public void aSearchWithNoMatchOrOfAnotherTypeFindsNothingAndABlankOneAsksNothing() throws Exception {
        DiscoverSearchActivity search = open("/bclwalletmodule/discoversearchactivity", DiscoverSearchActivity.class);
        Spinner types = search.findViewById(R.id.category);
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        EditText keyword = search.findViewById(R.id.editText);
        RecyclerView list = search.findViewById(R.id.hotel_list);

        keyword.setText("bund");
        await(() -> list.getAdapter().getItemCount() == 1);
        // A keyword that matches nothing empties the list.
        keyword.setText("bundx");
        await(() -> list.getAdapter().getItemCount() == 0);

        keyword.setText("bund");
        await(() -> list.getAdapter().getItemCount() == 1);
        // Changing the type reruns the search with the same keyword.
        types.setSelection(0); // Guesthouse: both places are hotels
        await(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("guesthouse", calls(server, "go/placeList").get(calls(server, "go/placeList").size() - 1).get("typeId").getAsString());

        // Counted before the blank search, to show the blank one adds no request.
        int asked = calls(server, "go/placeList").size();
        keyword.setText("  ");
        click(search.findViewById(R.id.search));
        assertEquals(asked, calls(server, "go/placeList").size());
        // The list stays empty from the earlier search, since nothing new was asked.
        assertTrue(list.getAdapter().getItemCount() == 0);
    }
}
