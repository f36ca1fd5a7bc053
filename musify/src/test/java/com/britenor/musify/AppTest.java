package com.britenor.musify;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.TrackServer;

/**
 * Starts the track server and, before each test, the app on a fresh data folder, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static TrackServer server;
    MainActivity activity;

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
        delete(new File("/data/data/com.britenor.musify"));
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

    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background work finishes. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
