/*
 * Each test starts the app afresh through AppStart, so it begins on MainActivity with the six
 * sample stations and the playing flag cleared. The tests then drive controls through Robolectric
 * shadows and check visibility, button images, started intents and the stations handed to
 * AudioPlayerService. clickAndPlay ties a click to the play request that follows it.
 */
package com.valdafen.radio.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.valdafen.radio.islam.pojo.Radio;

import hiennguyen.me.circleseekbar.CircleSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The main screen's controls, as the app starts it with the sample stations.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // The cast holds because the launcher's next activity is MainActivity.
        main = (MainActivity) AppStart.launch().get();
    }

    private int shown() {
        // Uses StationsTest's count of the stations shown on the main screen.
        return StationsTest.shown(main);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private int image(int id) {
        // Returns the resource id the button's current drawable was made from, so the tests
        // compare ids rather than pixels.
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks a control and lets the delayed start of the next station run; returns the station
     * handed to AudioPlayerService, or null when none was started.
     */
    private static String clickAndPlay(View control) {
        control.performClick();
        // Advancing 100 ms lets the delayed play request run after the stop request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // nextPlayed skips the stop request and returns the last station sent to play.
        Radio radio = AppStart.nextPlayed();
        return radio == null ? null : radio.getName();
    }

    @Test
    public void searchMatchesNamesEmptyShowsAllNoMatchShowsNoItem() {
        SearchView search = (SearchView) ((Toolbar) view(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The sample's "Evening Nasheed FM" is among the 2 matches, so the capitalised query still
        // matches.
        search.setQuery("NASHEED", false);
        assertEquals(2, shown());
        search.setQuery("no such station", false);
        assertEquals(0, shown());
        assertEquals(View.VISIBLE, view(R.id.tvNoItem).getVisibility());
        // An empty query shows all 6 stations again and hides the no-item message.
        search.setQuery("", false);
        assertEquals(6, shown());
        assertEquals(View.GONE, view(R.id.tvNoItem).getVisibility());
    }

    @Test
    public void menuTogglesListAndPagerAndBackWorksInStages() {
        // The same menu item switches between the list and the pager each time it is clicked.
        shadowOf(main).clickMenuItem(R.id.action_show_list);
        assertEquals(View.GONE, view(R.id.rvStationList).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.viewPager).getVisibility());
        shadowOf(main).clickMenuItem(R.id.action_show_list);
        assertEquals(View.VISIBLE, view(R.id.rvStationList).getVisibility());

        DrawerLayout drawer = (DrawerLayout) view(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first Back only closes the drawer, so the list stays shown.
        main.onBackPressed();
        // The drawer's stage takes this Back; its closing slide needs drawing, so it is ended here.
        assertEquals(View.VISIBLE, view(R.id.rvStationList).getVisibility());
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed, Back from the list returns to the pager.
        main.onBackPressed();
        assertEquals(View.VISIBLE, view(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, view(R.id.rvStationList).getVisibility());
        // From the pager with nothing playing, Back kills the process whose id WelcomeActivity
        // passed in.
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(main.processId));
    }

    @Test
    public void backWhilePlayingGoesHome() {
        shadowOf(main).clickMenuItem(R.id.action_show_list);
        clickAndPlay(view(R.id.ibPlay));
        main.onBackPressed();
        // While a station plays, Back opens the home screen instead of ending the process.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void swipingMovesTheSelectionThatPlayPlays() {
        ((ViewPager) view(R.id.viewPager)).setCurrentItem(5);
        // At the last station Next shows its inactive image and Previous its active one.
        assertEquals(R.drawable.ic_skip_next_inactive, image(R.id.ibNext));
        assertEquals(R.drawable.ic_skip_previous, image(R.id.ibPrevious));
        assertEquals("Evening Nasheed FM", clickAndPlay(view(R.id.ibPlay)));
    }

    @Test
    public void nextAndPreviousStepThroughAndAreInactiveAtTheEnds() {
        // Play with nothing selected yet starts the station at position 0.
        assertEquals("Quran Recitation FM", clickAndPlay(view(R.id.ibPlay)));
        assertEquals(R.drawable.ic_skip_previous_inactive, image(R.id.ibPrevious));
        assertEquals("Tafsir Radio", clickAndPlay(view(R.id.ibNext)));
        assertEquals(R.drawable.ic_skip_previous, image(R.id.ibPrevious));
        assertEquals("Quran Recitation FM", clickAndPlay(view(R.id.ibPrevious)));
        // At the first station Previous sends no play request, so the result is null.
        assertEquals(null, clickAndPlay(view(R.id.ibPrevious)));
        assertEquals(R.drawable.ic_skip_previous_inactive, image(R.id.ibPrevious));

        ((ViewPager) view(R.id.viewPager)).setCurrentItem(5);
        // At the last station Next sends no play request either.
        assertEquals(null, clickAndPlay(view(R.id.ibNext)));
        assertEquals(R.drawable.ic_skip_next_inactive, image(R.id.ibNext));
    }

    @Test
    public void volumeSliderAndKeysSetTheMusicVolume() {
        AudioManager audio = (AudioManager) main.getSystemService(AudioManager.class);
        SeekBar slider = (SeekBar) view(R.id.volumeController);
        // Slider progress maps one to one onto the STREAM_MUSIC volume.
        slider.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The key event is null, so onKeyDown must handle the volume keys from the key code alone.
        // Each press moves the volume and the slider by one step.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, slider.getProgress());
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        assertEquals(3, slider.getProgress());
    }

    @Test
    public void sleepTimerCountsDownIsCancelledAndClosesTheTask() {
        ViewGroup timer = (ViewGroup) view(R.id.timerLayout);
        // The second child of the timer panel holds its buttons: child 0 starts the timer and
        // child 1 cancels it.
        ViewGroup buttons = (ViewGroup) timer.getChildAt(1);
        TextView countdown = (TextView) view(R.id.cMeter);
        shadowOf(main).clickMenuItem(R.id.action_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        ((CircleSeekBar) view(R.id.circular)).setProgressDisplay(5);
        buttons.getChildAt(0).performClick();
        assertEquals(View.GONE, timer.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Timer 00:14:59", countdown.getText().toString());

        // Tapping the countdown and then the second button cancels the timer. The countdown is
        // hidden, the dial is back at 30, and 20 minutes pass without the activity finishing.
        countdown.performClick();
        buttons.getChildAt(1).performClick();
        assertEquals(View.GONE, countdown.getVisibility());
        assertEquals(30, ((CircleSeekBar) view(R.id.circular)).getProgressDisplay());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(20));
        assertFalse(main.isFinishing());

        ((CircleSeekBar) view(R.id.circular)).setProgressDisplay(240);
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(239));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void shareFeedbackAndMoreAppsOpenTheirIntents() {
        shadowOf(main).clickMenuItem(R.id.action_share);
        // Share and feedback are started through a chooser, whose EXTRA_INTENT holds the intent
        // that carries the data.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.valdafen.radio.islam"));
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView)
                view(R.id.nav_view)).getMenu().findItem(R.id.nav_send));
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.support_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Islamic Radio (v 1.0) User Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(main).clickMenuItem(R.id.action_more_apps);
        // More apps opens a market: URI directly, with no chooser.
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void bannerLoadsItsAdUnit() {
        AdView banner = (AdView) view(R.id.publisherAdView);
        // The banner takes its ad unit from the banner_ad_unit_id string and is visible after
        // start.
        assertEquals(main.getString(R.string.banner_ad_unit_id), banner.getAdUnitId());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
