/*
 * Each handler checks the caller's acctoken through LoginHandlers.uid, then reads and changes the
 * server's shared in-memory JSON tables in place and answers with ok or a coded fail; check-in and
 * check-out run one at a time under the orders table's lock, and a single Random with a fixed seed
 * makes both the lock pins and the KYC codes, so the same calls in the same order get the same
 * values on every run.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixrerex.standin.IdentityServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;
import static stubs.backend.OrderHandlers.bookedOrder;

/**
 * Stands in for the wallet backend's paths behind WalletApiService (under BASE_URL, suffix "bacs")
 * of a stay and the user's identity: check-in of an order (table "orders", the unit chosen from
 * "units" of the order's unit type when it has none yet, a new lock pin, the peers' passport photos
 * uploaded before into "orderImages"), check-out, the unit types free for an order, the KYC record
 * (table "kyc": the form, a code mailed for it, the ID scan whose reference the vendor's identity
 * server, com.ixrerex.standin.IdentityServer, is asked about), the dictionaries ("dicts"), the
 * user's messages ("messages") and news articles ("news"). Calls of a user need the login's
 * acctoken (else code "E0000").
 */
public final class StayHandlers {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final long MINUTE = 60000;

    private StayHandlers() {
    }

    static void register(BackendServer server) {
        Random random = new Random(20261217L);
        Object lock = server.table("orders");
        server.handle("/bacs/go/checkin", call -> {
            synchronized (lock) {
                checkIn(server, call, random);
            }
        });
        server.handle("/bacs/go/checkout", call -> {
            synchronized (lock) {
                checkOut(server, call);
            }
        });
        server.handle("/bacs/go/availableOrderUnitType", call -> availableUnitTypes(server, call));
        server.handle("/bacs/file/image/upload/order", call -> uploadOrderImage(server, call));
        server.handle("/bacs/kyc/check", call -> kycCheck(server, call));
        server.handle("/bacs/kyc/sendVcode", call -> kycSendCode(server, call, random));
        server.handle("/bacs/kyc/register", call -> kycRegister(server, call));
        server.handle("/bacs/kyc/rptScanReference", call -> kycScanReference(server, call));
        server.handle("/bacs/common/getDict", call -> dictionary(server, call));
        server.handle("/bacs/walletapi/msg/getMsgList", call -> messages(server, call));
        server.handle("/bacs/walletapi/walletDiscover/getNewsDetail", call -> newsDetail(server, call));
    }

