package com.google.firebase.database;

/**
 * Stand-in for Firebase's ValueEventListener: hears the value read at a path.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
