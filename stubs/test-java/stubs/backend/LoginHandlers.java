package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.Random;
import java.util.UUID;

import static stubs.backend.BackendServer.empty;
import static stubs.backend.BackendServer.str;

/**
 * Stands in for the login server behind LoginApiService (the "user/..." paths under the settings'
 * MOBILE_URL and BASE_URL, "/bacs/", and under BCLLoginNativeModule's http://203.0.113.10:8008/account/).
 * Accounts are the data's table "accounts", each with the MD5 of its password ("pwd"). Verification
 * codes go to a phone or mailbox, which here is this server's console: it prints each code it sends.
 * The codes come from a random generator with a fixed seed, so a run replayed from the start gets
 * the same codes again. A login (user/login, user/register) answers with the headers "acctoken"
 * (good for {@value #TOKEN_MINUTES} minutes) and "acckey" (good for {@value #KEY_DAYS} days or until
 * the password changes). The calls of a logged-in user need the acctoken, else they get code
 * "E0000"; user/loginVerify takes the acckey and gives a new acctoken.
 */
public final class LoginHandlers {
    static final long TOKEN_MINUTES = 30;
    static final long KEY_DAYS = 30;
    private static final long MINUTE = 60000;
    private static volatile long skew;

    private LoginHandlers() {
    }

    /** That many minutes pass on the server's clock (tokens and codes expire by it). */
    public static void later(long minutes) {
        skew += minutes * MINUTE;
    }

    static long now() {
        return System.currentTimeMillis() + skew;
    }

    static void register(BackendServer server) {
        skew = 0; // a new server's clock starts at the real time, not where an earlier one was left
        Random random = new Random(20260105L);
        Object lock = server.table("accounts");
        for (String root : new String[]{"/bacs/", "/account/"}) {
            serve(server, lock, root + "user/vcode", call -> vcode(server, call, random));
            serve(server, lock, root + "user/register", call -> register(server, call));
            serve(server, lock, root + "user/login", call -> login(server, call));
            serve(server, lock, root + "user/prstpwd", call -> resetPassword(server, call, "phone", "phone"));
            serve(server, lock, root + "user/setpwd", call -> resetPassword(server, call, str(call.json(), "type"), "sid"));
            serve(server, lock, root + "user/updatePubKey", call -> updatePubKey(server, call));
            serve(server, lock, root + "user/loginVerify", call -> loginVerify(server, call));
            serve(server, lock, root + "user/checkOldAccount", call -> checkOldAccount(server, call));
            serve(server, lock, root + "user/updPhone", call -> updatePhone(server, call));
            serve(server, lock, root + "user/setUserInfo", call -> setUserInfo(server, call));
            serve(server, lock, root + "user/userKeyValid", call -> userKeyValid(server, call));
        }
    }

    /** POST only, a JSON body, one call at a time. */
    private static void serve(BackendServer server, Object lock, String path, BackendServer.Handler handler) {
        server.handle(path, call -> {
            if (!call.require("POST")) {
                return;
            }
            if (call.json() == null) {
                call.fail("E1008", "body is not a JSON object");
                return;
            }
            synchronized (lock) {
                handler.handle(call);
            }
        });
    }

    /** {stype: phone|email, sid, vtype, area}: sends (prints) a 6-digit code good for 10 minutes. */
    private static void vcode(BackendServer server, BackendServer.Call call, Random random) throws IOException {
        JsonObject p = call.json();
        String stype = str(p, "stype");
        String sid = str(p, "sid");
        String vtype = str(p, "vtype");
        String area = "phone".equals(stype) ? str(p, "area") : "";
        if (empty(sid) || empty(vtype) || !("phone".equals(stype) || "email".equals(stype)) || empty(area) && "phone".equals(stype)) {
            call.fail("E1008", "stype (phone or email), sid, vtype and a phone's area are required");
            return;
        }
        JsonObject owner = "phone".equals(stype) ? byPhone(server, area, sid) : find(server, "email", sid);
        if ("rstpwd".equals(vtype)) {
            if (owner == null) {
                call.fail("E1002", "no account " + sid);
                return;
            }
        } else if ("register".equals(vtype) || "updatephone".equals(vtype) || "updatemail".equals(vtype)) {
            if (owner != null) {
                call.fail("phone".equals(stype) ? "E1004" : "E1007", sid + " is taken");
                return;
            }
        } else {
            call.fail("E1008", "unknown vtype " + vtype);
            return;
        }
        JsonArray codes = server.table("vcodes");
        for (Iterator<JsonElement> it = codes.iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (sid.equals(str(c, "sid")) && vtype.equals(str(c, "vtype"))) {
                it.remove();
            }
        }
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject c = new JsonObject();
        c.addProperty("sid", sid);
        c.addProperty("area", area);
        c.addProperty("vtype", vtype);
        c.addProperty("code", code);
        c.addProperty("expires", now() + 10 * MINUTE);
        codes.add(c);
        BackendServer.log("verification code " + code + " sent to " + (area.isEmpty() ? sid : "+" + area + " " + sid) + " (" + vtype + ")");
        call.ok(null);
    }