    /**
     * POST CheckInParam {orgId, orderId, unitId, unitTypeId, tenantList [{tenantName, imgList}]}: an
     * order waiting for its guest ("A") within its stay is checked in ("I") to its room, or to a free
     * room of unitTypeId, with a new pin; an order that needs self verification needs a verified KYC
     * record, and each peer's photos must be ones uploaded for this order. Answers CheckInInfo.
     */
    private static void checkIn(BackendServer server, BackendServer.Call call, Random random) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject order = bookedOrder(server, uid, str(p, "orderId"));
        if (order == null) {
            call.fail("E2001", "no such order");
            return;
        }
        if (!"A".equals(str(order, "orderStateCode"))) {
            call.fail("E2004", "order " + str(order, "orderId") + " can't be checked in (state " + str(order, "orderStateCode") + ")");
            return;
        }
        long now = LoginHandlers.now() / 1000;
        if (now >= order.get("checkout").getAsLong()) {
            call.fail("E2004", "the stay has ended");
            return;
        }
        if ((!order.has("selfVerify") || order.get("selfVerify").isJsonNull() || order.get("selfVerify").getAsInt() == 1)
                && kycStatus(server, uid) != 1) {
            call.fail("E2006", "the guest's identity is not verified (KYC)");
            return;
        }
        JsonArray tenants = p.has("tenantList") && p.get("tenantList").isJsonArray() ? p.getAsJsonArray("tenantList") : new JsonArray();
        for (JsonElement t : tenants) {
            JsonObject tenant = t.getAsJsonObject();
            if (empty(str(tenant, "tenantName")) || !tenant.has("imgList") || tenant.getAsJsonArray("imgList").size() == 0) {
                call.fail("E1008", "each tenant needs a name and a passport photo");
                return;
            }
            for (JsonElement url : tenant.getAsJsonArray("imgList")) {
                if (url.isJsonNull() || image(server, str(order, "orderId"), url.getAsString()) == null) {
                    call.fail("E2007", "photo " + url + " was not uploaded for this order");
                    return;
                }
            }
        }
        JsonObject unit = empty(str(order, "unitId")) ? freeUnit(server, order, str(p, "unitTypeId")) : unit(server, order);
        if (unit == null) {
            call.fail("E2005", empty(str(p, "unitTypeId")) ? "choose a room type" : "no free room of that type");
            return;
        }
        JsonObject bill = order.has("unitList") && order.getAsJsonArray("unitList").size() > 0 ? order.getAsJsonArray("unitList").get(0).getAsJsonObject() : null;
        if (bill == null) {
            bill = new JsonObject();
            bill.addProperty("unitTypeId", str(unit, "unitTypeId"));
            bill.addProperty("customerNum", order.get("customerNum").getAsInt());
            bill.add("checkin", order.get("checkin"));
            bill.add("checkout", order.get("checkout"));
            bill.add("unitDevices", new JsonArray());
            order.add("unitList", new JsonArray());
            order.getAsJsonArray("unitList").add(bill);
        }
        bill.addProperty("unitId", str(unit, "unitId"));
        bill.addProperty("unitNo", str(unit, "unitNo"));
        bill.addProperty("orderUnitState", "I");
        order.addProperty("unitId", str(unit, "unitId"));
        order.addProperty("unitNo", str(unit, "unitNo"));
        order.addProperty("orderStateCode", "I");
        order.addProperty("checkinTime", now);
        order.add("tenantList", tenants);
        JsonObject pin = new JsonObject();
        pin.addProperty("masterId", "00");
        pin.addProperty("pin", String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000)));
        pin.addProperty("panelPin", String.format("%06d", random.nextInt(1000000)));
        pin.addProperty("startTime", now);
        pin.add("endTime", order.get("checkout"));
        order.add("pin", pin);
        BackendServer.log("order " + str(order, "orderId") + " checked in to room " + str(unit, "unitNo") + " with " + tenants.size() + " peer(s)");

        JsonObject info = new JsonObject();
        for (String key : new String[]{"orderId", "orgId", "placeId", "unitId", "orderUnitId", "unitNo", "checkout", "unitNum"}) {
            info.add(key, order.get(key));
        }
        info.addProperty("orderContact", empty(str(order, "orderContact")) ? str(account(server, uid), "name") : str(order, "orderContact"));
        info.addProperty("checkin", now);
        info.addProperty("customerNum", 1 + tenants.size());
        info.addProperty("unitPin", str(pin, "pin"));
        info.add("deviceList", bill.has("unitDevices") ? bill.get("unitDevices") : new JsonArray());
        info.addProperty("orderUnitState", "I");
        call.ok(info);
    }

    /** POST CheckOutParam {orderId, orgId, unitId}: a checked-in order ("I") is left ("O"); its pin stops. */
    private static void checkOut(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject order = bookedOrder(server, call);
        if (order == null) {
            return;
        }
        if (!"I".equals(str(order, "orderStateCode"))) {
            call.fail("E2002", "the order is not checked in");
            return;
        }
        order.addProperty("orderStateCode", "O");
        order.addProperty("checkoutTime", LoginHandlers.now() / 1000);
        for (JsonElement bill : order.has("unitList") ? order.getAsJsonArray("unitList") : new JsonArray()) {
            bill.getAsJsonObject().addProperty("orderUnitState", "O");
        }
        order.remove("pin");
        BackendServer.log("order " + str(order, "orderId") + " checked out of room " + str(order, "unitNo"));
        call.ok(null);
    }

    /** POST CheckInParam {orgId, orderId}: the active unit types of the order's place with a room free for its stay. */
    private static void availableUnitTypes(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject order = bookedOrder(server, call);
        if (order == null) {
            return;
        }
        JsonArray types = new JsonArray();
        for (JsonElement e : server.table("unitTypes")) {
            JsonObject type = e.getAsJsonObject();
            if (str(order, "placeId").equals(str(type, "placeId")) && type.get("unitTypeActive").getAsInt() == 1
                    && freeUnit(server, order, str(type, "unitTypeId")) != null) {
                types.add(type);
            }
        }
        call.ok(types);
    }

    /**
     * POST OrderImageParams {imageBase64 (a data URI), orgId, orderId, name}: keeps a photo of the
     * order's guest that name names; answers UploadImageResult with the photo's URL.
     */
    private static void uploadOrderImage(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject order = bookedOrder(server, call);
        if (order == null) {
            return;
        }
        JsonObject p = params(call);
        String data = String.valueOf(str(p, "imageBase64"));
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length < 4 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            call.fail("E1008", "imageBase64 is not a JPEG image");
            return;
        }
        if (empty(str(p, "name"))) {
            call.fail("E1008", "name is required");
            return;
        }
        JsonArray images = server.table("orderImages");
        JsonObject image = new JsonObject();
        synchronized (images) {
            String id = "IMG" + (images.size() + 1);
            int index = 1;
            for (JsonElement e : images) {
                if (str(order, "orderId").equals(str(e.getAsJsonObject(), "targetId"))) {
                    index++;
                }
            }
            image.addProperty("id", id);
            image.addProperty("imgOrder", String.valueOf(index));
            image.addProperty("imgPath", "order/" + str(order, "orderId") + "/" + id + ".jpg");
            image.addProperty("imgUrl", "/files/order/" + str(order, "orderId") + "/" + id + ".jpg");
            image.addProperty("orgId", str(order, "orgId"));
            image.addProperty("targetId", str(order, "orderId"));
            image.addProperty("targetName", str(p, "name"));
            image.addProperty("targetType", "order");
            image.addProperty("size", bytes.length);
            images.add(image);
        }
        BackendServer.log("photo " + str(image, "imgPath") + " of " + str(p, "name") + " (" + bytes.length + " bytes) uploaded");
        call.ok(image);
    }

    /** GET: the user's KYC record (status 0 when none: -1 failed, 1 verified, 2 in review). */
    private static void kycCheck(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject kyc = kyc(server, uid);
        if (kyc == null) {
            kyc = new JsonObject();
            kyc.addProperty("status", 0);
        }
        JsonObject shown = kyc.deepCopy();
        shown.remove("uid");
        shown.remove("scanReference");
        call.ok(shown);
    }

    /** POST KycParam {email}: mails (prints) a 6-digit code for the KYC form, good for 10 minutes. */
    private static void kycSendCode(BackendServer server, BackendServer.Call call, Random random) throws IOException {
        if (uid(server, call) == null) {
            return;
        }
        String email = str(params(call), "email");
        if (email == null || !EMAIL.matcher(email).matches()) {
            call.fail("E1008", "a valid email is required");
            return;
        }
        JsonArray codes = server.table("vcodes");
        String code;
        synchronized (codes) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                JsonObject c = codes.get(i).getAsJsonObject();
                if (email.equals(str(c, "sid")) && "kyc".equals(str(c, "vtype"))) {
                    codes.remove(i);
                }
            }
            code = String.format("%06d", random.nextInt(1000000));
            JsonObject c = new JsonObject();
            c.addProperty("sid", email);
            c.addProperty("area", "");
            c.addProperty("vtype", "kyc");
            c.addProperty("code", code);
            c.addProperty("expires", LoginHandlers.now() + 10 * MINUTE);
            codes.add(c);
        }
        BackendServer.log("verification code " + code + " sent to " + email + " (kyc)");
        call.ok(null);
    }

    /**
     * POST KycParam {surnam, name, gender M|F, birthday yyyyMMdd, country, zipcode, telphone, email,
     * code, address}: keeps the form (status 0, the ID scan to come); a verified or in-review record
     * stays as it is. Without an email on the account, the email's code is required. Answers {status}.
     */
    private static void kycRegister(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject kyc = kyc(server, uid);
        if (kyc != null && (kyc.get("status").getAsInt() == 1 || kyc.get("status").getAsInt() == 2)) {
            JsonObject status = new JsonObject();
            status.add("status", kyc.get("status"));
            call.ok(status);
            return;
        }
        for (String key : new String[]{"surnam", "name", "gender", "birthday", "country", "zipcode", "telphone", "email", "address"}) {
            if (empty(str(p, key))) {
                call.fail("E1008", key + " is required");
                return;
            }
        }
        if (!"M".equals(str(p, "gender")) && !"F".equals(str(p, "gender")) || !str(p, "birthday").matches("\\d{8}")
                || !EMAIL.matcher(str(p, "email")).matches()) {
            call.fail("E1008", "gender (M or F), birthday (yyyyMMdd) or email is malformed");
            return;
        }
        if (empty(str(account(server, uid), "email")) && !takeCode(server, str(p, "email"), str(p, "code"))) {
            call.fail("E1003", "vcode mismatch");
            return;
        }
        if (kyc == null) {
            kyc = new JsonObject();
            kyc.addProperty("uid", uid);
            server.table("kyc").add(kyc);
        }
        for (String key : new String[]{"surnam", "name", "gender", "birthday", "country", "zipcode", "telphone", "email", "address"}) {
            kyc.addProperty(key, str(p, key));
        }
        kyc.addProperty("status", 0);
        kyc.remove("desc");
        BackendServer.log("KYC form of user " + uid + " kept; waiting for the ID scan");
        JsonObject status = new JsonObject();
        status.addProperty("status", 0);
        call.ok(status);
    }

    /**
     * POST KycParam {scanReference}: the ID scan of the user's form, looked up at the identity
     * vendor: verified (1, with the document's number and type) when the document's names
     * are the form's, else failed (-1, with the reason in desc).
     */
    private static void kycScanReference(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject kyc = kyc(server, uid);
        if (kyc == null) {
            call.fail("E4001", "fill in the KYC form first");
            return;
        }
        Map<String, String> scan = IdentityServer.get().scanData(
                IdentityServer.basic(IdentityServer.MERCHANT_TOKEN, IdentityServer.MERCHANT_SECRET), str(params(call), "scanReference"));
        if (scan == null) {
            call.fail("E4002", "unknown scan reference");
            return;
        }
        kyc.addProperty("scanReference", str(params(call), "scanReference"));
        if (sameName(scan.get("first"), str(kyc, "surnam")) && sameName(scan.get("last"), str(kyc, "name"))) {
            kyc.addProperty("status", 1);
            kyc.addProperty("idno", scan.get("number"));
            kyc.addProperty("idtype", scan.get("type") == null ? "IDENTITY_CARD" : scan.get("type"));
            kyc.remove("desc");
        } else {
            kyc.addProperty("status", -1);
            kyc.addProperty("desc", "The document is " + scan.get("first") + " " + scan.get("last") + "'s, not the name in the form.");
        }
        BackendServer.log("KYC of user " + uid + ": status " + kyc.get("status"));
        call.ok(null);
    }

    /** POST DictionaryParam {dictCategory, page, count}: that dictionary's entries, a page of them. */
    private static void dictionary(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        JsonArray entries = new JsonArray();
        for (JsonElement e : server.table("dicts")) {
            if (String.valueOf(str(p, "dictCategory")).equals(str(e.getAsJsonObject(), "dictCategory"))) {
                entries.add(e);
            }
        }
        call.ok(page(entries, p).getAsJsonArray("list"));
    }

    /** POST MessageParam {page, count, type 1 order | 2 system | 3 hotel | null all}: the user's messages, newest first. */
    private static void messages(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : server.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ((empty(str(m, "uid")) || uid.equals(str(m, "uid"))) && (empty(str(p, "type")) || str(p, "type").equals(str(m, "type")))) {
                mine.add(m);
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        JsonArray sorted = new JsonArray();
        for (JsonObject m : mine) {
            sorted.add(m);
        }
        call.ok(page(sorted, p).getAsJsonArray("list"));
    }

    /** POST DiscoverParams {id}: the news article with its HTML body. */
    private static void newsDetail(BackendServer server, BackendServer.Call call) throws IOException {
        String id = str(params(call), "id");
        for (JsonElement e : server.table("news")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                call.ok(e);
                return;
            }
        }
        call.fail("E5001", "no such article");
    }

    /** A room of the order's place and that type, active and free for the order's stay (no other stay in it, not closed then). */
    private static JsonObject freeUnit(BackendServer server, JsonObject order, String unitTypeId) {
        long in = order.get("checkin").getAsLong();
        long out = order.get("checkout").getAsLong();
        for (JsonElement e : server.table("units")) {
            JsonObject unit = e.getAsJsonObject();
            if (unitTypeId == null || !unitTypeId.equals(str(unit, "unitTypeId")) || !str(order, "placeId").equals(str(unit, "placeId"))
                    || unit.get("unitActive").getAsInt() != 1) {
                continue;
            }
            boolean free = true;
            for (JsonElement c : unit.getAsJsonArray("unavailableTime")) {
                free &= !overlaps(in, out, c.getAsJsonObject().get("checkin").getAsLong(), c.getAsJsonObject().get("checkout").getAsLong());
            }
            for (JsonElement o : server.table("orders")) {
                JsonObject other = o.getAsJsonObject();
                free &= other == order || !str(unit, "unitId").equals(str(other, "unitId")) || "O".equals(str(other, "orderStateCode"))
                        || "C".equals(str(other, "orderStateCode")) || !overlaps(in, out, other.get("checkin").getAsLong(), other.get("checkout").getAsLong());
            }
            if (free) {
                return unit;
            }
        }
        return null;
    }

    private static boolean overlaps(long in, long out, long otherIn, long otherOut) {
        return in < otherOut && otherIn < out;
    }

    /** The order's own room: its row in "units", else as the order names it. */
    private static JsonObject unit(BackendServer server, JsonObject order) {
        for (JsonElement e : server.table("units")) {
            if (str(order, "unitId").equals(str(e.getAsJsonObject(), "unitId"))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject unit = new JsonObject();
        unit.addProperty("unitId", str(order, "unitId"));
        unit.addProperty("unitNo", str(order, "unitNo"));
        return unit;
    }

    private static JsonObject image(BackendServer server, String orderId, String url) {
        for (JsonElement e : server.table("orderImages")) {
            if (orderId.equals(str(e.getAsJsonObject(), "targetId")) && url.equals(str(e.getAsJsonObject(), "imgUrl"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int kycStatus(BackendServer server, String uid) {
        JsonObject kyc = kyc(server, uid);
        return kyc == null ? 0 : kyc.get("status").getAsInt();
    }

    private static JsonObject kyc(BackendServer server, String uid) {
        for (JsonElement e : server.table("kyc")) {
            if (uid.equals(str(e.getAsJsonObject(), "uid"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Uses up the unexpired KYC code mailed to email when it matches. */
    private static boolean takeCode(BackendServer server, String email, String code) {
        JsonArray codes = server.table("vcodes");
        synchronized (codes) {
            for (int i = 0; i < codes.size(); i++) {
                JsonObject c = codes.get(i).getAsJsonObject();
                if (email.equals(str(c, "sid")) && "kyc".equals(str(c, "vtype")) && c.get("expires").getAsLong() > LoginHandlers.now()
                        && str(c, "code").equals(code)) {
                    codes.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameName(String a, String b) {
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }

    private static JsonObject account(BackendServer server, String uid) {
        JsonObject account = LoginHandlers.find(server, "uid", uid);
        return account == null ? new JsonObject() : account;
    }
}
