/*
 * End-to-end tests of the job and candidate screens, run against the HTTP server held in api by
 * the base class. Tests sign parties in and often post jobs or seeker profiles straight to the
 * server. They then drive Home, the job form, the filter, job details and candidate details
 * through Robolectric, checking both the views and what the server stored. Started screens are not
 * launched by themselves: the tests capture each Intent with waitForStart, build the activity from
 * it, and deliver results back with receiveResult. The home field keeps Home's controller so it
 * can be paused and resumed to reload.
 */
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
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.FilterActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.activity.employer.PostNewJobActivity;
import com.lorlavik.jobapp.state.ChatSyncState;
import com.lorlavik.jobapp.stubs.ApiPaths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** Jobs and candidates: post, edit, delete, my jobs, job list and filter, job details, candidates. */
public class JobsTest extends AppTestBase {

    private ActivityController<HomeActivity> home;

    /** A stand-in started afresh (no jobs or users of other tests) and no filter picked. */
    @Before
    public void freshStandInNoFilter() throws Exception {
        withApiDown(() -> { });
        // Selections are static state shared by every test in the process, so clearing them keeps
        // one test's filter from narrowing another test's lists.
        ChatSyncState.clearSelections();
    }

    /** Launch (config), sign-in and code through the app, then Home. */
    private HomeActivity home(int checkbox, String name, String mobile) throws Exception {
        Robolectric.buildActivity(Splash_Activity.class).setup();
        // Sign-in waits for the app defaults that the splash screen loads, so it must not begin
        // until they are stored.
        waitFor("app config", () -> prefs().getAppDefaults() != null);
        // The checkbox id picks the role, checkboxemp for an employer and checkboxjob for a
        // seeker. The code sent to that mobile is then entered to verify.
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        waitFor("verification", () -> prefs().isOtpVerified());
        // Kept in the field so postStoreManagerJob and the tests can pause and resume Home later.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        return home.get();
    }

    /** The signed-in employer posts a Store Manager job (as from another device), then Home comes back to the front. Returns what was sent. */
    private Map<String, String> postStoreManagerJob() throws Exception {
        Map<String, String> params = job("Store Manager", "Store Manager", "Store Operations", "Surat", 1, 3, 20000, 30000, "0");
        params.put("accessToken", prefs().getAccessToken());
        params.put("empId", prefs().getUserId());
        // Sent directly rather than through the form, so Home only sees the job after it reloads.
        // The pause and resume cycle below is what triggers that reload.
        Party.send(api, ApiPaths.POST_JOB, params);
        home.pause().resume();
        return params;
    }

