/*
 * Stores favourite station ids as a string set under one key in a private SharedPreferences file,
 * so every Utilities instance sees the same marks. It also creates a folder under external
 * storage.
 */
package com.valdafen.radio.islam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the favourite stations in SharedPreferences, so the marks last across starts,
 * and makes the app folder on external storage.
 */
public class Utilities {
    private static final String KEY_FAVOURITES = "favourites";
    private final SharedPreferences preferences;

    public Utilities(Context context) {
        // Every instance opens the same file, so a mark set through one instance is read by any
        // other.
        preferences = context.getSharedPreferences("radio_favourites", Context.MODE_PRIVATE);
    }

    /**
     * Makes the folder name under the external storage directory. True if it exists afterwards.
     */
    public static boolean createDirIfNotExists(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), name);
        // Checking isDirectory first returns true for an existing folder, where mkdirs would
        // report false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public boolean isFavourite(int id) {
        // Ids are stored as decimal strings, so station 7 is looked up as "7".
        return preferences.getStringSet(KEY_FAVOURITES, new HashSet<>()).contains(String.valueOf(id));
    }

    public void setFavourite(int id, boolean fav) {
        // The set returned by getStringSet must not be changed, so a copy is stored.
        Set<String> ids = new HashSet<>(preferences.getStringSet(KEY_FAVOURITES, new HashSet<>()));
        if (fav) {
            ids.add(String.valueOf(id));
        } else {
            ids.remove(String.valueOf(id));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // isFavourite sees the change straight away.
        preferences.edit().putStringSet(KEY_FAVOURITES, ids).apply();
    }
}
