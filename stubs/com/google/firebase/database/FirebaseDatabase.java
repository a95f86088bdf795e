// Small stand-in for the Firebase Realtime Database library, written for this project.
package com.google.firebase.database;

/**
 * Entry point of the database. Every reference reads the JSON file named by the system property
 * "firebase.database.file" (default "stubs/database.json").
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * The path is slash-separated and counted from the root of the JSON file.
     */
    public DatabaseReference getReference(String path) {
        // Firebase rejects paths containing '.', '#', '$', '[' or ']', but this never does.
        return new DatabaseReference(path);
    }
}
