/*
 * Each test starts a loopback HTTP server, hands its port to AppStart.useStreamsOn and launches
 * MainActivity; the test then drives views, passes queued service starts to AudioPlayerService
 * through deliverStarts, and polls with waitFor while the player's own threads fetch from the
 * server. The server logs every requested path in requested, which is how a test tells which
 * stream or playlist segment the player asked for. Notifications, process kills and call states
 * are read or set through Robolectric shadows. The server and the database property are torn down
 * after every test.
 */
package com.valdafen.radio.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;
import com.valdafen.radio.islam.pojo.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Playback through AudioPlayerService, its notification and media session, the controls that the
 * player's states drive, recording and calls, with the stations' streams served on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * A minimal media playlist: a target duration, one 10-second entry naming segment.mp3 and an
     * end tag, so a player that parses it requests /segment.mp3 next.
     */
    private static final String HLS_PLAYLIST =
            "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment.mp3\n#EXT-X-ENDLIST\n";
    /**
     * The server's handler threads add to this while the test thread polls it, hence a
     * copy-on-write list that can be read during those adds.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer streams;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // Each stream sends 4 KB every 20 ms for at most 5 s, until the listener hangs up; an HLS
        // playlist names one such stream.
        streams = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 above lets the OS pick a free port, read back later through getAddress; the one
        // context at / catches every path.
        streams.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // A response length of 0 makes the server use chunked encoding, so the body can stream
            // for as long as the loop writes, with no length declared.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                if (exchange.getRequestURI().getPath().endsWith(".m3u8")) {
                    out.write(HLS_PLAYLIST.getBytes());
                    return;
                }
                // 250 writes of 4096 bytes with 20 ms pauses: about 1 MB over 5 s, the same limit
                // as waitFor.
                for (int i = 0; i < 250; i++) {
                    out.write(new byte[4096]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                // the listener has gone
            }
        });
        // Without an executor every exchange runs on the server's dispatcher thread, so one
        // 5-second stream would hold back every other request; the cached pool gives each exchange
        // its own thread.
        streams.setExecutor(Executors.newCachedThreadPool());
        streams.start();
        // The port is known only after start(), so this has to come after it and before the
        // activity is launched.
        AppStart.useStreamsOn(streams.getAddress().getPort());
        main = (MainActivity) AppStart.launch().get();
    }

    @After
    public void stop() {
        // stop(0) waits for no exchange to finish.
        streams.stop(0);
        // System properties last for the whole JVM, so this keeps a database file chosen by one
        // test from reaching the next.
        System.clearProperty("firebase.database.file");
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Hands the service every start that the app asked for, as Android would; Robolectric lists
     * the activity's bind intent, which carries no extras, among them.
     */
    private void deliverStarts() {
        Intent intent;
        // getNextStartedService removes one queued intent per call and returns null once the queue
        // is empty, which ends the loop.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getExtras() != null) {
                // Called directly, with flags 0 and start id 1, because Robolectric only records a
                // start without running the service.
                AppStart.service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Runs the main looper, and the player's threads on its clock, until done holds; 5 s at most.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper's clock by 20 ms and also sleeps 20 ms of real time,
        // since the player and the server work on real threads; 250 passes bound the wait at about
        // 5 s.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more so a condition met on the last pass still counts; false means the 5 s
        // ran out.
        return done.getAsBoolean();
    }

    private Notification playerNotification() {
        // Notification id 1 as posted through the app's NotificationManager; null while none is
        // showing.
        return shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private void playFirstStation() throws InterruptedException {
        view(R.id.ibPlay).performClick();
        deliverStarts();
        assertTrue(waitFor(() -> playerNotification() != null));
    }

    @Test
    public void rowTapPlaysTheStationInTheServiceWithNotificationAndSession() throws Exception {
        RecyclerView list = (RecyclerView) view(R.id.rvStationList);
        // Row 1 is the second station; the touch goes through the RecyclerView, so the list's own
        // touch handling, not a direct click, selects the row.
        View row = list.getChildAt(1);
        float x = row.getWidth() / 3f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at one point make a tap; View posts the resulting click, so
        // the looper has to run afterwards.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The title and the pause button change before any service start is delivered, so the
        // screen updates on the tap itself.
        assertEquals("Tafsir Radio", ((TextView) view(R.id.currentStation)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.ibPause).getVisibility());

        // Only now does the service see the start; the request for /tafsir.mp3 shows it opened
        // that station's stream on the local server.
        deliverStarts();
        assertTrue(waitFor(() -> requested.contains("/tafsir.mp3")));
        assertTrue(waitFor(() -> playerNotification() != null));
        assertEquals("Tafsir Radio", playerNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Quran and Lectures", playerNotification().extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(playerNotification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION));
    }

    @Test
    public void serviceTakesAnHlsUrlAsAPlaylist() throws Exception {
        Radio live = new Radio();
        live.setName("Live");
        live.setCategory("quran");
        live.setUrl("http://127.0.0.1:" + streams.getAddress().getPort() + "/live.m3u8");
        // An intent carrying only a Radio extra, handed straight to onStartCommand.
        AppStart.service.onStartCommand(new Intent().putExtra("radio", live), 0, 1);
        // segment.mp3 is named only inside the playlist, so its request shows the .m3u8 URL was
        // read as a playlist rather than played as a single stream.
        assertTrue(waitFor(() -> requested.contains("/segment.mp3")));
    }

    @Test
    public void playerStatesDriveTheControls() throws Exception {
        playFirstStation();
        // The served bytes are no audio, so the player ends in STATE_IDLE: the stopped look.
        assertTrue(waitFor(() -> view(R.id.ibPlay).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.equalizer_view).getVisibility());

        // The callback is then called directly with each state, as the player would, to reach
        // every branch of the controls.
        main.onAudioPlayerStateChanged(Player.STATE_BUFFERING);
        assertEquals(View.VISIBLE, view(R.id.progressBar).getVisibility());
        main.onAudioPlayerStateChanged(Player.STATE_READY);
        assertEquals(View.GONE, view(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.ibPause).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.ibPlay).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.equalizer_view).getVisibility());
    }

    @Test
    public void notificationStopEndsTheService() throws Exception {
        playFirstStation();
        // Checked first, so the later true can only come from the Stop action.
        assertFalse(shadowOf(AppStart.service).isStoppedBySelf());
        for (Notification.Action action : playerNotification().actions) {
            // If no action is titled Stop, nothing is sent and the wait below fails after 5 s.
            if ("Stop".contentEquals(action.title)) {
                // send() fires the PendingIntent as a tap on the notification button would.
                action.actionIntent.send();
            }
        }
        assertTrue(waitFor(() -> shadowOf(AppStart.service).isStoppedBySelf()));
    }

    @Test
    public void pauseStopsThePlayerAndExitEndsTheProcess() throws Exception {
        playFirstStation();
        view(R.id.ibPause).performClick();
        assertEquals(View.VISIBLE, view(R.id.ibPlay).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.currentStation).getVisibility());
        // The notification is checked only after the starts queued by the pause are delivered.
        deliverStarts();
        assertNull(playerNotification());

        view(R.id.ibExit).performClick();
        // ShadowProcess records the pid passed to killProcess, so the kill is seen without ending
        // the test JVM.
        assertTrue(ShadowProcess.wasKilled(main.processId));
    }

    @Test
    public void recordingSavesTheStreamUntilStopped() throws Exception {
        // With nothing playing there is no stream to save: the recording ends at once.
        view(R.id.ibRecord).performClick();
        // tvRec goes back to invisible within the wait, showing the recording ended by itself.
        assertTrue(waitFor(() -> view(R.id.tvRec).getVisibility() == View.INVISIBLE));
        view(R.id.ibPlay).performClick();
        view(R.id.ibRecord).performClick();
        // With a station started, the REC label shows at once.
        assertEquals(View.VISIBLE, view(R.id.tvRec).getVisibility());
        File folder = new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name));
        // Waits until the app's folder in external storage holds exactly one file with data in it.
        assertTrue(waitFor(() -> folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0));
        File recording = folder.listFiles()[0];
        // The name must be islamic_radio_, exactly 14 digits, then .mp3.
        assertTrue(recording.getName().matches("islamic_radio_\\d{14}\\.mp3"));

        view(R.id.ibRecord).performClick();
        assertEquals(View.INVISIBLE, view(R.id.tvRec).getVisibility());
        assertEquals(R.drawable.download, shadowOf(((ImageButton) view(R.id.ibRecord)).getDrawable()).getCreatedFromResId());
        // 200 ms lets writes already under way land; if saving went on, the next 300 ms would add
        // about 15 chunks of 4096 bytes, some 60 KB, and the lengths would differ.
        Thread.sleep(200);
        long stopped = recording.length();
        Thread.sleep(300);
        assertEquals(stopped, recording.length());
    }

    @Test
    public void ringingOrAnsweredCallStopsPlaybackAndRecording() throws Exception {
        TelephonyManager phone = main.getSystemService(TelephonyManager.class);
        for (int state : new int[]{TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            view(R.id.ibPlay).performClick();
            view(R.id.ibRecord).performClick();
            // Drops the starts queued by the clicks, so the next started service read below is the
            // one the call caused.
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            // No looper time passes between this and the checks below.
            shadowOf(phone).setCallState(state);
            assertFalse(MainActivity.isPlaying);
            assertEquals(View.INVISIBLE, view(R.id.tvRec).getVisibility());
            // The call must have asked the service to stop through a start carrying stop=true.
            assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("stop", false));
            // Back to idle before the next call state is tried.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        }
    }
}