    /** {area, phone, pwd, vcode, eid, pubKeyStr}: a new account for a phone that got a "register" code; logs it in. */
    private static void register(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = call.json();
        String area = str(p, "area");
        String phone = str(p, "phone");
        if (empty(area) || empty(phone) || empty(str(p, "pwd")) || empty(str(p, "vcode"))) {
            call.fail("E1008", "area, phone, pwd and vcode are required");
            return;
        }
        if (byPhone(server, area, phone) != null) {
            call.fail("E1004", "phone is taken");
            return;
        }
        if (!takeCode(server, phone, "register", area, str(p, "vcode"))) {
            call.fail("E1003", "vcode mismatch");
            return;
        }
        long uid = 10000;
        for (JsonElement e : server.table("accounts")) {
            uid = Math.max(uid, Long.parseLong(str(e.getAsJsonObject(), "uid")));
        }
        JsonObject account = new JsonObject();
        account.addProperty("uid", String.valueOf(uid + 1));
        account.addProperty("phone", phone);
        account.addProperty("area", area);
        account.addProperty("pwd", str(p, "pwd"));
        if (!empty(str(p, "pubKeyStr"))) {
            JsonObject keys = new JsonObject();
            keys.addProperty(String.valueOf(str(p, "eid")), str(p, "pubKeyStr"));
            account.add("pubKeys", keys);
        }
        server.table("accounts").add(account);
        BackendServer.log("registered user " + (uid + 1) + " +" + area + " " + phone);
        loggedIn(server, call, account);
    }

    /** {area, loguid, pwd}: with an area loguid is a phone, else a user name or email address. */
    private static void login(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = call.json();
        String area = str(p, "area");
        String loguid = str(p, "loguid");
        JsonObject account = empty(area) ? find(server, "act", loguid) : byPhone(server, area, loguid);
        if (account == null && empty(area)) {
            account = find(server, "email", loguid);
        }
        if (account == null || empty(loguid) || !str(account, "pwd").equals(str(p, "pwd"))) {
            call.fail("E1001", "account or pwd mismatch");
            return;
        }
        loggedIn(server, call, account);
    }

    /**
     * user/setpwd {type: phone|email, area, sid, pwd, vcode} or user/prstpwd {area, phone, pwd, vcode}:
     * a new password after an "rstpwd" code; every login of the account ends.
     */
    private static void resetPassword(BackendServer server, BackendServer.Call call, String type, String idField) throws IOException {
        JsonObject p = call.json();
        String sid = str(p, idField);
        String area = "email".equals(type) ? "" : str(p, "area");
        JsonObject account = "email".equals(type) ? find(server, "email", sid) : byPhone(server, area, sid);
        if (empty(sid) || empty(str(p, "pwd"))) {
            call.fail("E1008", "account and pwd are required");
        } else if (account == null) {
            call.fail("E1002", "no account " + sid);
        } else if (!takeCode(server, sid, "rstpwd", area, str(p, "vcode"))) {
            call.fail("E1003", "vcode mismatch");
        } else {
            account.addProperty("pwd", str(p, "pwd"));
            String uid = str(account, "uid");
            for (Iterator<JsonElement> it = server.table("logins").iterator(); it.hasNext(); ) {
                if (uid.equals(str(it.next().getAsJsonObject(), "uid"))) {
                    it.remove();
                }
            }
            BackendServer.log("password of user " + uid + " changed");
            call.ok(null);
        }
    }

