/*
 * Each test launches MainActivity through AppStart and counts the rows in the station
 * RecyclerView's adapter, which change with the drawer filter and search, while the full list
 * handed to MainActivity in its launch intent stays unfiltered. One test points the database at an
 * absent file through a system property that is cleared after every test. Favourites are checked
 * across a second launch within the same test.
 */
package com.valdafen.radio.islam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.valdafen.radio.islam.pojo.Radio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The launcher loads the stations and categories from the database; the drawer filters them; the
 * favourite mark lasts across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    @After
    public void useSampleDatabase() {
        // The property is JVM-wide, so without clearing it every later test would read the absent
        // file.
        System.clearProperty("firebase.database.file");
    }

    /**
     * Rows currently in the adapter, after any filter.
     */
    static int shown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rvStationList);
        return list.getAdapter().getItemCount();
    }

    /**
     * Reads the unfiltered station list from the launch intent, not what is shown.
     */
    static String nameAt(MainActivity main, int position) {
        ArrayList<Radio> list = main.getIntent().getParcelableArrayListExtra("radio_array");
        return list.get(position).getName();
    }

    @Test
    public void startListsTheDatabaseStations() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch().get();
        assertEquals(6, shown(main));
        assertEquals("Quran Recitation FM", nameAt(main, 0));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoItem).getVisibility());
    }

    @Test
    public void unreadableDatabaseShowsNoItemAndTryLater() throws Exception {
        // A file name that is not there makes the database unreadable for this launch.
        System.setProperty("firebase.database.file", "missing.json");
        MainActivity main = (MainActivity) AppStart.launch().get();
        assertEquals(0, shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoItem).getVisibility());
        assertEquals(main.getString(R.string.try_later), ShadowToast.getTextOfLatestToast());
        // A search then finds nothing to look through.
        ((SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView()).setQuery("Quran", false);
        assertEquals(0, shown(main));
    }

    @Test
    public void drawerFiltersByCategoryInSortOrderAndFavourites() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The drawer's order: All first, then the categories, then Favourites last.
        String[] titles = {"All", "Quran", "Lectures", "Nasheed", "Favourites"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // Item ids equal their positions here: id 2 is Lectures at index 2, which holds 2 of the 6
        // stations.
        assertTrue(menu.performIdentifierAction(2, 0));
        assertEquals(2, shown(main));
        assertTrue(menu.getItem(2).isChecked());
        // Favourites, id 4, is empty on a fresh start, so the no-item text shows.
        menu.performIdentifierAction(4, 0);
        assertEquals(0, shown(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoItem).getVisibility());
        menu.performIdentifierAction(0, 0);
        assertEquals(6, shown(main));
        // All restores the 6 rows, and the Favourites item no longer stays checked.
        assertFalse(menu.getItem(4).isChecked());
    }

    @Test
    public void starMarksAFavouriteThatLastsAcrossStarts() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch().get();
        RecyclerView list = main.findViewById(R.id.rvStationList);
        // Row 1's star marks the second station.
        list.getChildAt(1).findViewById(R.id.ibFav).performClick();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(4, 0);
        assertEquals(1, shown(main));

        // A second launch reloads the list; index 1 still carries fav 1, and index 0 stays 0.
        MainActivity again = (MainActivity) AppStart.launch().get();
        ArrayList<Radio> stations = again.getIntent().getParcelableArrayListExtra("radio_array");
        assertEquals(1, stations.get(1).getFav());
        assertEquals(0, stations.get(0).getFav());
    }
}
