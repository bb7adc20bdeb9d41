/*
 * Uploads one log record through LogUploader and checks what the callback received. It also checks
 * the row the backend stored in its logs table, including the device ID that RequestHeader
 * reports.
 */
package com.braletor.eagle.base.http;

import static org.junit.Assert.assertEquals;

import com.braletor.eagle.base.http.api.RequestHeader;
import com.braletor.eagle.base.logutil.ApiResponseCallback;
import com.braletor.eagle.base.logutil.LogParams;
import com.braletor.eagle.base.logutil.LogUploader;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logUploaderStoresTheRecordOnTheLogServerTheHostsSettingNames() throws Exception {
        server = Backend.start(); // LogUploadApi's fixed 203.0.113.10:8086 goes where the settings' hosts map says
        LogParams params = new LogParams();
        params.act = "login";
        params.uid = "7";
        params.name = "Ann";
        params.message = "signed in with a password";
        // Slot 0 holds the success data. Slot 1 is set when the call finishes, and the wait below
        // ends on it.
        Object[] told = new Object[2];
        LogUploader.getInstance().upload(params).subscribe(new ApiResponseCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                told[0] = data;
            }

            @Override
            public void onFinish() {
                told[1] = true;
            }
        });
        Backend.await(() -> told[1] != null);
        // Gson reads the JSON number id into an untyped map as a double, hence 2.0 in the map's
        // text.
        assertEquals("{id=2.0}", String.valueOf(told[0]));
        // The new row is at index 1, next to the row already at index 0, which matches its id of
        // 2.
        JsonObject record = server.table("logs").get(1).getAsJsonObject();
        assertEquals("login", record.get("act").getAsString());
        assertEquals("7", record.get("uid").getAsString());
        assertEquals("Ann", record.get("name").getAsString());
        assertEquals("signed in with a password", record.get("message").getAsString());
        // The device field holds the same ID that RequestHeader reports for this device.
        assertEquals(RequestHeader.getInstance().getDeviceID(), record.get("device").getAsString());
    }
}