    /** {uid, pubKey, eid}: keeps the public key of the logged-in user's device. */
    private static void updatePubKey(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = session(server, call);
        if (login == null) {
            return;
        }
        JsonObject p = call.json();
        if (!str(login, "uid").equals(str(p, "uid")) || empty(str(p, "pubKey"))) {
            call.fail("E1008", "uid of the login and pubKey are required");
            return;
        }
        JsonObject account = find(server, "uid", str(login, "uid"));
        if (!account.has("pubKeys")) {
            account.add("pubKeys", new JsonObject());
        }
        account.getAsJsonObject("pubKeys").addProperty(String.valueOf(str(p, "eid")), str(p, "pubKey"));
        BackendServer.log("public key of user " + str(login, "uid") + " for device " + str(p, "eid") + " kept");
        call.ok(null);
    }

    /** {uid}: the acckey of that user's login gives a new acctoken and the account. */
    private static void loginVerify(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = str(call.json(), "uid");
        String key = call.header("acckey");
        for (JsonElement e : server.table("logins")) {
            JsonObject login = e.getAsJsonObject();
            if (key != null && key.equals(str(login, "acckey")) && String.valueOf(uid).equals(str(login, "uid"))
                    && login.get("keyExpires").getAsLong() > now()) {
                String token = UUID.randomUUID().toString().replace("-", "");
                login.addProperty("acctoken", token);
                login.addProperty("expires", now() + TOKEN_MINUTES * MINUTE);
                call.exchange.getResponseHeaders().add("acctoken", token);
                call.ok(user(find(server, "uid", uid)));
                return;
            }
        }
        BackendServer.log("loginVerify: user " + uid + " has no login with that acckey (E0001)");
        call.fail("E0001", "no login for uid " + uid + " with that acckey");
    }

    /** {type: "1" phone with area | "0" user name, act, pwd}: confirms the logged-in user before a phone change. */
    private static void checkOldAccount(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = session(server, call);
        if (login == null) {
            return;
        }
        JsonObject p = call.json();
        JsonObject account = "1".equals(str(p, "type")) ? byPhone(server, str(p, "area"), str(p, "act")) : find(server, "act", str(p, "act"));
        if (account == null || !str(account, "uid").equals(str(login, "uid")) || !str(account, "pwd").equals(str(p, "pwd"))) {
            call.fail("E1001", "account or pwd mismatch");
            return;
        }
        login.addProperty("checked", now());
        call.ok(null);
    }

    /** {phone, area, vcode, vtype}: within 10 minutes of checkOldAccount, moves the account to a new phone. */
    private static void updatePhone(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = session(server, call);
        if (login == null) {
            return;
        }
        JsonObject p = call.json();
        String phone = str(p, "phone");
        String area = str(p, "area");
        if (!login.has("checked") || login.get("checked").getAsLong() + 10 * MINUTE < now()) {
            call.fail("E1006", "checkOldAccount first");
        } else if (empty(phone) || empty(area)) {
            call.fail("E1008", "phone and area are required");
        } else if (byPhone(server, area, phone) != null) {
            call.fail("E1004", "phone is taken");
        } else if (!takeCode(server, phone, "updatephone", area, str(p, "vcode"))) {
            call.fail("E1003", "vcode mismatch");
        } else {
            JsonObject account = find(server, "uid", str(login, "uid"));
            account.addProperty("phone", phone);
            account.addProperty("area", area);
            login.remove("checked");
            BackendServer.log("user " + str(login, "uid") + " now has phone +" + area + " " + phone);
            call.ok(null);
        }
    }

    /** {act, name, email (with an "updatemail" vcode)}: changes the logged-in user's fields that are given. */
    private static void setUserInfo(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = session(server, call);
        if (login == null) {
            return;
        }
        JsonObject p = call.json();
        JsonObject account = find(server, "uid", str(login, "uid"));
        String act = str(p, "act");
        String email = str(p, "email");
        JsonObject actOwner = find(server, "act", act);
        if (!empty(act) && actOwner != null && actOwner != account) {
            call.fail("E1005", "act is taken");
        } else if (!empty(email) && find(server, "email", email) != null) {
            call.fail("E1007", "email is taken");
        } else if (!empty(email) && !takeCode(server, email, "updatemail", "", str(p, "vcode"))) {
            call.fail("E1003", "vcode mismatch");
        } else {
            for (String field : new String[]{"act", "name", "email"}) {
                if (!empty(str(p, field))) {
                    account.addProperty(field, str(p, field));
                }
            }
            call.ok(user(account));
        }
    }

