/*
 * Tests the code-entry screen after a sign-in: a wrong code followed by resend, the countdown,
 * input that is too short, and the Play services SMS consent path. The consent tests send the
 * SMS_RETRIEVED broadcast by hand, with or without the sender permission. They then count the
 * consent activities the screen started, which Robolectric records instead of running.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class VerificationActivityTest extends AppTestBase {

    /**
     * The consent intent's action; consentsAsked counts started activities by it.
     */
    private static final String CONSENT = "com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT";

    @Test
    public void wrongCodeIsRefusedThenResendSendsCodeThatVerifies() throws Exception {
        VerificationActivity screen = signIn("Meena", "9876500011", R.id.checkboxjob);
        String first = codeSentTo("9876500011");
        // Adds one to the sent code and wraps at 10000, keeping four digits, so the code is well
        // formed but never the right one: 0412 gives 0413 and 9999 gives 0000.
        enterCode(screen, String.format("%04d", (Integer.parseInt(first) + 1) % 10000));
        waitFor("refusal", () -> dialogMessage() != null);
        assertEquals("Invalid verification code", dialogMessage());
        // After a refusal the resend link shows and the timer hides.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrResendOtp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lnrTimer).getVisibility());

        screen.findViewById(R.id.txtResendOtp).performClick();
        waitFor("countdown again", () -> screen.findViewById(R.id.lnrTimer).getVisibility() == View.VISIBLE);
        // The resend must reach the server as a second code recorded for this number.
        assertEquals(2, api.accounts().codesSentTo("9876500011").size());

        enterCode(screen, codeSentTo("9876500011"));
        waitForStart(JobSeekerIntroActivity.class);
    }

    @Test
    public void countdownThenResend() throws Exception {
        VerificationActivity screen = signIn("Meena", "9876500012", R.id.checkboxjob);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrTimer).getVisibility());
        // 61 seconds of looper time are enough for the countdown to end and swap the timer for the
        // resend link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, screen.findViewById(R.id.lnrTimer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lnrResendOtp).getVisibility());
    }

    @Test
    public void fewerThanFourDigitsIsRefused() throws Exception {
        VerificationActivity screen = signIn("Meena", "9876500013", R.id.checkboxemp);
        enterCode(screen, "12");
        // Two digits are refused on the device with a toast, and no dialog appears.
        assertEquals("Enter Four Digit Verification Code", ShadowToast.getTextOfLatestToast());
        assertNull(dialogMessage());
    }

    @Test
    public void smsConsentFillsCodeAndVerifies() throws Exception {
        VerificationActivity screen = signIn("Meena", "9876500014", R.id.checkboxjob);
        Intent consent = new Intent(CONSENT);
        smsRetrievedFromPlayServices(consent);

        // The broadcast makes the screen start the consent intent for a result; the shadow records
        // it instead of running it.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), asked.getAction());
        String code = codeSentTo("9876500014");
        // Answers as a user who grants consent, with an SMS body that contains the code.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "Your Job App code is " + code + "."));
        // edt_four holds the code's last digit, substring(3), so for 1234 it shows 4.
        assertEquals(code.substring(3), ((TextView) screen.findViewById(R.id.edt_four)).getText().toString());
        waitForStart(JobSeekerIntroActivity.class);
    }

    @Test
    public void smsConsentIsAskedOnceAfterTheScreenPausedAndResumed() throws Exception {
        submitSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), "Meena", "9876500015", R.id.checkboxjob);
        // Rebuilds the verification screen from the intent that sign-in started, so the test holds
        // a controller it can pause and resume.
        ActivityController<VerificationActivity> controller =
                Robolectric.buildActivity(VerificationActivity.class, waitForStart(VerificationActivity.class)).setup();
        // Two pause/resume cycles must still give exactly one consent request for one broadcast.
        controller.pause().resume().pause().resume();
        smsRetrievedFromPlayServices(new Intent(CONSENT));
        assertEquals(1, consentsAsked(controller.get()));
    }

    @Test
    public void smsRetrievedBroadcastWithoutPlayServicesPermissionIsIgnored() throws Exception {
        VerificationActivity screen = signIn("Meena", "9876500016", R.id.checkboxjob);
        // Sent without SEND_PERMISSION granted, the broadcast must start no consent screen.
        app.sendBroadcast(smsRetrieved(new Intent(CONSENT)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, consentsAsked(screen));
    }

    /** How many consent screens the activity has started (the started activities are taken). */
    private static int consentsAsked(Activity screen) {
        int asked = 0;
        // Drains the recorded list: each call takes one entry, so a second count would find none.
        for (ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult(); started != null;
                started = shadowOf(screen).getNextStartedActivityForResult()) {
            // Only consent intents count; any other started activity is skipped.
            if (CONSENT.equals(started.intent.getAction())) {
                asked++;
            }
        }
        return asked;
    }

    private static Intent smsRetrieved(Intent consent) {
        // The extras of the retriever's broadcast: a success status and the consent intent to
        // start.
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras);
    }

    /** The broadcast as Play services sends it: its sender holds SmsRetriever.SEND_PERMISSION. */
    private void smsRetrievedFromPlayServices(Intent consent) {
        // Granting the permission lets the broadcast pass the receiver's sender check, and idling
        // the looper delivers it.
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        app.sendBroadcast(smsRetrieved(consent));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
