/*
 * Shows the employer's chat list, loaded from the server when online and from the local chat
 * database otherwise, and rewrites that database after each successful server load. setupList,
 * called from onCreateView, builds the adapter over chats, picks the data source, and may show an
 * invite popup based on a stored invite status and the time the popup was last closed. Every load
 * path ends in applyFilter, which uses the inherited searchQuery to give the adapter either chats
 * or filteredChats. handleChatEvent raises one chat's unread count for an incoming push, saves it
 * and plays a sound. setupList and LoadChatsTask both assign a new list to chats, so nothing
 * should keep a reference to an older one.
 */
package com.lorlavik.jobapp.fragments.employer;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.InsightActivity;
import com.lorlavik.jobapp.adapter.ChatListAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.database.ChatUser;
import com.lorlavik.jobapp.fcm.MyFirebaseMessagingService;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.MessageListResponse;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class MessageListFragment extends BaseFragment {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before it is widened to long.
     */
    private static long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private RecyclerView recyclerView;
    private ChatListAdapter chatAdapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyMessageView;
    /**
     * setupList and LoadChatsTask replace this list with a new one, while loadChats refills it in
     * place.
     */
    private List<ChatUser> chats = new ArrayList<>();
    ArrayList<ChatUser> filteredChats = new ArrayList<>();
    /**
     * Set in onPause; onResume reloads whenever it is true.
     */
    boolean refreshPending = false;

    /**
     * Uses the adapter's count, so it follows whatever list was last passed to setChats.
     */
    private void updateEmptyState() {
        if (chatAdapter.getItemCount() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void showInvitePopup() {
        final Dialog dialog = new Dialog(getContext(), R.style.Theme_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.new_custom_popup);
        // The popup can only be closed through its close icon or its button, and both store the
        // current time.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView description = dialog.findViewById(R.id.textViewMessage);
        TextView title = dialog.findViewById(R.id.textViewTitle);
        ImageView imageView = dialog.findViewById(R.id.ImageViewMain);
        title.setText(getResources().getString(R.string.inviteForFreeChatTitle));
        description.setText(getResources().getString(R.string.inviteForFreeChat));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_invite_pop_up));

        ImageView close = dialog.findViewById(R.id.appCompatImageViewClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing the current time restarts the 10-day wait that setupList checks.
                getJobApp().getPreferences().setInvitePopUpTime(System.currentTimeMillis());
                dialog.dismiss();
            }
        });

        Button button = dialog.findViewById(R.id.ButtonSubmit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stores the same time as the close icon before it opens
                // InsightActivity.
                getJobApp().getPreferences().setInvitePopUpTime(System.currentTimeMillis());
                startActivity(new Intent(getContext(), InsightActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void loadChats() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            // No request is sent here, so the swipe spinner is stopped now.
            refreshLayout.setRefreshing(false);
            return;
        }
        dataManager.postJson(ApiUrls.MESSAGE_LIST, buildRequestEntity(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String message, int statusCode) {
                Log.e(TAG, message);
                refreshLayout.setRefreshing(false);
                // Only the adapter is emptied and chats keeps the last loaded rows, so a later
                // applyFilter, for example from setSearchQuery, shows those rows again.
                chatAdapter.setChats(new ArrayList<>());
                emptyMessageView.setText(message);
                updateEmptyState();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                // The response is dropped when isAdded() is false or getActivity() returns null, before any view
                // is touched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                try {
                    MessageListResponse data = new Gson().fromJson(response, MessageListResponse.class);
                    if (data.getCode() == 200) {
                        if (data.getMessageList() == null || data.getMessageList().size() <= 0) {
                            chats.clear();
                            // With an empty server list the saved copy is empty, so the cache ends
                            // up with no rows.
                            new SaveChatsTask().execute();
                            applyFilter();
                            updateEmptyState();
                        } else {
                            chats.clear();
                            // Each server entry becomes one ChatUser; for example, three entries
                            // give three rows in chats and, once SaveChatsTask finishes, three
                            // rows in the cache.
                            for (int i = 0; i < data.getMessageList().size(); i++) {
                                ChatUser user = new ChatUser();
                                // Server rows start with zero unread; the count only rises through
                                // handleChatEvent.
                                user.setUnReadCount(0);
                                user.setChatRoomId(data.getMessageList().get(i).getChatRoomId());
                                user.setCreatedAt(data.getMessageList().get(i).getCreatedAt());
                                user.setEmpId(data.getMessageList().get(i).getEmpId());
                                user.setUserId(data.getMessageList().get(i).getUserId());
                                user.setLastMessage(data.getMessageList().get(i).last_message);
                                user.setLastSeen(data.getMessageList().get(i).last_seen);
                                user.setName(data.getMessageList().get(i).getName());
                                user.setUserImg(data.getMessageList().get(i).UserImg);
                                user.setUserName(data.getMessageList().get(i).UserName);
                                chats.add(user);
                            }
                            // The cache rewrite starts before filtering, from its own copy of the
                            // chats list.
                            new SaveChatsTask().execute();
                            applyFilter();
                            updateEmptyState();
                        }
                    }
                } catch (Exception e) {
                    // A parse or mapping failure is only printed, and the spinner is still stopped
                    // below.
                    e.printStackTrace();
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The "" + prefix sends the token and user id as strings. start is always 0 and platform
     * always 1 here. The method returns null if building the entity throws.
     */
    private StringEntity buildRequestEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("start", 0);
            json.put("platform", 1);
            json.put("userId", "" + getJobApp().getPreferences().getUserId());

            // userType "E" is added only when the stored user type is 2; other user types send no
            // userType key.
            if (getJobApp().getPreferences().getUserType() == 2) {
                json.put("userType", "E");
            }


            return new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.msg_listview);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        emptyMessageView = view.findViewById(R.id.txt_empty_msg);
    }

    private void applyFilter() {
        filteredChats.clear();
        // This is a case-insensitive substring match against each chat's toString(). For example,
        // the query "ann" keeps a chat whose toString() contains "Anna". An empty query passes all
        // of chats to the adapter.
        if (searchQuery.length() > 0) {
            for (ChatUser chat : chats
            ) {
                if (chat.toString().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredChats.add(chat);
                }
            }
            chatAdapter.setChats(filteredChats);
        } else {
            chatAdapter.setChats(chats);
        }
        updateEmptyState();
    }

    private void setupList() {
        // Clears all shown notifications each time the chat list is built.
        MyFirebaseMessagingService.cancelAllNotifications(getJobApp());
        // A fresh list for each view creation, shared with the new adapter.
        chats = new ArrayList<>();
        chatAdapter = new ChatListAdapter(getActivity(), chats);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatAdapter);
        // Exactly one source is used: the server when online, or the cached rows through
        // LoadChatsTask when offline.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadChats();
        } else
            // Offline: show the chats cached in the database
            new LoadChatsTask().execute();


   try {
       Gson gson = new Gson();
        // The stored registration JSON is parsed each time. Any failure in this block, such as
        // missing employer details, is caught below and reported to Crashlytics without stopping
        // the list setup.
        EmployerAuthResponse employerAuthResponse = gson.fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
        // Offer the invite popup the first time and then at most every 10 days
        if (employerAuthResponse.getEmployerDetails().getInviteStatus() != null && employerAuthResponse.getEmployerDetails().getInviteStatus().length() > 0 && employerAuthResponse.getEmployerDetails().getInviteStatus().equals("0")) {
            if (getJobApp().getPreferences().getInvitePopUpTime() == 0)
                showInvitePopup();
            else {
                // For example, 10.5 days since the last close is 907,200,000 ms, which divides to
                // 10 and shows the popup; 9.9 days gives 9 and does not.
                long dif = System.currentTimeMillis() - getJobApp().getPreferences().getInvitePopUpTime();
                int days = (int) (dif / ONE_DAY_MILLIS);
                if (days >= 10) {
                    showInvitePopup();
                }
            }
        }

   }catch (Exception e){
       e.printStackTrace();
       // Sends the exception and two log lines to Crashlytics.
       FirebaseCrashlytics.getInstance().recordException(e);
       FirebaseCrashlytics.getInstance().log("Higgs-Boson detected! Bailing out");
       FirebaseCrashlytics.getInstance().log("New crash detected!. Need your focus");
   }
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChats();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            loadChats();
        }
    }

    public void playNotificationSound() {
        try {
            // Builds an android.resource URI to the raw resource jobapp_sound in this app's
            // package. requireNonNull throws when the fragment has no activity, and the catch
            // below absorbs that.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + Objects.requireNonNull(getActivity()).getPackageName() + "/raw/jobapp_sound");
            Ringtone ringSound = RingtoneManager.getRingtone(getActivity(), uri);
            ringSound.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
        // Before onCreateView the adapter is null; the query is still stored, and the next
        // applyFilter uses it.
        if (chatAdapter == null) {
            return;
        }
        applyFilter();
    }

    public void handleChatEvent(PushMessageData data) {
        // With a null chatId no chat is touched, but the sound still plays and the adapter still
        // refreshes.
        if (data.chatId != null)
            for (ChatUser user : chats) {
                // chatId arrives as a string and is parsed to compare with the integer room id;
                // only the first matching chat is updated.
                if (user.getChatRoomId() == Integer.parseInt(data.chatId)) {
                    Integer count = user.getUnReadCount();
                    // A null count becomes 1; any other count rises by one, so 2 becomes 3.
                    user.setUnReadCount(count == null ? 1 : count + 1);
                    // This DAO update runs on the calling thread, not in a background task.
                    getJobApp().getDatabase().chatUserDao().updateUser(user);
                    break;
                }
            }
        playNotificationSound();
        // Redraws the list so that a changed unread count shows.
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        bindViews(view);
        setupList();
        setupRefresh();
        return view;
    }

    /**
     * Reads every cached chat off the main thread, then filters on the main thread so the adapter
     * receives the new list.
     */
    class LoadChatsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            // Replaces the chats reference, so the adapter only sees these rows after applyFilter
            // runs in onPostExecute.
            chats = getJobApp().getDatabase().chatUserDao().getAllUsers();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            applyFilter();
            updateEmptyState();
        }
    }

    // Replaces the cached chats in the database, retrying once on failure
    class SaveChatsTask extends AsyncTask<Void, Void, Void> {
        // Copied on the main thread, where chats changes, so a later load or push can't change
        // it while it is saved.
        private final List<ChatUser> rows = new ArrayList<>(chats);

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // Deleting first means the cache ends up holding exactly the rows copied when the
                // task was created.
                getJobApp().getDatabase().chatUserDao().deleteAllUsers();
                for (ChatUser user : rows) {
                    getJobApp().getDatabase().chatUserDao().insertUser(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The whole delete-and-insert runs once more; a second failure is only printed.
                try {
                    getJobApp().getDatabase().chatUserDao().deleteAllUsers();
                    for (ChatUser user : rows) {
                        getJobApp().getDatabase().chatUserDao().insertUser(user);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }
}
