package com.lorlavik.jobapp.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.adapter.ChatAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.callback.ItemListener;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.database.ChatUser;
import com.lorlavik.jobapp.model.ChatMessageResponse;
import com.lorlavik.jobapp.model.MessageListResponse;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.services.SyncService;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the click listener for the three attachment buttons and as the ItemListener handed to
 * ChatAdapter in initRecyclerView, so the adapter's view and select callbacks land in onItemViewed
 * and onItemSelected.
 */
public class ChatListingActivity extends BaseActivity implements View.OnClickListener, ItemListener {
    private RecyclerView chatListView;
    /**
     * Holds the newest message at index 0 once refreshMessageList has reversed it; the adapter,
     * the delete path and the push path all index into this same list, and LoadMessagesTask swaps
     * in a new list object.
     */
    private List<ChatMessage> messages;
    private ChatAdapter chatAdapter;
    private EditText messageInput;
    private android.widget.ImageView sendButton;
    private ImageView attachmentButton;
    private ProgressBar progressBar;
    private LinearLayout revealLayout;
    private ImageButton galleryButton;
    private ImageButton photoButton;
    private ImageButton documentButton;
    private FrameLayout attachmentContainer;
    private CircleImageView profileImage;
    private TextView lastSeenText;
    private TextView noInternetText;
    private LinearLayout titleLayout;
    private LinearLayout acceptDeclineLayout;
    private Button acceptButton;
    private Button declineButton;
    private TextView jobStatusText;
    private TextView roleText;
    private TextView categoryText;

    /**
     * Seeded in initRecyclerView from the attachment container's bounds, but toggleAttachmentMenu
     * overwrites all three with fixed values before each animation, so only those fixed values
     * reach an animator.
     */
    int revealX;
    int revealY;
    int revealRadius;
    /**
     * Last reply parsed by loadMessages; the screen is driven from the copied ChatMessage rows,
     * not from this object.
     */
    ChatMessageResponse chatDetails;
    /**
     * A new dialog is built for each download in onItemViewed, and DownloadFileTask shows it,
     * feeds it progress and dismisses it.
     */
    ProgressDialog downloadDialog;

    /**
     * The timer and its task are cancelled in both onPause and onDestroy and are rebuilt by
     * startRefreshTimer, because a cancelled java.util.Timer cannot take new tasks.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;


    /**
     * Empty means no chat room exists yet, which sends the first message through
     * sendMessageRequest; when set, it must be numeric, since several methods pass it to
     * Integer.parseInt.
     */
    private String chatId = "";
    /**
     * Id of the other participant, taken from the intent; depending on the signed-in user's type,
     * request builders send it as empId or as userId.
     */
    private String userId = "";
    /**
     * Optional text prefilled into the input; while it is non-empty, initRecyclerView skips
     * loading the block and chat status.
     */
    private String initialMessage="";
    /**
     * Sent as jobId with each new message and stored on locally queued rows; stays empty when the
     * intent carries no JOB_ID.
     */
    private String jobId = "";
    /**
     * True while the reveal menu is closed; opening sets it to false at once, but closing sets it
     * back to true only when the close animation ends.
     */
    private boolean attachmentHidden = true;
    /**
     * Read only by onRightFirstClick, where "2" makes the menu offer UnBlock; loadChatStatus,
     * blockUser ("2"), unblockUser ("1") and a successful first send ("1") write it.
     */
    private String chatStatus = "";
    /**
     * Counts send-button presses that had text; attachment sends from onActivityResult do not add
     * to it. Above 10, a user of type 1 sees the rating popup on leaving.
     */
    private int sendCount=0;

    /**
     * Code that marks a message as the signed-in user's own in markMessageTypes; starts as "E" and
     * is switched to "C" in applyChatResponse for user type 1.
     */
    String userType="E";
    /**
     * Lets onResume restart the refresh timer only after a pause, because onCreate has already
     * started the first one.
     */
    boolean wasPaused=false;

    /**
     * Picker and camera results land here in onActivityResult, are copied into pendingFilePath and
     * then cleared again.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private ArrayList<String> selectedDocs = new ArrayList<>();
    /**
     * Path of the attachment for the next send; empty means a text-only message, and each send
     * path resets it to empty afterwards.
     */
    private String pendingFilePath = "";
    /**
     * Conversation summaries from the message list endpoint; while the list is empty, loadMessages
     * and sendMessageRequest call loadChatUser to fill it and the header.
     */
    private ArrayList<MessageListResponse.ChatSummary> chatUsers = new ArrayList<>();
    /**
     * Holds the path of the compressed camera image produced in onActivityResult.
     */
    private String[] resolvedPaths = null;
    /**
     * Set on the download thread to the last path segment of the URL and read by onPostExecute to
     * open the saved file.
     */
    String downloadedFileName = null;

    /**
     * Both are refreshed by pollOnlineStatus and rendered by updateLastSeen.
     */
    boolean isOnline=false;
    String lastVisit="";

