package com.ixrerex.nv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrerex.MobileActivity;
import com.ixrerex.standin.Camera;
import com.ixrerex.standin.IdentityServer;

/**
 * Part of the stand-in for the identity-verification vendor SDK (not obtainable): the SDK's own verification
 * screen. It asks for the document's front, its back (not for a passport) and with verification the face, as
 * the camera sees them, then sends them to the servers and returns the scan reference and the document's data
 * (RESULT_OK), or an error message (RESULT_CANCELED; also when the user goes back).
 */
public class NetverifyActivity extends MobileActivity {

    private DocumentScan scan;
    private TextView prompt;
    private TextView captured;
    private final Camera.Listener camera = this::onScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Verify your identity");
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        prompt = new TextView(this);
        prompt.setTextSize(20);
        prompt.setGravity(Gravity.CENTER);
        captured = new TextView(this);
        captured.setGravity(Gravity.CENTER);
        column.addView(prompt);
        column.addView(captured);
        setContentView(column);
        scan = new DocumentScan(getIntent().getBooleanExtra(NetverifySDK.EXTRA_VERIFICATION, false));
        IdentityServer.Reply reply = IdentityServer.get().initiateVerification(
                IdentityServer.basic(getCredentialsModel().getApiToken(), getCredentialsModel().getApiSecret()));
        if (reply.status != 200) {
            finishWithError(String.valueOf(reply.status), "Authorization failed");
        }
        prompt.setText(scan.next().prompt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera.open(this, camera);
    }

    @Override
    protected void onPause() {
        Camera.close(camera);
        super.onPause();
    }

    private void onScan(String part, String text) {
        DocumentScan.Step step = scan.next();
        if (!scan.take(part, text)) {
            captured.setText(step.name().equalsIgnoreCase(part) ? "Nothing readable; try again" : step.prompt);
            return;
        }
        captured.setText(scan.describe());
        if (scan.next() != DocumentScan.Step.DONE) {
            prompt.setText(scan.next().prompt);
            return;
        }
        DocumentScan.Result result = scan.submit(getCredentialsModel());
        if (result.status == 200) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(NetverifySDK.EXTRA_SCAN_REFERENCE, result.scanReference)
                    .putExtra(NetverifySDK.EXTRA_SCAN_DATA, result.data));
            finish();
        } else if (result.status == 422) {
            scan.retake(DocumentScan.Step.FACE);
            prompt.setText(scan.next().prompt);
            captured.setText(result.errorMessage);
        } else {
            finishWithError(result.errorCode(), result.errorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithError("0", "Cancelled by the user");
    }

    private void finishWithError(String code, String message) {
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra(NetverifySDK.EXTRA_ERROR_CODE, code)
                .putExtra(NetverifySDK.EXTRA_ERROR_MESSAGE, message));
        finish();
    }
}
