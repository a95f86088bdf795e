/*
 * Shows an optional push message and then subscribes to the "stations" node of the Firebase
 * database. When the data arrives, each child becomes a Radio, its fav mark is set from the ids
 * stored by Utilities, and MainActivity is started with the list, an optional start position and
 * this process id. This activity then finishes. On a database error MainActivity is started with
 * no list. Both paths build their intent through mainIntent, so the pid extra is always present.
 */
package com.valdafen.radio.islam;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.valdafen.radio.islam.pojo.Radio;
import com.valdafen.radio.islam.utils.Utilities;

import java.util.ArrayList;

/**
 * Launcher screen. Shows a push message if it was opened with one, loads the stations from the
 * database, marks the favourites and hands everything to MainActivity, then closes.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        String message = getIntent().getStringExtra(MessagingService.NOT_KEY_MSG);
        if (message != null) {
            ((TextView) findViewById(R.id.tvMessage)).setText(message);
        }

        // Firebase must be initialised before FirebaseDatabase.getInstance on the next line.
        FirebaseApp.initializeApp(this);
        FirebaseDatabase.getInstance().getReference("stations").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Utilities utilities = new Utilities(WelcomeActivity.this);
                ArrayList<Radio> radioList = new ArrayList<>();
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    Radio radio = d.getValue(Radio.class);
                    // The mark comes from this device's preferences and overwrites whatever the
                    // database holds for fav.
                    radio.setFav(utilities.isFavourite(radio.getId()) ? 1 : 0);
                    radioList.add(radio);
                }
                Intent intent = mainIntent();
                intent.putParcelableArrayListExtra("radio_array", radioList);
                // A push's Play action brings the station's index as a String; MainActivity
                // reads an int.
                String position = getIntent().getStringExtra("position");
                if (position != null) {
                    // Integer.parseInt turns "3" into 3, and a string that is not a number throws.
                    intent.putExtra("position", Integer.parseInt(position));
                }
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so Back from
                // MainActivity does not return here.
                finish();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Without "radio_array" MainActivity shows its no-item message.
                startActivity(mainIntent());
                finish();
            }
        });
    }

    private Intent mainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // MainScreenTest checks that the last Back on the main screen kills the process with this
        // id.
        intent.putExtra("processId", android.os.Process.myPid());
        return intent;
    }
}
