/*
 * Tests the chat features against the shared test API server. Parties are signed in directly on
 * the server, one of them becomes the app's user through AppPreferences, and screens built with
 * Robolectric are polled with waitFor until the server's replies show in their lists. Helpers lay
 * out RecyclerViews at a fixed size so rows exist to be read, and post to chat endpoints as the
 * other party to set up rooms, answers, blocks and deletions. Sending goes through the outbox in
 * the Room database, which SyncService reads, so tests often wait for unsent rows, create the
 * service, then wait for the sent icon.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.activity.BrowserActivity;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.activity.InsightActivity;
import com.lorlavik.jobapp.activity.ZoomableImageActivity;
import com.lorlavik.jobapp.adapter.ChatAdapter;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.services.SimpleWakefulService;
import com.lorlavik.jobapp.services.SyncService;
import com.lorlavik.jobapp.services.UpdateChatStatusService;
import com.lorlavik.jobapp.stubs.Accounts;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.lorlavik.jobapp.stubs.Chats;
import com.squareup.picasso.Picasso;

import droidninja.filepicker.FilePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Chat: the chat screen, the message tabs, attachments, the outbox and the chat services. */
public class ChatsTest extends AppTestBase {

    /**
     * Shared by every test in the class, so each party gets a mobile number not used before in the
     * current server.
     */
    private static int mobiles = 0;

    /** Signs a party in through the stand-in and makes it the app's signed-in user. */
    private Party appUser(int type, String name) throws Exception {
        // The party is created and signed in on the server first. Its id, token, user reply and
        // app config are then written to preferences the way a finished sign-in would leave them,
        // without going through the sign-in screens.
        Party me = party(type, name);
        prefs().setUserType(type);
        prefs().setUserId(me.id);
        prefs().setAccessToken(me.accessToken);
        prefs().setRegister(api.accounts().userReply(api.accounts().byId(type, me.id), "").toString());
        prefs().setAppDefaults(api.appConfig().toString());
        return me;
    }

    private static Party party(int type, String name) throws Exception {
        // "96" followed by the counter padded to eight digits; the third call gives "9600000003".
        return Party.signIn(api, type, name, String.format("96%08d", ++mobiles));
    }

    private static Chats.Room room(Party seeker) {
        // Matches on the seeker only, so with several rooms for one seeker the first one listed is
        // returned, and null if there is none.
        for (Chats.Room room : api.chats().rooms()) {
            if (room.seekerId.equals(seeker.id)) {
                return room;
            }
        }
        return null;
    }

