package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Firebase's DatabaseReference: one path of the in-memory FirebaseDatabase.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;
    private final Set<ValueEventListener> listeners = new CopyOnWriteArraySet<>();

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Stores the value at this path; null removes it.
     */
    public void setValue(Object value) {
        if (value == null) {
            database.values.remove(path);
        } else {
            database.values.put(path, value);
        }
    }

    /**
     * On the main looper, delivers what is stored at this path, or onCancelled when nothing is.
     * A listener removed before then hears nothing.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.remove(listener)) {
                return;
            }
            Object value = database.values.get(path);
            // Firebase gives onDataChange with an empty snapshot for missing data; here
            // onCancelled comes instead.
            if (value == null) {
                listener.onCancelled(new DatabaseError("No data at " + path));
            } else {
                listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }
}
