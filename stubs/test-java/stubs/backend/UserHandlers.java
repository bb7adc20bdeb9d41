package stubs.backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

import static stubs.backend.BackendServer.params;
import static stubs.backend.BackendServer.str;

/**
 * Stands in for the wallet backend's user paths behind WalletApiService that LoginHandlers does not
 * serve (user/setUserInfo is there): user/uploadHeaderPic keeps the logged-in user's new avatar,
 * a JPEG or PNG sent as a data URI, serves it by GET at its own address on this server and puts
 * that address in the account's "headerpic" (table "accounts"), which logins hand out too.
 */
public final class UserHandlers {

    private UserHandlers() {
    }

    static void register(BackendServer server) {
        server.handle("/bacs/user/uploadHeaderPic", call -> uploadHeaderPic(server, call));
    }

    /** POST ImageParam {image: "data:image/jpg;base64,..."}: the account with its new headerpic URL. */
    private static void uploadHeaderPic(BackendServer server, BackendServer.Call call) throws IOException {
        if (!call.require("POST")) {
            return;
        }
        JsonObject login = LoginHandlers.session(server, call);
        if (login == null) {
            return;
        }
        String image = String.valueOf(str(params(call), "image"));
        byte[] bytes = null;
        if (image.startsWith("data:image/") && image.contains(";base64,")) {
            try {
                bytes = Base64.getDecoder().decode(image.substring(image.indexOf(";base64,") + 8));
            } catch (IllegalArgumentException e) {
                // not base64: no picture
            }
        }
        String type = bytes == null || bytes.length < 4 ? null
                : (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "jpeg"
                : (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "png" : null;
        if (type == null) {
            call.fail("E1009", "image is not a JPEG or PNG data URI");
            return;
        }
        synchronized (server.table("accounts")) {
            String uid = login.get("uid").getAsString();
            JsonObject account = LoginHandlers.find(server, "uid", uid);
            String path = "/bacs/upload/headerpic/" + uid + "-" + System.currentTimeMillis() + "." + ("jpeg".equals(type) ? "jpg" : "png");
            final byte[] picture = bytes;
            final String contentType = "image/" + type;
            server.handle(path, get -> {
                if (!get.require("GET")) {
                    return;
                }
                get.exchange.getResponseHeaders().add("Content-Type", contentType);
                get.recorded.status = 200;
                get.exchange.sendResponseHeaders(200, picture.length);
                try (OutputStream os = get.exchange.getResponseBody()) {
                    os.write(picture);
                }
            });
            String host = call.header("Host");
            account.addProperty("headerpic", "http://" + (host == null ? "127.0.0.1:" + server.port() : host) + path);
            BackendServer.log("avatar of user " + uid + " (" + picture.length + " bytes) at " + path);
            call.ok(LoginHandlers.user(account));
        }
    }
}
