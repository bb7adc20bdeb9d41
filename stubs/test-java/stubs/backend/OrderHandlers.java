/*
 * Serves the booking paths from the server's in-memory tables. Products are the "plans" and
 * "extras" tables joined, cancellation tiers come from "cancelPolicies", and new orders and
 * invoices are appended to "orders" and "invoices". createOrder finds the caller through
 * LoginHandlers.uid, then checks the place, room type, room, dates, guest limit and free dates. It
 * prices each product as the whole-number part of price times count, and rejects the order when
 * these sums differ from the body's. An accepted order starts in state "A". cancelOrder turns an
 * "A" order into "C" with the fee of the smallest tier whose hours cover the time left before
 * check-in. createInvoice needs an order in state "O".
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.find;
import static stubs.backend.BackendServer.num;
import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.same;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;

/**
 * Stands in for the wallet backend's booking and order paths behind WalletApiService (under
 * BASE_URL, suffix "bacs") that booking a room, cancelling and invoicing an order use: a place's
 * products (plans of table "plans", extra services of table "extras"), its cancellation tiers (table
 * "cancelPolicies": timeNum, timeUnit day | hour, charge), new orders (table "orders", checked
 * against the catalogue's prices and taxes, the room's limit and its free dates in "units" and
 * "orders", or a free room of the type when no room is chosen), cancellation under the place's
 * tiers, and invoices of checked-out orders (kept in "invoices"). Calls of a user need the login's
 * acctoken (else code "E0000").
 */
public final class OrderHandlers {

