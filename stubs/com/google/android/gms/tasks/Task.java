package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play services' Task: a result that its listeners hear on the main looper, whether
 * they were added before or after it came.
 */
public class Task<TResult> {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TResult>> successListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    /**
     * Completes the task; its success listeners are called on the main looper.
     */
    public synchronized void setResult(TResult result) {
        this.result = result;
        complete = true;
        deliver();
    }

    public synchronized Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        successListeners.add(listener);
        if (complete) {
            deliver();
        }
        return this;
    }

    /**
     * The stand-in tasks (in-memory work) cannot fail, so a failure listener is never called.
     */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    private void deliver() {
        final List<OnSuccessListener<? super TResult>> listeners = new ArrayList<>(successListeners);
        successListeners.clear();
        final TResult value = result;
        main.post(() -> {
            for (OnSuccessListener<? super TResult> listener : listeners) {
                listener.onSuccess(value);
            }
        });
    }
}
