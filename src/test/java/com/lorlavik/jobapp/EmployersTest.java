/*
 * Exercises the employer screens under Robolectric against the stub API held in `api`: the
 * seeker's employer list and detail tabs, the employer's own gallery and company page, and the
 * review list. Static helpers first seed server state over HTTP (company profiles, reviews,
 * gallery photos, jobs), and only then does a test sign the app in and build the activity. That
 * order matters because screens fetch their data once, on creation or on a pull-to-refresh. Each
 * test then waits for the asynchronous replies, lays the window out so RecyclerView rows exist,
 * and reads views or the intents the screens start.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.activity.employer.EmpGalleryActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.activity.employer.ReviewListActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.adapter.ReviewAdapter;
import com.lorlavik.jobapp.fragments.employer2.EmployerMapFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerReviewFragment;
import com.lorlavik.jobapp.image_slide.FullScreenViewActivity;
import com.lorlavik.jobapp.model.EmployerListResponse;
import com.lorlavik.jobapp.model.ReviewResponse;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The employer pages: the seeker's employer list and detail tabs, the employer's gallery, company page and reviews. */
public class EmployersTest extends AppTestBase {

    /** An employer with a company profile, registered as its app would (with a logo). */
    private static Party company(String mobile, String company) throws Exception {
        // Role 2 signs in as an employer. The gallery helpers look employers up with the same 2,
        // and seekers use 1.
        Party e = Party.signIn(api, 2, "Ravi", mobile);
        // Every multipart call also sends a photo part, so the registration carries a logo. The
        // city, state, designation, founded year, address and coordinates sent here are what later
        // tests read back, for example 18.52/73.85 becoming "geo:18.520000,73.850000".
        multipart(ApiPaths.REC_REGISTER_URL, "accessToken", e.accessToken, "recCmpName", company, "recCity", "Pune",
                "recState", "Maharashtra", "recindustry", "IT", "reccategory", "Software", "recdesignation", "HR Manager",
                "recAddress", "1 MG Road, Pune", "recLatitude", "18.52", "recLongitude", "73.85", "foundedYear", "1999");
        return e;
    }

    /**
     * Sends form params through `Party.send` using the shared stub API and returns the parsed JSON
     * reply.
     */
    private static JsonObject post(String path, Map<String, String> params) throws Exception {
        return Party.send(api, path, params);
    }

    /**
     * Signs in a fresh seeker (role 1) for every review, so each call needs a distinct mobile. The
     * rating goes as a string such as "4.0", and reviews of 5.0 and 4.0 later average to 4.5.
     */
    private static void review(String mobile, String name, Party company, String rating) throws Exception {
        Party.signIn(api, 1, name, mobile).post(ApiPaths.ADD_REVIEW,
                Map.of("empId", company.id, "message", "Good place", "rating", rating, "reviewDate", "2026-01-05"));
    }

    /**
     * Encodes a 60x40 RGB image, all black because a new BufferedImage holds zero pixels, into
     * JPEG bytes in memory. It serves as every uploaded, picked or camera photo.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Uploads a photo to the gallery as the employer's app would. */
    private static void upload(String empId, String token) throws Exception {
        // The upload only counts as done when the reply's "code" is 200, so seeding fails at once
        // rather than later in a screen assertion.
        assertEquals(200, multipart(ApiPaths.GALLERY_UPLOAD, "empId", empId, "accessToken", token).get("code").getAsInt());
    }

