package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.stripe.android.standin.StripeServer;

import java.io.IOException;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;

/**
 * Stands in for the wallet backend's paths behind WalletApiService (under BASE_URL, suffix "bacs")
 * that the wallet's start, tabs, door keys, push and cards use: places (table "places"), the
 * logged-in user's orders with their rooms, locks and pins (table "orders"), unlock notices (kept in
 * "unlockNotices"), push tokens ("pushTokens"), the server clock, and the card payments' Stripe keys
 * and charges (table "stripe": {"publishableKey"}; the charges go to the Stripe stand-in, which
 * answers unpaid). Calls of a user need the login's acctoken (else code "E0000").
 */
public final class WalletHandlers {

    private WalletHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/go/placeList", call -> placeList(server, call));
        server.handle("/bacs/go/orderList", call -> orderList(server, call));
        server.handle("/bacs/go/orderDetail", call -> orderDetail(server, call));
        server.handle("/bacs/go/unitPin", call -> unitPin(server, call));
        server.handle("/bacs/go/unlockNotice", call -> unlockNotice(server, call));
        server.handle("/bacs/common/getSystemTime", call -> call.ok(LoginHandlers.now() / 1000));
        server.handle("/bacs/walletapi/ptokenBindWalletaddres", call -> bindPushToken(server, call));
        server.handle("/bacs/payment/getPublicKey", call -> stripeKey(server, call));
        server.handle("/bacs/payment/createEphemeralKey", call -> ephemeralKey(server, call));
        server.handle("/bacs/payment/pay", call -> pay(server, call));
    }

    /** POST HotelParam {page, count, query, placeId, typeId}: a page of places. */
    private static void placeList(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        JsonArray matches = new JsonArray();
        for (JsonElement e : server.table("places")) {
            JsonObject place = e.getAsJsonObject();
            String query = str(p, "query");
            if ((empty(str(p, "placeId")) || str(p, "placeId").equals(str(place, "placeId")))
                    && (empty(str(p, "typeId")) || str(p, "typeId").equals(str(place, "placeType")))
                    && (empty(query) || str(place, "placeName").toLowerCase().contains(query.toLowerCase()))) {
                matches.add(HotelHandlers.listed(server, call, place));
            }
        }
        call.ok(page(matches, p));
    }

    /** POST OrderParam {page, count, filterType 0 all | 1 to check in | 2 checked in | 3 cancelled | 4 ended, searchWord}. */
    private static void orderList(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        int filter = p.has("filterType") && !p.get("filterType").isJsonNull() ? p.get("filterType").getAsInt() : 0;
        String states = new String[]{"", "ADR", "I", "C", "O"}[Math.max(0, Math.min(4, filter))];
        JsonArray rows = new JsonArray();
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            String word = empty(str(p, "searchWord")) ? "" : str(p, "searchWord").toLowerCase();
            if (ShareHandlers.holds(order, uid) && (states.isEmpty() || states.contains(str(order, "orderStateCode")))
                    && (str(order, "orderId") + " " + str(order, "placeName")).toLowerCase().contains(word)) {
                JsonObject row = order.deepCopy();
                row.remove("unitList");
                row.remove("pin");
                row.remove("guests");
                row.addProperty("relationType", uid.equals(str(order, "uid")) ? "owner" : "guest"); // a received key: "guest"
                rows.add(row);
            }
        }
        call.ok(page(rows, p));
    }

    /** POST StayDetailParam {orderId, orgId}: the user's order with its rooms (unitList) and their locks. */
    private static void orderDetail(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject order = heldOrder(server, uid, str(params(call), "orderId"));
        if (order == null) {
            call.fail("E2001", "no such order");
            return;
        }
        JsonObject detail = order.deepCopy();
        detail.remove("pin");
        call.ok(detail);
    }

    /** POST UnitParam {orderId, unitId}: the room's lock pin while the order is checked in. */
    private static void unitPin(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject order = heldOrder(server, uid, str(p, "orderId"));
        if (order == null || !String.valueOf(str(p, "unitId")).equals(str(order, "unitId"))) {
            call.fail("E2001", "no such room in the user's orders");
            return;
        }
        if (!"I".equals(str(order, "orderStateCode"))) {
            call.fail("E2002", "the order is not checked in");
            return;
        }
        call.ok(order.get("pin"));
    }

    /**
     * POST UnlockParams {lockId, lockFlag "0" opened | "1" closed}: a lock of one of the user's rooms was
     * opened or closed; kept in "unlockNotices" and as the lock's state ("open") on its room's device.
     */
    private static void unlockNotice(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        String lockId = str(p, "lockId");
        String flag = str(p, "lockFlag");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            call.fail("E1008", "lockFlag must be 0 (opened) or 1 (closed)");
            return;
        }
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (!ShareHandlers.holds(order, uid) || !order.has("unitList")) {
                continue;
            }
            for (JsonElement unit : order.getAsJsonArray("unitList")) {
                JsonArray devices = unit.getAsJsonObject().getAsJsonArray("unitDevices");
                for (int i = 0; devices != null && i < devices.size(); i++) {
                    JsonObject device = devices.get(i).getAsJsonObject();
                    if (lockId != null && lockId.equals(str(device, "deviceId"))) {
                        device.addProperty("open", "0".equals(flag));
                        JsonObject notice = new JsonObject();
                        notice.addProperty("uid", uid);
                        notice.addProperty("orderId", str(order, "orderId"));
                        notice.addProperty("lockId", lockId);
                        notice.addProperty("lockFlag", flag);
                        notice.addProperty("time", LoginHandlers.now() / 1000);
                        server.table("unlockNotices").add(notice);
                        BackendServer.log("lock " + lockId + " " + ("0".equals(flag) ? "opened" : "closed") + " by user " + uid);
                        call.ok(null);
                        return;
                    }
                }
            }
        }
        call.fail("E2003", "lock " + lockId + " is not in the user's rooms");
    }

    /** POST PTokenParam {os, pushType, ptokens, eid, action POST | DELETE}. */
    private static void bindPushToken(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        if (empty(str(p, "ptokens")) || empty(str(p, "pushType"))) {
            call.fail("E1008", "ptokens and pushType are required");
            return;
        }
        JsonArray tokens = server.table("pushTokens");
        synchronized (tokens) {
            for (int i = tokens.size() - 1; i >= 0; i--) {
                if (str(p, "ptokens").equals(str(tokens.get(i).getAsJsonObject(), "ptokens"))) {
                    tokens.remove(i);
                }
            }
            if (!"DELETE".equals(str(p, "action"))) {
                tokens.add(p);
            }
        }
        BackendServer.log(str(p, "pushType") + " push token " + str(p, "ptokens") + " " + (("DELETE".equals(str(p, "action"))) ? "removed" : "bound"));
        call.ok("ok");
    }

    private static void stripeKey(BackendServer server, BackendServer.Call call) throws IOException {
        if (uid(server, call) == null) {
            return;
        }
        call.ok(str(stripe(server), "publishableKey"));
    }

    /** POST {stripeVersion}: an ephemeral key of the user's Stripe customer ("cus_" + uid). */
    private static void ephemeralKey(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        if (empty(str(params(call), "stripeVersion"))) {
            call.fail("E1008", "stripeVersion is required");
            return;
        }
        call.ok(StripeServer.createEphemeralKey("cus_" + uid, LoginHandlers.now() / 1000 + 3600));
    }

    /** POST CreditCardParam {orderId, payAmount, payAccount (payment method id)}: charges through Stripe. */
    private static void pay(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject order = heldOrder(server, uid, str(p, "orderId"));
        if (order == null) {
            call.fail("E2001", "no such order");
            return;
        }
        long amount;
        try {
            amount = Math.round(Double.parseDouble(str(p, "payAmount")));
        } catch (Exception e) {
            call.fail("E1008", "payAmount is not a number");
            return;
        }
        String status = StripeServer.charge("cus_" + uid, str(p, "payAccount"), amount);
        BackendServer.log("charge of " + amount + " for order " + str(order, "orderId") + ": " + status);
        if (!"succeeded".equals(status)) {
            call.fail("E3001", "unpaid: " + status);
            return;
        }
        order.addProperty("payStateCode", "20");
        if ("D".equals(str(order, "orderStateCode"))) {
            order.addProperty("orderStateCode", "R");
        }
        call.ok(null);
    }

    private static JsonObject stripe(BackendServer server) {
        JsonArray table = server.table("stripe");
        return table.size() > 0 ? table.get(0).getAsJsonObject() : new JsonObject();
    }

    /** The order orderId that uid booked or holds a shared key of, or null. */
    private static JsonObject heldOrder(BackendServer server, String uid, String orderId) {
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (ShareHandlers.holds(order, uid) && orderId != null && orderId.equals(str(order, "orderId"))) {
                return order;
            }
        }
        return null;
    }
}
