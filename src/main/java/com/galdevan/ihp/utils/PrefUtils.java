package com.galdevan.ihp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdevan.ihp.controll.AppController;

/** Small values kept in the app's preferences. */
public class PrefUtils {
    private static final String PREFS = "ihp_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Kept where ApiHelper and SessionManager read the push token. */
    public static void saveLastFcmToken(String token) {
        AppController.getInstance().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .edit().putString("regId", token).apply();
    }

    public static void saveUserChannelId(String channelId) {
        saveString("user_channel_id", channelId);
    }

    /** The signed-in user's display name, stamped on the chat messages they send. */
    public static String getName(Context context) {
        return prefs(context).getString("name", "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs(AppController.getInstance()).getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        prefs(AppController.getInstance()).edit().putString(key, value).apply();
    }
}
