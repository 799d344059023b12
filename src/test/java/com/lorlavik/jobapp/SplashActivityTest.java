/*
 * Launches Splash_Activity with the launcher intent and checks where it sends the user. A server
 * that can't be reached, or an empty config, gives a retry/exit dialog. No network gives a bottom
 * sheet. Otherwise the next screen is picked from the user saved in prefs, and a push extra or a
 * deep link carries a job id. Tests wait for the started activity instead of asserting at once.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    /**
     * Builds the splash with the given intent and runs it through create, start and resume.
     */
    private Splash_Activity launch(Intent intent) {
        return Robolectric.buildActivity(Splash_Activity.class, intent).setup().get();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void unreachableServerOffersRetryThatReachesSignIn() throws Exception {
        // Confirms that the manifest's launcher is the splash, so launcherIntent opens what a
        // device would.
        String launcher = app.getPackageManager()
                .queryIntentActivities(launcherIntent().setPackage(app.getPackageName()), 0).get(0).activityInfo.name;
        assertEquals(Splash_Activity.class.getName(), launcher);

        withApiDown(() -> {
            launch(launcherIntent());
            waitFor("retry/exit dialog", () -> dialogMessage() != null);
            assertEquals("Could not connect to server, please try again", dialogMessage());
        });

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStart(SignInActivity.class);
    }

    @Test
    public void emptyConfigOffersRetryOrExit() throws Exception {
        // An empty JSON object as config takes the error path with its own message, different from
        // the unreachable-server one.
        api.route("GET", ApiPaths.APP_CONFIG, r -> Reply.ok(new JsonObject()));
        try {
            Splash_Activity splash = launch(launcherIntent());
            waitFor("retry/exit dialog", () -> dialogMessage() != null);
            assertEquals("Error Occurred Please Try Again.", dialogMessage());

            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor("the splash to close", splash::isFinishing);
        } finally {
            api.route("GET", ApiPaths.APP_CONFIG, r -> Reply.ok(api.appConfig().deepCopy()));
        }
    }

    @Test
    public void offlineSheetRetriesWhenDismissed() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored before the sheet is dismissed.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(launcherIntent());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());

        // The network comes back first: dismissing the sheet retries, and the retry needs a
        // connection to reach sign-in.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        sheet.dismiss();
        waitForStart(SignInActivity.class);
    }

    @Test
    public void routesBySavedUser() throws Exception {
        // no user
        launch(launcherIntent());
        waitForStart(SignInActivity.class);
        // Even with no user, the config defaults are saved on the way to sign-in.
        assertNotNull(prefs().getAppDefaults());

        // One flag changes at a time. A user id and type alone still mean sign-in. Adding verified
        // gives the job seeker first profile step, type 2 switches to the employer step, and an
        // updated profile goes home.
        prefs().setUserId("7");
        prefs().setUserType(1);
        launch(launcherIntent());
        waitForStart(SignInActivity.class);

        prefs().setOtpVerified(true);
        launch(launcherIntent());
        waitForStart(JobSeekerProfileActivityStepOne.class);

        prefs().setUserType(2);
        launch(launcherIntent());
        waitForStart(EmployerProfileActivityOne.class);

        prefs().setProfileUpdateStatus(true);
        launch(launcherIntent());
        waitForStart(HomeActivity.class);
    }

    @Test
    public void pushOpensJobAndDeepLinkKeepsJobId() throws Exception {
        // TYPE 2 with a JOB_ID opens that job's details and passes the id on.
        launch(launcherIntent().putExtra("TYPE", "2").putExtra("JOB_ID", "12"));
        assertEquals("12", waitForStart(JobDetailsActivity.class).getStringExtra("JOB_ID"));

        // A job link still goes to sign-in when no user is saved, but its jobId is kept in
        // JobIdStore for later.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://jobs.example/job?jobId=34")));
        waitForStart(SignInActivity.class);
        assertEquals("34", JobIdStore.jobId);
    }
}
