/*
 * Lists the user's chat rooms. setupList shows the copy stored in the local database at once, then
 * fetches the list from the server when online, or rereads the database in the background when
 * offline. A successful fetch rebuilds chats, rewrites the stored copy on a background task and
 * reapplies the search filter. onNewMessage raises the unread count of the matching room, stores
 * the message and plays a sound. setupList also shows an invite popup when the stored invite
 * status is "0", at most once per ten days after it is dismissed.
 */
package com.lorlavik.jobapp.fragments.employer2;

import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.database.ChatUser;
import com.lorlavik.jobapp.fcm.MyFirebaseMessagingService;
import com.lorlavik.jobapp.model.MessageListResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageListFragment extends BaseFragment
{
    //region Private Variables
    private RecyclerView chatList;
    private ChatListAdapter chatAdapter;
    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;
    private List<ChatUser> chats;
    /**
     * Reused on every filter; filterChats clears and refills it and hands it to the adapter when a
     * query is set.
     */
    List<ChatUser> filteredChats = new ArrayList<>();
    boolean paused = false;
    /**
     * Sender code counted as this user's own messages; classifyMessage switches it to "C" for user
     * type 1.
     */
    String userType = "E";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, used to turn elapsed popup time into whole days.
     */
    private static long oneDayMillis = 24 * 60 * 60 * 1000; // 24 hours
    //endregion

    //region Private Functions
    private void updateEmptyView(){
        // Reads the adapter's count, so it must run after setChats for the toggle to match what is
        // shown.
        if(chatAdapter.getItemCount() > 0){
            emptyText.setVisibility(View.GONE);
            chatList.setVisibility(View.VISIBLE);
        }
        else {
            emptyText.setVisibility(View.VISIBLE);
            chatList.setVisibility(View.GONE);
        }
    }
    /**
     * Cannot be cancelled, so only close or submit dismisses it; both store the current time,
     * restarting the ten-day wait.
     */
    private void showInvitePopup() {

        final Dialog dialog = new Dialog(getContext(),R.style.Theme_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.new_custom_popup);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
        TextView textViewTitle = dialog.findViewById(R.id.textViewTitle);
        ImageView mainImageView = dialog.findViewById(R.id.ImageViewMain);


        textViewTitle.setText(getResources().getString(R.string.inviteForFreeChatTitle));
        textViewMessage.setText(getResources().getString(R.string.inviteForFreeChat));
        mainImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_invite_pop_up));

        ImageView closeImageView = dialog.findViewById(R.id.appCompatImageViewClose);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getJobApp().getPreferences().setInvitePopUpTime(System.currentTimeMillis());
                dialog.dismiss();
            }
        });

        Button submitButton = dialog.findViewById(R.id.ButtonSubmit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {

                getJobApp().getPreferences().setInvitePopUpTime(System.currentTimeMillis());
                startActivity(new Intent(getContext(), InsightActivity.class));
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private void loadChats(){
        // Offline: shows the no-internet dialog and stops the refresh spinner, or it would keep
        // spinning.
        if(!NetworkUtils.isNetworkAvailable(getActivity())){
            Dialogs.showNoInternetDialog(getActivity());
            refreshLayout.setRefreshing(false);
            return;
        }

        dataManager.postJson(ApiUrls.MESSAGE_LIST, buildRequestBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String message, int code) {
                Log.e(TAG, message);
                refreshLayout.setRefreshing(false);
                emptyText.setText(message);
                // The adapter gets a new empty list and the empty text shows the server message;
                // chats and the stored copy are left as they were.
                chatAdapter.setChats(new ArrayList<ChatUser>());
                updateEmptyView();
            }

            @Override
            public void onSuccess(String jsonString) {
                Log.e(TAG, jsonString);
                // The response can arrive after the fragment has left its activity; returning here
                // avoids touching views that are gone.
                if(!isAdded()){return;}

                if(getActivity() == null){return;}

                MessageListResponse msgList = new Gson().fromJson(jsonString, MessageListResponse.class);
                // Any other code changes nothing but the spinner, which stops below.
                if(msgList.getCode() == 200) {

                    // A missing or empty list means no rooms are left: the chats and their stored
                    // copy are emptied.
                    if(msgList.getMessageList() != null && msgList.getMessageList().size() > 0) {

                        chats.clear();
                        // Each server row becomes a ChatUser with its unread count reset to 0.
                        for(int x = 0; x < msgList.getMessageList().size(); x++)
                        {
                            ChatUser user = new ChatUser();
                            user.setUnReadCount(0);
                            user.setChatRoomId(msgList.getMessageList().get(x).getChatRoomId());
                            user.setCreatedAt(msgList.getMessageList().get(x).getCreatedAt());
                            user.setEmpId(msgList.getMessageList().get(x).getEmpId());
                            user.setUserId(msgList.getMessageList().get(x).getUserId());
                            user.setLastMessage(msgList.getMessageList().get(x).last_message);
                            user.setLastSeen(msgList.getMessageList().get(x).last_seen);
                            user.setName(msgList.getMessageList().get(x).getName());
                            user.setUserImg(msgList.getMessageList().get(x).UserImg);
                            user.setUserName(msgList.getMessageList().get(x).UserName);

                            chats.add(user);
                        }

                        // The task reads chats on a background thread, so the list is fully
                        // rebuilt before it starts.
                        new ReplaceChatsTask().execute();

                        filterChats();
                        updateEmptyView();
                    }
                    else
                    {
                        chats.clear();
                        new ReplaceChatsTask().execute();
                        filterChats();
                        updateEmptyView();
                    }
                }

                refreshLayout.setRefreshing(false);
            }
        });

    }

    //endregion

    //region API Code
    private StringEntity buildRequestBody() {
        StringEntity reqEntity = null;
        try {
            JSONObject json = new JSONObject();

            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("start", 0);
            json.put("platform", 1);
            json.put("userId", "" + getJobApp().getPreferences().getUserId());

            // The userType key is sent only for user type 1; for other types it is left out.
            if(getJobApp().getPreferences().getUserType() == 1) {
                json.put("userType", "C");
            }

            reqEntity = new StringEntity(json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reqEntity;
    }
    //endregion

    //region Overridden Functions
    private void initViews(View rootView) {
        chatList = rootView.findViewById(R.id.msg_listview);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        emptyText = rootView.findViewById(R.id.txt_empty_msg);
    }

    private void filterChats()  {
        filteredChats.clear();

        // Matches case-insensitively against whatever ChatUser.toString returns; for example, the
        // query "Ann" keeps a chat whose text contains "ann". searchQuery must not be null here.
        if(searchQuery.length() > 0) {
            for (ChatUser chat : chats) {
                if (chat.toString().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredChats.add(chat);
                }
            }

            chatAdapter.setChats(filteredChats);
        }
        else {
            chatAdapter.setChats(chats);
        }
        updateEmptyView();
    }

    /**
     * Sets the type from two facts: whether the sender code matches userType, and whether there is
     * media. Without media, own is 4 and other is 1; with an image, own is 5 and other is 2; with
     * another file, own is 6 and other is 3. The same object is changed and returned.
     */
    private ChatMessage classifyMessage(ChatMessage message){
        if(getJobApp().getPreferences().getUserType() == 1) {
            userType = "C";
        }
        if(StringUtils.isEmpty(message.getMedia())){
            if(message.getUserType().equalsIgnoreCase(userType)){
                message.setMessageType(4);
            }else{
                message.setMessageType(1);
            }
        }
        else{
            if(message.getUserType().equalsIgnoreCase(userType)){
                if(FileTypeUtils.isImageFile(message.getMedia())){
                    message.setMessageType(5);
                }else{
                    message.setMessageType(6);
                }
            }else{
                if(FileTypeUtils.isImageFile(message.getMedia())){
                    message.setMessageType(2);
                }else{
                    message.setMessageType(3);
                }
            }
        }
        return message;
    }

    private void setupList(){

        // Opening the list clears all notifications shown by the messaging service.
        MyFirebaseMessagingService.cancelAllNotifications(getJobApp());

        chats = new ArrayList<>();
        // Reads the stored chats on the calling thread, replacing the empty list made above; the
        // adapter is given this same list object.
        chats = getJobApp().getDatabase().chatUserDao().getAllUsers();
        chatAdapter = new ChatListAdapter(getActivity(), chats);

        chatList.setLayoutManager(new LinearLayoutManager(getActivity()));
        chatList.setAdapter(chatAdapter);

        // Online, the server list refreshes the stored one; offline, the stored copy is reread in
        // the background.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            loadChats();
        }else{
            new LoadChatsTask().execute();
        }

        try {
            // Any failure in parsing or reading the profile, such as missing data, is printed and
            // reported to Crashlytics, and the chat list is unaffected.
            ProfileResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            if(response.getData().getInviteStatus() != null && response.getData().getInviteStatus().length() > 0)
            {
                if(response.getData().getInviteStatus().equals("0"))
                {
                   if(getJobApp().getPreferences().getInvitePopUpTime()==0)
                   {
                       showInvitePopup();
                   }
                   else {
                       // Days are truncated: 9.9 days gives 9 and no popup, while 864,000,000 ms
                       // gives 10 and shows it.
                       long milliSeconds = (System.currentTimeMillis() - getJobApp().getPreferences().getInvitePopUpTime());
                       int days = (int) (milliSeconds / oneDayMillis);
                       if(days >= 10) {
                           showInvitePopup();
                       }
                   }



                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
            FirebaseCrashlytics.getInstance().log("New crash detected!. Need your focus");
        }
    }

    private void setupRefresh(){
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadChats();
            }
        });
    }

    class LoadChatsTask extends AsyncTask<Void, Void, Void>{

        // Read in the background; the list the adapter shows is only changed on the main thread.
        private List<ChatUser> stored;

        @Override
        protected Void doInBackground(Void... params) {
            stored = getJobApp().getDatabase().chatUserDao().getAllUsers();
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Empties the old list, which the adapter may still hold, before chats points at the
            // freshly read one; filterChats then gives the adapter the new list.
            chats.clear();
            chats = stored;
            filterChats();
            updateEmptyView();
        }
    }

    class ReplaceChatsTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            // The table is emptied before the inserts. An exception during the inserts stops the
            // loop and is printed, and rows inserted before it stay.
            getJobApp().getDatabase().chatUserDao().deleteAllUsers();
            try{
                for(ChatUser user : chats){
                    getJobApp().getDatabase().chatUserDao().insertUser(user);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_list, container, false);
        initViews(rootView);
        setupList();
        setupRefresh();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set once onPause has run. From then on, each onResume call reloads the chats.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(paused){
           loadChats();
        }
    }
    //endregion

    public void playNotificationSound()
    {
        try
        {
            // Builds a URI to the raw resource "jobapp_sound" in this app's package; any failure,
            // such as no activity, is only printed.
            Uri soundUri = Uri.parse("android.resource://"+getActivity().getPackageName()+"/raw/" + "jobapp_sound");
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), soundUri);
            ringtone.play();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void applySearch(String query)
    {
        // Stored even before the views exist; the next filterChats, which runs after each load,
        // applies it.
        this.searchQuery = query;
        if(chatAdapter == null)
        {
            return;
        }
        filterChats();
    }

    //region Push

    public void onNewMessage(final PushMessageData newMessage) {

        // chatId is parsed as an int and compared with each room id. Only the first match is
        // updated, and a chatId that is not a number throws to the caller.
        if(newMessage.chatId != null) {
            for (int i = 0; i < chats.size(); i++) {
                if (chats.get(i).getChatRoomId() == Integer.parseInt(newMessage.chatId)) {
                    final ChatUser chat = chats.get(i);

                    Integer unReadCount = chat.getUnReadCount();
                    // A null count is treated as zero, so the first push gives 1.
                    if(unReadCount == null){
                        chat.setUnReadCount(1);
                    }else{
                        chat.setUnReadCount(unReadCount+1);
                    }

                    final ChatMessage message = new ChatMessage();
                    message.setUserId(newMessage.userId);
                    message.setEmpId(newMessage.empId);
                    message.setCreatedAt(newMessage.datetime);
                    message.setMediaFile(newMessage.media_file);
                    message.setChatRoomId(Integer.parseInt(newMessage.chatId));
                    message.setMsgId(Integer.parseInt(newMessage.msgId));
                    message.setUserType(newMessage.userType);
                    message.setMessage(newMessage.message);

                    // Classified before storing, so the stored message keeps its display type.
                    classifyMessage(message);

                    // Handler() binds to the calling thread's looper, so both database writes run
                    // on that thread after this method returns.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getJobApp().getDatabase().chatMessageDao().insertMessage(message);
                            getJobApp().getDatabase().chatUserDao().updateUser(chat);

                        }
                    });

                    break;
                }
            }
        }

        // The sound plays and chatAdapter.notifyDataSetChanged() is called even when chatId is null or no room
        // matched.
        playNotificationSound();

        chatAdapter.notifyDataSetChanged();
    }
    //endregion
}
