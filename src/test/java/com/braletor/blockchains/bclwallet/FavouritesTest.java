/*
 * Drives the favourites feature through real screens against a recording backend: liking a place
 * from the Discover list, listing favourites, unliking, and the logged-out path. HotelStand.start
 * logs out first, so tests without HotelStand.logIn run with no user. Screens are opened by route
 * and taken from the started-activity queue with next. Outcomes are read from rendered rows,
 * toasts, the recorded request bodies in calls and the backend's favorites table.
 */
package com.braletor.blockchains.bclwallet;

import static com.braletor.blockchains.bclwallet.HotelStand.await;
import static com.braletor.blockchains.bclwallet.HotelStand.calls;
import static com.braletor.blockchains.bclwallet.HotelStand.click;
import static com.braletor.blockchains.bclwallet.HotelStand.inRow;
import static com.braletor.blockchains.bclwallet.HotelStand.next;
import static com.braletor.blockchains.bclwallet.HotelStand.open;
import static com.braletor.blockchains.bclwallet.HotelStand.text;
import static com.braletor.blockchains.bclwallet.HotelStand.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bcllogin.view.activities.LoginActivity;
import com.braletor.blockchains.bclwallet.views.activities.FavorActivity;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

/**
 * Marking places as favourites (the heart on the Discover list) and the favourites screen that the
 * drawer's "Favorites" row opens by its route, for jane (uid 10001) on the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * The route the drawer's favourites row uses, opened directly here with HotelStand.open.
     */
    private static final String FAVOURITES = "/bclwalletmodule/favoractivity";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Starts logged out, with the first tab selected and no toasts counted as read.
        server = HotelStand.start();
    }

    @After
    public void tearDown() {
        HotelStand.stop(server);
    }

    /** The Discover tab's list of places, once loaded. */
    private RecyclerView discoverList() throws InterruptedException {
        ModuleContainer home = open("/bclwalletmodule/tab/maintabmodule", ModuleContainer.class);
        // Child 1 of the tab menu is the second tab; the switch button then shows the list view
        // whose hotel_list is found through the button's parent.
        click(((ViewGroup) home.findViewById(R.id.tab_menu)).getChildAt(1));
        click(home.findViewById(R.id.switch_btn));
        RecyclerView list = ((View) home.findViewById(R.id.switch_btn).getParent()).findViewById(R.id.hotel_list);
        // Waits for both places from the backend, so rows 0 and 1 exist for inRow.
        await(() -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    private static String heart(boolean liked) {
        // Picks the filled or the empty heart glyph from string resources, compared with the like
        // view's text.
        return RuntimeEnvironment.getApplication().getString(liked ? R.string.icon_xihuan1 : R.string.icon_xihuan);
    }

    @Test
    public void aPlaceLikedOnDiscoverIsListedInFavouritesAndUnlikingItThereRemovesIt() throws Exception {
        HotelStand.logIn();
        RecyclerView places = discoverList();
        assertEquals(heart(false), text(inRow(places, 0, R.id.like)));
        click(inRow(places, 0, R.id.like));
        assertEquals("Added to favorites", toast());
        assertEquals(heart(true), text(inRow(places, 0, R.id.like)));
        // The first recorded setFaviorPlace body must carry isFavorite 1 for a like.
        assertEquals(1, calls(server, "go/setFaviorPlace").get(0).get("isFavorite").getAsInt());
        // Compared as the whole JSON string, so field order and the string type of both values
        // matter.
        assertEquals("{\"uid\":\"10001\",\"placeId\":\"P100\"}", server.table("favorites").get(0).toString());

        FavorActivity favourites = open(FAVOURITES, FavorActivity.class);
        RecyclerView list = favourites.findViewById(R.id.hotel_list);
        // A single row: only the place liked above.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Harbor View Hotel", text(inRow(list, 0, R.id.title)));
        assertEquals(heart(true), text(inRow(list, 0, R.id.like)));
        assertEquals(View.GONE, favourites.findViewById(R.id.rl_empty).getVisibility());

        click(inRow(list, 0, R.id.like));
        assertEquals("Removed from favorites", toast());
        // No await here: toast() above already waited for the reply, and the row is gone at once.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.rl_empty).getVisibility());
        assertEquals(0, server.table("favorites").size());
    }

    @Test
    public void favouritesAskALoggedOutUserToLogInAndShowAfterIt() throws Exception {
        // Seeded straight into the backend table, so the favourite exists without any like request
        // from this app.
        JsonObject liked = new JsonObject(); // jane liked the Bund Garden Inn on another phone
        liked.addProperty("uid", "10001");
        liked.addProperty("placeId", "P200");
        server.table("favorites").add(liked);

        FavorActivity favourites = open(FAVOURITES, FavorActivity.class);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.refreshLayout).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.rl_empty).getVisibility());
        // While logged out, the screen must not ask the backend for favourites.
        assertTrue(calls(server, "go/getFaviorPlaces").isEmpty());

        click(favourites.findViewById(R.id.login_btn));
        // The tap closes the favourites screen and starts the login.
        assertTrue(favourites.isFinishing());
        HotelStand.logIn(next(LoginActivity.class)); // after the login, the app comes back to the favourites
        // After the login the app starts a new favourites screen, which now loads the seeded
        // place.
        FavorActivity again = next(FavorActivity.class);
        RecyclerView list = again.findViewById(R.id.hotel_list);
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bund Garden Inn", text(inRow(list, 0, R.id.title)));
        assertEquals(View.GONE, again.findViewById(R.id.login_btn).getVisibility());
    }

    @Test
    public void aLikeWithoutLoginIsRefusedAndTheHeartStaysEmpty() throws Exception {
        RecyclerView places = discoverList();
        click(inRow(places, 1, R.id.like));
        // Waits for the server's reply; its text is not checked.
        toast(); // the server's refusal
        // Exactly one like request was sent, and the refusal left the heart and the table
        // unchanged.
        assertEquals(1, calls(server, "go/setFaviorPlace").size());
        assertEquals(heart(false), text(inRow(places, 1, R.id.like)));
        assertEquals(0, server.table("favorites").size());
    }
}
