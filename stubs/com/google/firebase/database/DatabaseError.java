// Small stand-in for the Firebase Realtime Database library, written for this project.
package com.google.firebase.database;

/**
 * Why a read failed: the file could not be read or parsed, or the path is missing.
 */
public class DatabaseError {
    /**
     * Unlike Firebase's DatabaseError, there is no error code here.
     */
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(String.valueOf(e.getMessage()));
    }

    public String getMessage() {
        return message;
    }
}
