/*
 * Robolectric tests drive the Home screen end to end: the home helper goes through splash, sign-in
 * and code verification, then builds a HomeActivity whose tabs, drawer rows, search field, filter
 * result, offline pull-to-refresh, back handling and popups each test exercises. Helpers read
 * state back from views, pager pages and ShadowDialog's record of shown dialogs, so assertions
 * follow what a user would see. That dialog record keeps growing within a test unless reset, so
 * the dialog checks filter it by visibility, content or owning activity. Tests that trigger
 * network replies wait for them, so no reply lands in a later test.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlavik.jobapp.activity.FilterActivity;
import com.lorlavik.jobapp.activity.InsightActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.EmpGalleryActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.activity.employer.PostNewJobActivity;
import com.lorlavik.jobapp.activity.employer.ReviewListActivity;
import com.lorlavik.jobapp.activity.job_seeker.CandidateProfileDetailActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.activity.job_seeker.NotificationListActivity;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.fragments.HelpFragment;
import com.lorlavik.jobapp.fragments.employer.EmpNotificationListFragment;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.stubs.ApiPaths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeTest extends AppTestBase {

    /** Starts the app, signs in and verifies through its screens, then opens Home. */
    private HomeActivity home(String name, String mobile, int checkbox) throws Exception {
        // Launching the splash screen instead of Home lets the app route to sign-in by itself, and
        // the helper waits until SignInActivity is started.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitForStart(SignInActivity.class);
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        // Home is built only after prefs report the code verified, so it opens as a signed-in
        // user's screen.
        waitFor("verified", () -> prefs().isOtpVerified());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling the main looper runs what Home posted during setup, so popups and pager pages
        // exist before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home;
    }

    /** The tab fragments whose pages the pager shows now. */
    private static List<BaseFragment> shownTabs(Activity home) {
        // Pager children are page views, and FragmentManager.findFragment maps each back to its
        // fragment. Only pages the pager currently holds are returned, not every tab, and each is
        // assumed to extend BaseFragment.
        ViewPager pager = home.findViewById(R.id.viewpager);
        List<BaseFragment> shown = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            shown.add((BaseFragment) FragmentManager.findFragment(pager.getChildAt(i)));
        }
        // An empty list fails the test here, so loops over shown tabs can never pass without
        // checking anything.
        assertFalse(shown.isEmpty());
        return shown;
    }

    /**
     * Joins tab titles with "/" and no leading separator, so three tabs Jobs, Employer and Message
     * give "Jobs/Employer/Message".
     */
    private static String tabs(Activity home) {
        TabLayout tabs = home.findViewById(R.id.tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            s.append(i == 0 ? "" : "/").append(tabs.getTabAt(i).getText());
        }
        return s.toString();
    }

    /** Taps the drawer's row at this position as a finger would. */
    private static void tapRow(Activity home, int position) {
        RecyclerView rows = home.findViewById(R.id.drawerList);
        // Scrolling, then measuring and laying out at the current size, binds a view holder for
        // the target row; without the layout pass findViewHolderForAdapterPosition can return
        // null.
        rows.scrollToPosition(position);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // Row left and top are relative to the RecyclerView, matching the coordinates its touch
        // events use, so this is the row's centre.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a tap that goes through the list's
        // own touch handling, rather than calling performClick on the row.
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The drawer is not reopened between calls, so later rows are tapped on the same Home.
     */
    private void rowOpens(Activity home, int position, Class<?> screen) throws Exception {
        tapRow(home, position);
        waitForStart(screen);
    }

    /** Whether a dialog showing now has this view (and not the one it must not have, if not 0). */
    private static boolean dialogShows(int viewId, int without) {
        // getShownDialogs keeps dismissed dialogs too, which is why isShowing is checked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A without of 0 means no view is excluded.
            if (d.isShowing() && d.findViewById(viewId) != null && (without == 0 || d.findViewById(without) == null)) {
                return true;
            }
        }
        return false;
    }

    private static boolean dialogShows(int viewId) {
        return dialogShows(viewId, 0);
    }

    private static boolean autoStartShows() {
        // The auto-start popup is told apart by having a submit button but no message text; the
        // complete-profile popup found by photoPopup has textViewMessage.
        return dialogShows(R.id.ButtonSubmit, R.id.textViewMessage);
    }

    @Test
    public void seekerHomeTabsDrawerSearchFilterAndBack() throws Exception {
        // The checkbox id picks the role at sign-in; the employer tests pass checkboxemp instead.
        HomeActivity home = home("Ravi", "9876502001", R.id.checkboxjob);
        // first launch: the auto-start popup, closed by its close icon
        assertTrue(autoStartShows());
        // The popup is closed through its close icon rather than dismiss, so the popup's own click
        // handling runs.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.ButtonSubmit) != null && d.findViewById(R.id.textViewMessage) == null) {
                d.findViewById(R.id.appCompatImageViewClose).performClick();
            }
        }
        assertFalse(autoStartShows());
        assertEquals("Jobs/Employer/Message", tabs(home));
        assertEquals("App Version - 2.0.2.4", ((TextView) home.findViewById(R.id.txt_app_version)).getText().toString());
        // The profile-visit counter stays hidden for this role; the employer test finds it filled
        // in.
        assertEquals(View.GONE, home.findViewById(R.id.txt_pofile_count).getVisibility());

        home.findViewById(R.id.img_menu).performClick();
        View decor = home.getWindow().getDecorView();
        // Drawing the decor 40 times while advancing the looper 20 ms each time moves 800 ms of
        // simulated time through frames, letting the drawer finish opening.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            decor.draw(canvas);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        rowOpens(home, 0, CandidateProfileDetailActivity.class);
        rowOpens(home, 2, NotificationListActivity.class);
        rowOpens(home, 4, InsightActivity.class);
        rowOpens(home, 5, HelpFragment.class);
        // The started intent is only recorded, so the screen is built here to check that its menu
        // icon finishes it.
        HelpFragment help = Robolectric.buildActivity(HelpFragment.class).setup().get();
        help.findViewById(R.id.img_menu).performClick();
        assertTrue(help.isFinishing());
        // Rows 1 and 3 open dialogs instead of screens: one with the old-number field, one a list
        // whose sixth item is checked.
        tapRow(home, 1);
        assertTrue(dialogShows(R.id.edt_old_num));
        ShadowDialog.getLatestDialog().dismiss();
        tapRow(home, 3);
        assertEquals("3 Month", ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .getItemAtPosition(5));
        ShadowDialog.getLatestDialog().dismiss();

        // search: the field replaces the title and its text reaches the tabs; clear restores the header
        home.findViewById(R.id.img_right_second).performClick();
        assertEquals(View.VISIBLE, home.getSearchEdit().getVisibility());
        home.getSearchEdit().setText("driver");
        // Text typed into the field must reach every shown tab's searchQuery.
        for (BaseFragment tab : shownTabs(home)) {
            assertEquals("driver", tab.searchQuery);
        }
        // The second click clears the text and puts the title back in place of the field.
        home.findViewById(R.id.img_right_second).performClick();
        assertEquals("", home.getSearchEdit().getText().toString());
        assertEquals(View.VISIBLE, home.getTitleView().getVisibility());
        assertEquals(View.GONE, home.getSearchEdit().getVisibility());

        // offline, each tab pulled down shows the dialog and stops its spinner
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored; otherwise the filter reload below
        // would also run offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (BaseFragment tab : shownTabs(home)) {
            SwipeRefreshLayout pulled = tab.getView().findViewById(R.id.swipe_refresh);
            pull(pulled);
            assertEquals("No Internet Connection", dialogMessage());
            // Beyond showing the dialog, each tab must stop its own refresh spinner.
            assertFalse(pulled.isRefreshing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        shadowOf(connectivity).setActiveNetworkInfo(online);

        home.findViewById(R.id.img_right_first).performClick();
        // Filter is started for a result; receiveResult hands RESULT_OK with no data back to Home
        // without running FilterActivity.
        Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, null);
        // An OK filter result makes Home reload behind a progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The first back press only warns with a toast; the second finishes Home.
        home.onBackPressed();
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void seekerHomeRebuiltStillSearchesAndRefreshesItsTabs() throws Exception {
        home("Kiran", "9876502004", R.id.checkboxjob);
        // A second Home is built after the one from the helper, and the test waits for its
        // complete-profile popup before recreating it.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("complete-profile popup", () -> photoPopup(controller.get()) != null);
        // A configuration change rebuilds Home, and with it the home fragment and its pager.
        controller.recreate();
        HomeActivity home = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Searching after recreate shows the rebuilt tab fragments are still wired to the search
        // field.
        home.findViewById(R.id.img_right_second).performClick();
        home.getSearchEdit().setText("driver");
        for (BaseFragment tab : shownTabs(home)) {
            assertEquals("driver", tab.searchQuery);
        }
        home.findViewById(R.id.img_right_first).performClick();
        Intent filter = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, null);
        Dialog reload = ShadowDialog.getLatestDialog();
        assertTrue(reload instanceof android.app.ProgressDialog);
        // the reply is awaited here, not left to arrive during the next test
        waitFor("the reload's reply", () -> !reload.isShowing());
    }

    @Test
    public void employerHomeTabsDrawerAndDeepLink() throws Exception {
        HomeActivity home = home("Meera", "9876502002", R.id.checkboxemp);
        assertEquals("Jobs/Candidate/Message", tabs(home));
        // Here the auto-start popup is closed by its submit button; both paths leave no popup
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.ButtonSubmit) != null && d.findViewById(R.id.textViewMessage) == null) {
                d.findViewById(R.id.ButtonSubmit).performClick();
            }
        }
        assertFalse(autoStartShows());
        assertEquals("Meera", ((TextView) home.findViewById(R.id.txtUserName)).getText().toString());
        assertEquals("Profile Visit: 0", ((TextView) home.findViewById(R.id.txt_pofile_count)).getText().toString());
        home.findViewById(R.id.img_menu).performClick();
        tapRow(home, 0);
        // Row 0 opens the employer profile and marks the launch as coming from the menu.
        assertEquals("MENU", waitForStart(EmployerProfileDetailActivity.class).getStringExtra("com.lorlavik.jobapp.FROM_MENU"));
        rowOpens(home, 1, PostNewJobActivity.class);
        rowOpens(home, 2, EmpGalleryActivity.class);
        rowOpens(home, 4, EmpNotificationListFragment.class);
        rowOpens(home, 5, ReviewListActivity.class);
        rowOpens(home, 6, InsightActivity.class);
        rowOpens(home, 7, HelpFragment.class);
        // In the employer drawer the old-number dialog is row 3, not row 1.
        tapRow(home, 3);
        assertTrue(dialogShows(R.id.edt_old_num));

        // a later launch shows no auto-start popup; a stored deep-link job opens its details
        ShadowDialog.reset();
        // jobId is static, so the finally block restores it and a later test's Home does not open
        // job details.
        JobIdStore.jobId = "42";
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            assertEquals("42", waitForStart(JobDetailsActivity.class).getStringExtra("JOB_ID"));
        } finally {
            JobIdStore.jobId = "";
        }
        assertFalse(autoStartShows());
    }

    /** The rows the job tab inside Home's pager shows (-1 when the pager holds no job tab). */
    private static int shownJobs(Activity home) {
        // The lookup is scoped to the pager's views; a list that is not visible counts as 0 rows,
        // and a missing list gives -1.
        RecyclerView list = home.findViewById(R.id.viewpager).findViewById(R.id.my_job_listview);
        return list == null ? -1 : list.getVisibility() != View.VISIBLE ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void employerHomeRebuiltShowsLiveTabsThatFollowTheSearch() throws Exception {
        home("Kiran", "9876502004", R.id.checkboxemp);
        // Posting one job through the API gives the employer's job tab exactly one row to show.
        Party.send(api, ApiPaths.POST_JOB, Map.of("accessToken", prefs().getAccessToken(), "title", "Store Manager",
                "role", "Store Manager", "location", "Surat", "minExp", "1", "maxExp", "3", "minSalary", "20000",
                "maxSalary", "30000", "description", "Run the store"));
        // Turned, say: the activity is rebuilt from its saved state and makes a new home.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup().recreate();
        HomeActivity home = controller.get();
        waitFor("the job tab", () -> shownJobs(home) == 1);
        // "cashier" matches no job, so the list empties; "store" matches the posted "Store
        // Manager" and brings the row back.
        home.getSearchEdit().setText("cashier");
        waitFor("no match", () -> shownJobs(home) == 0);
        home.getSearchEdit().setText("store");
        assertEquals(1, shownJobs(home));
    }

    /** The complete-profile popup of this Home, once Picasso has given up on the missing photo, or null. */
    private static Dialog photoPopup(Activity home) {
        // Ten idles of 100 ms advance one simulated second, letting the failed photo load finish
        // before the popup is looked for.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs wrap their activity in a ContextWrapper, so comparing the base context picks
            // only this Home's popup, not one left in the record by an earlier Home.
            if (d.isShowing() && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == home && d.findViewById(R.id.textViewMessage) != null) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void drawerAsksForAPhotoOnceIn15Days() throws Exception {
        HomeActivity home = home("Sunil", "9876502003", R.id.checkboxjob);
        waitFor("complete-profile popup", () -> photoPopup(home) != null);
        Dialog popup = photoPopup(home);
        assertEquals(app.getString(R.string.jobseekerProfileMessage),
                ((TextView) popup.findViewById(R.id.textViewMessage)).getText().toString());
        // Submitting opens profile step one and stores the time the popup was shown.
        popup.findViewById(R.id.ButtonSubmit).performClick();
        waitForStart(JobSeekerProfileActivityStepOne.class);
        assertTrue(prefs().getPopUpTime() > 0);

        // A Home built right away must not ask again.
        HomeActivity later = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(null, photoPopup(later));
        // 16L keeps the product long: 16 days is 1,382,400,000 ms, one day past the 15 in the test
        // name, so the next Home should ask again.
        prefs().setPopUpTime(System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
        HomeActivity after15Days = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("popup after 15 days", () -> photoPopup(after15Days) != null);
    }
}
