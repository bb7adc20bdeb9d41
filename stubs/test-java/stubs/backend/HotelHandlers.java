package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.find;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.same;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;

/**
 * Stands in for the wallet backend's paths behind WalletApiService that the hotel screens use
 * (under BASE_URL, suffix "bacs"): the place types (table "hotelTypes", dictionary entries), a
 * place's share link, the logged-in user's favourite places (table "favorites": {uid, placeId}), and the room types
 * (table "unitTypes"), their plans (table "plans", products of category "Plan") and rooms (table
 * "units") of a place. A room is taken on the dates of its own blocks ("unavailableTime" in
 * seconds) and of the orders for it that are not cancelled or checked out; a room type counts its
 * active rooms free for the asked stay. Favourites need the login's acctoken (else code "E0000").
 */
public final class HotelHandlers {

    /** The place's share page (its host is the one the app's own share of a place names). */
    static final String PLACE_PAGE = "http://203.0.113.10:8008/bcllock/sharePlace/index.html?shareUrl=";

    private HotelHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/walletapi/pmsapi/getHotelType", call -> call.ok(server.table("hotelTypes")));
        server.handle("/bacs/go/placeShare", call -> sharePlace(server, call));
        server.handle("/bacs/go/setFaviorPlace", call -> setFavorite(server, call));
        server.handle("/bacs/go/getFaviorPlaces", call -> favorites(server, call));
        server.handle("/bacs/go/unitTypeAndUnitList", call -> unitTypes(server, call));
        server.handle("/bacs/go/unitTypeDetail", call -> unitTypeDetail(server, call));
        server.handle("/bacs/go/unitList", call -> units(server, call));
        server.handle("/bacs/go/unitDetail", call -> unitDetail(server, call));
    }

    /**
     * A place as the lists show it: its lowest room type price and whether it is one of the
     * logged-in caller's favourites ("1") or not ("0", always for a caller not logged in).
     */
    static JsonObject listed(BackendServer server, BackendServer.Call call, JsonObject place) {
        JsonObject row = place.deepCopy();
        double lowest = 0;
        for (JsonElement e : server.table("unitTypes")) {
            JsonObject type = e.getAsJsonObject();
            double price = Double.parseDouble(str(type, "commodityPrice"));
            if (same(str(type, "placeId"), str(place, "placeId")) && (lowest == 0 || price < lowest)) {
                lowest = price;
            }
        }
        row.addProperty("lowestPrice", lowest);
        String uid = str(LoginHandlers.current(server, call), "uid");
        row.addProperty("hasFaver", uid != null && favorite(server, uid, str(place, "placeId")) != null ? "1" : "0");
        return row;
    }

    /** POST HotelParam {placeId}: SharePlace {shareUrl}, the place's share page. */
    private static void sharePlace(BackendServer server, BackendServer.Call call) throws IOException {
        String placeId = str(params(call), "placeId");
        if (find(server.table("places"), "placeId", placeId) == null) {
            call.fail("E2201", "no such place " + placeId);
            return;
        }
        JsonObject share = new JsonObject();
        share.addProperty("shareUrl", PLACE_PAGE + placeId);
        call.ok(share);
    }

    /** POST FavorParam {placeId, isFavorite 1 add | 0 remove}. */
    private static void setFavorite(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        String placeId = str(p, "placeId");
        if (find(server.table("places"), "placeId", placeId) == null) {
            call.fail("E2201", "no such place " + placeId);
            return;
        }
        JsonArray favorites = server.table("favorites");
        synchronized (favorites) {
            JsonObject kept = favorite(server, uid, placeId);
            if (lenientNum(p, "isFavorite") == 1 && kept == null) {
                JsonObject favorite = new JsonObject();
                favorite.addProperty("uid", uid);
                favorite.addProperty("placeId", placeId);
                favorites.add(favorite);
            } else if (lenientNum(p, "isFavorite") != 1 && kept != null) {
                favorites.remove(kept);
            }
        }
        BackendServer.log("user " + uid + (lenientNum(p, "isFavorite") == 1 ? " likes " : " no longer likes ") + placeId);
        call.ok(null);
    }

    /** POST HotelParam {page, count, query}: a page of the user's favourite places. */
    private static void favorites(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        String query = str(p, "query");
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table("favorites")) {
            JsonObject place = find(server.table("places"), "placeId", str(e.getAsJsonObject(), "placeId"));
            if (same(uid, str(e.getAsJsonObject(), "uid")) && place != null
                    && (empty(query) || str(place, "placeName").toLowerCase().contains(query.toLowerCase()))) {
                rows.add(listed(server, call, place));
            }
        }
        call.ok(lenientPage(rows, p));
    }

    /** POST HotelParam {orgId, placeId, checkin, checkout (s), page, count}: the place's room types with plans. */
    private static void unitTypes(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table("unitTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (same(str(type, "placeId"), str(p, "placeId")) && (empty(str(p, "orgId")) || same(str(type, "orgId"), str(p, "orgId")))) {
                rows.add(unitType(server, type, p));
            }
        }
        call.ok(lenientPage(rows, p));
    }

    /** POST HotelParam {orgId, unitTypeId, checkin, checkout (s)}: one room type. */
    private static void unitTypeDetail(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        JsonObject type = find(server.table("unitTypes"), "unitTypeId", str(p, "unitTypeId"));
        if (type == null) {
            call.fail("E2202", "no such room type " + str(p, "unitTypeId"));
            return;
        }
        call.ok(unitType(server, type, p));
    }

    /** POST HotelParam {orgId, placeId, unitTypeId (optional), page, count}: the place's rooms. */
    private static void units(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (same(str(unit, "placeId"), str(p, "placeId"))
                    && (empty(str(p, "unitTypeId")) || same(str(unit, "unitTypeId"), str(p, "unitTypeId")))) {
                rows.add(unit(server, unit));
            }
        }
        call.ok(lenientPage(rows, p));
    }

    /** POST HotelParam {orgId, unitId}: one room with its place, facilities and taken dates. */
    private static void unitDetail(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject unit = find(server.table("units"), "unitId", str(params(call), "unitId"));
        if (unit == null) {
            call.fail("E2203", "no such room " + str(params(call), "unitId"));
            return;
        }
        call.ok(unit(server, unit));
    }

    /** UnitTypeInfo: the type with its place's fields, its plans and how many rooms are free for the stay. */
    private static JsonObject unitType(BackendServer server, JsonObject type, JsonObject p) {
        JsonObject row = type.deepCopy();
        JsonObject place = find(server.table("places"), "placeId", str(type, "placeId"));
        row.add("placeName", place.get("placeName"));
        row.add("placeAddress", place.get("placeAddress"));
        row.add("placeLat", place.get("placeLat"));
        row.add("placeLong", place.get("placeLong"));
        JsonArray plans = new JsonArray();
        for (JsonElement e : server.table("plans")) {
            if (same(str(e.getAsJsonObject(), "unitTypeId"), str(type, "unitTypeId"))) {
                plans.add(e);
            }
        }
        row.add("planList", plans);
        row.addProperty("unitNum", freeUnits(server, type, lenientNum(p, "checkin"), lenientNum(p, "checkout")));
        return row;
    }

    /**
     * How many active rooms of the type are free for the stay [checkin, checkout) (s), any stay when checkin is 0:
     * less the bookings of the type that hold no room yet (not cancelled or checked out) and overlap the stay.
     */
    static int freeUnits(BackendServer server, JsonObject type, long checkin, long checkout) {
        int free = 0;
        for (JsonElement e : server.table("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (same(str(unit, "unitTypeId"), str(type, "unitTypeId")) && lenientNum(unit, "unitActive") > 0
                    && (checkin <= 0 || free(taken(server, unit), checkin, checkout))) {
                free++;
            }
        }
        for (JsonElement e : checkin <= 0 ? new JsonArray() : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            JsonArray rooms = order.has("unitList") ? order.getAsJsonArray("unitList") : new JsonArray();
            if (empty(str(order, "unitId")) && !"C".equals(str(order, "orderStateCode")) && !"O".equals(str(order, "orderStateCode"))
                    && rooms.size() > 0 && same(str(rooms.get(0).getAsJsonObject(), "unitTypeId"), str(type, "unitTypeId"))
                    && lenientNum(order, "checkin") < checkout && checkin < lenientNum(order, "checkout")) {
                free--;
            }
        }
        return Math.max(0, free);
    }

    /** HotelRoomInfo: the room with its type's names and facilities, its place, host and taken dates. */
    private static JsonObject unit(BackendServer server, JsonObject unit) {
        JsonObject row = unit.deepCopy();
        JsonObject type = find(server.table("unitTypes"), "unitTypeId", str(unit, "unitTypeId"));
        JsonObject place = find(server.table("places"), "placeId", str(unit, "placeId"));
        for (String key : new String[]{"unitTypeNameEn", "unitTypeNameZh", "unitTypeNameJa", "supportList"}) {
            row.add(key, type.get(key));
        }
        row.add("unitType", type.get("unitTypeNameEn"));
        for (String key : new String[]{"placeName", "placeLat", "placeLong", "hostName", "hostPhoto", "deviceNum"}) {
            row.add(key, place.get(key));
        }
        row.add("address", place.get("placeAddress"));
        row.add("unavailableTime", taken(server, unit));
        return row;
    }

    /** The room's taken stays {checkin, checkout} (s): its own blocks and its orders not cancelled or checked out. */
    private static JsonArray taken(BackendServer server, JsonObject unit) {
        JsonArray taken = new JsonArray();
        if (unit.has("unavailableTime") && unit.get("unavailableTime").isJsonArray()) {
            taken.addAll(unit.getAsJsonArray("unavailableTime"));
        }
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            String state = str(order, "orderStateCode");
            if (same(str(unit, "unitId"), str(order, "unitId")) && !"C".equals(state) && !"O".equals(state)) {
                JsonObject stay = new JsonObject();
                stay.add("checkin", order.get("checkin"));
                stay.add("checkout", order.get("checkout"));
                taken.add(stay);
            }
        }
        return taken;
    }

    private static boolean free(JsonArray taken, long checkin, long checkout) {
        for (JsonElement e : taken) {
            if (lenientNum(e.getAsJsonObject(), "checkin") < checkout && checkin < lenientNum(e.getAsJsonObject(), "checkout")) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject favorite(BackendServer server, String uid, String placeId) {
        for (JsonElement e : server.table("favorites")) {
            JsonObject favorite = e.getAsJsonObject();
            if (same(uid, str(favorite, "uid")) && same(placeId, str(favorite, "placeId"))) {
                return favorite;
            }
        }
        return null;
    }

    /** page(all, page, count) of p's page (from 1) and count (20 unless above 0), each 0 when it is no number. */
    private static JsonObject lenientPage(JsonArray all, JsonObject p) {
        return page(all, (int) Math.max(1, lenientNum(p, "page")), lenientNum(p, "count") > 0 ? (int) lenientNum(p, "count") : 20);
    }

    /** The number under key, 0 when missing, null or no number. */
    private static long lenientNum(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (RuntimeException notNumber) {
            return 0;
        }
    }
}
