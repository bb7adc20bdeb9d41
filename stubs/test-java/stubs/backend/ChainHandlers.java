package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static stubs.backend.BackendServer.page;
import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;

/**
 * Stands in for the wallet backend's transfer-record paths behind WalletApiService (under BASE_URL,
 * suffix "bacs") that the wallet's transfer screens call: the transfers of an address, read from the
 * blocks of the Ethereum node the backend hands out (table "ethereumNodes", see WebThreeJHandlers),
 * and those still waiting in the node's pending block. Each answer's data is a JSON text of a list
 * of transfers {hash, nonce, blockHash, blockNumber, timestamp (s), from, to, value (wei), gas,
 * gasPrice (wei), gasUsed}, numbers as decimal strings, as the app's TransferInfo reads them.
 */
public final class ChainHandlers {

    private ChainHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/walletapi/getTransferRecordByAddress", call -> transferRecords(server, call));
        server.handle("/bacs/walletapi/getPendingTransaction", call -> pendingTransactions(server, call));
    }

    /** POST TransferParams {addr, network 0 extranet | 1 intranet, pageNo (from 1), pageSize}: newest first. */
    private static void transferRecords(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        String address = str(p, "addr");
        String node = node(server, call, p, "addr");
        if (node == null) {
            return;
        }
        JsonArray found = new JsonArray();
        long latest = number(rpc(node, "eth_blockNumber").getAsString());
        for (long n = latest; n >= 0; n--) {
            JsonObject block = rpc(node, "eth_getBlockByNumber", "0x" + Long.toHexString(n), true).getAsJsonObject();
            for (JsonElement e : block.getAsJsonArray("transactions")) {
                JsonObject tx = e.getAsJsonObject();
                if (involves(tx, address)) {
                    JsonObject receipt = rpc(node, "eth_getTransactionReceipt", str(tx, "hash")).getAsJsonObject();
                    found.add(transfer(tx, block, receipt));
                }
            }
        }
        int pageNo = p.has("pageNo") && !p.get("pageNo").isJsonNull() ? Math.max(1, p.get("pageNo").getAsInt()) : 1;
        int pageSize = p.has("pageSize") && !p.get("pageSize").isJsonNull() ? Math.max(1, p.get("pageSize").getAsInt()) : 50;
        call.ok(page(found, pageNo, pageSize).getAsJsonArray("list").toString());
    }

    /** POST TransferParams {from, network}: the address's transfers in the node's pending block, not mined yet. */
    private static void pendingTransactions(BackendServer server, BackendServer.Call call) throws IOException {
        JsonObject p = params(call);
        String address = str(p, "from");
        String node = node(server, call, p, "from");
        if (node == null) {
            return;
        }
        JsonArray pending = new JsonArray();
        JsonElement block = rpc(node, "eth_getBlockByNumber", "pending", true);
        if (block.isJsonObject()) {
            for (JsonElement e : block.getAsJsonObject().getAsJsonArray("transactions")) {
                JsonObject tx = e.getAsJsonObject();
                if (address.equalsIgnoreCase(str(tx, "from"))
                        && rpc(node, "eth_getTransactionReceipt", str(tx, "hash")).isJsonNull()) {
                    pending.add(transfer(tx, null, null));
                }
            }
        }
        call.ok(pending.toString());
    }

    private static boolean involves(JsonObject tx, String address) {
        return address.equalsIgnoreCase(str(tx, "from")) || address.equalsIgnoreCase(str(tx, "to"));
    }

    /** A transfer as the app reads it; without a block (pending) it has no block, time or gasUsed. */
    private static JsonObject transfer(JsonObject tx, JsonObject block, JsonObject receipt) {
        JsonObject t = new JsonObject();
        t.addProperty("hash", str(tx, "hash"));
        t.addProperty("nonce", decimal(str(tx, "nonce")));
        t.addProperty("from", str(tx, "from"));
        t.addProperty("to", str(tx, "to"));
        t.addProperty("value", decimal(str(tx, "value")));
        t.addProperty("gas", decimal(str(tx, "gas")));
        t.addProperty("gasPrice", decimal(str(tx, "gasPrice")));
        if (block != null) {
            t.addProperty("blockHash", str(block, "hash"));
            t.addProperty("blockNumber", number(str(block, "number")));
            t.addProperty("timestamp", decimal(str(block, "timestamp")));
            t.addProperty("gasUsed", decimal(str(receipt, "gasUsed")));
        }
        return t;
    }

    /** nodeUrl(server, p), or null after answering "1" when p's key holds no address or "2" when there is no node. */
    private static String node(BackendServer server, BackendServer.Call call, JsonObject p, String key) throws IOException {
        if (!isAddress(str(p, key))) {
            call.fail("1", "Invalid wallet address");
            return null;
        }
        String node = nodeUrl(server, p);
        if (node == null) {
            call.fail("2", "No Ethereum node");
        }
        return node;
    }

    /** The URL of the node of that network (1 intranet, else extranet), or null. */
    private static String nodeUrl(BackendServer server, JsonObject p) {
        String net = p.has("network") && !p.get("network").isJsonNull() && p.get("network").getAsInt() == 1
                ? "intranet" : "extranet";
        JsonArray nodes = server.table("ethereumNodes");
        synchronized (nodes) {
            for (JsonElement e : nodes) {
                if (net.equals(str(e.getAsJsonObject(), "net"))) {
                    return str(e.getAsJsonObject(), "url");
                }
            }
        }
        return null;
    }

    /** One JSON-RPC call to the node; its result (an IOException carries the node's error). */
    private static JsonElement rpc(String node, String method, Object... params) throws IOException {
        JsonObject request = new JsonObject();
        request.addProperty("jsonrpc", "2.0");
        request.addProperty("id", 1);
        request.addProperty("method", method);
        request.add("params", BackendServer.GSON.toJsonTree(params));
        HttpURLConnection c = (HttpURLConnection) new URL(node).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject answer = new JsonParser().parse(s.hasNext() ? s.next() : "{}").getAsJsonObject();
            if (answer.has("error")) {
                throw new IOException(method + ": " + answer.get("error"));
            }
            return answer.get("result");
        }
    }

    private static String decimal(String hex) {
        return hex == null ? null : new BigInteger(hex.substring(2), 16).toString();
    }

    private static long number(String hex) {
        return Long.parseLong(hex.substring(2), 16);
    }

    private static boolean isAddress(String s) {
        return s != null && s.matches("0x[0-9a-fA-F]{40}");
    }
}
