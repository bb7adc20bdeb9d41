package com.ixrerex.standin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the identity-verification vendor SDK (com.ixrerex.*, not obtainable): the vendor's
 * identity servers, run in the app's process (their addresses are hidden in the SDK and stay hidden). They know
 * one merchant account, check the Basic authorization of every request, and keep:
 * - ID verifications (Netverify): the document's fields, under a new scan reference; with verification on, the
 *   face must be the document holder's;
 * - face authentications: one transaction per initiate, whose face must be the holder's of the enrolment's ID
 *   verification (enrollmentTransactionReference = a scan reference) or the face of an earlier passed
 *   transaction (authenticationTransactionReference); face maps up to the transaction's end, then its images.
 */
public final class IdentityServer {

    /** The merchant account (placeholders, as in the app's settings). */
    public static final String MERCHANT_TOKEN = "placeholder-api-token";
    public static final String MERCHANT_SECRET = "placeholder-api-secret";
    private static final int MAX_ATTEMPTS = 3;

    private static IdentityServer instance;

    private final Map<String, String> merchants = new HashMap<>();
    private final Map<String, Map<String, String>> scans = new HashMap<>();
    private final Map<String, Transaction> transactions = new HashMap<>();
    private final byte[] facemapPublicKey;

    /** A face authentication: whose face it wants, the attempts so far, and how it ended. */
    private static class Transaction {
        final String expectedFace;
        int attempts;
        String passedFace;
        boolean finished;

        Transaction(String expectedFace) {
            this.expectedFace = expectedFace;
        }
    }

    /** A request as the SDK sends it: a JSON body or multipart parts (each its headers and data). */
    public static final class Request {
        public final String method;
        public final String url;
        public final String authorization;
        public String json;
        public final List<String[]> partHeaders = new ArrayList<>();
        public final List<byte[]> parts = new ArrayList<>();

        public Request(String method, String url, String authorization) {
            this.method = method;
            this.url = url;
            this.authorization = authorization;
        }
    }

