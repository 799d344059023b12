package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlansTest extends AppTestBase {

    /** Starts the app, signs in and verifies through its screens; returns the stand-in's user. */
    private Accounts.User signedIn(String name, String mobile, int checkbox) throws Exception {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitForStart(SignInActivity.class);
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        waitFor("verified", () -> prefs().isOtpVerified());
        return api.accounts().byId(checkbox == R.id.checkboxemp ? 2 : 1, prefs().getUserId());
    }

    @Test
    public void homeReportsDeviceAndHeartbeat() throws Exception {
        Accounts.User user = signedIn("Asha", "9876501001", R.id.checkboxemp);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("device and heartbeat", () -> api.plans().device(user) != null && user.lastSeen > 0);
        JsonObject device = api.plans().device(user);
        assertEquals("E", device.get("userType").getAsString());
        assertEquals("2.0.2.4", device.get("version").getAsString());
        assertEquals(user.deviceToken, device.get("deviceToken").getAsString());
        assertTrue(System.currentTimeMillis() - user.lastSeen < 10000);
    }
}
