package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;

/**
 * Stands in for the wallet backend's key-sharing paths behind WalletApiService (under BASE_URL,
 * suffix "bacs"): the booker of an order shares the key of its room (go/createShare: a share in the
 * table "shares" with its link), the receiver looks the share up by its id or link (go/shareDetail)
 * and the order unit behind it (go/orderUnitDetail), and receives it (go/receiveShare): the share is
 * used up and the receiver becomes a guest of the order (its "guests"), whose key then shows in the
 * receiver's orders ({@link #holds}). A whole order is received by its reservation id and the
 * order's password ("orderPwd", MD5) instead. Calls need the login's acctoken (else code "E0000").
 */
public final class ShareHandlers {

    /** The share page the links point at (a fixed host of the code's, sent here by the settings' hosts map). */
    static final String SHARE_PAGE = "http://203.0.113.10:8008/bcllock/shareKey/index.html?shareId=";

    private ShareHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/go/createShare", call -> createShare(server, call));
        server.handle("/bacs/go/shareDetail", call -> shareDetail(server, call));
        server.handle("/bacs/go/orderUnitDetail", call -> orderUnitDetail(server, call));
        server.handle("/bacs/go/receiveShare", call -> receiveShare(server, call));
    }

    /** Whether uid booked the order or received a key of it. */
    static boolean holds(JsonObject order, String uid) {
        JsonElement guests = order.get("guests");
        return uid != null && (uid.equals(str(order, "uid"))
                || guests != null && guests.isJsonArray() && guests.getAsJsonArray().contains(new JsonPrimitive(uid)));
    }

    /** POST ShareParams {orderUnitId}: a share of that room's key, valid until the stay's check-out. */
    private static void createShare(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject order = byUnit(server, str(params(call), "orderUnitId"));
        if (order == null || !holds(order, uid)) {
            call.fail("E2001", "no such room in the user's orders");
            return;
        }
        if (!uid.equals(str(order, "uid"))) {
            call.fail("E4002", "only the booker can share this key");
            return;
        }
        if ("C".equals(str(order, "orderStateCode")) || "O".equals(str(order, "orderStateCode"))) {
            call.fail("E4003", "the stay has ended");
            return;
        }
        JsonArray shares = server.table("shares");
        JsonObject share = new JsonObject();
        synchronized (shares) {
            String id = "S" + (1001 + shares.size());
            share.addProperty("shareId", id);
            share.addProperty("recordId", id);
            share.addProperty("targetType", "orderUnit");
            share.addProperty("targetId", str(order, "orderUnitId"));
            share.addProperty("orderId", str(order, "orderId"));
            share.addProperty("createBy", uid);
            share.addProperty("startTime", LoginHandlers.now() / 1000);
            share.addProperty("endTime", order.has("checkout") ? order.get("checkout").getAsLong() : LoginHandlers.now() / 1000 + 86400);
            share.addProperty("useFlag", "0");
            share.addProperty("from", "app");
            share.addProperty("hashCode", md5(id + ":" + str(order, "orderUnitId")));
            share.addProperty("shareUrl", SHARE_PAGE + id);
            shares.add(share);
        }
        BackendServer.log("user " + uid + " shared the key of " + str(order, "orderUnitId") + " as " + str(share, "shareId"));
        call.ok(view(share));
    }

    /** POST ShareParams {shareId | shareUrl | firebaseShortUrl}: the share, while it can be received. */
    private static void shareDetail(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject share = open(server, call, find(server, params(call)), uid);
        if (share != null) {
            call.ok(view(share));
        }
    }

    /** POST StayDetailParam {orderUnitId, orgId}: the order of a room the user holds or has an open share of. */
    private static void orderUnitDetail(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        String unit = str(params(call), "orderUnitId");
        JsonObject order = byUnit(server, unit);
        boolean shared = false;
        for (JsonElement e : server.table("shares")) {
            JsonObject s = e.getAsJsonObject();
            shared |= unit != null && unit.equals(str(s, "targetId")) && "0".equals(str(s, "useFlag"))
                    && s.get("endTime").getAsLong() > LoginHandlers.now() / 1000;
        }
        if (order == null || !holds(order, uid) && !shared) {
            call.fail("E2001", "no such order");
            return;
        }
        JsonObject detail = order.deepCopy();
        detail.remove("pin");
        detail.remove("orderPwd");
        detail.remove("guests");
        call.ok(detail);
    }

    /**
     * POST ShareParams {shareId | shareUrl | firebaseShortUrl, hashCode (the order's password for a
     * share of a whole order)} or {targetType "order", targetId (reservation id), hashCode (password)}.
     */
    private static void receiveShare(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject order;
        JsonObject share = null;
        if (!empty(str(p, "shareId")) || !empty(str(p, "shareUrl")) || !empty(str(p, "firebaseShortUrl"))) {
            share = open(server, call, find(server, p), uid);
            if (share == null) {
                return;
            }
            order = byId(server, str(share, "orderId"));
        } else if ("order".equals(str(p, "targetType")) && !empty(str(p, "targetId"))) {
            order = byId(server, str(p, "targetId"));
            if (order == null) {
                call.fail("E2001", "no such reservation");
                return;
            }
        } else {
            call.fail("E1008", "a share id, share link or reservation id is required");
            return;
        }
        if (holds(order, uid)) {
            call.fail("E4005", "the key is already yours");
            return;
        }
        if ((share == null || "order".equals(str(share, "targetType")))
                && (empty(str(p, "hashCode")) || !md5(str(p, "hashCode")).equals(str(order, "orderPwd")))) {
            call.fail("E4006", "wrong password");
            return;
        }
        if (share != null) {
            share.addProperty("useFlag", "1");
            share.addProperty("receivedBy", uid);
            share.addProperty("receiveTime", LoginHandlers.now() / 1000);
        }
        if (!order.has("guests")) {
            order.add("guests", new JsonArray());
        }
        order.getAsJsonArray("guests").add(uid);
        BackendServer.log("user " + uid + " received the key of order " + str(order, "orderId") + (share == null ? "" : " by " + str(share, "shareId")));
        call.ok(null);
    }

    /** The share if it can still be received by uid, else null after answering why not. */
    private static JsonObject open(BackendServer server, BackendServer.Call call, JsonObject share, String uid) throws IOException {
        if (share == null) {
            call.fail("E4001", "no such share");
            return null;
        }
        if ("1".equals(str(share, "useFlag"))) {
            call.fail("E4004", "the share has already been received");
            return null;
        }
        if (share.get("endTime").getAsLong() <= LoginHandlers.now() / 1000) {
            call.fail("E4003", "the share has expired");
            return null;
        }
        JsonObject order = byId(server, str(share, "orderId"));
        if (order == null || "C".equals(str(order, "orderStateCode")) || "O".equals(str(order, "orderStateCode"))) {
            call.fail("E4003", "the stay has ended");
            return null;
        }
        return share;
    }

    /** The share the parameters name by id, link or short link. */
    private static JsonObject find(BackendServer server, JsonObject p) {
        for (JsonElement e : server.table("shares")) {
            JsonObject s = e.getAsJsonObject();
            for (String key : new String[]{"shareId", "shareUrl", "firebaseShortUrl"}) {
                if (!empty(str(p, key)) && str(p, key).equals(str(s, key))) {
                    return s;
                }
            }
        }
        return null;
    }

    /** ShareInfo as the app reads it: without who received it. */
    private static JsonObject view(JsonObject share) {
        JsonObject info = share.deepCopy();
        info.remove("receivedBy");
        info.remove("receiveTime");
        return info;
    }

    private static JsonObject byUnit(BackendServer server, String orderUnitId) {
        return byField(server, "orderUnitId", orderUnitId);
    }

    private static JsonObject byId(BackendServer server, String orderId) {
        return byField(server, "orderId", orderId);
    }

    private static JsonObject byField(BackendServer server, String field, String value) {
        return BackendServer.find(server.table("orders"), field, value);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
