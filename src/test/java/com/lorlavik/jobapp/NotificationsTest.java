/*
 * Drives the app's notification screens and its Firebase messaging service end to end against the
 * HTTP API held in the inherited api field. Sign-in helpers either walk the app's own screens
 * after handing the messaging service a token, or use Party to act as the other user over HTTP.
 * That other user's actions, such as posting a job, viewing a profile or sending a chat message,
 * make the server record list rows and queue pushes. deliver hands the queued pushes for one user
 * to a fresh MyFirebaseMessagingService, posted then finds the resulting system notification by
 * title, and tap fires its content intent. Tests wait through the inherited waitFor and
 * waitForStart because the app loads and starts screens asynchronously.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.employer.ReviewListActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.NotificationListActivity;
import com.lorlavik.jobapp.fcm.MyFirebaseMessagingService;
import com.lorlavik.jobapp.fragments.employer.EmpNotificationListFragment;
import com.lorlavik.jobapp.stubs.Accounts;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.lorlavik.jobapp.stubs.Notifications;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

/** Notification lists, FCM pushes (handed to the app's messaging service as FCM would) and their taps. */
public class NotificationsTest extends AppTestBase {

    /** Signs in through the app's screens after FCM gave the app this token; returns the stand-in's user. */
    private Accounts.User signInWithToken(int type, String name, String mobile, String token) throws Exception {
        // The token must reach the service before sign-in so the login carries it; the
        // refreshed-token test checks that the server stored exactly this value.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken(token);
        // Type 1 ticks the job-seeker box and any other type ticks the employer box; the code
        // entered is the one the server recorded as sent to this mobile.
        enterCode(signIn(name, mobile, type == 1 ? R.id.checkboxjob : R.id.checkboxemp), codeSentTo(mobile));
        waitForStart(type == 1 ? JobSeekerIntroActivity.class : EmployerIntroActivity.class);
        // The user is looked up by the id the app saved after verification; later assertions read
        // fields of this object after further requests, such as deviceToken once a new token is
        // reported.
        return api.accounts().byId(type, prefs().getUserId());
    }

    /** The employer's app (by its session) posts a job; returns its id (from the employer's job list). */
    private static String postJob(String accessToken, String empId, String title) throws Exception {
        // Only the title varies between jobs, and callers keep titles distinct because the lookup
        // below matches on title alone.
        Party.send(api, ApiPaths.POST_JOB, Map.of("accessToken", accessToken, "empId", empId, "title", title, "role", "Cook",
                "location", "Pune", "minExp", "1", "maxExp", "3", "minSalary", "10000", "maxSalary", "20000", "description", "Full time"));
        // The id is not read from the post reply; the job is found again in the employer's own
        // list by title, and the first match wins.
        for (JsonElement job : Party.send(api, ApiPaths.MY_JOB_LIST, Map.of("accessToken", accessToken, "empId", empId))
                .getAsJsonArray("jobList")) {
            if (title.equals(job.getAsJsonObject().get("JobTitle").getAsString())) {
                return job.getAsJsonObject().get("JobID").getAsString();
            }
        }
        // Reached when no listed job has this title, for instance if the post was refused.
        throw new AssertionError("job not posted: " + title);
    }

    /** The job seeker's app fills in its profile, then the employer's app opens its details. */
    private static void viewCandidate(Party employer, Accounts.User seeker) throws Exception {
        // The profile update goes out with the seeker's own token before the employer's
        // candidate-details request, which is what yields the seeker's profile-view row and push
        // in the tests below.
        Party.send(api, ApiPaths.JOB_SEEKER_PROFILE_URL, Map.of("accessToken", seeker.accessToken, "candindustry", "Retail"));
        employer.post(ApiPaths.CANDIDATE_DETAILS, Map.of("userId", seeker.id));
    }

    /** The chat partner's app sends a message; returns the chat room's id. */
    private static String send(Party from, Accounts.User to, String text) throws Exception {
        // Chat requests always name the employer as empId and the seeker as userId, whichever side
        // sends; type 2 marks the employer, so an employer sending to a seeker gives empId =
        // sender id and userId = recipient id.
        String empId = from.type == 2 ? from.id : to.id;
        String userId = from.type == 2 ? to.id : from.id;
        // The explicit userId survives Party.post, which only adds session keys the caller left
        // out.
        return from.post(ApiPaths.SEND_MESSAGE, Map.of("empId", empId, "userId", userId, "message", text, "platform", "1",
                "name", "Chat-Android", "referenceId", "1", "jobId", "")).getAsJsonObject("messageDetails").get("chatRoomId").getAsString();
    }

