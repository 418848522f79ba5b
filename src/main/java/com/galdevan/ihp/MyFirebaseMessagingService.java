/*
 * Handles Firebase Cloud Messaging callbacks. New registration tokens are saved through PrefUtils.
 * An incoming message that carries a notification payload is shown as a system notification that
 * opens WelcomeActivity when tapped. Messages without a notification payload are only logged.
 */
package com.galdevan.ihp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galdevan.ihp.utils.PrefUtils;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";

    /**
     * Called when a new FCM registration token is generated; the token is stored in preferences.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);

        Timber.tag("BRX").d("refreshedToken received");
        PrefUtils.saveLastFcmToken(refreshedToken);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Logs the message type and the data map at debug level. Despite the "From" label, the
        // sender is not logged.
        Log.d(TAG, "From: " + remoteMessage.getMessageType());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages return here without showing anything.
        if (notification != null) {
            sendNotification(notification.getTitle(), notification.getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if WelcomeActivity is already in the task, the activities
        // above it are finished instead of a new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 combined with FLAG_UPDATE_CURRENT reuses a single PendingIntent each time
        // and replaces its extras, rather than creating a new one per notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{500, 500, 500, 500, 500})
                        .setLights(Color.BLUE, 1, 1)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so each new message replaces the one already shown.
        if (notificationManager != null)
            notificationManager.notify(0, notificationBuilder.build());
    }
}
