/*
 * Checks that the device's Firebase token reaches the backend under its device id, both at start
 * when isTokenSave is not "true" and on a token refresh. isTokenSave turns "true" once the backend
 * has recorded the token.
 */
package com.demo.android.gas_price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistrationTest extends AppRun {

    private void refreshToken() {
        // Runs the instance-id service as the system would for its event, then settles so the
        // queued registration work completes.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        settle();
    }

    @Test
    public void startRegistersTheDeviceWhenTheTokenIsNotSaved() throws Exception {
        pref("isTokenSave", "false");
        start(true);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registrations.get("device-1"));
        assertEquals("true", pref("isTokenSave"));
    }

    @Test
    public void tokenRefreshRegistersTheDevice() throws Exception {
        online(true);
        refreshToken();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.registrations.get("device-1"));
        assertEquals("true", pref("isTokenSave"));
    }

    @Test
    public void refusedRegistrationLeavesTokenUnsaved() throws Exception {
        // With an empty device id the backend records nothing, and neither the refresh nor a later
        // start saves the token.
        deviceId("");
        online(true);
        refreshToken();
        assertEquals("false", pref("isTokenSave"));

        start(true);
        assertTrue(server.registrations.isEmpty());
        assertEquals("false", pref("isTokenSave"));
    }
}
