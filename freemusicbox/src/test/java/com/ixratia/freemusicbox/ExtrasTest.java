/*
 * Tests how the player counts its opens in shared preferences, how a string list adapter builds
 * its rows, and how Back treats the open navigation drawer. Each test drives the app through
 * helpers inherited from AppTest (search, tap, select, command) and then reads views,
 * PlayerFragment fields or preferences.
 */
package com.ixratia.freemusicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.joanzapata.iconify.widget.IconTextView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtrasTest extends AppTest {

    @Test
    public void adsGoThroughTheStandInAndThePlayerCountsItsOpens() {
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        SharedPreferences prefs = activity.getSharedPreferences("adcounter", Context.MODE_PRIVATE);
        // Before any player has opened, the "adcounter" preferences hold no "count", so the
        // default -1 comes back.
        assertEquals(-1, prefs.getInt("count", -1));

        search("summer rain");
        tap(list(), 0);
        PlayerFragment player = (PlayerFragment) shown();
        assertTrue(player.mInterstitialAd instanceof InterstitialAd);
        // Opening the player from a search result starts both the field and the stored count at 0.
        assertEquals(0, player.adCount);
        assertEquals(0, prefs.getInt("count", -1));
        // Row 0 of the search was tapped, so the command the service gets carries index 0 as
        // "songlist".
        assertEquals(0, command().getIntExtra("songlist", -1));
        // Each reopen through Now playing adds one, so two reopens give 1 and then 2, and the
        // stored count follows to 2.
        select(R.id.playing);
        assertEquals(1, ((PlayerFragment) shown()).adCount);
        select(R.id.playing);
        assertEquals(2, ((PlayerFragment) shown()).adCount);
        assertEquals(2, prefs.getInt("count", -1));
    }

    @Test
    public void customAdapter1ShowsStringsAsWhiteIconRows() {
        CustomAdapter1 adapter = new CustomAdapter1(activity, new ArrayList<>(Arrays.asList("Rock", "Jazz")));
        assertEquals(2, adapter.getCount());
        IconTextView row = (IconTextView) adapter.getView(0, null, null);
        assertEquals("Rock", row.getText().toString());
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        // When getView is given the row view already built for row 0, it returns that same object,
        // now showing the second string.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("Jazz", row.getText().toString());
    }

    /** Draws frames for a second, as the screen would, so that the drawer's slide settles. */
    static void frames(DrawerLayout drawer) {
        // Each idleFor advances the clock by one 16 ms frame, and computeScroll moves the drawer's
        // slide on by that much; 60 frames cover about 960 ms.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerFirst() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, the first Back press only closes the drawer and leaves the
        // activity running.
        activity.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // Once the drawer is shut, Back is passed on and the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
