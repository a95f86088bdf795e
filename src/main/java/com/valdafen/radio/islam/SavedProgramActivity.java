/*
 * Finds the .mp3 recordings in the folder named after the app on external storage, sorts them
 * newest first by modification time and lists their file names. Tapping a row wraps that file in a
 * Radio and sends AudioPlayerService a stop request, then a play request. The sorted files array
 * is shared by the names shown and by the click listener, so a row's position picks the same file
 * in both.
 */
package com.valdafen.radio.islam;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.util.Util;
import com.valdafen.radio.islam.pojo.Radio;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the recordings (.mp3 files in the app folder on external storage), newest first, and plays
 * a tapped one through AudioPlayerService as a "recorded" station.
 */
public class SavedProgramActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_program);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        File[] found = dir.listFiles((d, name) -> name.endsWith(".mp3"));
        // listFiles returns null when the folder is missing or cannot be read. The empty array
        // keeps the sort, the list and the empty check working, and tvNoFile is then shown.
        final File[] files = found == null ? new File[0] : found;
        // Comparing b against a gives descending order, so a file changed at 2000 ms sorts before
        // one changed at 1000 ms.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }

        ListView lvSavedFiles = findViewById(R.id.lvSavedFiles);
        lvSavedFiles.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // The position indexes files directly because names was filled from files in the same
        // order.
        lvSavedFiles.setOnItemClickListener((parent, view, position, id) -> play(files[position]));
        findViewById(R.id.tvNoFile).setVisibility(files.length == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops what the service plays, then starts the file 100 ms later, as MainActivity does when
     * it switches stations.
     */
    private void play(File file) {
        Radio radio = new Radio();
        radio.setName(file.getName());
        // The file: URI of the recording fills the url field that stations use for their stream
        // address.
        radio.setUrl(Uri.fromFile(file).toString());
        radio.setBand(getString(R.string.recorded_program));
        radio.setCategory("recorded");
        radio.setLogo("");

        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        stopIntent.putExtra("stop", true);
        startService(stopIntent);

        Intent playIntent = new Intent(this, AudioPlayerService.class);
        playIntent.putExtra("radio", radio);
        // Util.startForegroundService calls startForegroundService on platforms that require it
        // and startService on older ones. The Handler posts to this thread's looper, which is the
        // main one.
        new Handler().postDelayed(() -> Util.startForegroundService(this, playIntent), 100);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