    /**
     * Registered in onResume and unregistered in onPause, so reloads on sync updates happen only
     * while the screen is in front.
     */
    SyncReceiver syncReceiver = new SyncReceiver();
    /**
     * The order matters: initViews binds the views and reads the intent ids that initRecyclerView
     * needs for its first load, and setupListeners then wires the views. The timer starts last,
     * and its first poll runs with no delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chating);

        initViews();
        setupOptionalViews();
        initRecyclerView();
        setupListeners();
        startRefreshTimer();
    }

    private void setupOptionalViews() {
    }

    private void initViews() {
        chatId = getIntent().getStringExtra("CHAT_ID");
        userId = getIntent().getStringExtra("USER_ID");
        // MESSAGE and JOB_ID are optional and are read only when present, so the fields keep their
        // empty defaults otherwise; CHAT_ID and USER_ID are read directly.
        if (getIntent().hasExtra("MESSAGE"))
            initialMessage = getIntent().getStringExtra("MESSAGE");
        if(getIntent().hasExtra("JOB_ID"))
            jobId = getIntent().getStringExtra("JOB_ID");

        chatListView = findViewById(R.id.chat_list_view);
        messageInput = findViewById(R.id.edt_message);
        sendButton = findViewById(R.id.img_send);
        progressBar = findViewById(R.id.progressBar);
        // The toolbar's left icon is a back arrow and its right icon a menu; BaseActivity routes
        // taps on them to openDrawer and onRightFirstClick here.
        showMenuIcon(R.drawable.icons_back_white);
        showRightFirstIcon(R.drawable.icons_more);
        // Both start hidden; the list becomes visible only when refreshMessageList has at least
        // one message, and a load callback hides the progress bar.
        progressBar.setVisibility(android.view.View.GONE);
        chatListView.setVisibility(android.view.View.GONE);
        showTitle("Messages");
        lastSeenText = findViewById(R.id.txt_last_seen);
        profileImage = findViewById(R.id.img_profile);
        noInternetText = findViewById(R.id.txt_internet_msg);
        noInternetText.setVisibility(View.GONE);
        revealLayout = findViewById(R.id.reveal_items);
        revealLayout.setVisibility(android.view.View.GONE);
        galleryButton = findViewById(R.id.gallery_img_btn);
        photoButton = findViewById(R.id.photo_img_btn);
        documentButton = findViewById(R.id.document_img_btn);
        attachmentButton = findViewById(R.id.img_attachment);
        attachmentContainer = findViewById(R.id.view_attachment);
        titleLayout = findViewById(R.id.lnr_title_view);
        acceptDeclineLayout = findViewById(R.id.lnrAcceptDecline);
        acceptButton = findViewById(R.id.btnAccept);
        declineButton = findViewById(R.id.btnDecline);
        categoryText = findViewById(R.id.txt_category);
        roleText = findViewById(R.id.txt_role);
        jobStatusText = findViewById(R.id.txt_job_status);
    }

    /**
     * Decline blocks the other user and accept unblocks them; this bar is shown only when the
     * block-status call reports "0".
     */
    private void setupListeners() {
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blockUser();
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unblockUser();
            }
        });
        galleryButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        documentButton.setOnClickListener(this);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-empty text is sent; the counter rises before sendMessage runs, even if
                // the send later fails or stops for lack of network.
                if (!StringUtils.isEmpty(messageInput.getText().toString())) {
                    sendCount++;
                    sendMessage();
                } else
                    messageInput.setError("Please Enter Message");
            }
        });
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleAttachmentMenu();
            }
        });
        messageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Any text hides the attachment button and an empty input shows it again; typing
                // also closes an open attachment menu through the check below.
                if (editable.toString().length() > 0)
                    attachmentButton.setVisibility(View.GONE);
                else
                    attachmentButton.setVisibility(android.view.View.VISIBLE);
                if (!attachmentHidden)
                    toggleAttachmentMenu();
            }
        });
        // The container covers the screen behind the menu, so a tap outside the buttons closes an
        // open menu and does nothing when it is closed.
        attachmentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!attachmentHidden)
                    toggleAttachmentMenu();
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users of type 1 see the employer's profile with EMP_ID and everyone else sees
                // the candidate's profile with USER_ID; in both cases the id is the other
                // participant's.
                if (1==getJobApp().getPreferences().getUserType()) {
                    Intent intent = new Intent(ChatListingActivity.this, EmployerDetailActivity.class);
                    intent.putExtra("EMP_ID", userId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ChatListingActivity.this, CandidateDetailActivity.class);
                    intent.putExtra("USER_ID", userId);
                    startActivity(intent);
                }
            }
        });
        // Hidden until toggleAttachmentMenu shows it as the backdrop of the reveal.
        attachmentContainer.setVisibility(View.GONE);
    }

    /**
     * Sets up the list and starts the first load: a send for a new chat, a server fetch for an
     * existing one, and a database read when offline.
     */
    private void initRecyclerView() {
        messages = new ArrayList<ChatMessage>();
        chatAdapter = new ChatAdapter(this, messages);
        chatAdapter.setCallback(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end draws index 0 at the bottom, so the newest-first list
        // reads top to bottom from oldest to newest, and scrolling to 0 shows the latest message.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        chatListView.setLayoutManager(mLayoutManager);
        chatListView.setAdapter(chatAdapter);
        // The prefilled text is what sendMessage posts when the screen opens without a chatId.
        messageInput.setText("" + initialMessage);

        // The progress bar only shows while a network is available; offline, the no-internet
        // notice takes its place.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressBar.setVisibility(android.view.View.VISIBLE);
        } else
            noInternetText.setVisibility(android.view.View.VISIBLE);
        // Without a chatId, sendMessage goes to sendMessageRequest at once and posts the prefilled
        // text to create the room; with one, loadMessages fetches it.
        if (StringUtils.isEmpty(chatId))
            sendMessage();
        else
            loadMessages();
        // toggleAttachmentMenu replaces these three values before it uses them.
        revealX = attachmentContainer.getRight() - 200;
        revealY = attachmentContainer.getBottom() - 700;
        revealRadius = Math.max(attachmentContainer.getWidth(), attachmentContainer.getHeight());
        // Offline, the list and the header come from the database through loadChatHeaderFromDb
        // instead of the server.
        if (!NetworkUtils.isNetworkAvailable(this))
            loadChatHeaderFromDb();
        // Both calls also return early without a chatId, so for a new chat neither the
        // accept/decline bar nor chatStatus is loaded here.
        if(StringUtils.isEmpty(initialMessage) && NetworkUtils.isNetworkAvailable(this)) {
            loadAcceptDeclineStatus();
            loadChatStatus();
        }
    }

    /**
     * Builds a fresh Timer and TimerTask each time, since a cancelled pair cannot be reused.
     */
    private void startRefreshTimer() {
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so each tick hops to the UI thread, where
                // pollOnlineStatus updates views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pollOnlineStatus();
                    }
                });
            }
        };
        // Starts with no delay, then repeats 40,000 ms after each run (java.util.Timer's
        // fixed-delay schedule).
        refreshTimer.schedule(refreshTask, 0, 40 * 1000);
    }

    /**
     * Null checks allow a call before the first start; onPause and onDestroy both call it.
     */
    private void cancelRefreshTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (refreshTask != null)
            refreshTask.cancel();
    }

    /**
     * Opens the menu when attachmentHidden is true and closes it otherwise, using the io.codetail
     * SupportAnimator below Lollipop and the platform circular reveal from Lollipop on.
     */
    private void toggleAttachmentMenu() {
        // The backdrop is made visible on both paths, so while the menu closes it stays up until
        // the end listener hides it.
        attachmentContainer.setVisibility(android.view.View.VISIBLE);
        // Fixed reveal centre (520, 272) and radius 720 in pixels, used on both API paths.
        revealX = 520;
        revealY = 272;
        revealRadius = 720;
        // Below Lollipop the reveal is built once, and reverse() yields the shrinking animation
        // used for closing.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            io.codetail.animation.SupportAnimator reveal = io.codetail.animation.ViewAnimationUtils.createCircularReveal(revealLayout, revealX, revealY, 0, revealRadius);
            reveal.setInterpolator(new AccelerateDecelerateInterpolator());
            reveal.setDuration(700);
            // The reversed animator is built on every call but is started only when closing.
            io.codetail.animation.SupportAnimator anim = reveal.reverse();
            if (attachmentHidden) {
                animateAttachmentButtons();
                revealLayout.setVisibility(android.view.View.VISIBLE);
                reveal.start();
                attachmentHidden = false;
            } else {

                // Hiding the views and setting attachmentHidden happen only at the end of the
                // shrink, so the layout stays visible while it plays.
                anim.addListener(new io.codetail.animation.SupportAnimator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd() {
                        revealLayout.setVisibility(android.view.View.GONE);
                        attachmentContainer.setVisibility(android.view.View.GONE);
                        attachmentHidden = true;
                    }

                    @Override
                    public void onAnimationStart() {

                    }

                    @Override
                    public void onAnimationCancel() {

                    }

                    @Override
                    public void onAnimationRepeat() {

                    }
                });
                anim.start();
            }
        } else {
            Animator anim;
            // Opening plays the button pop-in together with a reveal from radius 0 to 720; closing
            // runs from 720 back to 0.
            if (attachmentHidden) {
                animateAttachmentButtons();
                anim = ViewAnimationUtils.createCircularReveal(revealLayout, revealX, revealY, 0, revealRadius);
                revealLayout.setVisibility(android.view.View.VISIBLE);
                anim.start();
                attachmentHidden = false;
            } else {
                // The end listener finishes the close by hiding both views and marking the menu
                // hidden.
                anim = ViewAnimationUtils.createCircularReveal(revealLayout, revealX, revealY, revealRadius, 0);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        revealLayout.setVisibility(android.view.View.GONE);
                        attachmentContainer.setVisibility(android.view.View.GONE);
                        attachmentHidden = true;
                    }
                });
                anim.start();
            }
        }

    }

    /**
     * Posts the chatId to BLOCK_USER behind the shared progress dialog; without a network it only
     * shows the no-internet dialog.
     */
    private void blockUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        // The request carries the signed-in user's token, id and type together with this room's
        // chatId.
        StringEntity request = buildChatIdRequest(chatId);
        progressDialog.show();
        dataManager.postJson(ApiUrls.BLOCK_USER, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                Log.e(TAG, content);
                progressDialog.dismiss();
            }

            // On success the accept/decline bar goes away and chatStatus becomes "2", so the menu
            // next offers UnBlock; on error only the dialog closes and the state stays as it was.
            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                progressDialog.dismiss();
                acceptDeclineLayout.setVisibility(android.view.View.GONE);
                chatStatus = "2";
            }
        });
    }

    /**
     * Same flow as blockUser but against UNBLOCK_USER; success sets chatStatus to "1", so the menu
     * then offers Block.
     */
    private void unblockUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        StringEntity request = buildChatIdRequest(chatId);
        progressDialog.show();
        dataManager.postJson(ApiUrls.UNBLOCK_USER, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                Log.e(TAG, content);
                progressDialog.dismiss();
            }

            // Mirror of blockUser's success handler with the opposite status.
            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                progressDialog.dismiss();
                acceptDeclineLayout.setVisibility(android.view.View.GONE);
                chatStatus = "1";
            }
        });
    }

    /**
     * Shows "Online", hides the label when no last visit is known, or formats the last visit as
     * today's time or as a day, month and time.
     */
    private void updateLastSeen() {
        if (isOnline) {
            lastSeenText.setText("Online");
            lastSeenText.setVisibility(android.view.View.VISIBLE);
        } else {
            if (StringUtils.isEmpty(lastVisit)) {
                lastSeenText.setVisibility(android.view.View.GONE);
            } else {
                // The server time is converted to local time before its date part is compared with
                // today's date; pollOnlineStatus stores a fresh server value before each call, so
                // the conversion happens once per poll.
                String currentDate = DateUtils.getCurrentDate();
                lastVisit = DateUtils.toLocalTime(lastVisit);
                String lastDate = DateUtils.formatDate(lastVisit, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                // Same day gives, for example, "Last Seen: today at 03:05 pm", with the AM/PM
                // marker lowered.
                if (currentDate.equalsIgnoreCase(lastDate)) {
                    String lastTime = DateUtils.formatDate(lastVisit, "yyyy-MM-dd HH:mm:ss", "hh:mm a");
                    lastTime = lastTime.replace("AM", "am");
                    lastTime = lastTime.replace("PM", "pm");
                    lastSeenText.setText("Last Seen: today at " + lastTime);
                } else {
                    // The dash in the pattern is only a placeholder for " at "; day, month name,
                    // dash and time become, for example, "07 March at 03:05 pm".
                    String lastTime = DateUtils.formatDate(lastVisit, "yyyy-MM-dd HH:mm:ss", "dd MMMM-hh:mm a");
                    lastTime = lastTime.replace("-", " at ");
                    lastTime = lastTime.replace("AM", "am");
                    lastTime = lastTime.replace("PM", "pm");
                    lastSeenText.setText("Last Seen: " + lastTime);
                }
                lastSeenText.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    /**
     * Deletes the message at a list index through DELETE_MESSAGE, then removes the local row and
     * reloads from the server.
     */
    private void deleteMessage(int selectedIndex) {
        if (messages.size() == 0)
            return;
        // The message id is read before the network check, which returns with the no-internet
        // dialog when offline.
        if (messages.size() >= selectedIndex) {
            // Indexes the newest-first list, which is the index the adapter reported.
            int msgId = messages.get(selectedIndex).getMsgId();
            StringEntity request = buildDeleteRequest(msgId);
            if (!NetworkUtils.isNetworkAvailable(ChatListingActivity.this)) {
                Dialogs.showNoInternetDialog(ChatListingActivity.this);
                return;
            }
            progressDialog.show();
            dataManager.postJson(ApiUrls.DELETE_MESSAGE, request, new ResponseCallback() {
                @Override
                public void onError(Throwable error, String content, int statusCode) {
                    Log.e(TAG, content);
                    progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String content) {
                    Log.e(TAG, content);
                    progressDialog.dismiss();
                    // The local row is removed through a Handler created in this callback, so it
                    // runs on that thread's looper after the callback returns.
                    Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getJobApp().getDatabase().chatMessageDao().deleteMessageById(msgId);
                        }
                    });
                    // The reload replaces the list and the stored copy with the server's remaining
                    // messages.
                    loadMessages();
                }
            });
        }
    }

    /**
     * Fetches the room's messages from the server; offline it shows the no-internet notice and
     * leaves the current list as it is, without reading the database.
     */
    private void loadMessages() {
        // Unlike initRecyclerView, this path does not fall back to loadChatHeaderFromDb.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noInternetText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        noInternetText.setVisibility(View.GONE);
        StringEntity request = buildChatMessagesRequest();
        dataManager.postJson(ApiUrls.CHAT_MESSAGES, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                progressBar.setVisibility(android.view.View.GONE);
            }

            // applyChatResponse handles the list; the header is fetched only once, while no
            // summaries have been stored.
            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                chatDetails = new Gson().fromJson(content, ChatMessageResponse.class);
                applyChatResponse(chatDetails);
                progressBar.setVisibility(View.GONE);
                // A failed summary fetch leaves chatUsers empty, so the next successful load asks
                // again.
                if (chatUsers.size()==0)
                    loadChatUser();
            }
        });
    }

    /**
     * Reverses in place, for example [a, b, c] into [c, b, a], and the reverse layout then draws c
     * at the bottom. refreshMessageList calls this on every refresh, so input must be in
     * oldest-first order.
     */
    private void reverseMessages() {
        Collections.reverse(messages);
    }

    /**
     * Sets the adapter's view type for each message: 1 text, 2 image and 3 other file from the
     * other participant; 4, 5 and 6 for the same kinds sent by the signed-in user.
     */
    private void markMessageTypes() {
        for (ChatMessage message : messages) {
            // No media means a text bubble; with media, FileTypeUtils decides between an image and
            // any other file.
            if (StringUtils.isEmpty(message.getMedia())) {
                // A message is the signed-in user's own when its userType equals the userType
                // field, ignoring case. For example, a candidate ("C") with a "C" text message
                // gets type 4.
                if (message.getUserType().equalsIgnoreCase(userType)) {
                    message.setMessageType(4);
                } else {
                    message.setMessageType(1);
                }
            } else {
                // Own media: 5 for an image and 6 for anything else, such as a document.
                if (message.getUserType().equalsIgnoreCase(userType)) {
                    if (FileTypeUtils.isImageFile(message.getMedia()))
                        message.setMessageType(5);
                    else
                        message.setMessageType(6);
                } else {
                    if (FileTypeUtils.isImageFile(message.getMedia()))
                        message.setMessageType(2);
                    else
                        message.setMessageType(3);
                }
            }
        }
    }

    /**
     * Reverses the list, hands it to the adapter and scrolls to the newest message.
     */
    private void refreshMessageList() {
        reverseMessages();
        chatAdapter.setMessages(messages);
        // Position 0 is the newest message, drawn at the bottom by the reverse layout.
        chatListView.scrollToPosition(0);
        // With an empty list the view stays hidden and the progress bar keeps its state.
        if (messages.size() > 0) {
            chatListView.setVisibility(android.view.View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Asks BLOCK_STATUS for this room and shows the accept/decline bar only when the status is
     * "0".
     */
    private void loadAcceptDeclineStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noInternetText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        // The network check comes first, so an offline screen shows the notice even for a new chat
        // without a room.
        if (StringUtils.isEmpty(chatId))
            return;
        noInternetText.setVisibility(View.GONE);
        StringEntity request = buildBlockStatusRequest();
        dataManager.postJson(ApiUrls.BLOCK_STATUS, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                progressBar.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String blockedStatus = jsonObject.optString("status");
                    // Any other value, including an empty one from a missing field, hides the bar;
                    // a reply that is not JSON leaves the bar as it was.
                    if (blockedStatus.equalsIgnoreCase("0"))
                        acceptDeclineLayout.setVisibility(android.view.View.VISIBLE);
                    else
                        acceptDeclineLayout.setVisibility(android.view.View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the room's status string from CHAT_STATUS into chatStatus, which decides between the
     * Block and UnBlock menu titles.
     */
    private void loadChatStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noInternetText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        if (StringUtils.isEmpty(chatId))
            return;
        noInternetText.setVisibility(View.GONE);
        StringEntity request = buildChatStatusRequest();
        dataManager.postJson(ApiUrls.CHAT_STATUS, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                progressBar.setVisibility(android.view.View.GONE);
            }

            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String status = jsonObject.optString("status");
                    // Taken as given; a missing field becomes "", which the menu treats like any
                    // value other than "2" and shows as Block.
                    chatStatus = status;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the first message of a new chat as a multipart form with any pending file, then adopts
     * the room id from the reply.
     */
    private void sendMessageRequest() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            noInternetText.setVisibility(android.view.View.VISIBLE);
            return;
        }
        noInternetText.setVisibility(View.GONE);
        progressDialog.setMessage("Sending....");
        progressDialog.show();
        // Multipart RequestParams through dataManager.post, unlike the JSON bodies the other calls
        // send through postJson, so a file can travel with the text.
        RequestParams request = buildSendMessageParams();
        // Both callbacks dismiss the shared progress dialog.
        dataManager.post(ApiUrls.SEND_MESSAGE, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                progressDialog.dismiss();
                progressBar.setVisibility(android.view.View.GONE);
                acceptDeclineLayout.setVisibility(android.view.View.GONE);
                showTitle("" + content);
                Dialogs.showMessage(ChatListingActivity.this, "" + content);
            }

            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                // When the reply carries a message list, the screen and the database take it over
                // as in loadMessages.
                ChatMessageResponse sendMessageResponse = new Gson().fromJson(content, ChatMessageResponse.class);
                applyChatResponse(sendMessageResponse);
                // The attachment is cleared even if the chat id cannot be read below.
                pendingFilePath = "";
                selectedPhotos.clear();
                selectedDocs.clear();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    jsonObject = jsonObject.getJSONObject("messageDetails");
                    // The reloaded room id makes later sends go through saveOutgoingMessage; when
                    // the reply has no chatRoomId it becomes "", and later sends still go to
                    // sendMessageRequest.
                    chatId = jsonObject.optString("chatRoomId", "");
                    acceptDeclineLayout.setVisibility(android.view.View.GONE);
                    chatStatus = "1";
                    if (chatUsers.size()==0)
                        loadChatUser();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                messageInput.setText("");
                // Runs after chatId has been set, so the fetch targets the new room.
                loadMessages();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Builds a path under a JobApp folder at the root of external storage, creating the folder
     * when missing; downloads are written and opened through it.
     */
    public static String getAppFilePath(String name) {
        // For example, name "cv.pdf" gives <external storage>/JobApp/cv.pdf.
        File directory = new File(Environment.getExternalStorageDirectory().getPath(), "JobApp");
        if (!directory.exists())
            directory.mkdirs();
        return directory.getAbsolutePath() + "/" + name;
    }

    /**
     * Linear search of the loaded messages for the push's id, so a message already on screen is
     * not added twice.
     */
    private boolean isMessageReceived(PushMessageData messageData) {
        for (ChatMessage chatMessage : messages) {
            // The push id is parsed on every pass and must be numeric, or Integer.parseInt throws.
            if (chatMessage.getMsgId() == Integer.parseInt(messageData.msgId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies the server list into ChatMessage rows, types and shows them, and saves them to the
     * database.
     */
    private void applyChatResponse(ChatMessageResponse chatResponse) {
        // The own-message code must be set before markMessageTypes runs; user type 1 is "C", and
        // other users keep the default "E".
        if(getJobApp().getPreferences().getUserType()==1)
            userType = "C";
        // A missing list from the server leaves the messages on screen and in the database
        // untouched. An empty one, as after deleting the last message, empties both.
        if (chatResponse.getMessageList() != null) {
            messages.clear();
            // Each server item is copied field by field into a new ChatMessage, the type used by
            // the adapter and the DAO.
            for (int i = 0; i < chatResponse.getMessageList().size(); i++) {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setMessage(chatResponse.getMessageList().get(i).getMessage());
                chatMessage.setChatRoomId(chatResponse.getMessageList().get(i).getChatRoomId());
                chatMessage.setMsgId(chatResponse.getMessageList().get(i).getMsgId());
                chatMessage.setMediaFile(chatResponse.getMessageList().get(i).getMediaFile());
                chatMessage.setCreatedAt(chatResponse.getMessageList().get(i).getCreatedAt());
                chatMessage.setEmpId(chatResponse.getMessageList().get(i).getEmpId());
                chatMessage.setUserId(chatResponse.getMessageList().get(i).getUserId());
                chatMessage.setUserType(chatResponse.getMessageList().get(i).getUserType());
                messages.add(chatMessage);
            }
            // Marking comes before refreshMessageList so the adapter sees the final types; the
            // reversal there leaves the newest message at index 0.
            markMessageTypes();
            refreshMessageList();
            // clearExisting true deletes every stored row for chatId before inserting, so the
            // server list becomes the whole local copy of this chat. The task gets its own copy,
            // as the screen keeps adding to messages while it runs.
            SaveMessagesTask task = new SaveMessagesTask(new ArrayList<>(messages), true);
            task.execute();
        }
    }

    /**
     * Starts the same pop-up animation on all three buttons with staggered delays: document after
     * 50 ms, photo after 100 ms and gallery after 150 ms.
     */
    private void animateAttachmentButtons() {
        Animation animGallery = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation animPhoto = AnimationUtils.loadAnimation(this, R.anim.popeup);
        Animation animDocument = AnimationUtils.loadAnimation(this, R.anim.popeup);
        // Each button gets its own Animation instance, since each needs its own start offset.
        animGallery.setStartOffset(150);
        animPhoto.setStartOffset(100);
        animDocument.setStartOffset(50);
        galleryButton.startAnimation(animGallery);
        photoButton.startAnimation(animPhoto);
        documentButton.startAnimation(animDocument);
    }

    /**
     * Offline start: starts the database load of the list and sets the title and avatar from the
     * stored participant row for this room.
     */
    private void loadChatHeaderFromDb() {
        // loadLocalMessages only starts a background load, so the size test below reads the list
        // as it stands; refreshMessageList hides the bar again once stored messages arrive.
        loadLocalMessages();
        if (messages.size() > 0)
            progressBar.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(chatId)) {
            // Runs on the calling thread; only the first stored user for the room is used, and
            // nothing changes when none is stored.
            List<ChatUser> chatUsers = getJobApp().getDatabase().chatUserDao().getUsersByRoom(Integer.parseInt(chatId));
            if (chatUsers != null && chatUsers.size() > 0) {
                showTitle(chatUsers.get(0).getUserName());
                if (!StringUtils.isEmpty(chatUsers.get(0).getUserImg())) {
                    RequestCreator requestCreator = Picasso.get().load(chatUsers.get(0).getUserImg());
                    requestCreator.placeholder(R.drawable.icons_profile);
                    requestCreator.into(profileImage);
                } else
                    profileImage.setImageResource(R.drawable.icons_profile);
            }
        }
    }

    /**
     * Fetches every conversation summary of the signed-in user and uses the one for this room to
     * fill the title, avatar and detail lines.
     */
    private void loadChatUser() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        // Cleared first, so a repeated call does not keep summaries from an earlier reply.
        chatUsers.clear();
        StringEntity request = buildMessageListRequest();
        dataManager.postJson(ApiUrls.MESSAGE_LIST, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                Log.e(TAG, content);
            }

            @Override
            public void onSuccess(String content) {
                Log.e(TAG, content);
                MessageListResponse messageListResponse = new Gson().fromJson(content, MessageListResponse.class);
                // Only code 200 with a non-empty list is used; other replies and errors leave the
                // header unchanged and chatUsers empty.
                if (messageListResponse.getCode() == 200) {
                    if (messageListResponse.getMessageList() != null && messageListResponse.getMessageList().size() > 0) {
                        chatUsers.addAll(messageListResponse.getMessageList());
                        for (MessageListResponse.ChatSummary chatSummary : chatUsers) {
                            // chatId must be numeric here; all summaries stay in chatUsers even
                            // when none matches, which stops later loads from calling again.
                            if (chatSummary.getChatRoomId() == Integer.parseInt(chatId)) {
                                showTitle(chatSummary.UserName);
                                if (!StringUtils.isEmpty(chatSummary.UserImg)) {
                                    RequestCreator requestCreator = Picasso.get().load(chatSummary.UserImg);
                                    requestCreator.placeholder(R.drawable.icons_profile);
                                    requestCreator.into(profileImage);
                                }
                                else
                                    profileImage.setImageResource(R.drawable.icons_profile);
                                showChatUserHeader(chatSummary);
                                // Stops at the first summary with this room id.
                                break;
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Fills the detail lines under the title from a conversation summary.
     */
    private void showChatUserHeader(MessageListResponse.ChatSummary chatSummary) {
        // A user of type 1 sees the other side's industry and designation; other users see role
        // and job status. The third line is filled on both branches but stays hidden.
        if(getJobApp().getPreferences().getUserType()==1) {
            categoryText.setText("Industry : " + chatSummary.Category);
            roleText.setText("Designation : " + chatSummary.Designation);
            jobStatusText.setText("City : " + chatSummary.City);
            jobStatusText.setVisibility(View.GONE);
        } else {
            categoryText.setText("Role : " + chatSummary.Role);
            roleText.setText("Job Status : " + chatSummary.JobStatus);
            jobStatusText.setText("Job Status : " + chatSummary.JobStatus);
            jobStatusText.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the stored messages for this room in the background; without a chatId there is no room
     * to read, since the task parses it.
     */
    private void loadLocalMessages() {
        if (StringUtils.isEmpty(chatId))
            return;
        new LoadMessagesTask().execute();
    }

    /**
     * Asks a camera app to write a photo into a new temp file; onActivityResult then handles
     * request code 201.
     */
    private void openCamera() {
        // The result is found again later through TempImageFiles.getLatestImageFile rather than
        // from the returned intent.
        String filePath = TempImageFiles.createImageFile(ChatListingActivity.this).getAbsolutePath();
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Before Android N a file URI is passed; from N on a FileProvider content URI under the
        // package-name-plus-".provider" authority, since file URIs may not be exposed to other
        // apps there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(filePath)));
        } else {
            File newFile = new File(filePath);
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", newFile);
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        }

        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code 201 must match the case in onActivityResult.
        startActivityForResult(pictureIntent,201);
    }

    /**
     * JSON for MESSAGE_LIST from the first entry (start 0) for the signed-in user. This and the
     * other JSON builders return null when building fails, and callers post the result without
     * checking.
     */
    private StringEntity buildMessageListRequest() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            jsonObject.put("start", 0);
            jsonObject.put("platform", 1);
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if(getJobApp().getPreferences().getUserType()==1)
                jsonObject.put("userType", "C");
            else
                jsonObject.put("userType", "E");
            Log.e("Request", jsonObject.toString());
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * The parameter shadows the field of the same name; both callers pass the field.
     */
    private StringEntity buildChatIdRequest(String chatId) {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken","" + getJobApp().getPreferences().getAccessToken());
            jsonObject.put("platform",1);
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1)
                jsonObject.put("userType", "C");
            else
                jsonObject.put("userType", "E");
            jsonObject.put("chatId", chatId);
            Log.e("Request", jsonObject.toString());
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Asks about the other participant, so the type is the opposite of the signed-in user's: type
     * 1 ("C") asks for an "E" user. The body carries no access token.
     */
    private StringEntity buildOnlineStatusRequest() {
        StringEntity entity = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", "" + userId);
            // For example, a candidate (type 1) polling an employer sends userType "E" with the
            // employer's id.
            if(getJobApp().getPreferences().getUserType()==1)
                jsonObject.put("userType", "E");
            else
                jsonObject.put("userType", "C");
            jsonObject.put("platform", "1");
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Polls ONLINE_STATUS for the other participant; offline ticks are skipped without changing
     * the label.
     */
    private void pollOnlineStatus() {
        if (!NetworkUtils.isNetworkAvailable(this))
            return;
        StringEntity request = buildOnlineStatusRequest();
        dataManager.postJson(ApiUrls.ONLINE_STATUS, request, new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int statusCode) {
                Log.e(TAG, "" + content);
            }

            @Override
            public void onSuccess(String content) {
                Log.e(TAG, "" + content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // A missing "error" field counts as true, so only an explicit false updates
                    // the state.
                    if (jsonObject.optBoolean("error", true) == false) {
                        isOnline = jsonObject.optBoolean("isOnline", false);
                        // A missing user_info or LastVisit_DateTime throws here, after isOnline
                        // has changed but before updateLastSeen, so the label keeps its previous
                        // text.
                        JSONObject userInfo = jsonObject.getJSONObject("user_info");
                        lastVisit = userInfo.getString("LastVisit_DateTime");
                        updateLastSeen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * JSON for CHAT_MESSAGES: the signed-in user's token, id and type plus the room id.
     */
    private StringEntity buildChatMessagesRequest() {
        StringEntity entity = null;
        try {
            JSONObject object = new JSONObject();
            object.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            object.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1)
                object.put("userType", "C");
            else
                object.put("userType", "E");
            object.put("chatId", "" + chatId);
            object.put("platform", "1");
            entity = new StringEntity(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * JSON for DELETE_MESSAGE; the message id is sent as a number, not a string.
     */
    private StringEntity buildDeleteRequest(int msgId) {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken","" + getJobApp().getPreferences().getAccessToken());
            jsonObject.put("platform",1);
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1)
                jsonObject.put("userType", "C");
            else
                jsonObject.put("userType", "E");
            jsonObject.put("msgId", msgId);
            Log.e("Request", jsonObject.toString());
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * JSON for BLOCK_STATUS naming both sides of the chat.
     */
    private StringEntity buildBlockStatusRequest() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            // empId and userId always name the employer and the candidate whichever side asks: a
            // candidate (type 1) sends the other user as empId and itself as userId, and an
            // employer does the reverse.
            if (getJobApp().getPreferences().getUserType() == 1) {
                jsonObject.put("userType", "C");
                jsonObject.put("empId", "" + userId);
                jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            } else {
                jsonObject.put("userType", "E");
                jsonObject.put("empId", "" + getJobApp().getPreferences().getUserId());
                jsonObject.put("userId", "" + userId);
            }
            jsonObject.put("chatId", "" + chatId);
            jsonObject.put("platform", "1");
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    private StringEntity buildChatStatusRequest() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            if (getJobApp().getPreferences().getUserType() == 1) {
                jsonObject.put("userType", "C");
                jsonObject.put("empId", "" + userId);
                jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            } else {
                jsonObject.put("userType", "E");
                jsonObject.put("empId", "" + getJobApp().getPreferences().getUserId());
                jsonObject.put("userId", "" + userId);
            }
            jsonObject.put("chatId", "" + chatId);
            jsonObject.put("platform", "1");
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Form fields for SEND_MESSAGE: the input text, the job, the employer/candidate pair as in
     * buildBlockStatusRequest, and the pending file when set.
     */
    private RequestParams buildSendMessageParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("jobId", "" + jobId);
        requestParams.put("name", "Chat-Android");
        requestParams.put("platform", "1");
        requestParams.put("message", "" + messageInput.getText().toString());
        // The current time in milliseconds is sent as the referenceId.
        requestParams.put("referenceId", "" + System.currentTimeMillis());
        if (getJobApp().getPreferences().getUserType() == 1) {
            requestParams.put("userType", "C");
            requestParams.put("empId", "" + userId);
            requestParams.put("userId", "" + getJobApp().getPreferences().getUserId());
        } else {
            requestParams.put("userType", "E");
            requestParams.put("empId", "" + getJobApp().getPreferences().getUserId());
            requestParams.put("userId", "" + userId);
        }
        // RequestParams throws when the file cannot be found; that case is caught and the text
        // goes out without media.
        try {
            if (!StringUtils.isEmpty(pendingFilePath))
                requestParams.put("media", new File(pendingFilePath));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return requestParams;
    }

    /**
     * Builds the signed-in user's new message as a local row, shows it at the top of the list and
     * saves it alone to the database, then clears the attachment state.
     */
    private void saveOutgoingMessage() {
        ChatMessage chatMessage = new ChatMessage();
        // Only reached with a chatId, which must be numeric.
        chatMessage.setChatRoomId(Integer.parseInt(chatId));
        chatMessage.setMsgStatus(1);
        if (getJobApp().getPreferences().getUserType() == 1) {
            chatMessage.setUserType("C");
            chatMessage.setEmpId("" + userId);
            chatMessage.setUserId("" + getJobApp().getPreferences().getUserId());
        } else {
            chatMessage.setUserType("E");
            chatMessage.setUserId("" + userId);
            chatMessage.setEmpId("" + getJobApp().getPreferences().getUserId());
        }
        chatMessage.setCreatedAt(DateUtils.getCurrentDateTime());
        chatMessage.setJobId("" + jobId);
        chatMessage.setName("Chat-Android");
        chatMessage.setMessage("" + messageInput.getText().toString());
        chatMessage.setReferenceId("" + System.currentTimeMillis());
        // The millisecond clock narrowed to int keeps its low 32 bits and serves as the row's id
        // until the server list replaces it.
        chatMessage.setMsgId( (int)System.currentTimeMillis());
        if (!StringUtils.isEmpty(pendingFilePath))
            chatMessage.setMediaFile(pendingFilePath);
        // Own message, so the types are 4 for text, 5 for an image and 6 for another file.
        if (StringUtils.isEmpty(chatMessage.getMedia()))
            chatMessage.setMessageType(4);
        else {
            if (FileTypeUtils.isImageFile(chatMessage.getMedia()))
                chatMessage.setMessageType(5);
            else
                chatMessage.setMessageType(6);
        }
        // Index 0 keeps the newest-first order; the list is not scrolled here.
        messages.add(0, chatMessage);
        chatAdapter.setMessages(messages);
        // This local list shadows the field from here on and holds only the new row.
        List<ChatMessage> messages = new ArrayList<>();
        messages.add(chatMessage);
        // clearExisting false keeps the room's other stored rows and only upserts this one.
        SaveMessagesTask task = new SaveMessagesTask(messages, false);
        task.execute();
        pendingFilePath="";
        selectedPhotos.clear();
        selectedDocs.clear();
    }

    /**
     * Picks the send path: a server call that creates the room when there is no chatId, or a local
     * queue entry plus a sync broadcast when there is one.
     */
    private void sendMessage() {
        // onActivityResult and initRecyclerView also come through here, so an attachment sent on a
        // new chat takes the server path too.
        if (StringUtils.isEmpty(chatId))
            sendMessageRequest();
        else {
            // Reads the input text, so the input is cleared only after it.
            saveOutgoingMessage();
            messageInput.setText("");
            // The row is only stored locally here; this SyncService.SYNC_ACTION broadcast is the
            // only step that hands it on.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(SyncService.SYNC_ACTION);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Closes the menu at once without the shrink animation, and only when it is showing.
     */
    private void hideAttachmentMenu() {
        if (revealLayout.getVisibility() == android.view.View.VISIBLE) {
            revealLayout.setVisibility(android.view.View.GONE);
            attachmentContainer.setVisibility(android.view.View.GONE);
            attachmentHidden = true;
        }
    }

    /**
     * Downloads the tapped message's media with a cancellable progress dialog, then opens the
     * file.
     */
    @Override
    public void onItemViewed(int index) {
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("A message");
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);
        // The dialog is built before this check, but with an empty list it is never shown.
        if (messages.size() == 0)
            return;
        String url = messages.get(index).getMedia();
        final DownloadFileTask downloadTask = new DownloadFileTask(this);
        downloadTask.execute("" + url);
        // Set right after execute on the same thread, so it is in place before the user can cancel
        // the dialog; cancelling interrupts the download.
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                downloadTask.cancel(true); //cancel the task
            }
        });
    }

    /**
     * Confirms before deleting; only the positive button calls deleteMessage with the tapped
     * index.
     */
    @Override
    public void onItemSelected(final int selectedIndex) {
        Dialogs.showConfirmDialog(this, "Confirmation", "Are you sure, do you want to delete this message?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteMessage(selectedIndex);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }, false);
    }

    /**
     * Opens a file saved by DownloadFileTask in another app through a FileProvider content URI.
     */
    public void openDownloadedFile(String fileName) {
        File file = new File(getAppFilePath(fileName));
        try {
            Intent target = new Intent(Intent.ACTION_VIEW);
            // FileTypeUtils type 1 opens as PDF; any other type opens as a Word document.
            int type = FileTypeUtils.getFileType(getAppFilePath(fileName));
            // This authority is fixed, so it equals the one built in openCamera only while the
            // package name is com.lorlavik.jobapp.
            Uri fileUri = FileProvider.getUriForFile(this, "com.lorlavik.jobapp.provider", file);
            if (type == 1)
                target.setDataAndType(fileUri, "application/pdf");
            else
                target.setDataAndType(fileUri, "application/msword");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(target);
        } catch (Exception e) {
            // Any failure, including no app for the type or a URI the provider cannot build, ends
            // in this toast.
            Toast.makeText(this, "Application not found to open file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the app's raw jobapp_sound resource once; failures, including a null Ringtone, are
     * caught and printed.
     */
    public void playNotificationSound() {
        try {
            // An android.resource URI built from the package name and the raw resource name.
            Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/jobapp_sound");
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an incoming push message to the list when it is a chat message from the open
     * conversation's participant and not already shown.
     */
    @Override
    public void onChatMessageReceived(PushMessageData data) {
        // Only push type "1" is handled; other types are ignored.
        if (data.type.equalsIgnoreCase("1")) {
            ChatMessageResponse messageResponse = new ChatMessageResponse();
            messageResponse.messageItem.setMessage(data.message);
            messageResponse.messageItem.setChatRoomId(Integer.parseInt(data.chatId));
            messageResponse.messageItem.setCreatedAt(data.datetime);
            messageResponse.messageItem.setEmpId(data.empId);
            messageResponse.messageItem.setUserId(data.userId);
            messageResponse.messageItem.setUserType(data.userType);
            messageResponse.messageItem.setMediaFile(data.media_file);
            messageResponse.messageItem.setMsgId(Integer.parseInt(data.msgId));
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setUserId(data.userId);
            chatMessage.setEmpId(data.empId);
            chatMessage.setCreatedAt(data.datetime);
            chatMessage.setMediaFile(data.media_file);
            chatMessage.setChatRoomId(Integer.parseInt(data.chatId));
            chatMessage.setMsgId(Integer.parseInt(data.msgId));
            chatMessage.setUserType(data.userType);
            chatMessage.setMessage(data.message);
            // A user of type 1 matches the push's empId against the other participant, and other
            // users match its userId; pushes from anyone else are dropped.
            if (getJobApp().getPreferences().getUserType() == 1) {
                if (userId.equalsIgnoreCase(data.empId) == false)
                    return;
            } else {
                if (userId.equalsIgnoreCase(data.userId) == false)
                    return;
            }

            // The duplicate check is by msgId, so a message already loaded from the server is not
            // added again.
            if (isMessageReceived(data) == false) {
                // Pushed messages are always marked as the other participant's: 1 text, 2 image, 3
                // other file.
                if (StringUtils.isEmpty(chatMessage.getMedia()))
                    chatMessage.setMessageType(1);
                else {
                    if (FileTypeUtils.isImageFile(chatMessage.getMedia()))
                        chatMessage.setMessageType(2);
                    else
                        chatMessage.setMessageType(3);
                }
                // Shown at the top of the newest-first list and scrolled into view, but not
                // written to the database here; the next server load adds it to the database.
                messages.add(0, chatMessage);
                chatAdapter.setMessages(messages);
                chatListView.scrollToPosition(0);
                playNotificationSound();
            }


        }
    }

    /**
     * Left toolbar icon: a user of type 1 with more than 10 sends sees a rating popup before
     * leaving; everyone else leaves at once.
     */
    @Override
    public void openDrawer() {
        if(getJobApp().getPreferences().getUserType()==1) {
            // sendCount counts only this screen's send-button presses, so the popup depends on
            // activity in this visit.
            if(sendCount>10) {
                final Dialog dialog = new Dialog(this,R.style.Theme_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.new_custom_popup);
                // The popup cannot be dismissed by back or outside taps, so one of its two buttons
                // must be used, and both finish this screen.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                TextView message = dialog.findViewById(R.id.textViewMessage);
                TextView title = dialog.findViewById(R.id.textViewTitle);
                ImageView image = dialog.findViewById(R.id.ImageViewMain);
                title.setText(getResources().getString(R.string.jobSeekerRateTitle));
                message.setText(getResources().getString(R.string.jobSeekerRateMessage));
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_review_popup));

                ImageView cancel = dialog.findViewById(R.id.appCompatImageViewClose);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });

                // The submit button opens the employer's detail screen, marked as coming from the
                // popup, before finishing.
                Button close = dialog.findViewById(R.id.ButtonSubmit);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListingActivity.this, EmployerDetailActivity.class);
                        intent.putExtra("EMP_ID", userId);
                        intent.putExtra("From", "Popup");
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            }
            else
                finish();
        } else
            finish();

    }

    /**
     * Builds the right-icon menu with one Block or UnBlock entry and asks for confirmation before
     * acting.
     */
    @Override
    public void onRightFirstClick() {
        PopupMenu popup = new PopupMenu(ChatListingActivity.this, getRightFirstIcon());
        final String confirmMessage;
        popup.getMenuInflater()
                .inflate(R.menu.chat_menu, popup.getMenu());
        // The entry is hidden while the accept/decline bar shows, since its buttons already block
        // and unblock.
        if (acceptDeclineLayout.getVisibility() == android.view.View.VISIBLE)
            popup.getMenu().findItem(R.id.block_unblock).setVisible(false);
        else
            popup.getMenu().findItem(R.id.block_unblock).setVisible(true);
        // chatStatus "2" means the user is blocked, so the entry offers UnBlock; any other value
        // offers Block.
        if (chatStatus.equalsIgnoreCase("2")) {
            popup.getMenu().findItem(R.id.block_unblock).setTitle("UnBlock");
            confirmMessage = "Are you sure, do you want to UnBlock this user?";
        } else {
            popup.getMenu().findItem(R.id.block_unblock).setTitle("Block");
            confirmMessage = "Are you sure, do you want to BLOCK this user?";
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem item) {
                if (item.getItemId() == R.id.block_unblock) {
                    Dialogs.showConfirmDialog(ChatListingActivity.this, "Confirmation", confirmMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // The action follows the entry's title, fixed when the menu was built.
                            if (item.getTitle().toString().equalsIgnoreCase("UnBlock"))
                                unblockUser();
                            else
                                blockUser();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }, false);
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Turns a picker or camera result into pendingFilePath and sends it right away with whatever
     * text is in the input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK skip the switch, but the steps below still run.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 201 matches the request code passed by openCamera. The file picker's two request
                // codes carry its results under its two keys.
                case FilePickerConst.REQUEST_CODE_PHOTO:
                    if (data != null)
                        selectedPhotos.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA));
                    break;
                case FilePickerConst.REQUEST_CODE_DOC:
                    if (data != null)
                        selectedDocs.addAll(data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_DOCS));
                    break;
                case 201:
                    // The newest temp image is the one openCamera created, since the camera app
                    // returns no path.
                    File imageFile = TempImageFiles.getLatestImageFile(this);
                    if (imageFile != null) {
                        String filePath = imageFile.getAbsolutePath();
                        ImageResizer resizer = new ImageResizer(this);
                        // The photo is compressed first, and the compressed path is used only if
                        // that file exists.
                        resolvedPaths = new String[]{resizer.compressImage(filePath)};
                        File file = new File(resolvedPaths[0]);
                        if (file.exists())
                            selectedPhotos.addAll(StringUtils.getPathList(resolvedPaths[0]));
                    }
                    break;
            }
        }
        // When both lists have entries, the document wins, because its assignment comes second.
        if(selectedPhotos.size()>0)
            pendingFilePath = selectedPhotos.get(0);
        if(selectedDocs.size()>0)
            pendingFilePath = selectedDocs.get(0);
        // Cleared so the next pick starts empty; the chosen path now lives only in
        // pendingFilePath.
        selectedPhotos.clear();
        selectedDocs.clear();
        // Nothing is sent when no path was chosen, such as after a cancelled pick.
        if(!StringUtils.isEmpty(pendingFilePath))
            sendMessage();
    }

    /**
     * Back: a user of type 1 with more than 10 sends gets the same rating popup as openDrawer;
     * other type 1 users just finish.
     */
    @Override
    public void onBackPressed() {
        if (getJobApp().getPreferences().getUserType()==1) {
            if (sendCount > 10) {
                final Dialog dialog = new Dialog(this, R.style.Theme_Alert);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(R.layout.new_custom_popup);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                TextView message = dialog.findViewById(R.id.textViewMessage);
                TextView title = dialog.findViewById(R.id.textViewTitle);
                ImageView image = dialog.findViewById(R.id.ImageViewMain);
                title.setText(getResources().getString(R.string.jobSeekerRateTitle));
                message.setText(getResources().getString(R.string.jobSeekerRateMessage));
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_review_popup));

                ImageView cancel = dialog.findViewById(R.id.appCompatImageViewClose);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        finish();
                    }
                });

                Button close = dialog.findViewById(R.id.ButtonSubmit);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListingActivity.this, EmployerDetailActivity.class);
                        intent.putExtra("EMP_ID", userId);
                        intent.putExtra("From", "Popup");
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        } else {
            // Users of other types take the default back handling, followed by an explicit finish.
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Handles the gallery, camera and document buttons registered in setupListeners.
     */
    @Override
    public void onClick(View view) {
        // The menu closes before the picker or camera opens.
        hideAttachmentMenu();
        switch (view.getId()) {
            case R.id.gallery_img_btn:
                // Cleared so the picker starts with nothing preselected; the picker allows one
                // image, with no video, camera or GIFs.
                selectedPhotos.clear();
                droidninja.filepicker.FilePickerBuilder picker = droidninja.filepicker.FilePickerBuilder.getInstance();
                picker.setMaxCount(1);
                picker.setSelectedFiles(selectedPhotos);
                picker.setActivityTheme(R.style.NoActionBar);
                picker.setActivityTitle("Please select media");
                picker.enableVideoPicker(false);
                picker.enableCameraSupport(false);
                picker.showGifs(false);
                picker.showFolderView(true);
                picker.enableSelectAll(false);
                picker.enableImagePicker(true);
                picker.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                picker.pickPhoto(this);
                break;
            case R.id.photo_img_btn:
                openCamera();
                break;
            case R.id.document_img_btn:
                // One file of type .doc, .docx or .pdf; the picker's default document types are
                // turned off in favour of these two groups.
                String[] docs = {".doc", ".docx"};
                String[] pdf = {".pdf"};
                selectedDocs.clear();
                droidninja.filepicker.FilePickerBuilder docPicker = droidninja.filepicker.FilePickerBuilder.getInstance();
                docPicker.setMaxCount(1);
                docPicker.setSelectedFiles(selectedDocs);
                docPicker.setActivityTheme(R.style.NoActionBar);
                docPicker.addFileSupport("DOC", docs);
                docPicker.addFileSupport("PDF", pdf);
                docPicker.enableDocSupport(false);
                docPicker.enableSelectAll(true);
                docPicker.sortDocumentsBy(droidninja.filepicker.models.sort.SortingTypes.name);
                docPicker.withOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                docPicker.pickFile(this);
                break;
        }
    }

    /**
     * Cancels the timer again; calling cancel on an already cancelled Timer has no effect.
     */
    @Override
    protected void onDestroy() {
        cancelRefreshTimer();
        super.onDestroy();
    }

    /**
     * Undoes what onResume set up: both receivers and the polling timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver must be registered at this point, because unregistering one that is not
        // registered throws.
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(syncReceiver);

        cancelRefreshTimer();
        // Marks the pause so onResume restarts the timer.
        wasPaused=true;
    }

    /**
     * Registers the notification receiver and the sync receiver each time the screen comes to the
     * front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // notificationReceiver listens for the app's FROM_NOTIFICATION action while the screen is
        // resumed.
        registerReceiver(notificationReceiver, new IntentFilter("com.lorlavik.jobapp.FROM_NOTIFICATION"));
        registerSyncReceiver();
        // Only after a pause, since onCreate started the first timer and a second one would poll
        // twice as often.
        if(wasPaused) {
            startRefreshTimer();
            wasPaused=false;
        }
    }

    /**
     * Listens for SyncService.SYNC_UPDATE_ACTION; the high priority affects only ordered
     * broadcasts.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(SyncService.SYNC_UPDATE_ACTION);
        registerReceiver(syncReceiver, filter);
    }

    /**
     * Reads the room's stored messages off the main thread and shows them.
     */
    class LoadMessagesTask extends AsyncTask<Void, Void, List<ChatMessage>> {
        @Override
        protected List<ChatMessage> doInBackground(Void... params) {
            // Replaces the field with the database list on the worker thread; the adapter keeps
            // the old list until refreshMessageList hands it the new one.
            messages = getJobApp().getDatabase().chatMessageDao().getMessagesByRoom(Integer.parseInt(chatId));
            return messages;
        }

        @Override
        protected void onPostExecute(List<ChatMessage> list) {
            super.onPostExecute(list);
            // Uses the field rather than the result, and reverses it for display like a server
            // load.
            refreshMessageList();
        }
    }

    /**
     * Reacts to sync updates: messages that mention blocking are shown in a dialog, and an update
     * without MSG reloads from the server.
     */
    class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(SyncService.SYNC_UPDATE_ACTION)) {
                // A MSG extra without "block" in it is dropped without a reload.
                if (intent.hasExtra("MSG")) {
                    String msg = intent.getStringExtra("MSG");
                    if(msg.contains("block"))
                        Dialogs.showMessage(ChatListingActivity.this,msg);
                } else {
                    // loadMessages also rewrites the stored copy, so queued rows are replaced by
                    // the server's list.
                    Log.e("Item","Updated");
                    loadMessages();
                }
            }
        }
    }

    /**
     * Writes messages to the database on a worker thread, optionally wiping the room's stored rows
     * first.
     */
    class SaveMessagesTask extends AsyncTask<Void, Void, Void> {
        List<ChatMessage> messages;
        boolean clearExisting = false;

        /**
         * Takes the list reference as given; both callers pass a list used only by this task.
         */
        public SaveMessagesTask(List<ChatMessage> messages, boolean clearExisting) {
            this.messages = messages;
            this.clearExisting = clearExisting;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // chatId is read when the task runs, not when it is created; with no chatId the wipe
            // is skipped.
            if (clearExisting) {
                if (!StringUtils.isEmpty(chatId))
                    getJobApp().getDatabase().chatMessageDao().deleteSentByRoom(Integer.parseInt(chatId));
            }
            try {
                for (ChatMessage chatMessage : messages) {
                    // Deleting by id before inserting makes each write an upsert, and a repeated
                    // id in the list leaves the last copy. An exception stops the loop, and rows
                    // already written stay.
                    getJobApp().getDatabase().chatMessageDao().deleteMessageById(chatMessage.getMsgId());
                    getJobApp().getDatabase().chatMessageDao().insertMessage(chatMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Downloads a URL into the app folder and returns null on success or cancel, or an error text
     * otherwise.
     */
    private class DownloadFileTask extends AsyncTask<String, Integer, String> {

        private Context context;
        /**
         * Held for the whole download and released in onPostExecute or onCancelled.
         */
        private PowerManager.WakeLock wakeLock;

        public DownloadFileTask(Context context) {
            this.context = context;
        }

        /**
         * Error replies (anything but HTTP 200) and exceptions come back as text for the toast in
         * onPostExecute.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            HttpURLConnection connection = null;
            OutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();
                // The text after the last slash becomes the file name, for example
                // ".../files/cv.pdf" gives "cv.pdf"; it is written to the outer field for
                // onPostExecute.
                downloadedFileName = sUrl[0].substring(sUrl[0].lastIndexOf('/') + 1);
                output = new FileOutputStream(getAppFilePath(downloadedFileName));
                // Copies in 4096-byte chunks.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow an int. For example, 2048 of
                    // 8192 bytes gives 2048 * 100 / 8192 = 25 percent.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    // The chunk is written after the progress is published.
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // The exception text becomes the result and reaches the user as "Download error:
                // ...".
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // Null tells onPostExecute the file was saved completely.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running during the download and is released in
            // onPostExecute, or in onCancelled.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadFileTask.class.getName());
            wakeLock.acquire();
            // downloadDialog must already exist here. onItemViewed creates it before calling
            // execute, which runs onPreExecute on the calling thread.
            downloadDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The first report switches the dialog from indeterminate to a 0 to 100 bar; when the
            // server sends no length, it stays indeterminate.
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgress(progress[0]);
        }

        @Override
        protected void onCancelled(String result) {
            // A cancelled task gets no onPostExecute, so the wake lock is released here.
            wakeLock.release();
        }

        /**
         * Releases the wake lock, closes the dialog and either reports the error or opens the
         * saved file.
         */
        @Override
        protected void onPostExecute(String result) {
            wakeLock.release();
            downloadDialog.dismiss();
            // Non-null means an HTTP or I/O failure; null opens the file by the name taken from
            // the URL.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT).show();
                if (downloadedFileName != null)
                    openDownloadedFile(downloadedFileName);
            }
        }
    }
}
