/*
 * Keeps uploaded log records in memory in the server's "logs" table and answers searches over
 * them. An upload numbers its record one past the highest id present, stamps the time and the
 * deviceID header, and copies the known fields. A search keeps the records that match every query
 * parameter by string equality. Both calls hold the table's lock while they read it.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stands in for the log server "LogServe" (LogUploadApi's http://203.0.113.10:8086/LogServe/LogUpload,
 * Constants.NET.LOG_SEARCH): keeps the uploaded log records in the data's table "logs".
 */
final class LogHandlers {
    /** The fields of the app's LogParams that a record keeps. */
    private static final String[] FIELDS = {"act", "uid", "eid", "phone", "email", "message", "name"};

    private LogHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/LogServe/LogUpload", call -> upload(server, call));
        server.handle("/LogServe/LogSearch", call -> search(server, call));
    }

    /** POST a LogParams object; stores it with a new id, the time and the device, answers {"id": id}. */
    private static void upload(BackendServer server, BackendServer.Call call) throws IOException {
        if (!call.require("POST")) {
            return;
        }
        JsonObject params = call.json();
        if (params == null) {
            call.fail("1", "The body is not a JSON object");
            return;
        }
        JsonElement act = params.get("act");
        if (act == null || act.isJsonNull() || act.getAsString().isEmpty()) {
            call.fail("2", "act is required");
            return;
        }
        JsonArray logs = server.table("logs");
        JsonObject record = new JsonObject();
        synchronized (logs) {
            long id = 0;
            for (JsonElement e : logs) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
            }
            record.addProperty("id", id + 1);
            record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            record.addProperty("device", call.header("deviceID"));
            for (String field : FIELDS) {
                if (params.has(field) && !params.get(field).isJsonNull()) {
                    record.add(field, params.get(field));
                }
            }
            logs.add(record);
        }
        String text = record.has("message") ? record.get("message").getAsString() : "";
        BackendServer.log("LogServe: record " + record.get("id") + " act=" + act.getAsString() + " message("
                + text.length() + " chars)=" + (text.length() > 80 ? text.substring(0, 80) + "..." : text));
        JsonObject data = new JsonObject();
        data.add("id", record.get("id"));
        call.ok(data);
    }

    /** GET the records whose fields equal the query's (e.g. ?uid=7&act=login); no query gives all. */
    private static void search(BackendServer server, BackendServer.Call call) throws IOException {
        JsonArray found = new JsonArray();
        JsonArray logs = server.table("logs");
        synchronized (logs) {
            for (JsonElement e : logs) {
                boolean match = true;
                for (Map.Entry<String, String> q : call.query().entrySet()) {
                    JsonElement value = e.getAsJsonObject().get(q.getKey());
                    match &= value != null && !value.isJsonNull() && value.getAsString().equals(q.getValue());
                }
                if (match) {
                    found.add(e);
                }
            }
        }
        call.ok(found);
    }
}
