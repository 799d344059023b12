package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.FilterActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.PostNewJobActivity;
import com.lorlavik.jobapp.state.ChatSyncState;
import com.lorlavik.jobapp.stubs.ApiPaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Jobs and candidates: post, edit, delete, my jobs, job list and filter, job details, candidates. */
public class JobsTest extends AppTestBase {

    private ActivityController<HomeActivity> home;

    @Before
    public void clearFilter() {
        ChatSyncState.clearPending();
    }

    /** Launch (config), sign-in and code through the app, then Home. */
    private HomeActivity home(int checkbox, String name, String mobile) throws Exception {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitFor("app config", () -> prefs().getAppDefaults() != null);
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        waitFor("verification", () -> prefs().isOtpVerified());
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    private static Map<String, String> job(String title, String role, String category, String location, int minExp, int maxExp,
                                           int minSalary, int maxSalary, String salaryType) {
        Map<String, String> job = new HashMap<>();
        job.put("title", title);
        job.put("role", role);
        job.put("category", category);
        job.put("designation", "Team Lead");
        job.put("location", location);
        job.put("skills", "Java, Kotlin");
        job.put("minExp", "" + minExp);
        job.put("maxExp", "" + maxExp);
        job.put("minSalary", "" + minSalary);
        job.put("maxSalary", "" + maxSalary);
        job.put("salaryType", salaryType);
        job.put("description", "Build our app");
        job.put("ug", "B.Tech");
        return job;
    }

    private static RecyclerView list(Activity screen, int id, int rows) throws Exception {
        RecyclerView list = screen.findViewById(id);
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0));
        return list;
    }

    private static String text(Activity screen, int id) {
        return String.valueOf(screen.<TextView>findViewById(id).getText());
    }

    private static String text(View row, int id) {
        return String.valueOf(row.<TextView>findViewById(id).getText());
    }

    private static void pick(Activity screen, int field, int index) {
        screen.findViewById(field).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_selection);
        options.performItemClick(options.getChildAt(index), index, index);
    }

    /** Runs the body with no network. */
    private void offline(Runnable body) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        body.run();
        assertEquals("No Internet Connection", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    private static void submitFails(PostNewJobActivity form, int field, String error) {
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(error, String.valueOf(form.<EditText>findViewById(field).getError()));
    }

    private static void submitToasts(PostNewJobActivity form, String toast) {
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void okDialog(String message) throws Exception {
        waitFor(message, () -> message.equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void employerPostsJobPastEachCheckOfTheForm() throws Exception {
        HomeActivity home = home(R.id.checkboxemp, "Ravi Traders", "9876510001");
        list(home, R.id.my_job_listview, 0);
        home.onMenuItemSelected(1);
        PostNewJobActivity form = Robolectric.buildActivity(PostNewJobActivity.class, waitForStart(PostNewJobActivity.class)).setup().get();

        submitFails(form, R.id.spn_role, "Please Select Role From the List");
        AutoCompleteTextView role = form.findViewById(R.id.spn_role);
        role.setText("Android Dev");
        waitFor("role suggestion", () -> role.getAdapter().getCount() == 1);
        role.getOnItemClickListener().onItemClick(null, null, 0, 0);
        submitFails(form, R.id.edt_title, "Please Enter Job Title");
        type(form.findViewById(R.id.edt_title), "Android 2");
        submitFails(form, R.id.edt_title, "Job Title: allowed only alphabets");
        type(form.findViewById(R.id.edt_title), new String(new char[76]).replace('\0', 'a'));
        submitFails(form, R.id.edt_title, "Job Title: only max 75 alphabets allowed");
        type(form.findViewById(R.id.edt_title), "Android Developer");
        submitFails(form, R.id.spn_designation, "Please Enter Designation");
        type(form.findViewById(R.id.spn_designation), "Team Lead");
        submitFails(form, R.id.auto_location, "Please Enter Location");
        type(form.findViewById(R.id.auto_location), "Pune, Mumbai, ");
        submitFails(form, R.id.auto_skills, "Please Enter Skills");
        type(form.findViewById(R.id.auto_skills), "Java, Kotlin, ");
        submitFails(form, R.id.spn_min_exp, "Min Exp Required");
        pick(form, R.id.spn_min_exp, 2);
        submitToasts(form, "Max Exp Required");
        pick(form, R.id.spn_max_exp, 4);
        assertEquals("5", text(form, R.id.spn_max_exp));
        submitToasts(form, "Min Salary Required");
        type(form.findViewById(R.id.edt_min_salary), "40000");
        submitToasts(form, "Max Salary Required");
        type(form.findViewById(R.id.edt_max_salary), "30000");
        submitToasts(form, "Max Salary Must be greater than Min-Salary");
        type(form.findViewById(R.id.edt_max_salary), "60000");
        submitFails(form, R.id.edt_description, "Please Enter Description");
        type(form.findViewById(R.id.edt_description), "Build our app");
        assertEquals("13/500", text(form, R.id.textViewCount));
        pick(form, R.id.spn_salary_type, 1);

        offline(() -> form.findViewById(R.id.btn_submit).performClick());
        assertTrue(api.jobs().jobsOf(prefs().getUserId()).isEmpty());

        form.findViewById(R.id.btn_submit).performClick();
        okDialog("Job posted successfully");
        waitFor("the form to close", form::isFinishing);
        JsonObject job = api.jobs().jobsOf(prefs().getUserId()).get(0);
        assertEquals("Software Development", job.get("JobCategory").getAsString());
        assertEquals("Information Technology", job.get("JobIndustry").getAsString());
        assertEquals("Pune, Mumbai", job.get("JobLocation").getAsString());
        assertEquals("2 5 40000 60000 1", job.get("MinExperience").getAsString() + " " + job.get("MaxExperience").getAsString()
                + " " + job.get("MinSalary").getAsString() + " " + job.get("MaxSalary").getAsString() + " " + job.get("SalaryType").getAsString());
    }
}
