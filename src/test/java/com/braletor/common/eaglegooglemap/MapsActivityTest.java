/*
 * Tests the map screen against a GoogleMap built over recording proxies, reaching the screen by
 * its route the way the hotel and bench screens do. engine() builds a proxy for any map-engine
 * interface and records each call as text such as "addMarker(...)". openForPlace() opens
 * MapsActivity with a Location extra and checks that the map fragment reports missing Play
 * services. It then installs a recording camera-update factory and hands a map to the screen's
 * delegate. The tests read the recorded calls, permission requests, toasts, dialogs and started
 * intents, and texts() flattens view text for these asserts.
 */
package com.braletor.common.eaglegooglemap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletor.common.eaglegooglemap.view.delegates.GoogleMapDelegate;
import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.module.ModuleContainer;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play services is absent, so the maps library never hands over a map. The test builds the
 * library's GoogleMap over a recording map engine (the part Play services would run) and hands it to
 * the screen as the library would, to follow what the code asks of the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * Recorded map calls in order. The asserts look up exact strings, so the formatting in
     * engine() must match them.
     */
    private final List<String> mapCalls = new ArrayList<>();

    private <T> T engine(Class<T> type) {
        // One handler serves every method of the proxied interface. It is called again for nested
        // interfaces.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName()).append('(');
            for (int i = 0; args != null && i < args.length; i++) {
                // Wrapped arguments are unwrapped. A camera update then prints as the call text it
                // was built from, giving "animateCamera(newLatLngZoom(...))".
                Object arg = args[i] instanceof IObjectWrapper ? ObjectWrapper.unwrap((IObjectWrapper) args[i]) : args[i];
                if (arg instanceof MarkerOptions) {
                    // MarkerOptions prints as its position and quoted title, which is enough to
                    // check where the marker went and what it says.
                    arg = ((MarkerOptions) arg).getPosition() + " \"" + ((MarkerOptions) arg).getTitle() + "\"";
                }
                call.append(i > 0 ? ", " : "").append(arg);
            }
            call.append(')');
            // Factory methods that return a wrapper stand for camera updates. They are returned as
            // wrapped text and left out of mapCalls, since only their use in animateCamera
            // matters.
            if (method.getReturnType() == IObjectWrapper.class) {
                return ObjectWrapper.wrap(call.toString()); // a camera update
            }
            mapCalls.add(call.toString());
            // Returned interfaces, such as settings objects, get their own recording proxy so
            // chained calls are recorded too. asBinder returns null instead, which stops it
            // recursing.
            if (method.getReturnType().isInterface() && !method.getName().equals("asBinder")) {
                return engine(method.getReturnType());
            }
            // Boolean methods answer false and all others null.
            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /** Opens the map screen by its route as the hotel screens do; the library then hands over its map. */
    private MapsActivity openForPlace() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider name doubles as the place name that the screen shows as its title.
        Location hotel = new Location("Bund Hotel");
        hotel.setLatitude(31.2304);
        hotel.setLongitude(121.4737);
        Bundle extras = new Bundle();
        extras.putParcelable("loc", hotel);
        ActivityStack.getInstance().navigateTo(from, "/eaglegooglemap/mapsactivity", extras, -1);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Without Play services, the map fragment shows a message about Google Play services
        // instead of a map.
        assertTrue(texts(maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).contains("Google Play services"));
        // Hands CameraUpdateFactory the recording factory, so the camera updates the screen builds
        // come back as wrapped call text.
        CameraUpdateFactory.zza(engine(ICameraUpdateFactoryDelegate.class));
        ((GoogleMapDelegate) maps.getMapDelegate()).onMapReady(new GoogleMap(engine(IGoogleMapDelegate.class)));
        return maps;
    }

    private static String texts(View v) {
        // A TextView contributes its text plus a newline. Groups are walked depth-first, and other
        // views add nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void mapScreenShowsThePlaceAsksForLocationAndHandsOffToTheMapsApp() {
        MapsActivity maps = openForPlace();
        assertEquals("Bund Hotel", ((TextView) maps.findViewById(R.id.toolbar_title)).getText().toString());
        ShadowActivity.PermissionsRequest asked = shadowOf(maps).getLastRequestedPermission();
        // The screen asks for fine and coarse location together under request code 7. That code is
        // passed back below.
        assertEquals(7, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                asked.requestedPermissions);
        shadowOf(maps.getApplication()).grantPermissions(asked.requestedPermissions);
        // 0 is PERMISSION_GRANTED for both. After this the location layer turns on, the camera
        // moves to the place at zoom 12, and the marker is added.
        maps.onRequestPermissionsResult(7, asked.requestedPermissions, new int[]{0, 0});
        assertTrue(mapCalls.toString(), mapCalls.contains("setMyLocationEnabled(true)"));
        assertTrue(mapCalls.toString(), mapCalls.contains("animateCamera(newLatLngZoom(lat/lng: (31.2304,121.4737), 12.0))"));
        assertTrue(mapCalls.toString(), mapCalls.contains("addMarker(lat/lng: (31.2304,121.4737) \"Bund Hotel\")"));

        maps.findViewById(R.id.open_google_nav).performClick();
        // With no maps app able to take the navigation intent, the button only shows a toast.
        assertEquals("Please install google map", ShadowToast.getTextOfLatestToast());
        ComponentName mapsApp = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // Registers a maps app whose VIEW filter accepts the google.navigation scheme, so the
        // intent now resolves.
        shadowOf(maps.getPackageManager()).addActivityIfNotPresent(mapsApp);
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(maps.getPackageManager()).addIntentFilterForActivity(mapsApp, navigation);
        // Clears earlier starts so the next read returns the navigation hand-off.
        shadowOf(maps).clearNextStartedActivities();
        maps.findViewById(R.id.open_google_nav).performClick();
        Intent handOff = shadowOf(maps).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", handOff.getPackage());
        // The hand-off targets the maps package with a navigation URI of q=latitude,longitude.
        assertEquals("google.navigation:q=31.2304,121.4737", handOff.getData().toString());
    }

    @Test
    public void theBenchShowsItsTestPlaceOnTheMapScreen() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.getInstance().navigateTo(from, "/eaglegooglemap/eaglegooglemapnativemodule", null, -1);
        ModuleContainer bench = Robolectric.buildActivity(ModuleContainer.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The bench's button opens the map screen with its own test place.
        bench.findViewById(R.id.google_map).performClick();
        Intent opened = shadowOf(bench).getNextStartedActivity();
        // The delta of 1e-9 checks the bench's latitude to all six decimals.
        assertEquals(31.230416, opened.<Location>getParcelableExtra("loc").getLatitude(), 1e-9);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, opened).setup().get();
        assertEquals("test", ((TextView) maps.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void refusedLocationTurnsTheLayerOffAndExplainsWhy() {
        MapsActivity maps = openForPlace();
        // -1 is PERMISSION_DENIED for both permissions.
        maps.onRequestPermissionsResult(7, shadowOf(maps).getLastRequestedPermission().requestedPermissions, new int[]{-1, -1});
        assertTrue(mapCalls.toString(), mapCalls.contains("setMyLocationEnabled(false)"));
        // On refusal no marker is added, and a dialog shows the location-permission hint.
        assertFalse(mapCalls.toString().contains("addMarker"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(maps.getString(R.string.location_permission_hint)));
    }
}
