/*
 * Posts notifications for job, employer and candidate pushes. showMessage forwards to
 * showNotification, which wraps the target Intent in a PendingIntent and picks a layout:
 * big-picture when an image URL downloads to a bitmap, big-text otherwise. Both layouts stamp the
 * notification with the parsed timeStamp, use the bundled jobapp_sound and take a fresh id from
 * the clock, so notifications add up instead of replacing each other. The shared iconResId field
 * is set by each layout method just before it builds.
 */
package com.lorlavik.jobapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.lorlavik.jobapp.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class NotificationHelper {

    /**
     * Channel named by every builder here; showTextNotification registers it on Android 8+ with
     * high importance.
     */
    String channelId = "JobApp";


    private Context context;
    private int iconResId;

    /**
     * Package-private; MyFirebaseMessagingService creates one per push with the service as
     * context.
     */
    NotificationHelper(Context context) {
        this.context = context;
    }


    /**
     * Fetches and decodes an image on the calling thread. It returns null on an I/O error, and
     * decodeStream also gives null for data it cannot decode, so the caller falls back to text.
     */
    private Bitmap downloadBitmap(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }
    }


    /**
     * The expanded view shows the bitmap under the title; the summary goes through Html.fromHtml
     * so that markup tags are not shown as text.
     */
    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconResId = R.drawable.ic_nofification;
        } else {
            iconResId = R.mipmap.ic_launcher;
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);


        builder.setSmallIcon(iconResId);
        builder.setTicker(title);
        builder.setWhen(0);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(resultPendingIntent);
        builder.setSound(alarmSound);
        builder.setStyle(bigPictureStyle);
        // This later setWhen replaces the 0 set above; timeStamp must be decimal milliseconds, or
        // parseLong throws NumberFormatException.
        builder.setWhen(Long.parseLong(timeStamp));
        builder.setSmallIcon(iconResId);
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
        builder.setContentText(message);
        Notification notification = builder.build();


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Casting the millisecond clock to int keeps only its low 32 bits; two posts in the same
        // millisecond share an id, and the later one replaces the earlier.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }


    /**
     * Needs a non-empty message; a null or empty imageUrl selects the text layout straight away.
     */
    private void showNotification(final String title, final String message, final String timeStamp, final Intent intent, final String imageUrl) {

        if (TextUtils.isEmpty(message))
            return;


        // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity and clears
        // the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // A request code from the clock, like the notification id, gives each notification its own
        // PendingIntent and extras.
        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
        // Built from the raw resource id under a fixed package name, so the URI resolves only for
        // com.lorlavik.jobapp.
        final Uri alarmSound = Uri.parse("android.resource://com.lorlavik.jobapp/" + R.raw.jobapp_sound);

        // an image URL that is not a valid web URL shows nothing
        if (!TextUtils.isEmpty(imageUrl)) {
            // A URL longer than four characters that matches Patterns.WEB_URL is downloaded; a
            // failed download falls back to the text layout.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, notification, title, message, timeStamp, resultPendingIntent, alarmSound);
                } else {

                    showTextNotification(notification, title, message, timeStamp, resultPendingIntent, alarmSound);

                }
            }
        } else {
            showTextNotification(notification, title, message, timeStamp, resultPendingIntent, alarmSound);
        }
    }

    private void showTextNotification(NotificationCompat.Builder builder, String title, String message, String timeStamp, PendingIntent resultPendingIntent, Uri alarmSound) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            iconResId = R.drawable.ic_nofification;
        } else {
            iconResId = R.mipmap.ic_launcher;
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(message);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId);
        notification.setAutoCancel(true);
        notification.setContentTitle(title);
        notification.setContentIntent(resultPendingIntent);
        notification.setSound(alarmSound);
        notification.setStyle(inboxStyle);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        // This second setStyle replaces the inbox style, so the expanded view shows the whole
        // message as big text.
        notification.setStyle(bigTextStyle);
        notification.setWhen(Long.parseLong(timeStamp));
        notification.setSmallIcon(iconResId);
        notification.setBadgeIconType(iconResId);
        notification.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconResId));
        notification.setContentText(message);
        notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        notification.setColor(context.getResources().getColor(R.color.colorPrimary));
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registers the channel before posting. Once a channel exists, Android keeps its sound and
        // importance, so changes to these settings only apply where the channel is new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
            CharSequence adminChannelName = "Jobs App Default Notification";
            NotificationChannel adminChannel = new NotificationChannel(channelId, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
            adminChannel.setShowBadge(true);
            adminChannel.setSound(alarmSound, audioAttributes);
            notificationManager.createNotificationChannel(adminChannel);
        }
        // Same clock-based id scheme as the big-picture path, so each call adds a notification.
        notificationManager.notify((int) System.currentTimeMillis(), notification.build());
    }

    /**
     * Shows a notification without image; the given timeStamp is ignored and the current time is used.
     */
    void showMessage(String title, String message, String timeStamp, Intent intent) {
        showNotification(title, message, String.valueOf(new Date().getTime()), intent, null);
    }


}
