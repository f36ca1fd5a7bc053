/*
 * Checks the drawer's outward actions and two small interface pieces: the like and rate items,
 * sharing of the playing track, the string row adapter, and the back key with the drawer open.
 * Each test starts from AppTest's fresh app and drives it through drawer selections and taps. It
 * then reads the activity intents the app started from the shadow activity. install registers fake
 * packages with intent filters in the shadow package manager, so the same selection can be made
 * before and after an app exists and the chosen URI compared. opened consumes the oldest started
 * intent on each call, so its calls must pair with selections in order.
 */
package com.britenor.musify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.joanzapata.iconify.widget.IconTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtrasTest extends AppTest {

    /** Installs an app whose activity takes the intent's action, with the scheme or type given. */
    void install(String pkg, String cls, String action, String scheme, String type) throws Exception {
        ComponentName component = new ComponentName(pkg, cls);
        // The component has to be known to the package manager before the filter below can be
        // attached to it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents resolve only against filters that carry the default category,
        // so without it the fake app would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A scheme filter matches view intents on deep-link URIs. A type filter with no scheme
        // matches send intents that carry only a MIME type, as the text shares below do.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        } else {
            filter.addDataType(type);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    String opened() {
        // getNextStartedActivity gives null when nothing was started, so a selection that opened
        // nothing fails here with an exception, not an assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void likeUsOpensThePage() throws Exception {
        // With no app claiming the page's custom scheme, the item opens the web URL. Once the
        // social app registers that scheme, the same item switches to its deep link.
        select(R.id.nav_likeus);
        assertEquals("https://www.facebook.com/Example-Page-100000000000000", opened());
        install("com.facebook.katana", "com.facebook.katana.LoginActivity", Intent.ACTION_VIEW, "fb", null);
        select(R.id.nav_likeus);
        assertEquals("fb://page/Example-Page-100000000000000", opened());
    }

    @Test
    public void rateUsOpensTheStoreOrElseItsWebPage() throws Exception {
        select(R.id.nav_rateus);
        assertEquals("market://details?id=com.britenor.musify", opened());

        // With activity checking on, starting an intent that no installed filter matches throws
        // ActivityNotFoundException. The store scheme is claimed by nothing, so the app must fall
        // back; the browser is installed so that the web fallback itself resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("com.example.browser", "com.example.browser.Browser", Intent.ACTION_VIEW, "http", null);
        select(R.id.nav_rateus);
        assertEquals("http://play.google.com/store/apps/details?id=com.britenor.musify", opened());

        // Changing the reported manufacturer switches the app to the other store. The same order
        // is checked: its web page first, then its own scheme once its app is installed.
        ShadowBuild.setManufacturer("Amazon");
        select(R.id.nav_rateus);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=com.britenor.musify", opened());
        install("com.amazon.venezia", "com.amazon.venezia.Store", Intent.ACTION_VIEW, "amzn", null);
        select(R.id.nav_rateus);
        assertEquals("amzn://apps/android?p=com.britenor.musify", opened());
    }

    @Test
    public void shareOffersFacebookAndTwitterWhileATrackPlays() throws Exception {
        select(R.id.nav_share);
        // With nothing playing, share shows only this toast and opens no dialog.
        assertEquals("Please play a song to share.", ShadowToast.getTextOfLatestToast());

        search("summer rain");
        tap(list(), 0);
        // The start intent has to reach the service so that a track is really playing before share
        // is tried again.
        command();
        select(R.id.nav_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Share Via", shadowOf(dialog).getTitle().toString());
        ListView targets = (ListView) dialog.findViewById(R.id.listView);
        // The dialog lists exactly these two targets in this order, and rows 0 and 1 are tapped
        // below.
        assertEquals(Arrays.asList("Facebook", "Twitter"),
                Arrays.asList(targets.getAdapter().getItem(0), targets.getAdapter().getItem(1)));
        tap(targets, 0);
        // Before either app is installed, each tap shows a toast instead of starting an activity.
        assertEquals("Please install facebook app to share.", ShadowToast.getTextOfLatestToast());
        tap(targets, 1);
        assertEquals("Please install twitter app to share.", ShadowToast.getTextOfLatestToast());

        // The share text is built from the playing track's title and the web store URL, and it
        // must match the app's text character for character.
        String text = "I'm listen to Summer Rain Music for android. Here is the link to the app "
                + "http://play.google.com/store/apps/details?id=com.britenor.musify";
        // The target app is found through a send filter on text types, and the started intent
        // names that package explicitly.
        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
                Intent.ACTION_SEND, null, "text/*");
        tap(targets, 0);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getComponent().getPackageName());
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
        install("com.twitter.android", "com.twitter.composer.ComposerShareActivity", Intent.ACTION_SEND, null, "text/*");
        tap(targets, 1);
        shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", shared.getComponent().getPackageName());
        assertEquals(text, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customAdapter1ShowsStringsAsWhiteIconRows() {
        CustomAdapter1 adapter = new CustomAdapter1(activity, new ArrayList<>(Arrays.asList("Rock", "Jazz")));
        assertEquals(2, adapter.getCount());
        // Each row is an IconTextView whose text is the string and whose text color is white.
        IconTextView row = (IconTextView) adapter.getView(0, null, null);
        assertEquals("Rock", row.getText().toString());
        assertEquals(Color.WHITE, row.getCurrentTextColor());
        // Passing the first row back as convertView shows that the adapter reuses it and rebinds
        // it to the second string instead of inflating a new view.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("Jazz", row.getText().toString());
    }

    /** Draws frames for a second, as the screen would, so that the drawer's slide settles. */
    static void frames(DrawerLayout drawer) {
        // 60 steps of 16 ms come to about 960 ms. Each step runs the queued callbacks and then
        // computeScroll, which advances the drawer's scroller so that an open or close animation
        // can finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void backClosesTheDrawerFirst() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // openDrawer animates, so the drawer reports itself open only after frames have run.
        drawer.openDrawer(GravityCompat.START);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer and leaves the activity running. The
        // second, with the drawer closed, finishes it.
        activity.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
