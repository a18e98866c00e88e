/*
 * Receives Firebase Cloud Messaging pushes and shows each one as a system notification that opens
 * MainActivity when tapped. onMessageReceived passes the message to sendNotification.
 * sendNotification stores the NotificationManager in a field and then registers the channel with
 * createNotificationChannel, which reads that field, so the assignment must come first. It then
 * builds one of two layouts, chosen by whether the push carries an image URL; with an image,
 * getBitmapFromURL downloads it synchronously for a big-picture style.
 */
package com.talvaza.jkmart.pnotif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NService extends FirebaseMessagingService {

    NotificationManager notificationManager;
    /**
     * Channel id used by createNotificationChannel and by both builders; on Android 8.0 and later
     * a notification is posted to the channel with this id.
     */
    String notification_CId = "PUSH";
    String notification_CName = "Go Notification";
    String notification_CDesc = "Notify Me";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        sendNotification(message);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
    }

    /**
     * Blocks while connecting and reading, so it needs a background thread;
     * FirebaseMessagingService calls onMessageReceived on one. A malformed URL or a failed
     * connection returns null, as does data that BitmapFactory cannot decode.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    private void sendNotification(RemoteMessage message) {
        Log.e("NService","::"+message.toString());
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task. It closes the
        // activities above it and passes the intent to onNewIntent instead of starting another
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        // setup notification
        NotificationCompat.Builder notificationBuilder;
        // Both branches share title, body, sound, vibration, tap action and priority;
        // setAutoCancel(false) keeps the notification in place after it is tapped.
        if (message.getNotification().getImageUrl() != null) {
            // Vibration pattern in milliseconds: wait 1000, vibrate 1000, pause 1000, vibrate
            // 1000, pause 1000. bigLargeIcon(null) hides the large icon while the picture is
            // expanded.
            notificationBuilder = new NotificationCompat.Builder(this, notification_CId)
                    .setSmallIcon(R.drawable.logo)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setContentTitle(message.getNotification().getTitle())
                    .setSound(notificationSound)
                    .setContentText(message.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromURL(message.getNotification().getImageUrl().toString())).bigLargeIcon(null))
                    .setAutoCancel(false);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, notification_CId)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(message.getNotification().getTitle())
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setSound(notificationSound)
                    .setContentText(message.getNotification().getBody())
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLargeIcon(null)
                    .setAutoCancel(false);
        }


        // nextInt(1001) yields an id from 0 to 1000 inclusive; notify() with an id still on screen
        // replaces that entry rather than adding a second one.
        int notificationId = new Random().nextInt(1000 - 0 + 1) + 0;
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Channels exist only on Android 8.0 (API 26) and later, where the channel's
     * IMPORTANCE_DEFAULT, not the builder's PRIORITY_HIGH, decides how the notification alerts.
     * Creating an id that already exists keeps a single channel.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(notification_CId, notification_CName, importance);
            notificationChannel.setDescription(notification_CDesc);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