    /** Plays FCM: hands each push waiting for the user's device to the app's messaging service. */
    private static List<Notifications.Push> deliver(Accounts.User user) {
        // Each push is addressed to a device token and carries a data map; the list is returned so
        // callers can count the pushes or read the token they went to.
        List<Notifications.Push> pushes = api.notifications().takePushes(user);
        // One service instance handles the whole batch, in list order.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (Notifications.Push push : pushes) {
            // Only the data map is passed, as a data-only message, so any notification that
            // appears is built by the app's own service.
            service.onMessageReceived(new RemoteMessage.Builder(push.to).setData(push.data).build());
        }
        return pushes;
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    /** The posted notification with this title, checked to be on a channel that exists. */
    private Notification posted(String title) {
        // Returns the first posted notification whose title matches; String.valueOf turns a
        // missing title into text instead of throwing.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                // Fails if the app posted to a channel it never created, which on Android 8 and
                // later would keep the notification from being shown.
                assertNotNull("channel " + n.getChannelId(), notifications().getNotificationChannel(n.getChannelId()));
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    /** Taps a posted notification; returns the intent of the screen it opens. */
    private Intent tap(Notification n, Class<?> screen) throws Exception {
        // Sends the pending intent as the system would on a tap, then waits for the expected
        // screen and returns the intent it was started with so extras can be checked.
        n.contentIntent.send();
        return waitForStart(screen);
    }

    /**
     * The view holder exists only once the row has been laid out, which is why tests wait for
     * getChildCount as well as the adapter count before calling this.
     */
    private static View row(RecyclerView list, int position, String title, String message) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(message, ((TextView) row.findViewById(R.id.txt_description)).getText().toString());
        return row;
    }


