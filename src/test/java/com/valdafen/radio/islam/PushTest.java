/*
 * Pushes are fed straight into MessagingService.onMessageReceived, and the resulting notification
 * is read back from the shadow NotificationManager; its content and action PendingIntents are then
 * inspected or fired. The Play path continues into the launcher: the intent the receiver starts is
 * itself launched through AppStart, and the station MainActivity plays is compared with the list
 * it was given. The remaining tests call NotificationReceiver.onReceive directly with an action
 * string and read the started activity, the removed notification or the recorded kill.
 */
package com.valdafen.radio.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.valdafen.radio.islam.pojo.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;

/**
 * A push becomes a notification whose tap opens its link or shows its text, and whose Play action
 * goes through NotificationReceiver and the launcher to play the pushed station; the receiver's
 * open and stop actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Takes data as alternating keys and values; an odd count reads past the end of the array and
     * throws. Each call sets up a fresh service, runs the looper so posted work is done, and
     * returns the notification under MessagingService.NOTIFICATION_ID, or null.
     */
    private Notification push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(MessagingService.class).onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(MessagingService.NOTIFICATION_ID);
    }


    @Test
    public void playActionOpensTheAppPlayingThePushedStation() throws Exception {
        Notification notification = push("body", "New programme", "position", "2");
        assertEquals("New programme", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // A push with a position gets exactly one action, Play.
        assertEquals(1, notification.actions.length);
        assertEquals("Play", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The manifest's NotificationReceiver gets the broadcast and opens the launcher.
        Intent welcome = AppStart.nextStarted(WelcomeActivity.class);
        assertNotNull(welcome);
        // The position travels as the push's string "2" here, while MainActivity below reads it as
        // the int 2.
        assertEquals("2", welcome.getStringExtra("position"));
        // The push notification is gone once its Play action has run.
        assertNull(shadowOf(notifications).getNotification(MessagingService.NOTIFICATION_ID));

        MainActivity main = (MainActivity) AppStart.launch(welcome).get();
        assertEquals(2, main.getIntent().getIntExtra("position", -1));
        // The pushed position selects index 2 of the list MainActivity was given.
        Radio playing = AppStart.nextPlayed();
        ArrayList<Radio> stations = main.getIntent().getParcelableArrayListExtra("radio_array");
        assertEquals(stations.get(2).getName(), playing.getName());
        assertEquals("Morning Tilawah", playing.getName());
    }

    @Test
    public void tapOnAPushWithUrlOpensTheLink() {
        Notification notification = push("body", "Read more", "url", "https://example.org/news");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/news", tap.getDataString());
        // Null and empty actions both count as zero: a push with a link gets no Play action.
        assertEquals(0, notification.actions == null ? 0 : notification.actions.length);
    }

    @Test
    public void tapOnAPushWithTextShowsItOnTheLauncher() {
        Notification notification = push("body", "Eid Mubarak");
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WelcomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Eid Mubarak", tap.getStringExtra(MessagingService.NOT_KEY_MSG));

        // Building WelcomeActivity from that same tap intent shows the text in tvMessage.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, tap).setup().get();
        assertEquals("Eid Mubarak", ((TextView) welcome.findViewById(R.id.tvMessage)).getText().toString());
        // A second push replaces the first, and its tap shows the new text.
        tap = shadowOf(push("body", "Jumu'ah Mubarak").contentIntent).getSavedIntent();
        assertEquals("Jumu'ah Mubarak", tap.getStringExtra(MessagingService.NOT_KEY_MSG));
    }

    @Test
    public void openActionStartsTheLauncherInANewTask() {
        // The application context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK, which is checked below.
        new NotificationReceiver().onReceive(app, new Intent("com.valdafen.radio.islam.OPEN_ACTION"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void stopActionRemovesThePlayerNotificationAndKillsTheProcess() {
        // The test posts notification 108 itself so the receiver has one to remove.
        notifications.notify(108, new NotificationCompat.Builder(app, "playback_channel")
                .setSmallIcon(R.drawable.ic_notification).build());
        // The pid in this extra is the one the kill check below looks for.
        Intent stop = new Intent("com.valdafen.radio.islam.STOP_ACTION").putExtra("processId", 4321);
        new NotificationReceiver().onReceive(app, stop);
        assertNull(shadowOf(notifications).getNotification(108));
        assertTrue(ShadowProcess.wasKilled(4321));
    }
}
