/*
 * Base class for the app's Robolectric tests. One static ApiStandIn server is shared across test
 * classes, and its URL is published through system properties the first time it starts. Before
 * each test the device is prepared, and the helpers drive screens while pumping the main looper
 * until the server's replies have been handled. The sign-in helpers build on each other: signIn
 * submits the sign-in screen, waits for the verification intent and builds that screen, then
 * enterCode with codeSentTo finishes verification using the code the server logged.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorlavik.jobapp.prefs.AppPreferences;
import com.lorlavik.jobapp.stubs.ApiStandIn;
import com.lorlavik.jobapp.stubs.AppHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the API stand-in, started once per run on a free loopback port
 * (its address reaches network/ApiUrls through jobapp.api.url before that class loads), and what a
 * device does before the first screen (permissions granted, the manifest's content providers started,
 * Firebase's among them, which Robolectric leaves out; FileProvider starts on first use).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiStandIn api;
    protected Application app;

    @BeforeClass
    public static void startApi() throws Exception {
        // Only the first class binds a free port (0) and sets the properties. Later classes must
        // reuse that port, because the URL is already fixed in the properties.
        if (api == null) {
            api = new ApiStandIn(0).start();
            System.setProperty("jobapp.api.url", api.url());
            System.setProperty("jobapp.maps.url", api.url());
        } else {
            // a fresh stand-in for each class, on the same port (the users and routes of earlier classes are gone)
            int port = api.port();
            api.stop();
            api = new ApiStandIn(port).start();
        }
    }

    /** Runs the body while the stand-in can't be reached; starts it again on the same port after. */
    protected static void withApiDown(ThrowingRunnable body) throws Exception {
        int port = api.port();
        api.stop();
        try {
            body.run();
        } finally {
            // The restart is in finally, so the server is up again for the following tests even if
            // the body throws.
            api = new ApiStandIn(port).start();
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.prepareDevice(app);
    }

    protected AppPreferences prefs() {
        return ((JobApp) app).getPreferences();
    }

    /** Runs the main looper, while replies come in from the stand-in, until the condition holds (10 s at most). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling the main looper runs the callbacks that network threads posted, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The short sleep gives background requests time to finish between passes of the
            // looper.
            Thread.sleep(20);
        }
    }

    /** Waits until the app starts the given activity (others started meanwhile are passed over); returns its intent. */
    protected Intent waitForStart(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName(), () -> {
            // getNextStartedActivity removes each intent from the queue, so intents for other
            // activities are thrown away while searching.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * The message of the dialog showing now (not counting the progress spinner), or null. The app's popups
     * (auto-start, complete-profile, invite), which open on their own time, are looked through to the dialog under them.
     */
    protected static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Steps back one dialog at a time, but only while the current dialog is the one on top and
        // has a ButtonSubmit view. It stops at index 1, so the first dialog shown is never passed.
        // Example: with shown = [alert, popup], it ends on alert.
        for (int i = shown.size() - 1; i > 0 && dialog == shown.get(i) && dialog.findViewById(R.id.ButtonSubmit) != null; i--) {
            dialog = shown.get(i - 1);
        }
        // A dismissed dialog or a progress spinner counts as having no message.
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // Dialogs without the standard message view also give null.
        return message == null ? null : String.valueOf(message.getText());
    }

    /** The list pulled down as a finger does it: the spinner turns, then the screen's listener runs. */
    protected static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    protected static void type(EditText field, String text) {
        field.setText(text);
    }

    /** Fills in the sign-in screen and submits it. */
    protected static void submitSignIn(SignInActivity screen, String name, String mobile, int checkbox) {
        type(screen.findViewById(R.id.editUsername), name);
        type(screen.findViewById(R.id.editPhone), mobile);
        if (checkbox != 0) {
            screen.<CheckBox>findViewById(checkbox).setChecked(true);
        }
        screen.findViewById(R.id.buttonSubmit).performClick();
    }

    /** Signs in through the sign-in screen and opens the verification screen it starts. */
    protected VerificationActivity signIn(String name, String mobile, int checkbox) throws InterruptedException {
        submitSignIn(Robolectric.buildActivity(SignInActivity.class).setup().get(), name, mobile, checkbox);
        Intent next = waitForStart(VerificationActivity.class);
        return Robolectric.buildActivity(VerificationActivity.class, next).setup().get();
    }

    /** Types a code into the four fields and submits it. */
    protected static void enterCode(VerificationActivity screen, String code) {
        int[] fields = {R.id.edt_one, R.id.edt_two, R.id.edt_three, R.id.edt_four};
        for (int i = 0; i < fields.length; i++) {
            // Fields beyond the code's length are cleared. For example, "12" fills the fields with
            // "1", "2", "" and "".
            type(screen.findViewById(fields[i]), i < code.length() ? code.substring(i, i + 1) : "");
        }
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** The last code the stand-in's SMS log shows for this mobile number. */
    protected static String codeSentTo(String mobile) {
        List<String> codes = api.accounts().codesSentTo(mobile);
        // Returns null when nothing has been sent yet. After a resend, the latest code is the one
        // returned.
        return codes.isEmpty() ? null : codes.get(codes.size() - 1);
    }
}