    /** The texts shown in the chat list, top to bottom. */
    private static String shown(ChatListingActivity screen) {
        // lay forces a measure and layout pass first. Without it the RecyclerView has no children
        // to read.
        RecyclerView list = lay(screen.findViewById(R.id.chat_list_view));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.txt_message);
            // Rows without a txt_message view are media rows and show as "[media]". Every row ends
            // with "|", so "Hi|Hello|" means two rows, newest first.
            texts.append(text == null ? "[media]" : text.getText()).append('|');
        }
        return texts.toString();
    }

    private static RecyclerView lay(RecyclerView list) {
        // An exact 1080 by 4000 size stands in for a screen, and every row that fits within 4000
        // pixels becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static JsonObject answer(Party employer, Party seeker, String text) throws Exception {
        // Posts as the employer (userType "E") to the given seeker, so the answer lands in their
        // shared room.
        return employer.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "E", "empId", employer.id, "userId", seeker.id,
                "message", text, "name", "Chat-Android", "platform", "1"));
    }

    private static ChatListingActivity open(Intent intent) {
        return Robolectric.buildActivity(ChatListingActivity.class, intent).setup().get();
    }

    @Test
    public void newChatFromJobDetailsIsAcceptedAndAnswered() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi Traders");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        // An empty CHAT_ID together with a MESSAGE makes the screen start a new chat with USER_ID,
        // with that message as the first one.
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", "")
                .putExtra("USER_ID", employer.id).putExtra("JOB_ID", "7").putExtra("MESSAGE", "Is the job open?"));
        waitFor("conversation", () -> shown(screen).equals("Is the job open?|"));
        waitFor("header", () -> "Ravi Traders".equals(screen.getTitleView().getText().toString()));
        Chats.Room room = room(seeker);
        // The JOB_ID extra is carried on the first message stored by the server.
        assertEquals("7", room.messages.get(0).get("jobId").getAsString());
        // A new chat stays pending on the server until the employer accepts it.
        assertTrue(room.pending);

        // The employer opens the request: Accept / Decline shows; Accept unblocks it and the employer answers.
        String chatId = String.valueOf(room.id);
        JsonObject status = employer.post(ApiPaths.BLOCK_STATUS, Map.of("chatId", chatId));
        // The employer first reads the block status, as the employer's screen does, and then
        // accepts through UNBLOCK_USER.
        assertEquals("0", status.get("status").getAsString());
        employer.post(ApiPaths.UNBLOCK_USER, Map.of("chatId", chatId));
        answer(employer, seeker, "Yes, come on Monday");
        ChatListingActivity again = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", chatId)
                .putExtra("USER_ID", employer.id));
        waitFor("answer", () -> shown(again).equals("Yes, come on Monday|Is the job open?|"));
        // Once the chat is accepted, the Accept / Decline bar stays hidden.
        assertEquals(View.GONE, again.findViewById(R.id.lnrAcceptDecline).getVisibility());
    }

    /** A chat the seeker started and the employer accepted and answered; returns its id. */
    private static String acceptedChat(Party seeker, Party employer) throws Exception {
        JsonObject sent = seeker.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id,
                "message", "Hello", "name", "Chat-Android", "platform", "1"));
        // The server's reply names the room it created for this first message.
        String chatId = sent.getAsJsonObject("messageDetails").get("chatRoomId").getAsString();
        // Accepting and answering makes the room a normal two-sided chat, which the other tests
        // start from.
        employer.post(ApiPaths.UNBLOCK_USER, Map.of("chatId", chatId));
        answer(employer, seeker, "Hi");
        return chatId;
    }

    private static View row(ChatListingActivity screen, int index) {
        // shown is called only for its layout pass, so that getChildAt finds the row.
        shown(screen);
        return ((RecyclerView) screen.findViewById(R.id.chat_list_view)).getChildAt(index);
    }

    private static int statusIcon(ChatListingActivity screen, int index) {
        ImageView status = row(screen, index).findViewById(R.id.img_status);
        // Compares the resource id the status drawable was built from: R.drawable.timer while the
        // message waits locally, R.drawable.sent once the server has it.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void chatScreenShowsHeaderSendsThroughOutboxDeletesAndOpensOffline() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi");
        // Profile fields that the seeker's chat header shows as industry and designation.
        api.accounts().byId(Accounts.EMPLOYER, employer.id).profile.addProperty("Industry", "Retail");
        api.accounts().byId(Accounts.EMPLOYER, employer.id).profile.addProperty("CompanyRecruiterDesignation", "Manager");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        String chatId = acceptedChat(seeker, employer);
        Intent intent = new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", chatId).putExtra("USER_ID", employer.id);
        // Marks the employer online on the server before the screen reads presence.
        employer.post(ApiPaths.ONLINE_STATUS, Map.of("userType", "E", "platform", "1"));
        ActivityController<ChatListingActivity> controller = Robolectric.buildActivity(ChatListingActivity.class, intent).setup();
        ChatListingActivity screen = controller.get();
        TextView presence = screen.findViewById(R.id.txt_last_seen);
        waitFor("conversation", () -> shown(screen).equals("Hi|Hello|"));
        waitFor("online", () -> "Online".equals(presence.getText().toString()));
        // Moving lastSeen two minutes into the past makes the employer show as last seen. Pausing
        // and resuming makes the screen read presence again.
        api.accounts().byId(Accounts.EMPLOYER, employer.id).lastSeen -= 120_000;
        controller.pause().resume();
        waitFor("last seen", () -> presence.getText().toString().startsWith("Last Seen: "));
        waitFor("header", () -> "Industry : Retail".equals(((TextView) screen.findViewById(R.id.txt_category)).getText().toString()));
        assertEquals("Ravi", screen.getTitleView().getText().toString());
        assertEquals("Designation : Manager", ((TextView) screen.findViewById(R.id.txt_role)).getText().toString());
        screen.findViewById(R.id.lnr_title_view).performClick();
        // Tapping the header opens the partner's detail page with the partner's id.
        assertEquals(employer.id, waitForStart(EmployerDetailActivity.class).getStringExtra("EMP_ID"));

        EditText input = screen.findViewById(R.id.edt_message);
        // Empty input is rejected with a field error, and nothing is stored.
        screen.findViewById(R.id.img_send).performClick();
        assertEquals("Please Enter Message", String.valueOf(input.getError()));

        // Stored as pending, SyncReceiver starts SyncService, which sends it and stores the server's copy.
        input.setText("When can I come?");
        screen.findViewById(R.id.img_send).performClick();
        assertEquals("When can I come?|Hi|Hello|", shown(screen));
        // Row 0 is the newest message. The timer icon shows it is still waiting in the outbox.
        assertEquals(R.drawable.timer, statusIcon(screen, 0));
        // The send only records a started SyncService. Robolectric does not run started services,
        // so the service is created by hand once the message is stored.
        assertEquals(SyncService.class.getName(), waitForStartedService().getComponent().getClassName());
        waitForUnsent(1);
        Robolectric.buildService(SyncService.class).create();
        // Three messages on the server and the sent icon together show that the outbox copy was
        // replaced by the server's copy.
        waitFor("sent", () -> room(seeker).messages.size() == 3 && statusIcon(screen, 0) == R.drawable.sent);

        // Long-press on an own message, confirm: deleted on the stand-in and reloaded.
        row(screen, 0).findViewById(R.id.contentMessageChat).performLongClick();
        // Deletion needs the confirmation, after which the server's room and the list both drop
        // the message.
        confirm();
        waitFor("deleted", () -> shown(screen).equals("Hi|Hello|"));
        assertEquals(2, room(seeker).messages.size());

        // A null active network makes the app treat the device as offline. The new screen then
        // shows the locally saved conversation and the no-internet notice.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ChatListingActivity offline = open(intent);
        waitFor("stored conversation", () -> shown(offline).equals("Hi|Hello|"));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.txt_internet_msg).getVisibility());
    }

    /** Waits until the screen's save (an AsyncTask) has stored this many messages unsent, where SyncService reads them. */
    private void waitForUnsent(int count) throws InterruptedException {
        // Polls the DAO directly, because the save happens off the main thread and shows nothing
        // on screen.
        waitFor(count + " unsent stored", () -> ((JobApp) app).getDatabase().chatMessageDao().getUnsentMessages().size() == count);
    }

    private Intent waitForStartedService() throws InterruptedException {
        Intent[] found = new Intent[1];
        // The assignment inside the lambda keeps the intent taken by the last poll. Intents are
        // removed from the queue while polling.
        waitFor("a started service", () -> (found[0] = shadowOf(app).getNextStartedService()) != null);
        return found[0];
    }

    /** Opens the header's menu and returns its one item (Block / UnBlock). */
    private static MenuItem blockItem(ChatListingActivity screen) {
        // onRightFirstClick opens a PopupMenu whose single item is titled according to the current
        // block state.
        screen.onRightFirstClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.block_unblock);
    }

    private static void choose(MenuItem item) {
        // Calls the popup's listener directly with the item, then accepts the confirmation dialog
        // that the choice opens.
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(item);
        confirm();
    }

    @Test
    public void requestsAcceptOrDeclineAndBlockStopsTheChat() throws Exception {
        Party employer = appUser(Accounts.EMPLOYER, "Ravi");
        Party seeker = party(Accounts.JOB_SEEKER, "Asha");
        // Profile fields that the employer's header shows as role and job status.
        api.accounts().byId(Accounts.JOB_SEEKER, seeker.id).profile.addProperty("CandRole", "Driver");
        api.accounts().byId(Accounts.JOB_SEEKER, seeker.id).profile.addProperty("CandNoticePeriod", "Immediate");
        // A plain first message, without the platform fields, which leaves a pending request room
        // for this seeker.
        seeker.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id, "message", "Hello"));
        Chats.Room first = room(seeker);
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class)
                .putExtra("CHAT_ID", String.valueOf(first.id)).putExtra("USER_ID", seeker.id));
        waitFor("request", () -> screen.findViewById(R.id.lnrAcceptDecline).getVisibility() == View.VISIBLE);
        waitFor("header", () -> "Role : Driver".equals(((TextView) screen.findViewById(R.id.txt_category)).getText().toString()));
        assertEquals("Job Status : Immediate", ((TextView) screen.findViewById(R.id.txt_role)).getText().toString());
        screen.findViewById(R.id.btnAccept).performClick();
        // first is the server's live room object, so its pending flag changes as soon as the
        // Accept reaches the server.
        waitFor("accepted", () -> !first.pending && screen.findViewById(R.id.lnrAcceptDecline).getVisibility() == View.GONE);

        MenuItem item = blockItem(screen);
        assertEquals("Block", item.getTitle().toString());
        choose(item);
        // blockedBy holds the account type that blocked the room.
        waitFor("blocked", () -> first.blockedBy == Accounts.EMPLOYER);
        ((EditText) screen.findViewById(R.id.edt_message)).setText("Are you there?");
        screen.findViewById(R.id.img_send).performClick();
        // A blocked chat still stores the message locally. SyncService then gets the refusal from
        // the server, and it shows up as a dialog.
        waitForUnsent(1);
        Robolectric.buildService(SyncService.class).create();
        waitFor("refusal", () -> dialogMessage() != null);
        assertEquals("You can not send messages, this chat is blocked", dialogMessage());

        // Another seeker's request, declined; the chat reopens blocked and the menu unblocks it.
        Party other = party(Accounts.JOB_SEEKER, "Bala");
        other.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id, "message", "Hello"));
        Intent second = new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", String.valueOf(room(other).id))
                .putExtra("USER_ID", other.id);
        ChatListingActivity declining = open(second);
        waitFor("request", () -> declining.findViewById(R.id.lnrAcceptDecline).getVisibility() == View.VISIBLE);
        // Decline blocks the room from the employer's side, so the reopened chat offers UnBlock in
        // its menu.
        declining.findViewById(R.id.btnDecline).performClick();
        waitFor("declined", () -> room(other).blockedBy == Accounts.EMPLOYER);
        ChatListingActivity reopened = open(second);
        waitFor("blocked status", () -> blockItem(reopened).getTitle().toString().equals("UnBlock"));
        choose(blockItem(reopened));
        // Unblocking sets the room's blockedBy back to 0.
        waitFor("unblocked", () -> room(other).blockedBy == 0);
    }

    /** Plays the file picker: the system's get-content screen returns the file; the picker's result goes back to the chat. */
    private void pick(ChatListingActivity screen, int button, File file) {
        // The attachment button reveals the row of picker buttons.
        screen.findViewById(R.id.img_attachment).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reveal_items).getVisibility());
        screen.findViewById(button).performClick();
        // The chat starts FilePickerActivity for a result. The picker in turn starts a chooser
        // whose EXTRA_INTENT is the system get-content request.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, asked).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        // The file's uri is fed back to the picker, and the picker's own result is then handed to
        // the chat, chaining the two results in the order the framework would.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(screen).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static File image(File file, Bitmap.CompressFormat format) throws Exception {
        // A small solid bitmap is enough to be decoded. Quality 90 affects JPEG only; PNG is
        // lossless and ignores it.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static String lastMedia(Party seeker) {
        List<JsonObject> messages = room(seeker).messages;
        // The newest message is the last one in the room's list on the server.
        return messages.get(messages.size() - 1).get("media_file").getAsString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void attachmentsGoAsMediaAndOpen() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", acceptedChat(seeker, employer))
                .putExtra("USER_ID", employer.id));
        // SyncService is created before the first attachment, and nothing later in this test
        // creates it again.
        Robolectric.buildService(SyncService.class).create();
        waitFor("conversation", () -> shown(screen).equals("Hi|Hello|"));

        // Gallery photo through the picker: sent as media, kept and served by the stand-in; a tap zooms it.
        pick(screen, R.id.gallery_img_btn, image(new File(app.getCacheDir(), "photo.png"), Bitmap.CompressFormat.PNG));
        waitFor("photo sent", () -> room(seeker).messages.size() == 3 && statusIcon(screen, 0) == R.drawable.sent);
        String photo = lastMedia(seeker);
        // The server keeps the upload and returns a URL under its own address that ends with the
        // original file name.
        assertTrue(photo.startsWith(api.url()) && photo.endsWith("photo.png"));
        row(screen, 0).findViewById(R.id.img_chat).performClick();
        // Tapping a picture row opens the zoom screen, with the media URL in the URL extra.
        Intent zoom = waitForStart(ZoomableImageActivity.class);
        assertEquals(photo, zoom.getStringExtra("URL"));
        // The zoom screen shows it, loaded again (as after a restart, with no copy in memory), even when a
        // garbage collection runs before the load is delivered.
        waitFor("photo in the row", () -> Picasso.get().getSnapshot().size > 0);
        // Waiting until the row's load is in Picasso's memory cache and then invalidating it
        // forces the zoom screen to load the picture again from the network.
        Picasso.get().invalidate(photo);
        ZoomableImageActivity zoomed = Robolectric.buildActivity(ZoomableImageActivity.class, zoom).setup().get();
        System.gc();
        waitFor("photo zoomed", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso delivers in batches, 200 ms apart
            return zoomed.findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        // The hidden progress bar alone could hide a failure, so the zoomable view must also hold
        // the image.
        assertTrue(((SubsamplingScaleImageView) zoomed.findViewById(R.id.imageView)).hasImage());

        // A document: a tap downloads it to the JobApp folder and opens it; the next tap opens that copy.
        File pdf = new File(app.getCacheDir(), "cv.pdf");
        // A few bytes that begin like a PDF, compared after the download.
        Files.write(pdf.toPath(), "%PDF-1.4 cv".getBytes());
        pick(screen, R.id.document_img_btn, pdf);
        waitFor("document sent", () -> room(seeker).messages.size() == 4 && statusIcon(screen, 0) == R.drawable.sent);
        String document = lastMedia(seeker);
        row(screen, 0).findViewById(R.id.img_chat).performClick();
        waitFor("download", () -> "File downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The local copy is named after the last path segment of the media URL and placed under
        // the app's file path.
        File copy = new File(ChatListingActivity.getAppFilePath(document.substring(document.lastIndexOf('/') + 1)));
        assertEquals("%PDF-1.4 cv", new String(Files.readAllBytes(copy.toPath())));
        // Each pass checks one view intent: the first one comes from the finished download, and
        // the second from the tap at the end of the previous pass, which opens the stored copy.
        // The content scheme shows that the file is shared through a provider rather than as a
        // file uri.
        for (int tap = 0; tap < 2; tap++) {
            Intent view = shadowOf(app).getNextStartedActivity();
            assertEquals("application/pdf", view.getType());
            assertEquals("content", view.getData().getScheme());
            row(screen, 0).findViewById(R.id.img_chat).performClick();
        }

        // The camera writes its photo where the app asked; the app resizes it and sends it.
        screen.findViewById(R.id.photo_img_btn).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The output uri's last segment names the file the app created in its external pictures
        // folder. The test writes a JPEG there under that name, as a camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), Bitmap.CompressFormat.JPEG);
        // A camera that wrote to EXTRA_OUTPUT returns no data, so the app has to read the photo
        // from the file it asked for.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor("camera photo sent", () -> room(seeker).messages.size() == 5);
        // The resized camera photo is sent as a .jpg no matter what the capture was named.
        assertTrue(lastMedia(seeker).endsWith(".jpg"));

        // Another document's download, cancelled with its dialog before it has run: the wake lock goes with it.
        File letter = new File(app.getCacheDir(), "letter.pdf");
        Files.write(letter.toPath(), "%PDF-1.4 letter".getBytes());
        pick(screen, R.id.document_img_btn, letter);
        // Waits until all four media rows are laid out and the newest has been sent, so that row 0
        // is the letter when it is tapped.
        waitFor("letter sent", () -> room(seeker).messages.size() == 6
                && shown(screen).equals("[media]|[media]|[media]|[media]|Hi|Hello|") && statusIcon(screen, 0) == R.drawable.sent);
        // A no-op executor means the download AsyncTask never runs. The tap therefore leaves it
        // pending with its wake lock held, and the executor is restored straight after.
        ShadowPausedAsyncTask.overrideExecutor(download -> { });
        row(screen, 0).findViewById(R.id.img_chat).performClick();
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Cancelling the progress dialog must release the wake lock even though the task never
        // ran.
        ShadowDialog.getLatestDialog().cancel();
        waitFor("wake lock released", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A chat message of the given row type carrying this media. */
    private static ChatMessage media(int type, String media) {
        ChatMessage message = new ChatMessage();
        message.setMessageType(type);
        message.setMediaFile(media);
        message.setCreatedAt("2026-01-05 10:00:00");
        return message;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recycledPictureRowShowsTheDocumentItIsReboundTo() throws Exception {
        // Incoming (2) and own (5) media rows: a row still loading a picture is rebound to a document.
        for (int type : new int[]{2, 5}) {
            // A real PNG file uri, so that Picasso starts a load that is still in flight when the
            // row is bound again.
            String picture = Uri.fromFile(image(new File(app.getCacheDir(), "recycled" + type + ".png"), Bitmap.CompressFormat.PNG)).toString();
            ChatAdapter adapter = new ChatAdapter(app, new ArrayList<>(List.of(media(type, picture), media(type, "https://example.com/cv.pdf"))));
            // The same holder is bound twice, first to the picture and then to the document, as a
            // RecyclerView does when it reuses a row.
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), type);
            adapter.onBindViewHolder(row, 0);
            adapter.onBindViewHolder(row, 1);
            ImageView shown = row.itemView.findViewById(R.id.img_chat);
            // Picasso's private map of targets whose loads are in flight. The image view leaves it
            // once its load ends or is cancelled.
            Map<?, ?> loading = ReflectionHelpers.getField(Picasso.get(), "targetToAction");
            // Picasso hands over its results in batches, 200 ms apart on the device clock.
            waitFor("the picture's load to end", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !loading.containsKey(shown);
            });
            // The document icon must remain, even though the picture load finished after the
            // rebind.
            assertEquals(R.drawable.icons_attach_pdf, shadowOf(shown.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void leavingAfterElevenSendsAsksForAReview() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", acceptedChat(seeker, employer))
                .putExtra("USER_ID", employer.id));
        // Eleven sends in one visit are what set up the rating popup on leaving.
        for (int i = 1; i <= 11; i++) {
            ((EditText) screen.findViewById(R.id.edt_message)).setText("Message " + i);
            screen.findViewById(R.id.img_send).performClick();
        }
        // Back opens the popup instead of just closing. Its submit opens the employer page marked
        // as coming from the popup and finishes the chat screen.
        screen.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.jobSeekerRateTitle), ((TextView) popup.findViewById(R.id.textViewTitle)).getText().toString());
        popup.findViewById(R.id.ButtonSubmit).performClick();
        Intent page = waitForStart(EmployerDetailActivity.class);
        assertEquals(employer.id, page.getStringExtra("EMP_ID"));
        assertEquals("Popup", page.getStringExtra("From"));
        assertTrue(screen.isFinishing());
    }

    /** The message tab's rows (name: last message), top to bottom. */
    private static String rows(Fragment tab) {
        RecyclerView list = lay(tab.getView().findViewById(R.id.msg_listview));
        StringBuilder texts = new StringBuilder();
        // A hidden list, as in the empty state, counts as having no rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.append(((TextView) row.findViewById(R.id.txt_name)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.txt_last_message)).getText()).append('|');
        }
        return texts.toString();
    }

    /** Opens Home and its third tab; returns the tab. */
    private static Fragment messageTab(HomeActivity home) throws Exception {
        // Home may host either of two HomeFragment classes. Both are handled the same way: switch
        // the pager to page 2 and return its message fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.lorlavik.jobapp.fragments.employer2.HomeFragment) {
                ((com.lorlavik.jobapp.fragments.employer2.HomeFragment) f).viewPager.setCurrentItem(2);
                // Waits until the pager has created the tab's view, because setCurrentItem does
                // not build it straight away.
                waitFor("tab", () -> ((com.lorlavik.jobapp.fragments.employer2.HomeFragment) f).messageFragment.getView() != null);
                return ((com.lorlavik.jobapp.fragments.employer2.HomeFragment) f).messageFragment;
            }
            if (f instanceof com.lorlavik.jobapp.fragments.employer.HomeFragment) {
                ((com.lorlavik.jobapp.fragments.employer.HomeFragment) f).viewPager.setCurrentItem(2);
                waitFor("tab", () -> ((com.lorlavik.jobapp.fragments.employer.HomeFragment) f).messageFragment.getView() != null);
                return ((com.lorlavik.jobapp.fragments.employer.HomeFragment) f).messageFragment;
            }
        }
        throw new AssertionError("no message tab");
    }

    private static Dialog invitePopup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(R.id.textViewTitle);
            // Finds the invite popup among all shown dialogs by its title string, and only while
            // it is still showing.
            if (dialog.isShowing() && title != null && title.getText().toString().equals(dialog.getContext().getString(R.string.inviteForFreeChatTitle))) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void messageTabsListSearchRefreshOpenAndWorkOffline() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        String chatId = acceptedChat(seeker, employer);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment tab = messageTab(home);
        // Seen by the seeker, the row names the employer and shows the last message.
        waitFor("rows", () -> rows(tab).equals("Ravi: Hi|"));

        // The invite popup (stored profile's inviteStatus "0"); its Submit opens the insight screen.
        invitePopup().findViewById(R.id.ButtonSubmit).performClick();
        // The invite popup's submit leads to the insight screen.
        waitForStart(InsightActivity.class);

        // Search ignores case, so "RAV" matches the employer's name. A query that matches nothing
        // empties the list.
        home.onSearchTextChanged("RAV");
        assertEquals("Ravi: Hi|", rows(tab));
        home.onSearchTextChanged("nobody");
        assertEquals("", rows(tab));
        // Clearing the search restores the full list before the refresh below.
        home.onSearchTextChanged("");

        answer(employer, seeker, "See you Monday");
        // The new answer reaches the list only after a pull to refresh.
        pull(tab.getView().findViewById(R.id.swipe_refresh));
        waitFor("refreshed", () -> rows(tab).equals("Ravi: See you Monday|"));
        // Tapping the row opens the chat with its room id and partner id.
        lay(tab.getView().findViewById(R.id.msg_listview)).getChildAt(0).performClick();
        Intent chat = waitForStart(ChatListingActivity.class);
        assertEquals(chatId, chat.getStringExtra("CHAT_ID"));
        assertEquals(employer.id, chat.getStringExtra("USER_ID"));

        // Offline, a new Home shows the rows saved to Room, and the popup waits ten days.
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The current network info is saved first so it can be restored later. A null network
        // makes the app go offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Clears the recorded dialogs so that invitePopup only sees dialogs from the new Home.
        ShadowDialog.reset();
        Fragment offline = messageTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
        waitFor("stored rows", () -> rows(offline).equals("Ravi: See you Monday|"));
        // Offline, this second Home shows no invite popup.
        assertEquals(null, invitePopup());
        // Pulled down offline: the dialog, and the spinner stops.
        SwipeRefreshLayout pulled = offline.getView().findViewById(R.id.swipe_refresh);
        pull(pulled);
        // An offline pull shows the no-connection dialog and stops the spinner straight away.
        assertEquals("No Internet Connection", dialogMessage());
        assertFalse(pulled.isRefreshing());

        // Online again, with every message of the only chat deleted by its writer: pulled down,
        // the tab lists no chat.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online);
        // Iterates over a copy because deleting on the server changes the room's list. Each
        // message is deleted by its writer, with "C" marking the seeker.
        for (JsonObject m : new java.util.ArrayList<>(room(seeker).messages)) {
            (m.get("UserType").getAsString().equals("C") ? seeker : employer).post(ApiPaths.DELETE_MESSAGE,
                    Map.of("msgId", m.get("msgId").getAsString()));
        }
        assertTrue(room(seeker).messages.isEmpty());
        pull(tab.getView().findViewById(R.id.swipe_refresh));
        // With no messages left the room drops out of the server's list, so the refreshed tab is
        // empty.
        waitFor("no rows", () -> rows(tab).isEmpty());
    }

    @Test
    public void employerMessageTabListsCandidates() throws Exception {
        Party employer = appUser(Accounts.EMPLOYER, "Ravi");
        Party seeker = party(Accounts.JOB_SEEKER, "Asha");
        // As the app's user, the employer sees a row named after the seeker who wrote.
        seeker.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id, "message", "Hello"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment tab = messageTab(home);
        waitFor("rows", () -> rows(tab).equals("Asha: Hello|"));
        // The invite popup shows at once for this employer's first Home.
        assertNotNull(invitePopup());
        home.onSearchTextChanged("asha");
        assertEquals("Asha: Hello|", rows(tab));
        home.onSearchTextChanged("nobody");
        assertEquals("", rows(tab));
    }

    @Test
    public void employerMessageTabDropsAGoneRoomAndStopsItsSpinnerOffline() throws Exception {
        Party employer = appUser(Accounts.EMPLOYER, "Ravi");
        Party seeker = party(Accounts.JOB_SEEKER, "Asha");
        JsonObject sent = seeker.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id, "message", "Hello"));
        Fragment tab = messageTab(Robolectric.buildActivity(HomeActivity.class).setup().get());
        waitFor("rows", () -> rows(tab).equals("Asha: Hello|"));
        SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh);

        // The seeker takes back its only message, so the server lists no room: the row and its stored copy go.
        seeker.post(ApiPaths.DELETE_MESSAGE, Map.of("userType", "C", "msgId", sent.getAsJsonObject("messageDetails").get("msgId").getAsString()));
        // The pull must remove both the row and the stored chat user, and stop the spinner once
        // the reply has been handled.
        pull(swipe);
        waitFor("no rows", () -> !swipe.isRefreshing() && rows(tab).isEmpty());
        waitFor("no stored rows", () -> ((JobApp) app).getDatabase().chatUserDao().getAllUsers().isEmpty());

        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(swipe);
        // An offline pull is refused at once, without a network call.
        assertEquals("No Internet Connection", dialogMessage());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void newChatIsRefusedWhenNoChatsAreLeft() throws Exception {
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        Party employer = null;
        // Three chats started by the seeker use up what the server allows, so opening a fourth is
        // refused.
        for (int i = 0; i < 3; i++) {
            employer = party(Accounts.EMPLOYER, "Employer " + i);
            seeker.post(ApiPaths.SEND_MESSAGE, Map.of("userType", "C", "empId", employer.id, "message", "Hello"));
        }
        Party fourth = party(Accounts.EMPLOYER, "Employer 4");
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", "")
                .putExtra("USER_ID", fourth.id).putExtra("MESSAGE", "Hello"));
        waitFor("refusal", () -> dialogMessage() != null);
        assertEquals("You have no chats left, please buy a plan to start a new chat", dialogMessage());
        // No room was created for the fourth employer.
        assertEquals(3, api.chats().rooms().stream().filter(r -> r.seekerId.equals(seeker.id)).count());
    }

    @Test
    public void outboxSendsOneAtATimeWhenOnlineAndTheStatusServicesReachTheStandIn() throws Exception {
        Party employer = party(Accounts.EMPLOYER, "Ravi");
        Party seeker = appUser(Accounts.JOB_SEEKER, "Asha");
        ChatListingActivity screen = open(new Intent(app, ChatListingActivity.class).putExtra("CHAT_ID", acceptedChat(seeker, employer))
                .putExtra("USER_ID", employer.id));
        waitFor("conversation", () -> shown(screen).equals("Hi|Hello|"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, with SyncService already created, new sends stay pending and nothing reaches
        // the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildService(SyncService.class).create();
        for (String text : new String[]{"One", "Two"}) {
            ((EditText) screen.findViewById(R.id.edt_message)).setText(text);
            screen.findViewById(R.id.img_send).performClick();
            // Spaces the two sends apart so their creation times differ.
            Thread.sleep(5);
        }
        assertEquals("Two|One|Hi|Hello|", shown(screen));
        // Row 1 ("One") still has the timer icon, and the server still holds only the two earlier
        // messages.
        assertEquals(R.drawable.timer, statusIcon(screen, 1));
        assertEquals(2, room(seeker).messages.size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // SYNC_ACTION starts the outbox again. Messages go one at a time in stored order, so "One"
        // lands at index 2, after the two earlier messages.
        app.sendBroadcast(new Intent(SyncService.SYNC_ACTION));
        waitFor("both sent", () -> shown(screen).equals("Two|One|Hi|Hello|") && statusIcon(screen, 0) == R.drawable.sent);
        assertEquals("One", room(seeker).messages.get(2).get("message").getAsString());

        // SimpleWakefulService and BootReceiver restart each other.
        shadowOf(app).clearStartedServices();
        // Destroying the wakeful service starts it again, and the boot broadcast also starts it.
        Robolectric.buildService(SimpleWakefulService.class).create().destroy();
        assertEquals(SimpleWakefulService.class.getName(), waitForStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(SimpleWakefulService.class.getName(), waitForStartedService().getComponent().getClassName());
        // Created and then started, it ticks on one timer, which its destruction stops.
        ServiceController<SimpleWakefulService> wakeful = Robolectric.buildService(SimpleWakefulService.class).create().startCommand(0, 1);
        // Destroyed straight after starting; 1.5 s later tickCount must still be 0, so no timer
        // outlives the destruction.
        wakeful.destroy();
        Thread.sleep(1500);
        assertEquals(0, wakeful.get().tickCount);

        // UpdateChatStatusService, when started, beats and reads the user's status.
        Accounts.User me = api.accounts().byId(Accounts.JOB_SEEKER, seeker.id);
        // The seeker beats once, so lastSeen has a value the service's beat can move past.
        seeker.post(ApiPaths.ONLINE_STATUS, Map.of("userType", "C"));
        long before = me.lastSeen;
        // Emptying the static field lets the wait below see a fresh read by the service.
        UpdateChatStatusService.lastVisitDateTime = "";
        // The sleep makes the service's beat carry a later time than before.
        Thread.sleep(5);
        ServiceController<UpdateChatStatusService> status = Robolectric.buildService(UpdateChatStatusService.class).create().startCommand(0, 1);
        waitFor("status", () -> me.lastSeen > before && UpdateChatStatusService.isOnline && !UpdateChatStatusService.lastVisitDateTime.isEmpty());
        status.destroy();
    }

    @Test
    public void browserShowsTheGivenPageAndNeedsNetwork() throws Exception {
        // The server serves a help page under its own address.
        String url = api.url() + "help.html";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(app, BrowserActivity.class).putExtra("web_url", url)).setup().get();
        WebView web = browser.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, ((TextView) browser.findViewById(R.id.txt_url)).getText().toString());
        // Progress 100 hides the loading indicator.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, browser.findViewById(R.id.progress_state).getVisibility());
        // The client takes over a video link and hands it to an outside activity instead of
        // loading it in the WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.youtube.com/watch?v=1"));
        assertEquals("https://www.youtube.com/watch?v=1", shadowOf(app).getNextStartedActivity().getDataString());
        browser.findViewById(R.id.img_back).performClick();
        assertTrue(browser.isFinishing());

        // Offline, the screen shows the no-connection dialog instead of loading the page.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class).putExtra("web_url", url)).setup();
        assertEquals("No Internet Connection", dialogMessage());
    }
}
