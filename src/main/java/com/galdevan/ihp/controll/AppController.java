/*
 * Application subclass whose onCreate runs once per process before any activity. It records itself
 * as a static instance for code that has no Context at hand, and plants a Timber debug tree only
 * in debug builds. On Android 8 and later it registers the notification channel. It also lets
 * Glide load images from a Firebase StorageReference.
 */
package com.galdevan.ihp.controll;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.bumptech.glide.Glide;
import com.galdevan.ihp.BuildConfig;
import com.galdevan.ihp.R;
import com.google.firebase.storage.StorageImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

import timber.log.Timber;

public class AppController extends Application {
    /**
     * Set in onCreate; getInstance returns null until then.
     */
    private static AppController mInstance;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so that code reaching the app through getInstance, such as
        // PrefUtils, finds it.
        mInstance = this;
        if (BuildConfig.DEBUG) {
            Timber.plant(new Timber.DebugTree());
        }
        // Push notifications are posted on this channel (MyFirebaseMessagingService).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            // Creating a channel whose id already exists does not duplicate it, so this can run on
            // every start.
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Chat photos are loaded with Glide straight from their StorageReference.
        Glide.get(this).getRegistry().append(StorageReference.class, InputStream.class, new StorageImageLoader.Factory());
    }
}
