// Small stand-in for the Firebase Realtime Database library, written for this project.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * A path into the JSON file. Each listener gets one snapshot of the node, read when it is added.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads and parses the file now, then posts onDataChange, or onCancelled when the file cannot
     * be read or parsed or the path is missing, to the main thread.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        String file = System.getProperty("firebase.database.file", "stubs/database.json");
        // The file is read once, on the calling thread, and later changes to it never reach the
        // listener, unlike Firebase.
        try (Scanner scanner = new Scanner(new File(file), "UTF-8")) {
            Object node = new JSONObject(scanner.useDelimiter("\\A").next());
            for (String key : path.split("/")) {
                if (key.isEmpty()) {
                    continue;
                }
                node = node instanceof JSONArray
                        ? ((JSONArray) node).opt(Integer.parseInt(key))
                        : ((JSONObject) node).opt(key);
                // For a missing path, Firebase delivers a snapshot with a null value, but this
                // stub cancels instead.
                if (node == null) {
                    throw new IOException("No data at " + path);
                }
            }
            final DataSnapshot snapshot = new DataSnapshot(node);
            handler.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            final DatabaseError error = DatabaseError.fromException(e);
            handler.post(() -> listener.onCancelled(error));
        }
        return listener;
    }
}