    /** An HTTP-like answer: status and body. */
    public static final class Reply {
        public final int status;
        public final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private IdentityServer() {
        merchants.put(MERCHANT_TOKEN, MERCHANT_SECRET);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            facemapPublicKey = generator.generateKeyPair().getPublic().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized IdentityServer get() {
        if (instance == null) {
            instance = new IdentityServer();
        }
        return instance;
    }

    /** "Basic base64(token:secret)" of the merchant account. */
    public static String basic(String token, String secret) {
        return "Basic " + Base64.encodeToString((token + ":" + secret).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private boolean authorized(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.decode(authorization.substring(6), Base64.DEFAULT), StandardCharsets.UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(merchants.get(pair[0]));
    }

    private static String person(String name) {
        return name == null ? "" : name.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ENGLISH);
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, body.toString());
    }

    private static Reply error(int status, String message) {
        return new Reply(status, "{\"message\":\"" + message + "\"}");
    }

    // ---- ID verification (Netverify) ----

    /** Opens an ID verification for the merchant. */
    public synchronized Reply initiateVerification(String authorization) {
        return authorized(authorization) ? new Reply(200, "{}") : error(401, "Unauthorized");
    }

    /**
     * Takes a scanned document (the front's fields, whether a back was scanned, and with verification the
     * face): 200 with the scan reference and the document's data, 400 when the document can't be read,
     * 422 when the face is not the holder's.
     */
    public synchronized Reply verify(String authorization, Map<String, String> front, boolean back, String face, boolean verification) throws JSONException {
        if (!authorized(authorization)) {
            return error(401, "Unauthorized");
        }
        if (front.get("first") == null || front.get("last") == null) {
            return error(400, "The document's name could not be read");
        }
        String holder = person(front.get("first") + " " + front.get("last"));
        if (!back && !"PASSPORT".equalsIgnoreCase(front.get("type"))) {
            return error(400, "The document's back is missing");
        }
        if (verification && !holder.equals(person(face))) {
            return error(422, "The face does not match the document");
        }
        String reference = UUID.randomUUID().toString();
        scans.put(reference, new HashMap<>(front));
        JSONObject body = new JSONObject(front);
        body.put("scanReference", reference);
        return json(200, body);
    }

    /** The merchant's backend retrieves a verified scan: the document's fields under that scan reference, or null. */
    public synchronized Map<String, String> scanData(String authorization, String reference) {
        return authorized(authorization) && scans.containsKey(reference) ? new HashMap<>(scans.get(reference)) : null;
    }

    // ---- face authentication ----

    /** A request from the authentication SDK: initiate (JSON), a face map, or the images that end it. */
    public synchronized Reply request(Request request) throws JSONException {
        if (!authorized(request.authorization)) {
            return error(401, "Unauthorized");
        }
        if (request.json != null) {
            return initiateAuthentication(new JSONObject(request.json));
        }
        Transaction transaction = null;
        String reference = null;
        for (Map.Entry<String, Transaction> entry : transactions.entrySet()) {
            if (request.url.contains(entry.getKey())) {
                reference = entry.getKey();
                transaction = entry.getValue();
            }
        }
        if (transaction == null) {
            return error(404, "No such transaction");
        }
        if (transaction.finished) {
            return error(412, "Transaction already finished");
        }
        byte[] faceMap = part(request, "facemap");
        if (faceMap != null) {
            return faceMap(transaction, new String(faceMap, StandardCharsets.UTF_8));
        }
        if (part(request, "selfie") != null) {
            transaction.finished = true;
            return new Reply(200, "");
        }
        return error(400, "Unknown request for " + reference);
    }

    private Reply initiateAuthentication(JSONObject request) throws JSONException {
        String expected;
        if (request.has("authenticationTransactionReference")) {
            Transaction earlier = transactions.get(request.getString("authenticationTransactionReference"));
            if (earlier == null || earlier.passedFace == null) {
                return error(404, "Unknown authentication transaction");
            }
            expected = earlier.passedFace;
        } else {
            Map<String, String> scan = scans.get(request.optString("enrollmentTransactionReference"));
            if (scan == null) {
                return error(404, "Unknown enrollment transaction");
            }
            expected = person(scan.get("first") + " " + scan.get("last"));
        }
        String reference = UUID.randomUUID().toString();
        transactions.put(reference, new Transaction(expected));
        JSONObject vendor = new JSONObject();
        vendor.put("authMaxAttempts", MAX_ATTEMPTS);
        vendor.put("zoomEncryption", Base64.encodeToString(facemapPublicKey, Base64.NO_WRAP));
        vendor.put("zoomKey", Base64.encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        vendor.put("zoomToken", UUID.randomUUID().toString());
        vendor.put("zoomAnalytics", false);
        JSONObject body = new JSONObject();
        body.put("authenticationTransactionReference", reference);
        body.put("vendorConfiguration", vendor);
        return json(200, body);
    }

    /** Compares the face map's face with the one the transaction wants. */
    private Reply faceMap(Transaction transaction, String faceMap) throws JSONException {
        if (transaction.attempts >= MAX_ATTEMPTS) {
            return error(412, "No attempts left");
        }
        transaction.attempts++;
        String face = faceMap.startsWith("facemap:") ? person(faceMap.substring(8)) : "";
        boolean passed = !face.isEmpty() && face.equals(transaction.expectedFace);
        if (passed) {
            transaction.passedFace = face;
        }
        JSONObject body = new JSONObject();
        body.put("authenticationTransactionResult", passed ? "PASSED" : "FAILED");
        if (!passed) {
            body.put("authenticationRetryReason", "RETRY_REASON_GENERIC");
        }
        return json(200, body);
    }

    private static byte[] part(Request request, String name) {
        for (int i = 0; i < request.parts.size(); i++) {
            for (String header : request.partHeaders.get(i)) {
                if (header.startsWith("Content-Disposition") && header.contains("name=\"" + name + "\"")) {
                    return request.parts.get(i);
                }
            }
        }
        return null;
    }
}
