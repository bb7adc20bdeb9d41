package com.ixrerex.nv;

import com.ixrerex.sdk.models.CredentialsModel;
import com.ixrerex.standin.Camera;
import com.ixrerex.standin.IdentityServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Map;

/**
 * Part of the stand-in for the identity-verification vendor SDK (not obtainable): one ID verification as its
 * screens capture it: the document's front (its printed fields; the type IDENTITY_CARD when it names none),
 * its back unless it is a passport, with verification the user's face; then it goes to the servers.
 */
public final class DocumentScan {

    /** What the scan needs next. */
    public enum Step {
        FRONT("Scan the front of your ID document"), BACK("Turn the document over and scan its back"),
        FACE("Take a picture of your face"), DONE("Verifying…");

        public final String prompt;

        Step(String prompt) {
            this.prompt = prompt;
        }
    }

    /** The servers' answer: the scan reference and the document's data, or an error. */
    public static final class Result {
        public final int status;
        public final String scanReference;
        public final NetverifyDocumentData data;
        public final String errorMessage;

        Result(int status, String scanReference, NetverifyDocumentData data, String errorMessage) {
            this.status = status;
            this.scanReference = scanReference;
            this.data = data;
            this.errorMessage = errorMessage;
        }

        public String errorCode() {
            return String.valueOf(status);
        }
    }

    private final boolean verification;
    private Map<String, String> front;
    private boolean back;
    private String face;

    public DocumentScan(boolean verification) {
        this.verification = verification;
    }

    public Step next() {
        if (front == null) {
            return Step.FRONT;
        } else if (!back && !"PASSPORT".equals(front.get("type"))) {
            return Step.BACK;
        } else if (verification && face == null) {
            return Step.FACE;
        }
        return Step.DONE;
    }

    /** Takes what the camera saw if it is the next step's side and readable; false otherwise. */
    public boolean take(String part, String text) {
        Step step = next();
        if (step == Step.DONE || !step.name().equalsIgnoreCase(part) || text.isEmpty() && step != Step.BACK) {
            return false;
        }
        if (step == Step.FRONT) {
            front = Camera.fields(text);
            front.put("type", front.containsKey("type") ? front.get("type").toUpperCase(Locale.ENGLISH) : "IDENTITY_CARD");
        } else if (step == Step.BACK) {
            back = true;
        } else {
            face = text;
        }
        return true;
    }

    /** Drops the last capture of that step, to take it again. */
    public void retake(Step step) {
        if (step == Step.FRONT) {
            front = null;
        } else if (step == Step.BACK) {
            back = false;
        } else if (step == Step.FACE) {
            face = null;
        }
    }

    /** The document as captured so far, e.g. "IDENTITY_CARD USA: Jane Doe, X123 (front, back)". */
    public String describe() {
        if (front == null) {
            return "";
        }
        return front.get("type") + (front.containsKey("country") ? " " + front.get("country") : "") + ": "
                + front.get("first") + " " + front.get("last")
                + (front.containsKey("number") ? ", " + front.get("number") : "") + (back ? " (front, back)" : " (front)");
    }

    public Result submit(CredentialsModel credentials) {
        try {
            IdentityServer.Reply reply = IdentityServer.get().verify(
                    IdentityServer.basic(credentials.getApiToken(), credentials.getApiSecret()), front, back, face, verification);
            JSONObject body = new JSONObject(reply.body);
            if (reply.status != 200) {
                return new Result(reply.status, null, null, body.optString("message"));
            }
            return new Result(200, body.getString("scanReference"), new NetverifyDocumentData(body), null);
        } catch (JSONException | IllegalArgumentException e) {
            return new Result(400, null, null, "The document is not supported");
        }
    }
}