    /** Posts fields (name, value, ...) and a photo as userImage, multipart. */
    private static JsonObject multipart(String path, String... fields) throws Exception {
        // A boundary built from nanoTime cannot clash with the short field values or, in practice,
        // with the JPEG bytes.
        String b = "b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(api.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            // Fields are read in name/value pairs, so an odd count throws
            // ArrayIndexOutOfBoundsException at fields[i + 1].
            for (int i = 0; i < fields.length; i += 2) {
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes());
            }
            // The file part is always named userImage with filename a.jpg, whatever the endpoint.
            out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"userImage\"; filename=\"a.jpg\"\r\n\r\n").getBytes());
            out.write(jpeg());
            // The trailing "--" marks the closing boundary. Try-with-resources closes the body
            // before the response is read, which sends the request.
            out.write(("\r\n--" + b + "--\r\n").getBytes());
        }
        // HttpURLConnection throws from getInputStream on an error status, so a failing endpoint
        // surfaces as an IOException rather than as a JSON reply. A reply that is not a JSON
        // object fails in getAsJsonObject.
        return com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes())).getAsJsonObject();
    }

    /**
     * Signs in through the app's own screen with the job-seeker box ticked, enters the code the
     * stub sent, and returns once the seeker intro screen has been started.
     */
    private void seekerApp(String name, String mobile) throws Exception {
        enterCode(signIn(name, mobile, R.id.checkboxjob), codeSentTo(mobile));
        waitForStart(JobSeekerIntroActivity.class);
    }

    /**
     * Employers are not waited on by screen. The wait is for the app's preferences to report the
     * OTP as verified.
     */
    private void employerApp(String mobile) throws Exception {
        enterCode(signIn("Ravi", mobile, R.id.checkboxemp), codeSentTo(mobile));
        waitFor("verified", () -> prefs().isOtpVerified());
    }

    /**
     * Passes once through the base wait with a condition already true, then measures the decor
     * view at an exact 480x800 and lays it out. Rows of a RecyclerView only become children that
     * getChildAt can return after such a pass.
     */
    private static void layout(Activity screen) {
        waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Turns the checked InterruptedException into an unchecked one so this wait can be called from
     * the unchecked helpers, for example within layout.
     */
    private static void waitFor(java.util.function.BooleanSupplier c) {
        try {
            waitFor("condition", c);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Reads the server's gallery TotalCount with the employer's own token, found by role 2 and id.
     * Any failure is rethrown unchecked so the call can sit inside waitFor lambdas.
     */
    private static int total(String empId) {
        try {
            return post(ApiPaths.GALLERY_LIST, Map.of("accessToken", api.accounts().byId(2, empId).accessToken, "empId", empId, "start", "0"))
                    .get("TotalCount").getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The gallery's request for the next page still out. */
    private static boolean loading(EmpGalleryActivity gallery) {
        // Reads the activity's private isLoading flag by reflection. A renamed or removed field
        // fails the test with an AssertionError.
        try {
            java.lang.reflect.Field loading = EmpGalleryActivity.class.getDeclaredField("isLoading");
            loading.setAccessible(true);
            return loading.getBoolean(gallery);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The progress dialog gone and the first page listed again. */
    private static boolean reloaded(RecyclerView grid) {
        // Needs a dialog to have been shown. It is true once that progress dialog is closed and at
        // least one full page of 10 photos is back in the grid.
        return !ShadowDialog.getLatestDialog().isShowing() && count(grid) >= 10;
    }

    private static int count(RecyclerView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" differs from an empty list (0).
        // A wait such as count > 0 stays false until data arrives.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent, or the cast or the getText call throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static <T extends Fragment> T fragment(FragmentActivity screen, Class<T> type) {
        // Picks the first attached fragment of the given class. get() throws
        // NoSuchElementException if the ViewPager has not created that tab yet.
        return screen.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).map(type::cast).findFirst().get();
    }

    /**
     * The latest dialog must be an androidx AlertDialog. Its positive button is clicked, running
     * the screen's confirmation handler.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Plays Play services handing the map to the fragment (GoogleMap over an inert delegate). */
    private static void mapReady(EmployerMapFragment map) {
        // The dynamic proxy answers every delegate call with null, so onMapReady gets a GoogleMap
        // without Play services present, and the fragment's address and direction views can be
        // checked.
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> null)));
    }

    private Intent detailsIntent(String companyId) throws Exception {
        // Fetches the first page of the employer list as the signed-in user and parses it with the
        // same Gson model the app uses. The match is passed as the serializable "DETAILS" extra,
        // as a tap on a list row would. An employer beyond that first page is reported as not
        // listed.
        JsonObject reply = post(ApiPaths.EMPLOYER_LIST, Map.of("accessToken", prefs().getAccessToken(), "start", "0"));
        EmployerListResponse list = new Gson().fromJson(reply, EmployerListResponse.class);
        for (EmployerListResponse.Employer e : list.getEmployerList()) {
            if (e.getCompanyId().equals(companyId)) {
                return new Intent(app, EmployerDetailActivity.class).putExtra("DETAILS", e);
            }
        }
        throw new AssertionError("not listed: " + companyId);
    }

    @Test
    public void seekerListsSearchesRefreshesAndOpensEmployer() throws Exception {
        // The company and its one review exist before the seeker signs in, so the first list load
        // already holds them and shows a review count of "1".
        Party acme = company("9800000001", "Acme Looms");
        review("9800000102", "Asha", acme, "4.0");
        seekerApp("Meena", "9800000101");
        // After sign-in the splash screen is expected to route this seeker, whose profile is
        // unfinished, to the first profile step.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitForStart(JobSeekerProfileActivityStepOne.class);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView list = home.findViewById(R.id.employeer_listview);
        waitFor("employers", () -> count(list) > 0);
        ((EditText) home.findViewById(R.id.edt_search)).setText("looms");
        assertEquals(1, count(list));
        layout(home);
        View row = list.getChildAt(0);
        // The row title joins the company name and the city registered in company(), with a comma.
        assertEquals("Acme Looms, Pune", text(row, R.id.txt_title));
        assertEquals("IT", text(row, R.id.txt_industry));
        assertEquals("Software", text(row, R.id.txt_category));
        assertEquals("1", text(row, R.id.txt_reviews));
        assertEquals("0", text(row, R.id.txt_members));

        // The second company is created only after the list loaded, so only the pull-to-refresh
        // can bring the count to 2.
        company("9800000002", "Zen Looms");
        pull((SwipeRefreshLayout) list.getParent());
        waitFor("the new employer", () -> count(list) == 2);

        layout(home);
        // After the refresh the first row must still be the first company, which the DETAILS extra
        // of the started intent confirms by id.
        list.getChildAt(0).performClick();
        Intent opened = waitForStart(EmployerDetailActivity.class);
        assertEquals(acme.id, ((EmployerListResponse.Employer) opened.getSerializableExtra("DETAILS")).getCompanyId());
    }

    @Test
    public void employerDetailTabsShowJobsDetailsPhotosReviewsMapAndCounts() throws Exception {
        // Seeds two gallery photos, one job and one review, which the header counts of later tabs
        // reflect.
        Party acme = company("9800000003", "acme mills");
        upload(acme.id, acme.accessToken);
        upload(acme.id, acme.accessToken);
        acme.post(ApiPaths.POST_JOB, Map.of("title", "Weaver", "role", "Weaver", "category", "Textiles", "location", "Pune",
                "minExp", "1", "maxExp", "3", "minSalary", "15000", "maxSalary", "20000", "description", "Looms", "salaryType", "0"));
        review("9800000104", "Asha", acme, "5.0");
        seekerApp("Meena", "9800000103");

        // Opening the screen with DETAILS reports a profile visit to the server. `counts` is the
        // stub's live profile object for the company, polled until ProfileViews appears.
        EmployerDetailActivity screen = Robolectric.buildActivity(EmployerDetailActivity.class, detailsIntent(acme.id)).setup().get();
        JsonObject counts = api.accounts().byId(2, acme.id).profile;
        waitFor("the visit counted", () -> counts.has("ProfileViews"));
        assertEquals("1", counts.get("ProfileViews").getAsString());
        assertEquals("acme mills", text(screen, R.id.txt_title));
        // The name view capitalizes the first letter, while the title keeps the registered case.
        assertEquals("Acme mills", text(screen, R.id.txt_name));
        // The message button opens the chat list for this company, passing its id as USER_ID and
        // "Hello" as the message.
        screen.findViewById(R.id.btn_message).performClick();
        Intent chat = waitForStart(ChatListingActivity.class);
        assertEquals("", chat.getStringExtra("CHAT_ID"));
        assertEquals("Hello", chat.getStringExtra("MESSAGE"));
        assertEquals(acme.id, chat.getStringExtra("USER_ID"));

        RecyclerView jobs = screen.findViewById(R.id.my_job_listview);
        waitFor("the job", () -> count(jobs) == 1);
        // Lets delayed main-thread work run for 500 ms so the header text reflects the loaded job
        // count.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals("Active Jobs: 1", text(screen, R.id.txt_visit_count));
        layout(screen);
        assertEquals("Weaver", text(jobs.getChildAt(0), R.id.txt_job_title));
        jobs.getChildAt(0).performClick();
        waitForStart(com.lorlavik.jobapp.activity.JobDetailsActivity.class);
        // Offline, the jobs tab pulled down shows the dialog and stops its spinner.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The current network is saved so that it can be restored after the offline check.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SwipeRefreshLayout pulled = (SwipeRefreshLayout) jobs.getParent();
        pull(pulled);
        assertEquals("No Internet Connection", dialogMessage());
        assertFalse(pulled.isRefreshing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The employer removes its job: pulled down again, the tab lists none and counts none.
        acme.post(ApiPaths.DELETE_JOB_URL, Map.of("jobId", api.jobs().jobsOf(acme.id).get(0).get("JobID").getAsString()));
        pull(pulled);
        // The empty-message view is a sibling of the SwipeRefreshLayout, so it is looked up from
        // the swipe layout's parent.
        waitFor("no jobs", () -> ((View) pulled.getParent()).findViewById(R.id.txt_empty_msg).getVisibility() == View.VISIBLE);
        assertEquals(0, count(jobs));
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // Switching away and back makes the jobs tab update the header again, which now hides the
        // counter because there are no jobs.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        assertEquals(View.GONE, screen.findViewById(R.id.txt_visit_count).getVisibility());

        ViewPager tabs = screen.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        // The details tab (1) shows the profile-visit counter in the shared header text.
        assertEquals("Profile Visit: 0", text(screen, R.id.txt_visit_count));
        assertEquals("Pune", text(screen, R.id.txt_city));
        assertEquals("Maharashtra", text(screen, R.id.txt_state));
        // The photo grid sits on the details tab. The wait also covers the ImageViews count the
        // photos tab reports to the server, which only appears later.
        waitFor("the photos", () -> count(screen.findViewById(R.id.image_list_view)) == 2 && counts.has("ImageViews"));

        tabs.setCurrentItem(2);
        // Photos tab header: the image count (2) followed by the image-visit count, with two
        // spaces between.
        assertEquals("Images: 2  Image Visit: 0", text(screen, R.id.txt_visit_count));
        layout(screen);
        RecyclerView photos = screen.findViewById(R.id.image_list_view);
        // Tapping the second photo opens the full-screen viewer with position 1.
        photos.getChildAt(1).findViewById(R.id.img_employer_view).performClick();
        Intent viewer = waitForStart(FullScreenViewActivity.class);
        assertEquals(1, viewer.getIntExtra("position", -1));
        // The viewer is built from the captured intent. It opens on page 1, and the close button
        // on page 0 finishes it.
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, viewer).setup().get();
        ViewPager pages = full.findViewById(R.id.pager);
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        pages.getChildAt(0).findViewById(R.id.btnClose).performClick();
        assertTrue(full.isFinishing());
        // The reviews list already loads before its tab is shown, because the ViewPager creates
        // pages next to the current one.
        waitFor("the reviews", () -> count(screen.findViewById(R.id.msg_listview)) == 1);

        tabs.setCurrentItem(3);
        assertEquals("Reviews: 1", text(screen, R.id.txt_visit_count));
        layout(screen);
        RecyclerView reviews = screen.findViewById(R.id.msg_listview);
        assertEquals("Asha", text(reviews.getChildAt(0), R.id.txt_name));
        // The review's stored year-month-day date is shown as day/month/year.
        assertEquals("05/01/2026", text(reviews.getChildAt(0), R.id.txt_date_time));

        tabs.setCurrentItem(4);
        assertEquals("Map Views: 0", text(screen, R.id.txt_visit_count));
        // Showing the map tab reports a map view to the server. Only the key's presence is
        // awaited.
        waitFor("the map view counted", () -> counts.has("MapViews"));
        EmployerMapFragment map = fragment(screen, EmployerMapFragment.class);
        mapReady(map);
        assertEquals("acme mills", text(map.getView(), R.id.txt_name));
        assertEquals("1 MG Road, Pune", text(map.getView(), R.id.txt_address));
        // The direction button starts ACTION_VIEW on a geo URI built from the registered
        // coordinates with six decimals.
        screen.findViewById(R.id.img_direction).performClick();
        Intent geo = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertEquals("geo:18.520000,73.850000", geo.getDataString());
    }

    @Test
    public void seekerAddsReviewAfterItsChecks() throws Exception {
        Party acme = company("9800000005", "acme tiles");
        seekerApp("Meena", "9800000105");
        // Opened by EMP_ID with From "Popup" instead of DETAILS, so the screen loads the employer
        // itself and sets up its tabs only once that reply arrives.
        Intent byId = new Intent(app, EmployerDetailActivity.class).putExtra("EMP_ID", acme.id).putExtra("From", "Popup");
        EmployerDetailActivity screen = Robolectric.buildActivity(EmployerDetailActivity.class, byId).setup().get();
        ViewPager tabs = screen.findViewById(R.id.viewpager);
        waitFor("the details", () -> tabs.getAdapter() != null);
        // From "Popup" lands on the reviews tab (3) and hides the message button.
        assertEquals(3, tabs.getCurrentItem());
        assertEquals("acme tiles", text(screen, R.id.txt_title));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_message).getVisibility());
        View reviewTab = fragment(screen, EmployerReviewFragment.class).getView();
        waitFor("no reviews", () -> reviewTab.findViewById(R.id.txt_empty_msg).getVisibility() == View.VISIBLE);

        EditText message = screen.findViewById(R.id.edt_message);
        View submit = screen.findViewById(R.id.btn_submit);
        // Checks run in order: the empty message sets an error on the field; with a message but no
        // rating a toast asks for one; with both, a missing network shows the dialog; only then is
        // the review sent.
        submit.performClick();
        assertEquals("Enter Message", String.valueOf(message.getError()));
        message.setText("Fair pay");
        submit.performClick();
        assertEquals("Please Select Rating", ShadowToast.getTextOfLatestToast());
        ((me.zhanghai.android.materialratingbar.MaterialRatingBar) screen.findViewById(R.id.rating)).setRating(4);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("No Internet Connection", dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // With the network back, the review is posted and listed with the signed-in seeker's name,
        // and the message field is cleared.
        submit.performClick();
        RecyclerView reviews = screen.findViewById(R.id.msg_listview);
        waitFor("the review listed", () -> count(reviews) == 1);
        layout(screen);
        assertEquals("Meena", text(reviews.getChildAt(0), R.id.txt_name));
        assertEquals("Fair pay", text(reviews.getChildAt(0), R.id.txt_description));
        assertEquals("", message.getText().toString());

        // The stub knows no employer "999". The screen closes its progress dialog and never sets a
        // pager adapter.
        Intent unknown = new Intent(app, EmployerDetailActivity.class).putExtra("EMP_ID", "999");
        EmployerDetailActivity none = Robolectric.buildActivity(EmployerDetailActivity.class, unknown).setup().get();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((ViewPager) none.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void employerPageThatDoesNotLoadOffersNoChat() throws Exception {
        // A page that failed to load keeps the chat button hidden, both when the server refuses
        // the id and when the network is missing at creation, where the dialog shows during setup.
        seekerApp("Meena", "9800000106");
        Intent unknown = new Intent(app, EmployerDetailActivity.class).putExtra("EMP_ID", "999");
        EmployerDetailActivity refused = Robolectric.buildActivity(EmployerDetailActivity.class, unknown).setup().get();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, refused.findViewById(R.id.btn_message).getVisibility());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        EmployerDetailActivity offline = Robolectric.buildActivity(EmployerDetailActivity.class, unknown).setup().get();
        assertEquals("No Internet Connection", dialogMessage());
        assertEquals(View.GONE, offline.findViewById(R.id.btn_message).getVisibility());
    }

    @Test
    public void employerGalleryUploadsPagesAndDeletes() throws Exception {
        // The employer app is signed in first, so the uploads below use its stored id and token.
        employerApp("9800000006");
        String id = prefs().getUserId();
        for (int i = 0; i < 11; i++) {
            upload(id, prefs().getAccessToken());
        }
        EmpGalleryActivity screen = Robolectric.buildActivity(EmpGalleryActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.image_list_view);
        // With 11 photos, the first page holds 10, and scrolling to the end loads the 11th.
        waitFor("the first page", () -> count(grid) == 10);
        layout(screen);
        grid.scrollBy(0, 2000);
        waitFor("the second page", () -> count(grid) == 11);
        layout(screen);
        // A further scroll requests a page past the end. isLoading is true while it is out and
        // false once it returns, and the count stays 11.
        grid.scrollBy(0, 2000);
        assertTrue(loading(screen));
        waitFor("the page past the end", () -> !loading(screen));
        assertEquals(11, count(grid));
        assertEquals(View.VISIBLE, grid.getVisibility());

        screen.findViewById(R.id.img_add).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second choice of the add dialog starts an image picker for a result. The test
        // answers it with a file URI to a JPEG written into the cache directory.
        choices.performItemClick(null, 1, 1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picked = new File(app.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A picked image goes to the crop screen next. Returning its own EXTRA_OUTPUT URI leads to
        // the upload confirmation.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, (Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        assertEquals("Are you sure do you want to upload this photo?", dialogMessage());
        confirm();
        waitFor("the upload listed", () -> reloaded(grid));
        // The server total rises from 11 to 12 once the confirmed upload finishes and the grid
        // reloads.
        assertEquals(12, total(id));

        screen.findViewById(R.id.img_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The first choice launches ACTION_IMAGE_CAPTURE with an output URI. The test writes a
        // JPEG under the app's external Pictures directory with that URI's last segment, then
        // returns a result with no data.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), shot.getLastPathSegment()).toPath(), jpeg());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(CropImageActivity.class.getName(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The confirmation is accepted without feeding a crop result; the server total reaching 13
        // shows that the camera photo was uploaded.
        confirm();
        waitFor("the photo taken", () -> total(id) == 13 && reloaded(grid));
        // This snapshot of the first page provides a photo id for the final step.
        JsonObject first = post(ApiPaths.GALLERY_LIST, Map.of("accessToken", prefs().getAccessToken(), "empId", id, "start", "0"));

        grid.scrollToPosition(0);
        layout(screen);
        // Drains the activities started so far, so the assertNull below only sees what the long
        // press starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        View photo = grid.getChildAt(0).findViewById(R.id.img_employer_view);
        long t = android.os.SystemClock.uptimeMillis();
        // An ACTION_DOWN, one second of main-looper time, then an ACTION_UP at the same point form
        // a long press. It must ask to delete and must start no activity.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> true);
        assertEquals("Are you sure do you want to delete this image?", dialogMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        confirm();
        // Confirming removes one photo, bringing the total from 13 back to 12.
        waitFor("the delete", () -> total(id) == 12 && reloaded(grid));

        grid.scrollToPosition(0);
        layout(screen);
        // The second long press targets the grid's new first photo. Before it is confirmed, the
        // test deletes the photo at index 1 of the earlier snapshot on the server, expecting it to
        // be that same photo. The confirmed delete is then answered with "Photo not found".
        grid.getChildAt(0).findViewById(R.id.img_employer_view).performLongClick();
        String gone = first.getAsJsonArray("photoList").get(1).getAsJsonObject().get("id").getAsString();
        post(ApiPaths.GALLERY_DELETE, Map.of("accessToken", prefs().getAccessToken(), "empId", id, "id", gone));
        confirm();
        waitFor("the refusal", () -> "Photo not found".equals(dialogMessage()));
    }

    @Test
    public void companyPageShowsOwnDetailsPhotosReviewsAndPlace() throws Exception {
        Party forge = company("9800000007", "acme forge");
        upload(forge.id, forge.accessToken);
        review("9800000107", "Asha", forge, "3.0");
        employerApp("9800000007");

        // The employer's own company page needs no extras: it loads the signed-in account's
        // profile.
        EmployerProfileDetailActivity screen = Robolectric.buildActivity(EmployerProfileDetailActivity.class).setup().get();
        assertEquals("acme forge", text(screen, R.id.txt_title));
        ViewPager tabs = screen.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        assertEquals("Profile Visit: 0", text(screen, R.id.txt_visit_count));
        assertEquals("HR Manager", text(screen, R.id.txt_desig));
        assertEquals("1999", text(screen, R.id.txt_founded_year));
        waitFor("the photo", () -> count(screen.findViewById(R.id.image_list_view)) == 1);
        // On its own page the employer gets the add-photo button. The reviews tab hides the
        // add-review section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_add).getVisibility());

        tabs.setCurrentItem(2);
        waitFor("the review", () -> count(screen.findViewById(R.id.msg_listview)) == 1);
        tabs.setCurrentItem(3);
        assertEquals("Reviews: 1", text(screen, R.id.txt_visit_count));
        assertEquals(View.GONE, screen.findViewById(R.id.lnr_add_review).getVisibility());

        tabs.setCurrentItem(4);
        EmployerMapFragment map = fragment(screen, EmployerMapFragment.class);
        mapReady(map);
        assertEquals("1 MG Road, Pune", text(map.getView(), R.id.txt_address));
        map.getView().findViewById(R.id.img_direction).performClick();
        // The direction button here too builds the geo URI from the registered coordinates.
        assertEquals("geo:18.520000,73.850000", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void recycledReviewRowShowsNoEarlierDesignation() throws Exception {
        Gson gson = new Gson();
        ArrayList<ReviewResponse.ReviewData> reviews = new ArrayList<>(List.of(
                gson.fromJson("{name: 'Asha', rating: '5.0', date: '2026-01-05', designation: 'Cashier'}", ReviewResponse.ReviewData.class),
                gson.fromJson("{name: 'Neha', rating: '4.0', date: '2026-01-06'}", ReviewResponse.ReviewData.class)));
        ReviewAdapter adapter = new ReviewAdapter(app, reviews);
        // The FrameLayout only serves as the parent for inflating the row. One holder is bound
        // twice, as a recycled row would be.
        ReviewAdapter.ReviewViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Cashier", text(row.itemView, R.id.txt_des));
        adapter.onBindViewHolder(row, 1);
        assertEquals("Neha", text(row.itemView, R.id.txt_name));
        // Binding a review with no designation must clear the text left from the previous binding.
        assertEquals("", text(row.itemView, R.id.txt_des));
    }

    @Test
    public void reviewsPageShowsAverageStarBarsAndRows() throws Exception {
        Party glass = company("9800000008", "acme glass");
        employerApp("9800000008");
        Robolectric.buildActivity(Splash_Activity.class).setup();
        // The splash screen must have stored the app defaults before the home screen's menu is
        // used.
        waitFor("the app config", () -> prefs().getAppDefaults() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu items 0, 2 and 5 open the company page, the gallery and the review list.
        home.onMenuItemSelected(0);
        waitForStart(EmployerProfileDetailActivity.class);
        home.onMenuItemSelected(2);
        waitForStart(EmpGalleryActivity.class);
        home.onMenuItemSelected(5);
        ReviewListActivity empty = Robolectric.buildActivity(ReviewListActivity.class, waitForStart(ReviewListActivity.class)).setup().get();
        waitFor("no reviews", () -> empty.findViewById(R.id.txt_empty_msg).getVisibility() == View.VISIBLE);
        // With no reviews, the empty message shows and the overall-rating section stays hidden.
        assertEquals(View.GONE, empty.findViewById(R.id.lnr_overall_rating).getVisibility());

        review("9800000108", "Asha", glass, "5.0");
        review("9800000109", "Neha", glass, "4.0");
        // A new activity is built because the review list loads only on creation.
        ReviewListActivity screen = Robolectric.buildActivity(ReviewListActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.review_listview);
        waitFor("the reviews", () -> count(rows) == 2);
        // Ratings 5.0 and 4.0 average to 4.5. Each star bar has the review count (2) as its
        // maximum, with one review in each of the excellent and good bars and none in poor.
        assertEquals("4.5", text(screen, R.id.txtOverallRating));
        assertEquals("Based on 2 reviews", text(screen, R.id.txtTotalReviews));
        android.widget.ProgressBar excellent = screen.findViewById(R.id.proExcellent);
        assertEquals(1, excellent.getProgress());
        assertEquals(2, excellent.getMax());
        assertEquals(1, ((android.widget.ProgressBar) screen.findViewById(R.id.proGood)).getProgress());
        assertEquals(0, ((android.widget.ProgressBar) screen.findViewById(R.id.proPoor)).getProgress());
        layout(screen);
        // The later-posted review is expected as the first row.
        assertEquals("Neha", text(rows.getChildAt(0), R.id.txt_name));
    }
}
