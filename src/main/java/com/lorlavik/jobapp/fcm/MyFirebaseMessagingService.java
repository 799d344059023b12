/*
 * Receives Firebase pushes, turns each one into a JSON payload and posts a notification chosen by
 * its "type" field. onMessageReceived builds the payload from the data map, or from a JSON
 * notification body when there is one, and picks the text and title. handleMessage then calls
 * buildNotification and plays a sound. Chat pushes (type 1) are collected per chat room in the
 * shared static FileTypeUtils.chatMessages map, broadcast to the app and shown as one notification
 * per room, while job, employer and candidate pushes go through NotificationHelper. The fields
 * carry the current push between these calls, so they must run in that order; token refreshes are
 * saved to AppPreferences.
 */
package com.lorlavik.jobapp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.model.JobChatInfo;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.prefs.AppPreferences;
import com.lorlavik.jobapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    String logTag = MyFirebaseMessagingService.class.getSimpleName() + "--- ";
    /**
     * JSON of the current push, read by buildNotification, parseMessage and createContentIntent;
     * null means there is nothing to show.
     */
    private JSONObject payload;
    /**
     * Raw data map of the current push; types 2, 11 and 12 read their "details" JSON from here,
     * even when the payload came from a notification body.
     */
    private Map<String, String> data;
    /**
     * Text of the current push; when it is empty, handleMessage posts nothing and plays no sound.
     */
    String messageBody = "";
    /**
     * title falls back to "JobsApp" when the payload has none; channelName is the visible name of
     * every per-chat channel.
     */
    String title = "", channelName = "JobApp";
    AppPreferences tokenStore;
    private NotificationHelper notifier;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        Log.e(logTag, "From: " + remoteMessage);
        // A new helper and a new preferences object are made for each push, both bound to this
        // service as their Context.
        notifier = new NotificationHelper(this);
        tokenStore = new AppPreferences(this);
        // Each push starts afresh, so nothing of an earlier push is shown again.
        payload = null;
        data = remoteMessage.getData();
        if (remoteMessage.getData().size() > 0) {
            Log.e(logTag, "Message data : " + remoteMessage.getData().toString());
            data = remoteMessage.getData();
            payload = new JSONObject(remoteMessage.getData());
            Log.e(logTag, "Message data : " + payload.toString());
        }

        // a notification body, when present, replaces the data payload
        if (remoteMessage.getNotification() != null) {
            Log.e(logTag, "Message Notification : " + remoteMessage.getNotification().getBody());
            // If this text is not valid JSON, the error is only logged and the payload built above
            // from this push's data, if any, is kept.
            try {
                payload = new JSONObject(remoteMessage.getNotification().getBody());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Neither a non-empty data map nor a JSON notification body: no notification and no sound.
        if (payload == null)
            return;
        try {
            // "message" is read first and "body" is the fallback: {"body":"Hi","title":"X"} gives
            // messageBody "Hi" and title "X", and {} gives "" so nothing is posted. optString
            // returns the default for a missing key instead of throwing.
            messageBody = payload.optString("message", "");
            if (StringUtils.isEmpty(messageBody)) {
                messageBody = payload.optString("body", "");
                title = payload.optString("title", "JobsApp");
            } else {
                title = payload.optString("title", "JobsApp");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        handleMessage();
    }

    private void handleMessage() {
        // A push with neither "message" nor "body" stops here.
        if (!StringUtils.isEmpty(messageBody)) {
            try {
                buildNotification(MyFirebaseMessagingService.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The sound plays after the attempt to post, even when buildNotification threw
            // JSONException, and in addition to the notification's own sound.
            playSound();
        }
    }


    /**
     * Removes every notification this app has posted, the per-chat ones included; chatMessages is
     * left as it is, so a room's next push still lists its older lines.
     */
    public static void cancelAllNotifications(Context c) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Dispatches on the push type. "1" is a chat message, "2" opens JobDetailsActivity, "11" opens
     * EmployerDetailActivity and "12" opens CandidateDetailActivity. Any other type, or none, posts
     * nothing.
     */
    private void buildNotification(Context context) throws JSONException {
        ArrayList<String> messageArray = null;

        PushMessageData pushData = parseMessage(payload);
        // Without a type there is nothing to post.
        if (pushData == null)
            return;
        // Every push that has a type, not only chats, appends its text to the list kept under its
        // chatRoomId in the static chatMessages map; a missing chatRoomId gives the key "". size
        // is the count of stored messages for that room, the new one included.
        messageArray = new ArrayList<>();
        if (com.lorlavik.jobapp.state.FileTypeUtils.chatMessages.get(pushData.chatId) != null)
            messageArray = com.lorlavik.jobapp.state.FileTypeUtils.chatMessages.get(pushData.chatId);
        messageArray.add(messageBody);
        com.lorlavik.jobapp.state.FileTypeUtils.chatMessages.put(pushData.chatId, messageArray);
        int size = com.lorlavik.jobapp.state.FileTypeUtils.chatMessages.get(pushData.chatId).size();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);


        // Points at res/raw/jobapp_sound in this package and is the sound of both chat layouts.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getPackageName() + "/raw/jobapp_sound");

        if (pushData.type.equalsIgnoreCase("1")) {

            // The chat id doubles as the channel id on Android 8+.
            String chatId = "" + pushData.chatId;
            // An open chat or Home (BaseActivity's receiver) takes the message at once.
            sendBroadcast(new Intent("com.lorlavik.jobapp.FROM_NOTIFICATION").putExtra("from", "notification").putExtra("jsondata", payload.toString()));

            android.app.Notification mNotification;
            NotificationCompat.Builder mBuilder;
            // The first message of a room gets a plain notification whose tap extra isGroup is
            // "0". From the second message on, an inbox-style one with isGroup "1" is posted. Both
            // use the chat id as notification id, so the newer one replaces the older.
            if (size > 1) {
                if (Build.VERSION.SDK_INT >= 26) {
                    // On Android 8+ a builder must name a registered channel, so each room gets
                    // its own high-importance channel named channelName.
                    NotificationChannel channel = new NotificationChannel(chatId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                    mBuilder = new NotificationCompat.Builder(context, chatId);
                } else {
                    mBuilder = new NotificationCompat.Builder(context);
                }
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setTicker("New Message");
                mBuilder.setLights(0xFFFF0000, 3000, 3000);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.ic_nofification);
                    mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                }
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                mBuilder.setContentIntent(createContentIntent(true));
                mBuilder.setTicker(messageBody);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setLights(0xFFFF0000, 3000, 3000);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
                mBuilder.setContentTitle(title);
                mBuilder.setContentText(messageBody);
                mBuilder.setNumber(4);
                mBuilder.setAutoCancel(true);
                NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle(mBuilder);
                int maxNum = 3;
                // With more than four stored messages only the first three are listed and the rest
                // are counted: size 6 lists items 0, 1 and 2 with summary "+3more". Four or fewer
                // are all listed.
                if (size > 4) {
                    for (int i = 0; i < maxNum; i++) {
                        style.addLine(messageArray.get(i));
                    }
                    style.setBigContentTitle(title + ": Messages Here");
                    style.setSummaryText("+" + (size - maxNum) + "more");
                } else {
                    for (int i = 0; i < messageArray.size(); i++) {
                        style.addLine(messageArray.get(i));
                    }
                    style.setBigContentTitle(title + ": Messages Here");
                }
                mNotification = style.build();
                // chatRoomId must be a decimal integer because it becomes the notification id;
                // otherwise parseInt throws NumberFormatException, which handleMessage does not
                // catch.
                notificationManager.notify(Integer.parseInt(pushData.chatId), mNotification);
            } else {
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel = new NotificationChannel(chatId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                    mBuilder = new NotificationCompat.Builder(context, chatId);
                } else {
                    mBuilder = new NotificationCompat.Builder(context);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mBuilder.setSmallIcon(R.drawable.ic_nofification);
                    mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
                } else
                    mBuilder.setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                mBuilder.setContentTitle(title);
                if (StringUtils.isEmpty(messageBody)) {
                    messageBody = "File/Image Here";
                }
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                mBuilder.setContentText(messageBody);
                mBuilder.setAutoCancel(true);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setTicker("New Message");
                mBuilder.setLights(0xFFFF0000, 3000, 3000);
                mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                mBuilder.setContentIntent(createContentIntent(false));
                mBuilder.setDefaults(android.app.Notification.DEFAULT_ALL);
                // Same id as the inbox version, so a later message in this room replaces this
                // notification.
                notificationManager.notify(Integer.parseInt(pushData.chatId), mBuilder.build());
            }

        } else if (pushData.type.equalsIgnoreCase("2")) {

            Gson gson = new Gson();
            // The "details" entry must itself be a JSON string; getString throws JSONException
            // when it is missing, which ends this push before anything is shown.
            JSONObject jsonObject = new JSONObject(data);
            String detailStr = jsonObject.getString("details");

            JSONObject detailsJson = new JSONObject(detailStr);
            // Gson maps the details object onto JobChatInfo; this type uses only its job id and
            // job title.
            JobChatInfo details = gson.fromJson(detailsJson.toString(), JobChatInfo.class);
            Intent intent = new Intent(getApplicationContext(), JobDetailsActivity.class);
            intent.putExtra("TYPE", pushData.type);
            intent.putExtra("JOB_ID", details.getJobId());
            notifier.showMessage(details.getJobTitle(), messageBody, "10.00", intent);
        } else if (pushData.type.equalsIgnoreCase("11")) {

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(data);
            String detailStr = jsonObject.getString("details");

            JSONObject detailsJson = new JSONObject(detailStr);
            JobChatInfo details = gson.fromJson(detailsJson.toString(), JobChatInfo.class);
            // Employer pushes open the employer screen keyed by the employer id from details.
            Intent intent = new Intent(getApplicationContext(), EmployerDetailActivity.class);
            intent.putExtra("EMP_ID", details.getEmpId());
            notifier.showMessage(details.getJobTitle(), messageBody, "10.00", intent);
        } else if (pushData.type.equalsIgnoreCase("12")) {

            Gson gson = new Gson();
            JSONObject jsonObject = new JSONObject(data);
            String detailStr = jsonObject.getString("details");

            JSONObject detailsJson = new JSONObject(detailStr);
            JobChatInfo details = gson.fromJson(detailsJson.toString(), JobChatInfo.class);
            // Candidate pushes open the candidate screen keyed by the user id from details.
            Intent intent = new Intent(getApplicationContext(), CandidateDetailActivity.class);
            intent.putExtra("USER_ID", details.getUserId());
            notifier.showMessage(details.getJobTitle(), messageBody, "10.00", intent);
        }
    }

    /**
     * Builds the tap action for chat notifications: HomeActivity receives the whole payload as
     * "jsondata" along with isGroup. CLEAR_TOP with SINGLE_TOP brings a running HomeActivity
     * forward instead of stacking another. optInt gives request code 0 when chatRoomId is missing
     * or not a number.
     */
    private PendingIntent createContentIntent(boolean isGroupPush) {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.putExtra("from", "notification");
        notificationIntent.putExtra("isGroup", isGroupPush ? "1" : "0");
        notificationIntent.putExtra("jsondata", payload.toString());
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code is the chat id, so each chat has its own PendingIntent: FLAG_UPDATE_CURRENT
        // puts these extras into that chat's one, and FLAG_ONE_SHOT lets it fire only once.
        return PendingIntent.getActivity(this, payload.optInt("chatRoomId"),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Copies the routing fields of a push into PushMessageData. Only "type" is required: getString
     * throws when it is absent, the error is logged and null is returned. Every other field
     * defaults to "" through optString.
     */
    private PushMessageData parseMessage(JSONObject js) {
        PushMessageData pushMessageData = null;
        try {
            String type = js.getString("type"), empId, chatId, userType, userId, message, msgId, media_file, datetime;
            empId = js.optString("EmpId");
            userType = js.optString("UserType");
            userId = js.optString("UserId");
            message = js.optString("message");
            chatId = js.optString("chatRoomId");
            msgId = js.optString("msgId");
            media_file = js.optString("media_file");
            datetime = js.optString("createdAt");

            pushMessageData = new PushMessageData();
            pushMessageData.empId = empId;
            pushMessageData.chatId = chatId;
            pushMessageData.userType = userType;
            pushMessageData.userId = userId;
            pushMessageData.media_file = media_file;
            pushMessageData.message = message;
            pushMessageData.msgId = msgId;
            pushMessageData.datetime = datetime;
            pushMessageData.type = type;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushMessageData;
    }

    /**
     * Plays the bundled sound through RingtoneManager; any failure, a null Ringtone included, is
     * only logged.
     */
    public void playSound() {
        try {
            Uri notification = Uri.parse("android.resource://" + getPackageName() + "/raw/jobapp_sound");
            Ringtone r = RingtoneManager.getRingtone(this, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks Firebase for the current token and saves it to preferences, as onNewToken does.
     */
    public static void updateToken(final JobApp app) {
        // Runs asynchronously: the preference is written only on success, and a failed request
        // leaves the stored token unchanged.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                app.getPreferences().setFcmToken(token);
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stores the new token in the same AppPreferences setting that updateToken writes.
        tokenStore = new AppPreferences(this);
        tokenStore.setFcmToken(token);
        Log.e(MyFirebaseMessagingService.class.getSimpleName(), "FCM token refreshed");
    }


}
