// Small stand-in for the Firebase Realtime Database library, written for this project.
package com.google.firebase.database;

/**
 * Receives the data at a reference, or the reason it could not be read.
 */
public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