    @Test
    public void seekerListShowsJobAndProfileViewRowsWhoseTapsOpenJobAndEmployer() throws Exception {
        Accounts.User seeker = signInWithToken(1, "Asha", "9876511001", "tok-11001");
        Party employer = Party.signIn(api, 2, "Ravi", "9876511002");
        String jobId = postJob(employer.accessToken, employer.id, "Welder");

        // The list screen is built from the intent that Home's drawer item 2 started, so it gets
        // the same extras as in the app.
        NotificationListActivity screen = Robolectric.buildActivity(NotificationListActivity.class,
                fromDrawer(2, NotificationListActivity.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_listview);
        // At first only the posted job is listed.
        waitFor("job row", () -> list.getAdapter().getItemCount() == 1);
        viewCandidate(employer, seeker);
        // The profile-view row only shows up after this swipe-to-refresh reloads the list.
        pull(screen.findViewById(R.id.swipe_refresh));
        waitFor("profile view row", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // Rows come newest first: the profile view, made after the job post, sits at position 0.
        row(list, 0, "Ravi", "Ravi viewed your profile").performClick();
        assertEquals(employer.id, waitForStart(EmployerDetailActivity.class).getStringExtra("EMP_ID"));
        row(list, 1, "Welder", "Ravi posted a new job: Welder").performClick();
        assertEquals(jobId, waitForStart(JobDetailsActivity.class).getStringExtra("JOB_ID"));
    }

    @Test
    public void employerListShowsJobViewAndReviewRowsWhoseTapsOpenCandidateAndReviews() throws Exception {
        Accounts.User employer = signInWithToken(2, "Kiran", "9876511011", "tok-11011");
        Party seeker = Party.signIn(api, 1, "Maya", "9876511012");
        seeker.post(ApiPaths.ADD_REVIEW, Map.of("empId", employer.id, "message", "Kind people", "rating", "4"));
        // This employer signed in through the app's screens, so its session token comes from the
        // app's preferences rather than from a Party.
        String jobId = postJob(prefs().getAccessToken(), employer.id, "Driver");
        seeker.post(ApiPaths.JOB_DETAILS_URL, Map.of("jobId", jobId));

        // Built as an activity from the intent that drawer item 4 started.
        EmpNotificationListFragment screen = Robolectric.buildActivity(EmpNotificationListFragment.class,
                fromDrawer(4, EmpNotificationListFragment.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.notification_listview);
        waitFor("rows", () -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // The review was added before the job was posted and viewed, so the job-view row is newer
        // and takes position 0.
        row(list, 0, "Driver", "Maya viewed your job Driver").performClick();
        assertEquals(seeker.id, waitForStart(CandidateDetailActivity.class).getStringExtra("USER_ID"));
        row(list, 1, "New review", "Maya added a review of your company").performClick();
        // Only the start of the review list is checked; no extra is read.
        waitForStart(ReviewListActivity.class);
    }

    @Test
    public void emptyListShowsItsMessageAndOfflineShowsDialog() throws Exception {
        signInWithToken(1, "Leela", "9876511021", "tok-11021");
        // Built without a drawer intent; with nothing posted or viewed for this user, the screen
        // shows its empty message and hides the list.
        NotificationListActivity seekerScreen = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        TextView empty = seekerScreen.findViewById(R.id.txt_empty_msg);
        waitFor("empty message", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, seekerScreen.findViewById(R.id.notification_listview).getVisibility());

        // Signing in again as an employer replaces the session in the app's preferences.
        signInWithToken(2, "Gopal", "9876511022", "tok-11022");
        // With no active network the employer list shows its offline dialog straight from setup,
        // with no wait needed.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(EmpNotificationListFragment.class).setup();
        assertEquals("No Internet Connection", dialogMessage());
    }

    @Test
    public void pushesPostNotificationsWhoseTapsOpenTheirScreens() throws Exception {
        Accounts.User seeker = signInWithToken(1, "Nila", "9876511031", "tok-11031");
        Party employer = Party.signIn(api, 2, "Arun", "9876511032");
        String cook = postJob(employer.accessToken, employer.id, "Cook");
        String baker = postJob(employer.accessToken, employer.id, "Baker");
        viewCandidate(employer, seeker);
        // Two job posts and one profile view give exactly three pushes to the seeker.
        assertEquals(3, deliver(seeker).size());

        // Each job notification keeps its own job id, so two job pushes from the same employer
        // open different jobs.
        assertEquals(baker, tap(posted("Baker"), JobDetailsActivity.class).getStringExtra("JOB_ID"));
        assertEquals(cook, tap(posted("Cook"), JobDetailsActivity.class).getStringExtra("JOB_ID"));
        assertEquals(employer.id, tap(posted("Arun"), EmployerDetailActivity.class).getStringExtra("EMP_ID"));

        // A push without a body posts nothing.
        int count = shadowOf(notifications()).size();
        // Type 2 with job details but no message key; the count taken just before must not change.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("tok-11031")
                .setData(Map.of("type", "2", "details", "{\"jobId\":\"53\",\"jobTitle\":\"Tailor\"}")).build());
        assertEquals(count, shadowOf(notifications()).size());

        // Signing in as an employer through the screens swaps the app's session, so the next
        // delivery is handled for this employer.
        Accounts.User boss = signInWithToken(2, "Devi", "9876511033", "tok-11033");
        String painter = postJob(prefs().getAccessToken(), boss.id, "Painter");
        // The seeker viewing the job queues a job-view push for the employer, and tapping it opens
        // that seeker's candidate details.
        Party.send(api, ApiPaths.JOB_DETAILS_URL, Map.of("accessToken", seeker.accessToken, "jobId", painter));
        deliver(boss);
        assertEquals(seeker.id, tap(posted("Painter"), CandidateDetailActivity.class).getStringExtra("USER_ID"));
    }

    @Test
    public void pushWithoutTypePostsNothing() throws Exception {
        signInWithToken(1, "Rani", "9876511061", "tok-11061");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // data with a body but no type
        service.onMessageReceived(new RemoteMessage.Builder("tok-11061").setData(Map.of("message", "Hello again")).build());
        // Nothing else was posted in this test, so the count must be exactly zero.
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void chatPushesPostOneLineThenInboxAndEachTapOpensHomeMessages() throws Exception {
        Accounts.User seeker = signInWithToken(1, "Uma", "9876511041", "tok-11041");
        // Home is opened before any push arrives, so the later tap goes to a running Home.
        ActivityController<HomeActivity> home = openHome();
        Party employer = Party.signIn(api, 2, "Vikram", "9876511042");
        Party other = Party.signIn(api, 2, "Zoya", "9876511043");
        String room = send(employer, seeker, "Hello");
        deliver(seeker);
        Notification first = posted("Vikram");
        assertEquals("Hello", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A single message gives a plain one-line notification with no inbox lines.
        assertEquals(null, first.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));

        send(employer, seeker, "Are you free?");
        // The second sender gets a separate room and a separate notification titled with its own
        // name.
        String otherRoom = send(other, seeker, "Hi Uma");
        deliver(seeker);
        // The first sender's notification now lists both of its messages as inbox lines, oldest
        // first.
        CharSequence[] lines = posted("Vikram").extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Hello|Are you free?", lines[0] + "|" + lines[1]);

        Intent tapped = tap(posted("Vikram"), HomeActivity.class);
        assertEquals("notification", tapped.getStringExtra("from"));
        // Both flags must be set so the tap returns to the running Home instead of stacking a new
        // one; the mask ignores any other flags.
        int toRunningHome = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(toRunningHome, tapped.getFlags() & toRunningHome);
        // jsondata carries the chat as JSON text, and its chatRoomId must be the room the first
        // message created.
        assertEquals(room, new JSONObject(tapped.getStringExtra("jsondata")).getString("chatRoomId"));
        Intent second = tap(posted("Zoya"), HomeActivity.class);
        assertEquals(otherRoom, new JSONObject(second.getStringExtra("jsondata")).getString("chatRoomId"));
        // Handing the tapped intent to the open Home must move its pager to page 2, the page that
        // holds the chat room list.
        home.newIntent(tapped);
        assertEquals(2, home.get().<ViewPager>findViewById(R.id.viewpager).getCurrentItem());
    }

    @Test
    public void refreshedTokenReceivesChatPushesIntoHomeAndOpenChat() throws Exception {
        Accounts.User seeker = signInWithToken(1, "Ira", "9876511051", "tok-11051");
        // The token given before sign-in is what the server stored for the user.
        assertEquals("tok-11051", seeker.deviceToken);
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("tok-11051-new");
        ActivityController<HomeActivity> home = openHome();
        // The refreshed token reaches the server only after Home has opened, so the wait follows
        // openHome.
        waitFor("DEVICE_INFO with the new token", () -> "tok-11051-new".equals(seeker.deviceToken));
        Party employer = Party.signIn(api, 2, "Jaya", "9876511052");
        String room = send(employer, seeker, "Hello Ira");
        // The push for the new message is addressed to the refreshed token rather than the first
        // one.
        assertEquals("tok-11051-new", deliver(seeker).get(0).to);

        // Page 2 holds the room list, which loads once it is selected.
        home.get().<ViewPager>findViewById(R.id.viewpager).setCurrentItem(2);
        RecyclerView rooms = home.get().findViewById(R.id.msg_listview);
        waitFor("chat room row", () -> rooms.getAdapter() != null && rooms.getAdapter().getItemCount() == 1 && rooms.getChildCount() == 1);
        send(employer, seeker, "Are you there?");
        deliver(seeker);
        // A push while the room list is showing raises that room's unread count to 1 with no
        // manual refresh.
        waitFor("unread count", () -> "1".equals(((TextView) rooms.getChildAt(0).findViewById(R.id.txtNotificationCount)).getText().toString()));

        // Home is paused before the chat screen is built on top of it.
        home.pause();
        ChatListingActivity chat = Robolectric.buildActivity(ChatListingActivity.class, new Intent()
                .putExtra("CHAT_ID", room).putExtra("USER_ID", employer.id)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chat_list_view);
        // The two earlier messages are loaded from the server.
        waitFor("messages", () -> messages.getAdapter().getItemCount() == 2);
        send(employer, seeker, "Interview at 10?");
        deliver(seeker);
        // The third message arrives only by push and must be added to the open chat.
        waitFor("pushed message shown", () -> messages.getAdapter().getItemCount() == 3);
    }

    /** Picks the drawer item on Home; returns the intent of the screen it opens. */
    private Intent fromDrawer(int item, Class<?> screen) throws Exception {
        // The view argument is null; only the item number picks the screen.
        openHome().get().onDrawerItemSelected(null, item);
        return waitForStart(screen);
    }

    /** Home as the app opens it: the app config fetched by the start screen, then Home. */
    private ActivityController<HomeActivity> openHome() throws Exception {
        // Home is built only after the start screen has stored the app config, the same order the
        // app follows.
        Robolectric.buildActivity(Splash_Activity.class).setup();
        waitFor("app config", () -> prefs().getAppDefaults() != null);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }
}
