/*
 * Process-wide holder of session state. Two public fields record the activity and chat channel
 * currently in front, and screens set and clear them directly. Typed getters and setters cover the
 * private "session" preferences file, which holds the email and every discovery filter, while the
 * push token is read from the separate "ah_firebase" file. Setters use apply, so the next getter
 * sees the new value at once and the disk write happens in the background. Each getter returns a
 * fixed default when nothing was stored.
 */
package com.galdevan.ihp.controll;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps about the current session: the screen and chat channel in front, the push
 * token, the user's email and the discovery filters, the last three in preferences.
 */
public class SessionManager {
    private static SessionManager mInstance;

    public Activity currentActivity;
    /**
     * Holds the open chat's id while its screen is started and goes back to null when that screen
     * stops, as ChatTest checks.
     */
    public String currentChatChannelId;

    private final Context mContext;
    /**
     * The "session" file, which holds the email and all discovery filters.
     */
    private final SharedPreferences mPrefs;

    private SessionManager(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static synchronized SessionManager getInstance(Context context) {
        // The cache is keyed on the application context, so the singleton never holds on to an
        // activity.
        Context app = context.getApplicationContext();
        // A new instance is built on first use and whenever the application context differs from
        // the cached one; otherwise every caller gets the same object.
        if (mInstance == null || mInstance.mContext != app) {
            mInstance = new SessionManager(app);
        }
        return mInstance;
    }

    /** The push token that PrefUtils.saveLastFcmToken stored, or "" before one arrives. */
    public String getDeviceToken() {
        // This reads its own file rather than mPrefs, so values in "session" and the token are
        // stored apart.
        return mContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", "");
    }

    public String getEmail() {
        return mPrefs.getString("email", "");
    }

    public String getDiscoveryAddress() {
        return mPrefs.getString("discovery_address", "");
    }

    public void setDiscoveryAddress(String address) {
        mPrefs.edit().putString("discovery_address", address).apply();
    }

    public float getDiscoveryLat() {
        // Latitude and longitude both read 0f until a place is stored.
        return mPrefs.getFloat("discovery_lat", 0f);
    }

    public void setDiscoveryLat(float lat) {
        mPrefs.edit().putFloat("discovery_lat", lat).apply();
    }

    public float getDiscoveryLng() {
        return mPrefs.getFloat("discovery_lng", 0f);
    }

    public void setDiscoveryLng(float lng) {
        mPrefs.edit().putFloat("discovery_lng", lng).apply();
    }

    /** In miles; 25, the default, means any distance. */
    public float getDiscoveryDistance() {
        return mPrefs.getFloat("discovery_distance", 25f);
    }

    public void setDiscoveryDistance(float distance) {
        mPrefs.edit().putFloat("discovery_distance", distance).apply();
    }

    /** An index into AppConfig.KDogSize, or -1 for any size. */
    public int getDiscoverySize() {
        return mPrefs.getInt("discovery_size", -1);
    }

    public void setDiscoverySize(int size) {
        mPrefs.edit().putInt("discovery_size", size).apply();
    }

    /** An index into AppConfig.KDogEnergies, or -1 for any energy. */
    public int getDiscoveryEnergy() {
        return mPrefs.getInt("discovery_energy", -1);
    }

    public void setDiscoveryEnergy(int energy) {
        mPrefs.edit().putInt("discovery_energy", energy).apply();
    }

    public int getDiscoveryFirstAge() {
        // Both age bounds read 0 until set.
        return mPrefs.getInt("discovery_first_age", 0);
    }

    public void setDiscoveryFirstAge(int age) {
        mPrefs.edit().putInt("discovery_first_age", age).apply();
    }

    public int getDiscoveryLastAge() {
        return mPrefs.getInt("discovery_last_age", 0);
    }

    public void setDiscoveryLastAge(int age) {
        mPrefs.edit().putInt("discovery_last_age", age).apply();
    }

    /** A breed's id, or -1 for any breed. */
    public int getDiscoveryBreed() {
        return mPrefs.getInt("discovery_breed", -1);
    }

    /**
     * PBreedsActivity writes this id and the breed name together on each pick.
     */
    public void setDiscoveryBreed(int breed) {
        mPrefs.edit().putInt("discovery_breed", breed).apply();
    }

    public String getDiscoveryBreedName() {
        return mPrefs.getString("discovery_breed_name", "");
    }

    public void setDiscoveryBreedName(String name) {
        mPrefs.edit().putString("discovery_breed_name", name).apply();
    }

    /** Comma-separated, like the temperaments and interests. */
    public String getDiscoveryAllergy() {
        return mPrefs.getString("discovery_allergy", "");
    }

    public void settDiscoveryAllergy(String allergy) {
        mPrefs.edit().putString("discovery_allergy", allergy).apply();
    }

    public String getDiscoveryTemperament() {
        return mPrefs.getString("discovery_temperament", "");
    }

    public void settDiscoveryTemperament(String temperament) {
        mPrefs.edit().putString("discovery_temperament", temperament).apply();
    }

    public String getInterests() {
        return mPrefs.getString("discovery_interests", "");
    }

    public void setInterests(String interests) {
        mPrefs.edit().putString("discovery_interests", interests).apply();
    }
}
