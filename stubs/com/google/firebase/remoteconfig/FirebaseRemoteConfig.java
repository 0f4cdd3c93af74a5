package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Remote Config: in-memory values set through setDefaults (no config
 * service here, so a fetch brings nothing new); a fetch answers at once, or after the fetch time
 * that a test sets to play a slow service.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long fetchMillis;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Main-looper time a fetch takes from now on; 0 (the start value) answers at once.
     */
    public void setFetchMillis(long fetchMillis) {
        this.fetchMillis = fetchMillis;
    }

    public void setDefaults(Map<String, Object> defaults) {
        values.putAll(defaults);
    }

    /**
     * Succeeds after the fetch time; the task's listeners hear it on the main looper.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Log.d("FirebaseRemoteConfig", "fetch, cache expiration " + cacheExpirationSeconds
                + " s, developer mode " + settings.isDeveloperModeEnabled());
        Task<Void> task = new Task<>();
        if (fetchMillis == 0) {
            task.setResult(null);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() -> task.setResult(null), fetchMillis);
        }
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
