/*
 * Uploads locally stored chat messages that are still unsent, one at a time, and swaps each for
 * the server's copy once it is accepted. syncNextMessage reads the unsent list and hands its first
 * entry to sendMessage. The success callback rewrites the database, broadcasts SYNC_UPDATE_ACTION
 * and calls syncNextMessage again, so the queue drains as a chain of requests. The syncing flag
 * guards that chain so a second send cannot start while one is in flight. A pass begins when the
 * service is created and on every SYNC_ACTION broadcast the inner receiver gets.
 */
package com.lorlavik.jobapp.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.database.ChatMessage;
import com.lorlavik.jobapp.database.ChatMessageDao;
import com.lorlavik.jobapp.network.ApiClient;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class SyncService extends Service {
    public static String SYNC_ACTION = "jobapp.com.sync";
    public static String SYNC_UPDATE_ACTION = "jobapp.com.sync_update";
    public ApiClient apiClient;
    /**
     * Set when a send starts and cleared by its callback, a missing network or a parse failure;
     * while it stays true, every later sync pass returns at once.
     */
    private boolean syncing = false;
    SyncActionReceiver actionReceiver = new SyncActionReceiver();
    String userType = "E";


    private JobApp getJobApp() {
        return JobApp.getInstance();
    }


    class SyncActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), SYNC_ACTION)) {
                syncNextMessage();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            IntentFilter syncActionFilter = new IntentFilter();
            syncActionFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            syncActionFilter.addAction(SyncService.SYNC_ACTION);
            registerReceiver(actionReceiver, syncActionFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

      // Runs the first pass right away, so messages queued before the service started go out
      // without waiting for a SYNC_ACTION broadcast.
      syncNextMessage();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(actionReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
       return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Returns at once while a send is in flight; with an empty unsent list it leaves syncing false
     * and does nothing.
     */
    private void syncNextMessage() {
        if (syncing) {
            return;
        }
        List<ChatMessage> unsentMessages = getJobApp().getDatabase().chatMessageDao().getUnsentMessages();
        if (unsentMessages.size() > 0) {
            syncing = true;
            sendMessage(unsentMessages.get(0));
        }
    }

    /**
     * Values are joined with an empty string, so a null field is sent as the text "null". The
     * media file is attached only when the stored path is non-empty; if attaching it throws, the
     * error is printed and the message goes out without media.
     */
    private RequestParams buildParams(final ChatMessage message) {
        RequestParams requestParams = new RequestParams();

        requestParams.put("jobId", "" + message.getJobId());
        requestParams.put("name", message.getName());
        requestParams.put("platform", "1");
        requestParams.put("message", "" + message.getMessage());
        requestParams.put("referenceId", "" + message.getReferenceId());
        requestParams.put("userType", message.getUserType());

        requestParams.put("empId", "" + message.getEmpId());
        requestParams.put("userId", "" + message.getUserId());

        try {
            if (!StringUtils.isEmpty(message.getMedia())) {
                requestParams.put("media", new File(message.getMedia()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    private void sendMessage(final ChatMessage message) {

        // With no network the pass just ends: syncing is cleared, nothing is broadcast, and the
        // message stays unsent for the next SYNC_ACTION.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            syncing = false;
            return;
        }
        if (apiClient == null)
            apiClient = new ApiClient(getJobApp());

        apiClient.post(ApiUrls.SEND_MESSAGE, buildParams(message), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String response, int statusCode) {
                // A failed send is not retried here; listeners get SYNC_UPDATE_ACTION carrying the
                // server response under MSG, and the message stays in the unsent list.
                syncing = false;
                Intent intent = new Intent();
                intent.setAction(SYNC_UPDATE_ACTION);
                intent.putExtra("MSG", response);
                sendBroadcast(intent);
            }

            @Override
            public void onSuccess(String response) {
                try {

                    // If the response is not JSON or lacks messageDetails, the catch below clears
                    // syncing before the local row is touched, so the message stays queued.
                    JSONObject object = new JSONObject(response);
                    JSONObject messageDetails = object.getJSONObject("messageDetails");
                    Log.e("Sync Res", response);
                    syncing = false;
                    message.setMsgStatus(0);

                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setCreatedAt(messageDetails.optString("createdAt"));
                    chatMessage.setMsgId(messageDetails.optInt("msgId"));
                    chatMessage.setChatRoomId(messageDetails.optInt("chatRoomId"));
                    chatMessage.setEmpId(messageDetails.optString("EmpId"));
                    chatMessage.setMessage(messageDetails.optString("message"));
                    chatMessage.setMediaFile(messageDetails.optString("media_file"));
                    chatMessage.setUserType(messageDetails.optString("UserType"));
                    chatMessage.setUserId(messageDetails.optString("UserId"));
                    chatMessage.setMsgStatus(0);


                    //replace
                    getJobApp().getDatabase().chatMessageDao().deleteMessageById(message.getMsgId());

                    // The local copy was deleted by its own msgId just above, and the server's
                    // version is inserted in its place after being classified by sender and media.
                    ChatMessageDao chatMessageDao = getJobApp().getDatabase().chatMessageDao();
                    chatMessageDao.insertMessage(classifyMessage(chatMessage));

                    Intent intent = new Intent();
                    intent.setAction(SYNC_UPDATE_ACTION);
                    sendBroadcast(intent);
                    // Chains to the next message; syncing was cleared above, so the guard does not
                    // block this call.
                    syncNextMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    syncing = false;
                }
            }
        });

    }

    /**
     * Compares the message's UserType, ignoring case, with this user's type, and a match means
     * this user sent it. Example: preference type 1 makes userType "C", so a text message with
     * UserType "c" becomes type 4 and one with "E" becomes type 1. Media messages split further on
     * whether FileTypeUtils reports an image.
     */
    private ChatMessage classifyMessage(ChatMessage message) {
        if (getJobApp().getPreferences().getUserType() == 1) {
            userType = "C";
        }
        if (StringUtils.isEmpty(message.getMedia())) {
            // text message: 4 outgoing, 1 incoming
            if (message.getUserType().equalsIgnoreCase(userType)) {
                message.setMessageType(4);
            } else {
                message.setMessageType(1);
            }
        } else {
            // media message: 5/6 outgoing, 2/3 incoming
            if (message.getUserType().equalsIgnoreCase(userType)) {
                if (FileTypeUtils.isImageFile(message.getMedia())) {
                    message.setMessageType(5);
                } else {
                    message.setMessageType(6);
                }
            } else {
                if (FileTypeUtils.isImageFile(message.getMedia())) {
                    message.setMessageType(2);
                } else {
                    message.setMessageType(3);
                }
            }
        }
        return message;
    }
}
