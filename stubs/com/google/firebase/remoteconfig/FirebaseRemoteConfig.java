package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config: in-memory values set through setDefaults (no config
 * service here, so a fetch brings nothing new).
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public void setDefaults(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    /**
     * Succeeds at once; the task's listeners hear it on the main looper.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d("FirebaseRemoteConfig", "fetch, cache expiration " + cacheExpirationSeconds
                + " s, developer mode " + settings.isDeveloperModeEnabled());
        Task<Void> task = new Task<>();
        task.setResult(null);
        return task;
    }

    /**
     * Nothing newer than the stored values is ever fetched, so there is nothing to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * The stored value as text, or "" when there is none.
     */
    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