    /** {checkType: phone|act|email, checkValue}: code 0 when no account has that value yet. */
    private static void userKeyValid(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = call.json();
        String type = str(p, "checkType");
        String value = str(p, "checkValue");
        String code = "phone".equals(type) ? "E1004" : "act".equals(type) ? "E1005" : "email".equals(type) ? "E1007" : null;
        if (code == null || empty(value)) {
            call.fail("E1008", "checkType (phone, act or email) and checkValue are required");
        } else if (find(server, type, value) != null) {
            call.fail(code, value + " is taken");
        } else {
            call.ok(null);
        }
    }

    /** Starts a login of the account: new acctoken and acckey in the reply's headers, the account as data. */
    private static void loggedIn(BackendServer server, BackendServer.Call call, JsonObject account) throws IOException {
        JsonObject login = new JsonObject();
        login.addProperty("uid", str(account, "uid"));
        login.addProperty("acctoken", UUID.randomUUID().toString().replace("-", ""));
        login.addProperty("acckey", UUID.randomUUID().toString().replace("-", ""));
        login.addProperty("expires", now() + TOKEN_MINUTES * MINUTE);
        login.addProperty("keyExpires", now() + KEY_DAYS * 24 * 60 * MINUTE);
        server.table("logins").add(login);
        call.exchange.getResponseHeaders().add("acctoken", str(login, "acctoken"));
        call.exchange.getResponseHeaders().add("acckey", str(login, "acckey"));
        BackendServer.log("user " + str(account, "uid") + " logged in" + (call.header("atype") == null ? "" : " (atype " + call.header("atype") + ")"));
        call.ok(user(account));
    }

    /** The unexpired login whose acctoken the request carries, or null. */
    static JsonObject current(BackendServer server, BackendServer.Call call) {
        String token = call.header("acctoken");
        for (JsonElement e : server.table("logins")) {
            JsonObject login = e.getAsJsonObject();
            if (token != null && token.equals(str(login, "acctoken")) && login.get("expires").getAsLong() > now()) {
                return login;
            }
        }
        return null;
    }

    /** The login whose acctoken the request carries, or null after answering "E0000". */
    static JsonObject session(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = current(server, call);
        if (login == null) {
            BackendServer.log(call.path() + ": no unexpired acctoken (E0000)");
            call.fail("E0000", "token expired or missing");
        }
        return login;
    }

    /** The uid of that login, or null after answering "E0000". */
    static String uid(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject login = session(server, call);
        return login == null ? null : str(login, "uid");
    }

    /** Uses up the unexpired code sent to sid for that purpose when it matches. */
    private static boolean takeCode(BackendServer server, String sid, String vtype, String area, String code) {
        for (Iterator<JsonElement> it = server.table("vcodes").iterator(); it.hasNext(); ) {
            JsonObject c = it.next().getAsJsonObject();
            if (String.valueOf(sid).equals(str(c, "sid")) && vtype.equals(str(c, "vtype")) && String.valueOf(area).equals(str(c, "area"))
                    && c.get("expires").getAsLong() > now() && str(c, "code").equals(code)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** The account as the app gets it: without its password and keys. */
    static JsonObject user(JsonObject account) {
        JsonObject user = account.deepCopy();
        user.remove("pwd");
        user.remove("pubKeys");
        return user;
    }

    private static JsonObject byPhone(BackendServer server, String area, String phone) {
        for (JsonElement e : server.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (phone != null && phone.equals(str(a, "phone")) && String.valueOf(area).equals(str(a, "area"))) {
                return a;
            }
        }
        return null;
    }

    /** The account whose field equals value (ignoring case for email addresses), or null. */
    static JsonObject find(BackendServer server, String field, String value) {
        for (JsonElement e : server.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            String v = str(a, field);
            if (value != null && v != null && ("email".equals(field) ? v.equalsIgnoreCase(value) : v.equals(value))) {
                return a;
            }
        }
        return null;
    }
}
