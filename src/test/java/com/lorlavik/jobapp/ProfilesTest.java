package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepThree;
import com.lorlavik.jobapp.stubs.Accounts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import android.graphics.Bitmap;

public class ProfilesTest extends AppTestBase {

    /** A photo as the camera or gallery would give it. */
    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Signs in a new user from the sign-in screen with the config Splash keeps. */
    private Accounts.User newUser(String name, String mobile, int checkbox, Class<?> intro) throws Exception {
        prefs().setAppDefaults(api.appConfig().toString());
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        waitForStart(intro);
        return api.accounts().users(checkbox == R.id.checkboxjob ? Accounts.JOB_SEEKER : Accounts.EMPLOYER)
                .stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }

    @Test
    public void seekerStepThreeSubmitStoresProfileAndGoesHome() throws Exception {
        Accounts.User user = newUser("Asha", "9876501001", R.id.checkboxjob, JobSeekerIntroActivity.class);
        Intent intent = new Intent(app, JobSeekerProfileActivityStepThree.class)
                .putExtra("JS_PROFILE_IMAGE", photo("p1.jpg").getPath()).putExtra("JS_INDUSTRY", "Retail")
                .putExtra("JS_ROLE", "Cashier").putExtra("JS_DESIGNATION", "Executive").putExtra("JS_EXP", "3 Years")
                .putExtra("JS_QUALIFICATION", "B.Com").putExtra("JS_SKILL", "Billing");
        JobSeekerProfileActivityStepThree s3 = Robolectric.buildActivity(JobSeekerProfileActivityStepThree.class, intent).setup().get();
        type(s3.findViewById(R.id.edt_salary), "25000");
        MultiAutoCompleteTextView location = s3.findViewById(R.id.edt_search_preferred_loc);
        location.requestFocus();
        location.getText().insert(0, "Pu");
        waitFor("suggestions", () -> location.getAdapter().getCount() == 1);
        location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(s3.findViewById(R.id.edt_search_preferred_lang), "English, Hindi, ");
        s3.findViewById(R.id.spn_jobstatus).performClick();
        ListView statuses = ShadowDialog.getLatestDialog().findViewById(R.id.list_selection);
        statuses.performItemClick(null, 2, 2);
        s3.findViewById(R.id.next_btn).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        assertEquals("Profile created successfully", dialogMessage());
        JsonObject p = user.profile;
        assertEquals("Pune", p.get("CandPrefLocation").getAsString());
        assertEquals("English, Hindi", p.get("CandLanguages").getAsString());
        assertEquals("1 Month", p.get("CandNoticePeriod").getAsString());
        assertEquals("3", p.get("CandExperience").getAsString());
        assertTrue(user.profileCompleted && prefs().isProfileUpdateStatus());
        assertEquals(p.get("CandProfileImage").getAsString(), new Gson().fromJson(prefs().getRegister(),
                ProfileResponse.class).getData().getProfileImage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForStart(HomeActivity.class);
    }
}
