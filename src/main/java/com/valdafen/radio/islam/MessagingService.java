/*
 * Turns Firebase Cloud Messaging data payloads into one app notification. The url, body, image and
 * position keys decide where a tap leads, the text shown, an optional big picture and an optional
 * Play action. The notification is posted at once and posted again under the same id when Glide
 * delivers the image, so the picture version replaces the plain one. The Play action broadcasts to
 * NotificationReceiver, which clears this notification and opens the welcome screen with the given
 * position.
 */
package com.valdafen.radio.islam;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {
    /**
     * The channel is created on Android 8 and later inside onMessageReceived, and
     * onMessageReceived builds its notifications on it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "islamictune_00";
    public static final String NOT_KEY_MSG = "_push_";
    /**
     * Shared with NotificationReceiver, which cancels this notification when Play is tapped.
     * Reusing one id means each new push replaces the last.
     */
    public static final int NOTIFICATION_ID = 101;

    private static final String TAG = "InstanceIDService";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Only notes that the token changed; the token value is not logged.
        Log.d(TAG, "Refreshed token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data map is read, so fields outside it are not used.
        Intent activityIntent;
        // The url key takes priority: a tap opens it with ACTION_VIEW in whichever app handles it,
        // and body is then only shown, not passed on.
        if (remoteMessage.getData().containsKey("url")) {
            activityIntent = new Intent(Intent.ACTION_VIEW);
            activityIntent.setData(Uri.parse(remoteMessage.getData().get("url")));
        } else {
            // Without url, WelcomeActivity receives body under NOT_KEY_MSG, and CLEAR_TOP drops
            // activities above an existing instance.
            activityIntent = new Intent(this, WelcomeActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activityIntent.putExtra(NOT_KEY_MSG, remoteMessage.getData().get("body"));
        }

        // FLAG_ONE_SHOT makes the tap intent usable only once. FLAG_UPDATE_CURRENT gives an
        // untapped earlier one this message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, activityIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setColor(0xff36b4a7)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(remoteMessage.getData().get("body"))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                        R.drawable.ic_notification))
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. Creating an existing channel again on each message
        // only refreshes its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(getColor(R.color.colorPrimary));
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Loads the image URL asynchronously. If the image is missing or fails to load, the plain
        // notification stays, since only onResourceReady posts.
        Glide.with(this)
                .asBitmap()
                .load(remoteMessage.getData().get("image"))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                                .bigPicture(resource)
                                .setSummaryText(remoteMessage.getData().get("body"));
                        notificationBuilder.setStyle(style);

                        // Uses the same id as the plain notification, so this replaces it in place
                        // with the picture expanded.
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
        // The Glide target shares this builder, so a picture that arrives after this point also
        // carries the Play action.
        if (remoteMessage.getData().containsKey("position")) {
            Intent intent = new Intent("com.valdafen.radio.islam.PLAY_ACTION");
            intent.putExtra("position", remoteMessage.getData().get("position"));
            intent.setClass(getApplicationContext(), NotificationReceiver.class);

            // Request code NOTIFICATION_ID with FLAG_CANCEL_CURRENT cancels any earlier Play
            // intent, so only the newest position is delivered.
            PendingIntent playPendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.addAction(R.drawable.ic_play_button, "Play", playPendingIntent);
        }
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());

    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


}
