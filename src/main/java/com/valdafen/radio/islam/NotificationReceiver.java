/*
 * Handles the three custom broadcast actions sent from notifications: stopping playback, playing a
 * pushed station and opening the app.
 */
package com.valdafen.radio.islam;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.valdafen.radio.islam.STOP_ACTION".equals(action)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                // Cancels notification 108 and ends the process whose id came in the processId
                // extra; if the extra is missing, the id is 0.
                notificationManager.cancel(108);
                int processID = intent.getIntExtra("processId", 0);
                Process.killProcess(processID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("com.valdafen.radio.islam.PLAY_ACTION".equals(action)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Clears the push notification by MessagingService's id, then starts
                // WelcomeActivity in a new, cleared task with the position string. CLEAR_TASK
                // works only together with NEW_TASK.
                notificationManager.cancel(MessagingService.NOTIFICATION_ID);
            }
            Intent activityIntent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
            activityIntent.putExtra("position", intent.getStringExtra("position"));
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(activityIntent);

        } else if ("com.valdafen.radio.islam.OPEN_ACTION".equals(action)) {
            Intent activityIntent = new Intent(context, WelcomeActivity.class);
            // A receiver context has no task of its own to start the activity in
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }
    }
}
