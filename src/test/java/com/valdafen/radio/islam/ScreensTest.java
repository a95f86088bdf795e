/*
 * Each test launches MainActivity through AppStart or builds a screen with Robolectric, then
 * checks which activity was started with AppStart.nextStarted and, where needed, starts that
 * intent to inspect the screen. Drawer entries are fired through the NavigationView menu and
 * toolbar items through the shadow's clickMenuItem. The saved programs test first lays out files
 * in the app's folder on external storage, so the list reflects exactly those files.
 */
package com.valdafen.radio.islam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.navigation.NavigationView;
import com.valdafen.radio.islam.pojo.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * The screens opened from the main screen: the intro on first launch and from Help, the saved
 * programs list that plays a recording, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();



    /**
     * Fires the drawer item with this id as a tap on it would, with flags 0.
     */
    private static void openDrawerItem(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void introOpensOnFirstLaunchOnlyAndFromHelp() throws Exception {
        AppStart.launch();
        // The first launch in a test starts the intro; a second launch in the same test does not,
        // so the app keeps track that it was shown.
        assertNotNull(AppStart.nextStarted(IntroActivity.class));

        MainActivity main = (MainActivity) AppStart.launch().get();
        assertNull(AppStart.nextStarted(IntroActivity.class));

        // Help starts the intro again even after it has been shown.
        shadowOf(main).clickMenuItem(R.id.action_help);
        assertNotNull(AppStart.nextStarted(IntroActivity.class));
    }

    @Test
    public void introAsksForPhoneAndStorageAndDoneClosesIt() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(11, intro.getSlides().size());

        // The request is tied to the first slide: Next on it asks for both permissions.
        intro.findViewById(R.id.next).performClick();
        // Order counts: assertArrayEquals expects phone state before storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(intro).getLastRequestedPermission().requestedPermissions);

        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void savedProgramsListNewestFirstAndPlayTheTappedRecording() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // The folder may already exist, so either result passes.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File older = new File(dir, "older.mp3");
        File newer = new File(dir, "newer.mp3");
        // notes.txt is left out of the list, which must hold two rows, not three.
        assertTrue(older.createNewFile() && newer.createNewFile() && new File(dir, "notes.txt").createNewFile());
        // Times in milliseconds: newer at 2,000,000,000 is later than older at 1,000,000,000, so
        // newer must be listed first.
        assertTrue(older.setLastModified(1_000_000_000L) && newer.setLastModified(2_000_000_000L));

        MainActivity main = (MainActivity) AppStart.launch().get();
        openDrawerItem(main, R.id.nav_saved_file);
        // The drawer only starts the intent; it is then started explicitly to get the activity.
        SavedProgramActivity saved = (SavedProgramActivity) AppStart.start(AppStart.nextStarted(SavedProgramActivity.class)).get();
        ListView list = saved.findViewById(R.id.lvSavedFiles);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("newer.mp3", adapter.getItem(0));
        assertEquals("older.mp3", adapter.getItem(1));
        assertEquals(View.GONE, saved.findViewById(R.id.tvNoFile).getVisibility());

        // Drains any earlier play, so the checks below see only the one from the tap.
        AppStart.nextPlayed();
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        // Nothing is played at the moment of the tap; after 100 ms of looper time the recording is
        // played.
        assertNull(AppStart.nextPlayed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Radio radio = AppStart.nextPlayed();
        assertEquals("recorded", radio.getCategory());
        // Row 0 is the newer file, played by its file URI under the category recorded.
        assertEquals(Uri.fromFile(newer).toString(), radio.getUrl());
    }

    @Test
    public void savedProgramsWithoutRecordingsSaysNoFile() {
        // This test creates no recordings, and the list must come up empty.
        SavedProgramActivity saved = Robolectric.buildActivity(SavedProgramActivity.class).setup().get();
        assertEquals(0, ((ListView) saved.findViewById(R.id.lvSavedFiles)).getAdapter().getCount());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.tvNoFile).getVisibility());
    }

    @Test
    public void settingsOpensFromMenuAndDrawerUnderTheAppTitleAndUpClosesIt() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // nextStarted consumes the menu's intent, so the next call sees only the drawer's.
        assertNotNull(AppStart.nextStarted(SettingsActivity.class));
        openDrawerItem(main, R.id.nav_settings);
        Intent fromDrawer = AppStart.nextStarted(SettingsActivity.class);
        assertNotNull(fromDrawer);

        SettingsActivity settings = (SettingsActivity) AppStart.start(fromDrawer).get();
        ActionBar bar = settings.getSupportActionBar();
        // The bar shows the app name as its title, with the Up arrow enabled.
        assertEquals(app.getString(R.string.app_name), bar.getTitle().toString());
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Up returns true and finishes the screen.
        assertTrue(settings.onSupportNavigateUp());
        assertTrue(settings.isFinishing());
    }
}
