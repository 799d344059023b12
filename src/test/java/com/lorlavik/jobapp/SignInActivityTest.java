package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.lorlavik.jobapp.stubs.ApiStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SignInActivityTest extends AppTestBase {

    @Test
    public void jobSeekerSignsInWithCodeFromLogAndReachesIntro() throws Exception {
        VerificationActivity verification = signIn("Asha", "9876500001", R.id.checkboxjob);

        // User type 1 goes with checkboxjob, as the employer test below expects 2 for checkboxemp.
        assertEquals(1, prefs().getUserType());
        // The saved registration is a JSON string that must parse as ProfileResponse and still
        // carry the submitted number.
        assertEquals("9876500001", new Gson().fromJson(prefs().getRegister(), ProfileResponse.class).getData().getMobile());
        assertEquals(api.accounts().byToken(1, prefs().getAccessToken()).id, prefs().getUserId());
        assertFalse(prefs().getMyInviteCode().isEmpty());
        // A fresh sign-in leaves the profile not updated; SplashActivityTest shows that such a
        // saved user is routed to the profile steps and not home.
        assertFalse(prefs().isProfileUpdateStatus());
        assertEquals("9876500001", prefs().getMobileNumber());
        // endsWith allows the label to put text before the number.
        assertTrue(((TextView) verification.findViewById(R.id.txt_mobile_number)).getText().toString().endsWith("9876500001"));

        enterCode(verification, codeSentTo("9876500001"));
        waitForStart(JobSeekerIntroActivity.class);
        // The verified flag is checked only after the intro screen has started.
        assertTrue(prefs().isOtpVerified());
    }

    @Test
    public void employerSignsInWithCodeFromLogAndReachesIntro() throws Exception {
        VerificationActivity verification = signIn("Ravi Traders", "9876500002", R.id.checkboxemp);
        assertEquals(2, prefs().getUserType());
        assertEquals(api.accounts().byToken(2, prefs().getAccessToken()).id, prefs().getUserId());

        enterCode(verification, codeSentTo("9876500002"));
        waitForStart(EmployerIntroActivity.class);
    }

    @Test
    public void asksForPermissionsOnOpen() throws Exception {
        Robolectric.buildActivity(SignInActivity.class).setup();
        // Opening the screen alone must start TedPermission's request activity; the list is
        // compared in order, so a reordered request fails here.
        Intent ask = waitForStart(TedPermissionActivity.class);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(ask.getStringArrayExtra(TedPermissionActivity.EXTRA_PERMISSIONS)));
    }

    @Test
    public void incompleteFormIsRefusedWithItsMessage() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText name = screen.findViewById(R.id.editUsername);
        EditText phone = screen.findViewById(R.id.editPhone);

        // Each call sets one field wrong, so the error checked is the one that call caused.
        submitSignIn(screen, "", "9876500003", R.id.checkboxjob);
        assertEquals("Please Enter Username", String.valueOf(name.getError()));
        // Passing 0 ticks no box; the job box ticked by the first call stays checked until it is
        // cleared below.
        submitSignIn(screen, "Asha", "", 0);
        assertEquals("Please Enter Mobile Number", String.valueOf(phone.getError()));
        // 987650000 has 9 digits and 98765000031 has 11, so numbers just under and just over ten
        // digits are both refused.
        submitSignIn(screen, "Asha", "987650000", 0);
        assertEquals("Please Enter Valid Mobile Number", String.valueOf(phone.getError()));
        // Clearing the error first proves that the 11-digit case sets the message again, rather
        // than leaving the 9-digit one in place.
        phone.setError(null);
        submitSignIn(screen, "Asha", "98765000031", 0);
        assertEquals("Please Enter Valid Mobile Number", String.valueOf(phone.getError()));

        // With no box ticked the refusal comes as a toast, and no code may be recorded for the
        // number.
        screen.<CheckBox>findViewById(R.id.checkboxjob).setChecked(false);
        submitSignIn(screen, "Asha", "9876500003", 0);
        assertEquals("Please select user type", ShadowToast.getTextOfLatestToast());
        assertNull(codeSentTo("9876500003"));
    }

    @Test
    public void refusalShowsServerMessage() throws Exception {
        // The 10-character number with letters passes the length check, so the refusal shown here
        // comes from the server's reply.
        submitSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "Asha", "98765abcde", R.id.checkboxjob);
        waitFor("server's message", () -> dialogMessage() != null);
        assertEquals("Please Enter Valid Mobile Number", dialogMessage());

        // a reply whose meta has another code and no message ends in the generic message, not a spinner for ever
        withApiDown(() -> {
            ApiStandIn server = new ApiStandIn(api.port()).start();
            server.route("POST", ApiPaths.JOB_SEEKER_LOGIN,
                    request -> ApiStandIn.Reply.ok(new Gson().fromJson("{\"meta\":{\"code\":500}}", JsonObject.class)));
            try {
                submitSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "Asha", "9876500005", R.id.checkboxjob);
                waitFor("generic message", () -> "Could not connect to server, please try again".equals(dialogMessage()));
            } finally {
                // Stopped in finally so that a failed wait does not leave the port taken.
                server.stop();
            }
        });
    }

    @Test
    public void offlineShowsNoInternetDialog() {
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With no active network the dialog is checked at once, with no wait, so it is shown
        // before any request is made.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        submitSignIn(screen, "Asha", "9876500004", R.id.checkboxemp);
        assertEquals("No Internet Connection", dialogMessage());
    }
}
