package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Stands in for the wallet backend's paths that the wallet tools (webthreej's WalletApiWrapper) call,
 * under the environment's BASE_URL (suffix "bacs"): the Ethereum node's URLs (data table
 * "ethereumNodes": {"net": "extranet"|"intranet", "url"}), answered as plain text, and the user's
 * wallet addresses (table "walletAddresses"), added (type 0) or removed (type 1).
 */
public final class WebThreeJHandlers {

    private WebThreeJHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/walletapi/getExtranetEtherumUrl", call -> nodeUrl(server, call, "extranet"));
        server.handle("/bacs/walletapi/getIntranetEtherumUrl", call -> nodeUrl(server, call, "intranet"));
        server.handle("/bacs/walletapi/setWalletAddress", call -> setWalletAddress(server, call));
    }

    /** Hands out url for both of the node's addresses (e.g. a ganache started on a free port). */
    public static void useNode(BackendServer server, String url) {
        JsonArray nodes = server.table("ethereumNodes");
        synchronized (nodes) {
            while (nodes.size() > 0) {
                nodes.remove(0);
            }
            for (String net : new String[]{"extranet", "intranet"}) {
                JsonObject node = new JsonObject();
                node.addProperty("net", net);
                node.addProperty("url", url);
                nodes.add(node);
            }
        }
        BackendServer.log("Ethereum node: " + url);
    }

    private static void nodeUrl(BackendServer server, BackendServer.Call call, String net) throws IOException {
        if (!call.require("POST")) {
            return;
        }
        JsonArray nodes = server.table("ethereumNodes");
        synchronized (nodes) {
            for (JsonElement e : nodes) {
                if (net.equals(e.getAsJsonObject().get("net").getAsString())) {
                    call.reply(200, "text/plain;charset=utf-8", e.getAsJsonObject().get("url").getAsString());
                    return;
                }
            }
        }
        call.reply(404, "text/plain;charset=utf-8", "no " + net + " Ethereum node");
    }

    /** POST {"address": "0x...", "walletName": name, "type": 0 add | 1 remove}. */
    private static void setWalletAddress(BackendServer server, BackendServer.Call call) throws IOException {
        if (!call.require("POST")) {
            return;
        }
        JsonObject params = call.json();
        String address = params == null || !params.has("address") ? "" : params.get("address").getAsString();
        if (!address.matches("0x[0-9a-fA-F]{40}")) {
            call.fail("1", "Invalid wallet address");
            return;
        }
        int type = params.has("type") ? params.get("type").getAsInt() : -1;
        if (type != 0 && type != 1) {
            call.fail("2", "type must be 0 (add) or 1 (remove)");
            return;
        }
        JsonArray wallets = server.table("walletAddresses");
        synchronized (wallets) {
            for (Iterator<JsonElement> it = wallets.iterator(); it.hasNext(); ) {
                if (address.equalsIgnoreCase(it.next().getAsJsonObject().get("address").getAsString())) {
                    it.remove();
                }
            }
            if (type == 0) {
                JsonObject wallet = new JsonObject();
                wallet.addProperty("address", address.toLowerCase());
                wallet.add("walletName", params.get("walletName"));
                wallets.add(wallet);
            }
        }
        BackendServer.log("wallet " + address + (type == 0 ? " added" : " removed"));
        call.ok(null);
    }
}
