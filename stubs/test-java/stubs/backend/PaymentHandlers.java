package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;
import static stubs.backend.LoginHandlers.uid;

/**
 * Stands in for the wallet backend's bank card path behind WalletApiService (under BASE_URL,
 * suffix "bacs"): walletapi/payment/addCreditCard binds a card (BankCardParam) to the logged-in
 * user, kept in table "creditCards" with the fields of the app's CreditCardInfo. A number that
 * fails the length or Luhn check, a malformed or past expiry ("YYYY/M") and a card the user has
 * bound already are refused. Calls need the login's acctoken (else code "E0000").
 */
public final class PaymentHandlers {

    private PaymentHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/walletapi/payment/addCreditCard", call -> addCreditCard(server, call));
    }

    /** POST BankCardParam {cardno, bank, category, validDate "YYYY/M", holderName, org}. */
    private static void addCreditCard(BackendServer server, BackendServer.Call call) throws IOException {
        String uid = uid(server, call);
        if (uid == null) {
            return;
        }
        JsonObject p = params(call);
        String cardno = str(p, "cardno") == null ? "" : str(p, "cardno").replaceAll("\\s", "");
        if (!cardno.matches("\\d{12,19}") || !luhn(cardno)) {
            call.fail("E4001", "The card number is invalid");
            return;
        }
        String[] date = String.valueOf(str(p, "validDate")).split("/");
        if (date.length != 2 || !date[0].matches("\\d{4}") || !date[1].matches("\\d{1,2}")
                || Integer.parseInt(date[1]) < 1 || Integer.parseInt(date[1]) > 12) {
            call.fail("E4002", "The expiry date is invalid");
            return;
        }
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(LoginHandlers.now());
        int thisMonth = now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1;
        if (Integer.parseInt(date[0]) * 12 + Integer.parseInt(date[1]) < thisMonth) {
            call.fail("E4003", "The card has expired");
            return;
        }
        JsonArray cards = server.table("creditCards");
        synchronized (cards) {
            for (JsonElement e : cards) {
                if (uid.equals(str(e.getAsJsonObject(), "uid")) && cardno.equals(str(e.getAsJsonObject(), "cardno"))) {
                    call.fail("E4004", "The card is bound already");
                    return;
                }
            }
            JsonObject card = new JsonObject();
            card.addProperty("uid", uid);
            card.addProperty("cardno", cardno);
            card.addProperty("name", str(p, "holderName"));
            card.addProperty("bank", str(p, "bank"));
            card.addProperty("org", str(p, "org"));
            card.addProperty("category", str(p, "category"));
            card.addProperty("validDate", date[1] + "/" + date[0]);
            card.addProperty("status", "0");
            card.addProperty("createTime", LoginHandlers.now());
            card.addProperty("updateTime", LoginHandlers.now());
            cards.add(card);
        }
        BackendServer.log("card ending " + cardno.substring(cardno.length() - 4) + " bound to user " + uid);
        call.ok(null);
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        return sum % 10 == 0;
    }
}
