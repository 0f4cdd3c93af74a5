package com.google.firebase.database;

/**
 * Stand-in for Firebase's DataSnapshot: the value read at a path.
 */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
