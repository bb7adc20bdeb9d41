package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, the servers behind the Retrofit interfaces LoginApiService,
 * WalletApiService, EagleWebViewService and LogUploadApi, which can't be had here: one in-memory
 * HTTP server on 127.0.0.1 (the JDK's com.sun.net.httpserver), seeded from stubs/backend/data.json.
 * Each API's paths live in their own class (e.g. {@link LogHandlers}) and are registered in
 * {@link #BackendServer(File)}; they share the request helpers here (params, str, num, page, find...),
 * the caller's uid ({@link LoginHandlers#uid}) and booked order ({@link OrderHandlers#bookedOrder}).
 * Replies use the envelope the app's callbacks read:
 * {"code": "0", "msg": text, "message": text, "data": ..., "status": 200} (HttpResult and the login
 * converter read "msg", logutil.ApiResponse reads "message").
 * Every request is printed on stdout like a server console and kept in {@link #requests()}.
 * A client without a session gets one with a "JSESSIONID" cookie, as a servlet container does.
 */
public class BackendServer {

    /** Answers one request. */
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    /** One request as the server saw it, and the status it got. */
    public static class Recorded {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final String body;
        public int status;

        Recorded(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The first value of that header (names ignore case), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    private final List<Recorded> requests = Collections.synchronizedList(new ArrayList<Recorded>());
    private final JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    /** A server seeded from stubs/backend/data.json of the working folder (the project). */
    public BackendServer() throws IOException {
        this(new File("stubs/backend/data.json"));
    }

    public BackendServer(File dataFile) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        LogHandlers.register(this);
        LoginHandlers.register(this);
        WebThreeJHandlers.register(this);
        ChainHandlers.register(this);
        WalletHandlers.register(this);
        PaymentHandlers.register(this);
        UserHandlers.register(this);
        StayHandlers.register(this);
        HotelHandlers.register(this);
        ShareHandlers.register(this);
        OrderHandlers.register(this);
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
        log("listening on http://127.0.0.1:" + port());
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            log("stopped");
            server = null;
        }
    }

    /** Serves that path (exact match, any method); a later call for the same path replaces it. */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** The list of that name in the in-memory data (created empty when the data has none). */
    public JsonArray table(String name) {
        synchronized (data) {
            if (!data.has(name)) {
                data.add(name, new JsonArray());
            }
            return data.getAsJsonArray(name);
        }
    }

    /** The requests seen so far, oldest first. */
    public List<Recorded> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    /** The body's JSON object; an empty or non-JSON body counts as no parameters. */
    static JsonObject params(Call call) {
        JsonObject p = call.json();
        return p == null ? new JsonObject() : p;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The number under key, 0 when missing or null (a value that is no number throws). */
    static long num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    /** The first row of table whose key holds value, or null. */
    static JsonObject find(JsonArray table, String key, String value) {
        for (JsonElement e : table) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** CommonListResult {currPage, pageSize, totalCount, totalPage, list} of p's page (from 1) and count (default 20). */
    static JsonObject page(JsonArray all, JsonObject p) {
        int page = p.has("page") && !p.get("page").isJsonNull() ? Math.max(1, p.get("page").getAsInt()) : 1;
        int count = p.has("count") && !p.get("count").isJsonNull() ? Math.max(1, p.get("count").getAsInt()) : 20;
        return page(all, page, count);
    }

    static JsonObject page(JsonArray all, int page, int count) {
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("currPage", page);
        result.addProperty("pageSize", count);
        result.addProperty("totalCount", all.size());
        result.addProperty("totalPage", (all.size() + count - 1) / count);
        result.add("list", list);
        return result;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        long start = System.currentTimeMillis();
        Call call = new Call(exchange);
        requests.add(call.recorded);
        try {
            Handler handler = handlers.get(call.path());
            if (handler == null) {
                call.reply(404, "text/html;charset=utf-8", "<html><body><h1>404 Not Found</h1>" + call.path() + "</body></html>");
            } else {
                handler.handle(call);
            }
        } catch (Exception e) {
            log(call.path() + " failed: " + e);
            if (call.recorded.status == 0) { // else the reply has started: the client has gone
                call.reply(500, "text/html;charset=utf-8", "<html><body><h1>500 Internal Server Error</h1></body></html>");
            }
        } finally {
            log(call.method() + " " + call.path() + (call.recorded.query == null ? "" : "?" + call.recorded.query)
                    + " -> " + call.recorded.status + " (" + (System.currentTimeMillis() - start) + " ms, session "
                    + call.sessionId + ")");
            exchange.close();
        }
    }

    /** One request and its reply. */
    public class Call {
        public final HttpExchange exchange;
        final Recorded recorded;
        private final Map<String, String> query = new LinkedHashMap<>();
        private String sessionId;
        private boolean newSession;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            recorded = new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), rawQuery,
                    new LinkedHashMap<>(exchange.getRequestHeaders()), out.toString("UTF-8"));
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String cookies = recorded.header("Cookie");
            for (String cookie : cookies == null ? new String[0] : cookies.split(";\\s*")) {
                if (cookie.startsWith("JSESSIONID=") && sessions.containsKey(cookie.substring(11))) {
                    sessionId = cookie.substring(11);
                }
            }
            if (sessionId == null) {
                sessionId = UUID.randomUUID().toString().replace("-", "");
                newSession = true;
                sessions.put(sessionId, new ConcurrentHashMap<String, Object>());
            }
        }

        public String method() {
            return recorded.method;
        }

        public String path() {
            return recorded.path;
        }

        public String body() {
            return recorded.body;
        }

        public String header(String name) {
            return recorded.header(name);
        }

        /** The query parameters, decoded. */
        public Map<String, String> query() {
            return query;
        }

        /** The body as a JSON object, or null when it is not one. */
        public JsonObject json() {
            try {
                JsonElement e = GSON.fromJson(body(), JsonElement.class);
                return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Success: code "0" with the data. */
        public void ok(Object data) throws IOException {
            envelope("0", "success", data);
        }

        /** A failure the app shows: that code and text, no data. */
        public void fail(String code, String message) throws IOException {
            envelope(code, message, null);
        }

        public void envelope(String code, String message, Object data) throws IOException {
            JsonObject reply = new JsonObject();
            reply.addProperty("code", code);
            reply.addProperty("msg", message);
            reply.addProperty("message", message);
            reply.add("data", GSON.toJsonTree(data));
            reply.addProperty("status", 200);
            reply(200, "application/json;charset=utf-8", GSON.toJson(reply));
        }

        /** Answers 405 unless the request uses that method; returns whether it does. */
        public boolean require(String method) throws IOException {
            if (method.equalsIgnoreCase(method())) {
                return true;
            }
            exchange.getResponseHeaders().add("Allow", method);
            reply(405, "text/html;charset=utf-8", "<html><body><h1>405 Method Not Allowed</h1></body></html>");
            return false;
        }

        public void reply(int status, String contentType, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", contentType);
            if (newSession) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/; HttpOnly");
            }
            recorded.status = status;
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
