package com.ixratia.freemusicbox;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.TrackServer;

/**
 * Starts the track server and, before each test, the app on a fresh data folder, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static TrackServer server;
    MainActivity activity;
    ServiceController<MusicService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new TrackServer(0);
        System.setProperty("api.url", server.url());
        System.setProperty("feed.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        delete(new File("/data/data/com.ixratia.freemusicbox"));
        // Background work runs at once, and its result on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        service = musicService();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Picks a drawer item, as a tap on it does. */
    void select(int id) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    ListView list() {
        return (ListView) shown().getView().findViewById(R.id.lv);
    }

    /** Taps row i of a list. */
    static void tap(ListView lv, int i) {
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getItemIdAtPosition(i));
        idle();
    }

    /** The titles of the tracks that the shown list holds. */
    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            titles.add(((SongItem) list().getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Types words into the search field and presses the button, then waits for the answer. */
    void search(String words) {
        select(R.id.search);
        ((EditText) shown().getView().findViewById(R.id.query)).setText(words);
        shown().getView().findViewById(R.id.find).performClick();
        idle();
    }

    /**
     * Does the host's part for MusicService: creates it, lets its player play any source for a
     * minute, and hands its binder to whoever binds.
     */
    static ServiceController<MusicService> musicService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Hands the service the next command ("DO") that the app started it with. Robolectric also
     * lists the intents that bound it, which are dropped.
     */
    Intent command() {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.hasExtra("DO"));
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        service.withIntent(intent).startCommand(0, 0);
        idle();
        return intent;
    }

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
