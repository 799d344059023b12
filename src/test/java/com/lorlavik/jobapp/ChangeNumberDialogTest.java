/*
 * Drives the change-number dialog on Home from end to end. openFromHome goes through splash,
 * sign-in and verification, then opens the dialog from the menu; the tests fill its three fields
 * and press OK. One test follows a valid change through a fresh verification screen. The other
 * checks each local field error in turn and then shows the server's refusal.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ChangeNumberDialogTest extends AppTestBase {

    /** Starts the app, signs in and verifies as a job seeker, opens Home and picks Change Number in its menu. */
    private Dialog openFromHome(String mobile) throws Exception {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitForStart(SignInActivity.class);
        // The job-seeker checkbox is ticked on sign-in, and the code entered is the one the server
        // logged for this number.
        enterCode(signIn("Kiran", mobile, R.id.checkboxjob), codeSentTo(mobile));
        waitFor("verified", () -> prefs().isOtpVerified());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 1 opens the change-number dialog, which becomes the latest dialog shown.
        home.onMenuItemSelected(1);
        return ShadowDialog.getLatestDialog();
    }

    private static void submit(Dialog dialog, String oldNumber, String newNumber, String confirm) {
        type(dialog.findViewById(R.id.edt_old_num), oldNumber);
        type(dialog.findViewById(R.id.edt_new_num), newNumber);
        type(dialog.findViewById(R.id.edt_new_cnum), confirm);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static String error(Dialog dialog, int field) {
        return String.valueOf(dialog.<EditText>findViewById(field).getError());
    }

    @Test
    public void changedNumberIsVerifiedAgain() throws Exception {
        Dialog dialog = openFromHome("9876500021");
        // The old number matches the signed-in one and the two new fields agree, so the request
        // passes the local checks and goes to the server.
        submit(dialog, "9876500021", "9876500022", "9876500022");

        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class,
                waitForStart(VerificationActivity.class)).setup().get();
        // The new number is already saved in preferences before it has been verified.
        assertEquals("9876500022", prefs().getMobileNumber());
        assertTrue(((TextView) verification.findViewById(R.id.txt_mobile_number)).getText().toString().endsWith("9876500022"));
        enterCode(verification, codeSentTo("9876500022"));
        waitForStart(JobSeekerIntroActivity.class);
    }

    @Test
    public void checksFieldsThenShowsServerRefusal() throws Exception {
        Dialog dialog = openFromHome("9876500023");
        // Each submit leaves exactly one field wrong, so the error appears on that field. The
        // dialog stays open between submits, and its fields are retyped every time.
        submit(dialog, "", "9876500024", "9876500024");
        assertEquals("Please Enter Old Number", error(dialog, R.id.edt_old_num));
        submit(dialog, "9876500023", "", "9876500024");
        assertEquals("Please Enter New Number", error(dialog, R.id.edt_new_num));
        submit(dialog, "9876500023", "9876500024", "");
        assertEquals("Please Enter Confirm Number", error(dialog, R.id.edt_new_cnum));
        submit(dialog, "9876500023", "9876500024", "9876500025");
        assertEquals("Confirm number not match", error(dialog, R.id.edt_new_cnum));

        // All fields now pass the local checks, but the old number differs from the account's, so
        // only the server can refuse it.
        submit(dialog, "9876500099", "9876500024", "9876500024");
        // The refusal comes in a new dialog, so the wait also requires the latest dialog to no
        // longer be the change-number one.
        waitFor("server's message", () -> ShadowDialog.getLatestDialog() != dialog && dialogMessage() != null);
        assertEquals("Old number does not match", dialogMessage());
    }
}