    /**
     * Numbers are sent as decimal strings. Designation, skills, description and ug are fixed, and
     * the details assertions expect exactly "Team Lead", "Java, Kotlin", "Build our app" and
     * "B.Tech".
     */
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
        // Waits for exactly rows items and, when there are any, at least one laid-out child so
        // row() can find holders. With rows == 0 there is nothing to lay out.
        waitFor(rows + " rows", () -> list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0));
        return list;
    }

    /** Row i of a list, scrolled into view. */
    private static View row(RecyclerView list, int i) throws Exception {
        // RecyclerView only binds holders for positions on screen, so it scrolls first and then
        // waits for the holder to exist.
        list.scrollToPosition(i);
        waitFor("row " + i, () -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(Activity screen, int id) {
        // String.valueOf turns null text into "null" instead of throwing, so a missing text fails
        // the comparison.
        return String.valueOf(screen.<TextView>findViewById(id).getText());
    }

    private static String text(View row, int id) {
        return String.valueOf(row.<TextView>findViewById(id).getText());
    }

    private static void pick(Activity screen, int field, int index) {
        screen.findViewById(field).performClick();
        // The field opens a dialog whose list_selection ListView holds the options. The option at
        // index is clicked with position and id both equal to index, for example index 4 on max
        // experience shows "5".
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.list_selection);
        options.performItemClick(options.getChildAt(index), index, index);
    }

    /** Runs the body with no network. */
    private void offline(Runnable body) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Saved so the original network can be restored once the body has run.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        body.run();
        // With no active network the app shows a "No Internet Connection" dialog. If it never
        // appears, shown returns null and dismiss throws, so this line also asserts that the
        // dialog was shown.
        shown("No Internet Connection").dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    private static void submitFails(PostNewJobActivity form, int field, String error) {
        form.findViewById(R.id.btn_submit).performClick();
        // getError of null becomes "null", so a field without an error fails the comparison
        // cleanly.
        assertEquals(error, String.valueOf(form.<EditText>findViewById(field).getError()));
    }

    private static void submitToasts(PostNewJobActivity form, String toast) {
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * The message dialog showing this message, or null. (Home's own popups may open later
     * on top, so the latest dialog is not always the screen's.)
     */
    private static AlertDialog shown(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Requiring isShowing skips dialogs with the same message that were already dismissed
            // earlier in the test.
            if (dialog.isShowing() && dialog instanceof AlertDialog && text != null && message.equals(String.valueOf(text.getText()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static void okDialog(String message) throws Exception {
        waitFor(message, () -> shown(message) != null);
        // The screen continues its flow from the positive button, for example the form closing
        // after a successful post.
        shown(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void employerPostsJobPastEachCheckOfTheForm() throws Exception {
        HomeActivity home = home(R.id.checkboxemp, "Ravi Traders", "9876510001");
        // A new employer starts with an empty job list, so the later server check sees only this
        // job.
        list(home, R.id.my_job_listview, 0);
        home.onMenuItemSelected(1);
        // Menu item 1 starts the job form, which is built from the captured intent.
        PostNewJobActivity form = Robolectric.buildActivity(PostNewJobActivity.class, waitForStart(PostNewJobActivity.class)).setup().get();

        // Each step fills only the field the previous submit complained about. The sequence
        // therefore follows the form's check order: role, title, designation, location, skills,
        // experience, salary and description.
        submitFails(form, R.id.spn_role, "Please Select Role From the List");
        AutoCompleteTextView role = form.findViewById(R.id.spn_role);
        role.setText("Android Dev");
        // The role must come from the suggestion list. The test waits for the single match, then
        // calls the click listener directly for position 0 with no parent or view.
        waitFor("role suggestion", () -> role.getAdapter().getCount() == 1);
        role.getOnItemClickListener().onItemClick(null, null, 0, 0);
        submitFails(form, R.id.edt_title, "Please Enter Job Title");
        type(form.findViewById(R.id.edt_title), "Android 2");
        // "Android 2" fails because of its digit. The next value, 76 NUL chars replaced by 'a', is
        // one more than the 75 allowed.
        submitFails(form, R.id.edt_title, "Job Title: allowed only alphabets");
        type(form.findViewById(R.id.edt_title), new String(new char[76]).replace('\0', 'a'));
        submitFails(form, R.id.edt_title, "Job Title: only max 75 alphabets allowed");
        type(form.findViewById(R.id.edt_title), "Android Developer");
        submitFails(form, R.id.spn_designation, "Please Enter Designation");
        type(form.findViewById(R.id.spn_designation), "Team Lead");
        submitFails(form, R.id.auto_location, "Please Enter Location");
        // Location and skills are typed with a trailing ", ". The stored location is "Pune,
        // Mumbai", so the trailing separator is dropped before sending.
        type(form.findViewById(R.id.auto_location), "Pune, Mumbai, ");
        submitFails(form, R.id.auto_skills, "Please Enter Skills");
        type(form.findViewById(R.id.auto_skills), "Java, Kotlin, ");
        submitFails(form, R.id.spn_min_exp, "Min Exp Required");
        pick(form, R.id.spn_min_exp, 2);
        // From here the experience and salary checks report through toasts instead of field
        // errors.
        submitToasts(form, "Max Exp Required");
        pick(form, R.id.spn_max_exp, 4);
        assertEquals("5", text(form, R.id.spn_max_exp));
        submitToasts(form, "Min Salary Required");
        type(form.findViewById(R.id.edt_min_salary), "40000");
        submitToasts(form, "Max Salary Required");
        type(form.findViewById(R.id.edt_max_salary), "30000");
        // 30000 is below the 40000 minimum, which triggers the ordering check. 60000 then passes
        // it.
        submitToasts(form, "Max Salary Must be greater than Min-Salary");
        type(form.findViewById(R.id.edt_max_salary), "60000");
        submitFails(form, R.id.edt_description, "Please Enter Description");
        type(form.findViewById(R.id.edt_description), "Build our app");
        // "Build our app" is 13 characters, shown against the 500 limit.
        assertEquals("13/500", text(form, R.id.textViewCount));
        pick(form, R.id.spn_salary_type, 1);

        offline(() -> form.findViewById(R.id.btn_submit).performClick());
        // After the offline submit the server still holds no job, so nothing was sent without a
        // network.
        assertTrue(api.jobs().jobsOf(prefs().getUserId()).isEmpty());

        form.findViewById(R.id.btn_submit).performClick();
        okDialog("Job posted successfully");
        waitFor("the form to close", form::isFinishing);
        JsonObject job = api.jobs().jobsOf(prefs().getUserId()).get(0);
        // Category and industry were never typed; they are stored from the picked role suggestion.
        assertEquals("Software Development", job.get("JobCategory").getAsString());
        assertEquals("Information Technology", job.get("JobIndustry").getAsString());
        assertEquals("Pune, Mumbai", job.get("JobLocation").getAsString());
        // Min 2 comes from option index 2, max 5 from index 4, salaries from the typed values, and
        // salary type 1 from option index 1.
        assertEquals("2 5 40000 60000 1", job.get("MinExperience").getAsString() + " " + job.get("MaxExperience").getAsString()
                + " " + job.get("MinSalary").getAsString() + " " + job.get("MaxSalary").getAsString() + " " + job.get("SalaryType").getAsString());
    }

    /** A seeker's complete profile, sent as the profile step's form would be (multipart, with a photo). */
    private static Party seeker(String name, String mobile, String role, String location, String salary, String exp) throws Exception {
        // In these tests 1 signs in a seeker and 2 an employer.
        Party p = Party.signIn(api, 1, name, mobile);
        String[][] fields = {{"accessToken", p.accessToken}, {"candname", name}, {"candindustry", "Information Technology"},
                {"candcategory", "-"}, {"candrole", role}, {"canddesignation", "Team Lead"}, {"candqualification", "B.Tech"},
                {"candexperience", exp}, {"candlanguages", "English, Hindi"}, {"candpreflocation", location},
                {"candexpectsalary", salary}, {"candnoticeperiod", "15 Days"}, {"keyskills", "Java, Kotlin"}};
        StringBuilder body = new StringBuilder();
        for (String[] f : fields) {
            // Each field becomes one part opened by "--b", the boundary declared in the
            // Content-Type header below. The CRLF separators are required by the multipart format.
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        // The photo part carries the literal bytes "JPEG", then "--b--" closes the body.
        body.append("--b\r\nContent-Disposition: form-data; name=\"userImage\"; filename=\"me.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n--b--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(api.url() + ApiPaths.JOB_SEEKER_PROFILE_URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the reply, so the profile is stored
        // before this returns.
        assertEquals(200, c.getResponseCode());
        return p;
    }

    private static CheckBox option(Activity filter, String title) throws Exception {
        RecyclerView rows = filter.findViewById(R.id.rv_filter_list);
        // A one-element array lets the lambda hand back the box, because captured locals must be
        // effectively final.
        CheckBox[] found = {null};
        waitFor(title, () -> {
            // Only laid-out children are scanned, so the option must be visible without scrolling.
            for (int i = 0; i < rows.getChildCount(); i++) {
                CheckBox box = rows.getChildAt(i).findViewById(R.id.radio_title);
                if (title.equals(String.valueOf(box.getText()))) {
                    found[0] = box;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the filter from Home's filter icon; returns its controller and the intent. */
    private ActivityController<FilterActivity> openFilter(HomeActivity home, Intent[] started) throws Exception {
        home.findViewById(R.id.img_right_first).performClick();
        // Stored in the caller's array so closeFilter can return the result against this same
        // intent.
        started[0] = waitForStart(FilterActivity.class);
        return Robolectric.buildActivity(FilterActivity.class, started[0]).setup();
    }

    private static void closeFilter(HomeActivity home, Intent started, FilterActivity filter, int button) {
        filter.findViewById(button).performClick();
        assertTrue(filter.isFinishing());
        // Results are not routed back automatically. This hands Home the filter's result code with
        // no data, which is when Home applies the picked selections.
        shadowOf(home).receiveResult(started, shadowOf(filter).getResultCode(), null);
    }

    @Test
    public void posterListsEditsAndDeletesOwnJobButNotAnothers() throws Exception {
        HomeActivity home = home(R.id.checkboxemp, "Mira Foods", "9876510002");
        Map<String, String> params = postStoreManagerJob();
        RecyclerView rows = list(home, R.id.my_job_listview, 1);
        // The count is static and is updated when Home loads the employer's jobs.
        assertEquals(1, (int) EmployerProfileDetailActivity.activeJobCount);
        assertEquals("Store Manager", text(row(rows, 0), R.id.txt_job_title));
        home.onMenuItemSelected(0);
        EmployerProfileDetailActivity page = Robolectric.buildActivity(EmployerProfileDetailActivity.class,
                waitForStart(EmployerProfileDetailActivity.class)).setup().get();
        assertEquals("Store Manager", text(row(list(page, R.id.my_job_listview, 1), 0), R.id.txt_job_title));
        // Runs one second of queued main-thread work so the delayed count label is filled in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Active Jobs: 1", text(page, R.id.txt_visit_count));
        // "cashier" matches nothing and shows the empty message. "store" finds "Store Manager"
        // despite the case difference.
        type(home.getSearchEdit(), "cashier");
        list(home, R.id.my_job_listview, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_empty_msg).getVisibility());
        type(home.getSearchEdit(), "store");
        row(list(home, R.id.my_job_listview, 1), 0).performClick();

        Intent opened = waitForStart(JobDetailsActivity.class);
        JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, opened).setup().get();
        waitFor("details", () -> text(details, R.id.txt_job_title).equals("Store Manager"));
        // On the poster's own job the message bar is hidden and img_right_first opens the edit
        // form.
        assertEquals(View.GONE, details.findViewById(R.id.lnr_message_view).getVisibility());
        details.findViewById(R.id.img_right_first).performClick();
        Intent edit = waitForStart(PostNewJobActivity.class);
        PostNewJobActivity form = Robolectric.buildActivity(PostNewJobActivity.class, edit).setup().get();
        assertEquals("Edit Job Details", text(form, R.id.txt_title));
        // The edit form is prefilled from the stored job, with salary type 0 shown as "Per Month".
        assertEquals("Surat 20000 Per Month", text(form, R.id.auto_location) + " " + text(form, R.id.edt_min_salary) + " " + text(form, R.id.spn_salary_type));
        type(form.findViewById(R.id.edt_title), "Senior Store Manager");
        pick(form, R.id.spn_salary_type, 1);
        form.findViewById(R.id.btn_submit).performClick();
        okDialog("Job updated successfully");
        waitFor("the form to close", form::isFinishing);
        // Giving the details screen the form's result makes it finish.
        shadowOf(details).receiveResult(edit, shadowOf(form).getResultCode(), null);
        assertTrue(details.isFinishing());
        JsonObject job = api.jobs().jobsOf(prefs().getUserId()).get(0);
        // Salary type option 1 is stored as "1".
        assertEquals("Senior Store Manager 1", job.get("JobTitle").getAsString() + " " + job.get("SalaryType").getAsString());

        Party other = Party.signIn(api, 2, "Other Co", "9876510003");
        // Reusing params with another token still carries the first employer's empId, yet the job
        // ends up listed under other.id.
        params.put("accessToken", other.accessToken);
        Party.send(api, ApiPaths.POST_JOB, params);
        String theirs = api.jobs().jobsOf(other.id).get(0).get("JobID").getAsString();
        JobDetailsActivity foreign = Robolectric.buildActivity(JobDetailsActivity.class,
                new Intent(app, JobDetailsActivity.class).putExtra("JOB_ID", theirs)).setup().get();
        waitFor("their job", () -> text(foreign, R.id.txt_job_title).equals("Store Manager"));
        // On a job that is not theirs, the edit icon is gone and delete only shows a refusal, so
        // the screen stays open.
        assertEquals(View.GONE, foreign.findViewById(R.id.img_right_first).getVisibility());
        foreign.findViewById(R.id.img_right_second).performClick();
        waitFor("refusal", () -> shown("You can delete only your own jobs") != null);
        assertFalse(foreign.isFinishing());

        String mine = job.get("JobID").getAsString();
        Intent byId = new Intent(app, JobDetailsActivity.class).putExtra("JOB_ID", mine);
        // Opening offline only raises the no-internet dialog. That instance is thrown away and a
        // fresh one loads while online.
        offline(() -> Robolectric.buildActivity(JobDetailsActivity.class, byId).setup());
        JobDetailsActivity own = Robolectric.buildActivity(JobDetailsActivity.class, byId).setup().get();
        waitFor("own job", () -> text(own, R.id.txt_job_title).equals("Senior Store Manager"));
        own.findViewById(R.id.img_right_second).performClick();
        waitFor("delete", own::isFinishing);
        assertTrue(api.jobs().jobsOf(prefs().getUserId()).isEmpty());
        // Only the poster's own job is removed; the other employer's job remains.
        assertEquals(1, api.jobs().jobsOf(other.id).size());
    }

    @Test
    public void employerListsEmptyWhenTheServerListsNothingAndStopsTheSpinnerOffline() throws Exception {
        // This seeker gives the candidate tab one row later.
        seeker("Vikram Shah", "9876510011", "Cashier", "Surat", "12000", "1");
        HomeActivity home = home(R.id.checkboxemp, "Mira Foods", "9876510010");
        postStoreManagerJob();
        list(home, R.id.my_job_listview, 1);
        assertEquals(1, (int) EmployerProfileDetailActivity.activeJobCount);

        // The last job is deleted (from its details screen, say): back on Home the list is empty.
        Party.send(api, ApiPaths.DELETE_JOB_URL, Map.of("accessToken", prefs().getAccessToken(), "empId", prefs().getUserId(),
                "jobId", api.jobs().jobsOf(prefs().getUserId()).get(0).get("JobID").getAsString()));
        // Uses the controller field; the local home is the activity itself.
        this.home.pause().resume();
        list(home, R.id.my_job_listview, 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.txt_empty_msg).getVisibility());
        // The static count is reset to 0 when the list comes back empty.
        assertEquals(0, (int) EmployerProfileDetailActivity.activeJobCount);

        // A filter no candidate matches empties the candidate tab.
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Tab 1 lists candidates; its one row is the cashier seeker posted above.
        RecyclerView rows = list(home, R.id.candidate_list_view, 1);
        Intent[] started = {null};
        FilterActivity filter = openFilter(home, started).get();
        filter.findViewById(R.id.txt_role).performClick();
        // No candidate has the Android Developer role, so the list empties and the RecyclerView is
        // hidden.
        option(filter, "Android Developer").setChecked(true);
        closeFilter(home, started[0], filter, R.id.btnOk);
        list(home, R.id.candidate_list_view, 0);
        assertEquals(View.GONE, rows.getVisibility());

        // Pulled down offline: the no-internet message, and the spinner stops.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rows.getParent();
        offline(() -> pull(swipe));
        // The refreshing flag is cleared even though no request could be sent.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void seekerListsFiltersAndOpensJobs() throws Exception {
        Party employer = Party.signIn(api, 2, "Lotus Hotels", "9876510004");
        employer.post(ApiPaths.POST_JOB, job("Web Developer", "Web Developer", "Software Development", "Ahmedabad, Pune", 2, 5, 26000, 40000, "0"));
        employer.post(ApiPaths.POST_JOB, job("Receptionist", "Receptionist", "Front Office", "Bengaluru", 0, 1, 10000, 15000, "0"));
        seeker("Asha Rao", "9876510005", "Web Developer", "Ahmedabad", "30000", "3");
        HomeActivity home = home(R.id.checkboxjob, "Asha Rao", "9876510005");
        // Both jobs appear, with Web Developer first.
        RecyclerView rows = list(home, R.id.my_job_listview, 2);
        assertEquals("Web Developer", text(row(rows, 0), R.id.txt_job_title));
        assertEquals("Receptionist", text(row(rows, 1), R.id.txt_job_title));
        // The row shows "Hospitality" although the job was posted with category "Front Office".
        assertEquals("Hospitality", text(row(rows, 1), R.id.txt_category));
        type(home.getSearchEdit(), "Web");
        list(home, R.id.my_job_listview, 1);
        // Clearing the search restores both jobs before the filter is applied.
        type(home.getSearchEdit(), "");

        Intent[] started = {null};
        FilterActivity filter = openFilter(home, started).get();
        // Location options can be checked without choosing a tab. Switching to salary and back
        // checks that the pick is kept.
        option(filter, "Ahmedabad").setChecked(true);
        filter.findViewById(R.id.txt_salary).performClick();
        option(filter, "26000 - 40000").setChecked(true);
        filter.findViewById(R.id.txt_location).performClick();
        assertTrue(option(filter, "Ahmedabad").isChecked());
        closeFilter(home, started[0], filter, R.id.btnOk);
        // Only Web Developer matches both Ahmedabad and 26000 - 40000.
        rows = list(home, R.id.my_job_listview, 1);
        assertEquals("Web Developer", text(row(rows, 0), R.id.txt_job_title));

        filter = openFilter(home, started).get();
        filter.findViewById(R.id.txt_salary).performClick();
        assertTrue(option(filter, "26000 - 40000").isChecked());
        // Clear unchecks the saved picks. Closing with img_menu still leaves Home showing both
        // jobs.
        filter.findViewById(R.id.btnClear).performClick();
        assertFalse(option(filter, "26000 - 40000").isChecked());
        closeFilter(home, started[0], filter, R.id.img_menu);
        row(list(home, R.id.my_job_listview, 2), 0).performClick();

        JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, waitForStart(JobDetailsActivity.class)).setup().get();
        waitFor("details", () -> text(details, R.id.txt_job_title).equals("Web Developer"));
        // Experience 2 to 5 is shown as "2 - 5 Years", and salary 26000 to 40000 as "26 - 40 K
        // p/m".
        assertEquals("Software Development|Web Developer|Ahmedabad, Pune|2 - 5 Years|26 - 40 K p/m|Java, Kotlin|Team Lead|Build our app|B.Tech",
                String.join("|", text(details, R.id.txt_category), text(details, R.id.txt_role), text(details, R.id.txt_location),
                        text(details, R.id.txt_exp), text(details, R.id.txt_salary), text(details, R.id.txt_job_skills),
                        text(details, R.id.txt_designation), text(details, R.id.txt_description), text(details, R.id.txt_ug)));
        // The posted date is shown as two-digit day and month, then a four-digit year.
        assertTrue(text(details, R.id.txt_posted_on).matches("\\d\\d/\\d\\d/20\\d\\d"));
        assertTrue(text(details, R.id.txt_job_ref).startsWith("JOB"));
        assertEquals(View.GONE, details.findViewById(R.id.img_right_first).getVisibility());
        type(details.findViewById(R.id.edt_message), "  ");
        // Drains intents queued by earlier screens so the assertNull below only sees what the
        // blank send starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens started before
        }
        details.findViewById(R.id.img_send).performClick();
        // A message of spaces only opens no chat.
        assertNull(shadowOf(app).getNextStartedActivity());
        type(details.findViewById(R.id.edt_message), "Is this open?");
        details.findViewById(R.id.img_send).performClick();
        Intent chat = waitForStart(ChatListingActivity.class);
        // The chat starts with the job's id, an empty CHAT_ID, the typed message, and the
        // employer's id as USER_ID.
        assertEquals(api.jobs().jobsOf(employer.id).get(1).get("JobID").getAsString() + "||Is this open?|" + employer.id,
                chat.getStringExtra("JOB_ID") + "|" + chat.getStringExtra("CHAT_ID") + "|" + chat.getStringExtra("MESSAGE") + "|" + chat.getStringExtra("USER_ID"));
    }

    @Test
    public void employerListsFiltersAndOpensCandidates() throws Exception {
        Party asha = seeker("Asha Rao", "9876510006", "Android Developer", "Pune, Mumbai", "35000", "4");
        seeker("Vikram Shah", "9876510007", "Cashier", "Surat", "12000", "1");
        // This seeker has no profile and is not listed, so the tab shows two candidates.
        Party.signIn(api, 1, "Neel", "9876510008");
        HomeActivity home = home(R.id.checkboxemp, "Ravi Traders", "9876510009");
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        // On the candidate tab, Home shows the filter icon.
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_right_first).getVisibility());
        RecyclerView rows = list(home, R.id.candidate_list_view, 2);
        // The row title shows the candidate's designation, not their name.
        assertEquals("Team Lead|Android Developer|Pune, Mumbai|35000", String.join("|", text(row(rows, 0), R.id.txt_title),
                text(row(rows, 0), R.id.txt_role), text(row(rows, 0), R.id.txt_location), text(row(rows, 0), R.id.txt_salary)));
        type(home.getSearchEdit(), "cashier");
        list(home, R.id.candidate_list_view, 1);
        type(home.getSearchEdit(), "");
        list(home, R.id.candidate_list_view, 2);

        Intent[] started = {null};
        FilterActivity filter = openFilter(home, started).get();
        filter.findViewById(R.id.txt_role).performClick();
        option(filter, "Android Developer").setChecked(true);
        filter.findViewById(R.id.txt_exp).performClick();
        // Experience 0 - 5 includes both the 4-year and the 1-year candidate, so the role pick
        // alone narrows the list to one.
        option(filter, "0 - 5").setChecked(true);
        closeFilter(home, started[0], filter, R.id.btnOk);
        rows = list(home, R.id.candidate_list_view, 1);
        row(rows, 0).performClick();

        Intent opened = waitForStart(CandidateDetailActivity.class);
        CandidateDetailActivity details = Robolectric.buildActivity(CandidateDetailActivity.class, opened).setup().get();
        // The name is shown as "Asha - Rao", although it was sent as "Asha Rao".
        assertEquals("Asha - Rao|Information Technology|15 Days|4|Team Lead|35000|Pune, Mumbai|English, Hindi|B.Tech|Android Developer|Java, Kotlin",
                String.join("|", text(details, R.id.txt_name), text(details, R.id.txt_industry), text(details, R.id.txt_job_status),
                        text(details, R.id.txt_exp), text(details, R.id.txt_designation), text(details, R.id.txt_salary),
                        text(details, R.id.txt_location), text(details, R.id.txt_languages), text(details, R.id.txt_qualification),
                        text(details, R.id.txt_role), text(details, R.id.txt_skill)));
        details.findViewById(R.id.btn_message).performClick();
        Intent chat = waitForStart(ChatListingActivity.class);
        // The message button opens a chat with an empty CHAT_ID, the message "Hello", and the
        // candidate's id.
        assertEquals("|Hello|" + asha.id, chat.getStringExtra("CHAT_ID") + "|" + chat.getStringExtra("MESSAGE") + "|" + chat.getStringExtra("USER_ID"));

        // Given only USER_ID, the screen fetches the candidate itself, so the test waits for the
        // name to appear.
        CandidateDetailActivity byId = Robolectric.buildActivity(CandidateDetailActivity.class,
                new Intent(app, CandidateDetailActivity.class).putExtra("USER_ID", asha.id)).setup().get();
        waitFor("fetched details", () -> text(byId, R.id.txt_name).equals("Asha - Rao"));
        assertEquals("Team Lead", text(byId, R.id.txt_designation));
    }
}