    private OrderHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/common/getCommodity", call -> commodities(server, call));
        server.handle("/bacs/go/placePolicyList", call -> policies(server, call));
        server.handle("/bacs/go/createOrder", call -> createOrder(server, call));
        server.handle("/bacs/go/cancelOrder", call -> cancelOrder(server, call));
        server.handle("/bacs/go/createInvoice", call -> createInvoice(server, call));
        server.handle("/bacs/go/invoiceDetail", call -> invoiceDetail(server, call));
    }

    /** POST HotelParam {placeId, commodityCategory Plan | AdditionalService | AccommodationService, unitTypeId}. */
    private static void commodities(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        String category = str(p, "commodityCategory");
        String unitTypeId = str(p, "unitTypeId");
        JsonArray list = new JsonArray();
        for (JsonElement e : catalogue(server)) {
            JsonObject product = e.getAsJsonObject();
            if (same(str(p, "placeId"), str(product, "placeId"))
                    && (empty(category) || category.equals(str(product, "commodityCategory")))
                    && (empty(unitTypeId) || empty(str(product, "unitTypeId")) || unitTypeId.equals(str(product, "unitTypeId")))) {
                list.add(product);
            }
        }
        call.ok(list);
    }

    /** POST HotelParam {orgId, placeId, page, count}: a page of the place's cancellation tiers. */
    private static void policies(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        call.ok(page(placePolicies(server, str(p, "placeId")), p));
    }

    /**
     * POST CreateOrderParam {orgId, placeId, order contact fields, customerNum, orderMoney,
     * orderTaxMoney, commodityList, checkin, checkout (s), unitList [{unitId, unitTypeId, ...}]}.
     */
    private static void createOrder(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        JsonObject place = find(server.table("places"), "placeId", str(p, "placeId"));
        JsonArray units = p.has("unitList") && p.get("unitList").isJsonArray() ? p.getAsJsonArray("unitList") : new JsonArray();
        if (place == null || units.size() != 1) {
            call.fail("E2101", "an order needs a place and one room");
            return;
        }
        JsonObject unitOrder = units.get(0).getAsJsonObject();
        JsonObject type = find(server.table("unitTypes"), "unitTypeId", str(unitOrder, "unitTypeId"));
        JsonObject unit = empty(str(unitOrder, "unitId")) ? null : find(server.table("units"), "unitId", str(unitOrder, "unitId"));
        if (type == null || !same(str(type, "placeId"), str(place, "placeId"))
                || (!empty(str(unitOrder, "unitId")) && (unit == null || !same(str(unit, "unitTypeId"), str(type, "unitTypeId"))))) {
            call.fail("E2101", "no such room type or room in " + str(place, "placeName"));
            return;
        }
        long checkin = num(p, "checkin");
        long checkout = num(p, "checkout");
        if (checkout <= checkin) {
            call.fail("E2102", "check-out must come after check-in");
            return;
        }
        long guests = num(p, "customerNum");
        long limit = unit != null ? num(unit, "unitLimitNum") : num(type, "limitNum");
        if (guests < 1 || (limit > 0 && guests > limit)) {
            call.fail("E2104", "the room takes 1 to " + limit + " guests");
            return;
        }
        if (unit != null && (num(unit, "unitActive") != 1 || !free(server, unit, checkin, checkout))) {
            call.fail("E2105", "room " + str(unit, "unitNo") + " is not free on those dates");
            return;
        }
        if (unit == null && HotelHandlers.freeUnits(server, type, checkin, checkout) == 0) {
            call.fail("E2105", "no " + str(type, "unitTypeNameEn") + " room is free on those dates");
            return;
        }
        // the money is the catalogue's: each product's price times its count, the tax its rate of that
        JsonArray products = p.has("commodityList") && p.get("commodityList").isJsonArray() ? p.getAsJsonArray("commodityList") : new JsonArray();
        double money = 0;
        long tax = 0;
        boolean plan = false;
        JsonArray kept = new JsonArray();
        for (JsonElement e : products) {
            JsonObject item = e.getAsJsonObject();
            JsonObject product = find(catalogue(server), "commodityId", str(item, "commodityId"));
            if (product == null || !same(str(product, "placeId"), str(place, "placeId"))) {
                call.fail("E2103", "product " + str(item, "commodityId") + " is not sold here");
                return;
            }
            float price = product.get("commodityPrice").getAsFloat();
            float count = item.has("commodityNum") ? item.get("commodityNum").getAsFloat() : 0;
            float rate = product.has("taxRate") ? product.get("taxRate").getAsFloat() : 0;
            money += (int) (price * count);
            tax += (int) (price * count * rate);
            plan |= "Plan".equals(str(product, "commodityCategory"));
            JsonObject line = product.deepCopy();
            line.addProperty("commodityNum", count);
            line.add("commodityDate", item.get("commodityDate"));
            kept.add(line);
        }
        if (!plan) {
            call.fail("E2103", "an order needs a plan for its nights");
            return;
        }
        if (Math.abs(money - p.get("orderMoney").getAsDouble()) >= 0.5 || tax != num(p, "orderTaxMoney")) {
            call.fail("E2103", "the price has changed: " + Math.round(money) + " (tax " + tax + ")");
            return;
        }
        JsonArray orders = server.table("orders");
        JsonObject order = new JsonObject();
        synchronized (orders) {
            int next = 1001;
            for (JsonElement e : orders) {
                try {
                    next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "orderId").substring(1)) + 1);
                } catch (RuntimeException ignored) {
                    // an id not of the form O<number>
                }
            }
            order.addProperty("orderId", "O" + next);
            order.addProperty("uid", uid);
            order.addProperty("orgId", str(place, "orgId"));
            order.addProperty("hotelId", str(place, "placeId"));
            order.addProperty("placeId", str(place, "placeId"));
            order.addProperty("placeName", str(place, "placeName"));
            order.addProperty("placeAddress", str(place, "placeAddress"));
            order.addProperty("hotelAddr", str(place, "placeAddress"));
            order.addProperty("placeTelephone", str(place, "placeTelephone"));
            order.addProperty("orderUnitId", "OU" + next);
            order.addProperty("unitId", unit == null ? "" : str(unit, "unitId"));
            order.addProperty("unitNo", unit == null ? "" : str(unit, "unitNo"));
            order.addProperty("orderStateCode", "A");
            order.addProperty("payStateCode", "10");
            order.addProperty("relationType", "owner");
            order.addProperty("orderMoney", money);
            order.addProperty("orderTaxMoney", tax);
            order.addProperty("checkin", checkin);
            order.addProperty("checkout", checkout);
            order.addProperty("customerNum", guests);
            order.addProperty("adultNum", guests);
            order.addProperty("unitNum", 1);
            for (String key : new String[]{"orderContact", "contactGender", "contactAddress", "contactTel", "contactEmail"}) {
                order.add(key, p.get(key));
            }
            order.addProperty("reserveTime", LoginHandlers.now() / 1000);
            order.add("commodityList", kept);
            JsonObject room = new JsonObject();
            room.addProperty("unitId", order.get("unitId").getAsString());
            room.addProperty("unitNo", order.get("unitNo").getAsString());
            room.addProperty("unitType", str(type, "unitTypeNameEn"));
            room.addProperty("unitTypeId", str(type, "unitTypeId"));
            room.addProperty("customerNum", guests);
            room.addProperty("checkin", checkin);
            room.addProperty("checkout", checkout);
            room.addProperty("orderUnitMoney", money);
            room.addProperty("orderUnitState", "A");
            room.add("unitDevices", new JsonArray());
            JsonArray rooms = new JsonArray();
            rooms.add(room);
            order.add("unitList", rooms);
            orders.add(order);
        }
        BackendServer.log("order " + str(order, "orderId") + " of user " + uid + ": " + str(type, "unitTypeNameEn")
                + " at " + str(place, "placeName") + ", " + Math.round(money) + " (tax " + tax + "), unpaid");
        JsonObject created = new JsonObject();
        created.add("orderId", order.get("orderId"));
        call.ok(created);
    }

    /** POST OrderParam {orderId, orgId}: cancels a booking that has not begun, charging the place's tier. */
    private static void cancelOrder(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject order = bookedOrder(server, call);
        if (order == null) {
            return;
        }
        long now = LoginHandlers.now() / 1000;
        if (!"A".equals(str(order, "orderStateCode")) || now >= num(order, "checkin")) {
            call.fail("E2202", "order " + str(order, "orderId") + " can no longer be cancelled");
            return;
        }
        // the nearest tier that still covers the time left before check-in, as the app shows it
        long hoursLeft = (num(order, "checkin") - now) / 3600;
        String charge = "0%";
        long nearest = Long.MAX_VALUE;
        for (JsonElement e : placePolicies(server, str(order, "placeId"))) {
            JsonObject policy = e.getAsJsonObject();
            long hours = num(policy, "timeNum") * ("hour".equalsIgnoreCase(str(policy, "timeUnit")) ? 1 : 24);
            if (hoursLeft <= hours && hours < nearest) {
                nearest = hours;
                charge = str(policy, "charge");
            }
        }
        double fee = Math.floor(order.get("orderMoney").getAsDouble() * Double.parseDouble(charge.replace("%", "").trim()) / 100);
        order.addProperty("orderStateCode", "C");
        order.addProperty("cancelCharge", charge);
        order.addProperty("cancelFee", fee);
        order.addProperty("cancelTime", now);
        BackendServer.log("order " + str(order, "orderId") + " cancelled, charge " + charge + " = " + Math.round(fee));
        call.ok(null);
    }

    /** POST InvoiceParam {orgId, orderId}: the invoice of a checked-out order. */
    private static void createInvoice(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject order = bookedOrder(server, call);
        if (order == null) {
            return;
        }
        if (!"O".equals(str(order, "orderStateCode")) || !empty(str(order, "invoiceId"))) {
            call.fail("E2301", "an invoice is made once, after check-out");
            return;
        }
        JsonArray invoices = server.table("invoices");
        JsonObject invoice = new JsonObject();
        synchronized (invoices) {
            invoice.addProperty("invoiceId", "INV" + (1001 + invoices.size()));
            invoice.addProperty("orderId", str(order, "orderId"));
            invoice.addProperty("orgId", str(order, "orgId"));
            invoice.addProperty("unitId", str(order, "unitId"));
            JsonObject place = find(server.table("places"), "placeId", str(order, "placeId"));
            invoice.addProperty("placeName", str(order, "placeName"));
            invoice.addProperty("placeAddress", str(place, "placeAddress"));
            invoice.addProperty("placeTelephone", str(place, "placeTelephone"));
            invoice.addProperty("unitNo", str(order, "unitNo"));
            JsonArray rooms = order.has("unitList") ? order.getAsJsonArray("unitList") : new JsonArray();
            invoice.addProperty("unitType", rooms.size() > 0 ? str(rooms.get(0).getAsJsonObject(), "unitType") : null);
            invoice.addProperty("reserveTime", num(order, "reserveTime"));
            invoice.addProperty("checkin", num(order, "checkin"));
            invoice.addProperty("checkout", num(order, "checkout"));
            invoice.addProperty("invoicePrice", Math.round(order.get("orderMoney").getAsDouble()));
            invoice.addProperty("invoiceType", "Receipt");
            invoice.addProperty("createTime", LoginHandlers.now() / 1000);
            invoices.add(invoice);
        }
        order.addProperty("invoiceId", str(invoice, "invoiceId"));
        BackendServer.log("invoice " + str(invoice, "invoiceId") + " for order " + str(order, "orderId"));
        call.ok(null);
    }

    /** POST InvoiceParam {orgId, orderId, unitId}: the invoice of one of the user's orders. */
    private static void invoiceDetail(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject order = bookedOrder(server, uid, str(params(call), "orderId"));
        JsonObject invoice = order == null ? null : find(server.table("invoices"), "invoiceId", str(order, "invoiceId"));
        if (invoice == null) {
            call.fail("E2302", "the order has no invoice");
            return;
        }
        call.ok(invoice);
    }

    /** Whether no blocked time of the room and no live order of it overlaps [checkin, checkout). */
    private static boolean free(BackendServer server, JsonObject unit, long checkin, long checkout) {
        JsonArray taken = new JsonArray();
        if (unit.has("unavailableTime") && unit.get("unavailableTime").isJsonArray()) {
            taken.addAll(unit.getAsJsonArray("unavailableTime"));
        }
        for (JsonElement e : server.table("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (same(str(unit, "unitId"), str(order, "unitId")) && !"C".equals(str(order, "orderStateCode"))
                    && !"O".equals(str(order, "orderStateCode"))) {
                taken.add(order);
            }
        }
        for (JsonElement e : taken) {
            if (num(e.getAsJsonObject(), "checkin") < checkout && checkin < num(e.getAsJsonObject(), "checkout")) {
                return false;
            }
        }
        return true;
    }

    private static JsonArray catalogue(BackendServer server) {
        JsonArray all = new JsonArray();
        all.addAll(server.table("plans"));
        all.addAll(server.table("extras"));
        return all;
    }

    private static JsonArray placePolicies(BackendServer server, String placeId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.table("cancelPolicies")) {
            if (same(placeId, str(e.getAsJsonObject(), "placeId"))) {
                list.add(e);
            }
        }
        return list;
    }

    /** The order orderId that uid booked, or null. */
    static JsonObject bookedOrder(BackendServer server, String uid, String orderId) {
        JsonObject order = find(server.table("orders"), "orderId", orderId);
        return order != null && uid.equals(str(order, "uid")) ? order : null;
    }

    /** The caller's booked order that the body's orderId names, or null after answering "E0000" or "E2001". */
    static JsonObject bookedOrder(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        JsonObject order = uid == null ? null : bookedOrder(server, uid, str(params(call), "orderId"));
        if (uid != null && order == null) {
            call.fail("E2001", "no such order");
        }
        return order;
    }
}
