/*
 * Turns each incoming Firebase data message into a big-picture notification. onMessageReceived
 * parses the "price" data entry as JSON, downloads the bitmap at its "image" URL, and passes the
 * bitmap with the "message" text to showNotification. showNotification posts the notification,
 * plays a bundled sound, and sets a tap action that opens DashBoardActivity with action 2. Any
 * failure along the way is logged and no notification appears, whether it is a missing entry, bad
 * JSON or a failed download.
 */
package com.lorbevo.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Lorbevo.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getData());
        try {
            // the "price" entry holds a JSON object with the image URL and the message text
            String priceJson = remoteMessage.getData().get("price");
            JSONObject notificationData = new JSONObject(priceJson);
            // The image is downloaded synchronously inside onMessageReceived, so the notification
            // is posted only after the whole download finishes.
            HttpURLConnection connection = (HttpURLConnection) new URL(notificationData.getString("image")).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is passed on
            // unchanged as the notification's big picture.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            showNotification(myBitmap, notificationData.getString("message"));

        } catch (Exception ex) {
            Log.e(TAG, "No notification shown", ex);
        }
    }

    public void showNotification(Bitmap thumbnail, String message) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent chatIntent = new Intent(getApplicationContext(), DashBoardActivity.class);
        chatIntent.putExtra("action", 2);
        // CLEAR_TOP together with SINGLE_TOP reuses a running DashBoardActivity and clears
        // anything above it, delivering this intent to it instead of stacking a new instance.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are updated to the latest ones; here the extras are always action 2.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, chatIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        long when = System.currentTimeMillis();

        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.conclusion);
        Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle("Lorbevo")
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(when)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(thumbnail).setSummaryText(message))
                .build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The sound is played directly through MediaPlayer at the moment of posting, separately
        // from any sound attached to the notification.
        MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.conclusion);
        // The player is released once the sound has played.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mediaPlayer.start();
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The id is the current time in milliseconds cast to int, which keeps only the low 32
        // bits. Each message therefore gets its own notification rather than replacing the last
        // one, unless two arrive within the same millisecond.
        int notifId = (int) Calendar.getInstance().getTimeInMillis();

        notificationManager.notify(notifId, notification);


    }
}
