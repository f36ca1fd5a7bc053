package com.britenor.musify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.TrackServer;

public class TrackListTest extends AppTest {

    @Test
    public void searchListsTheTracksHoldingEveryWord() throws Exception {
        search("summer RAIN");
        assertEquals(Arrays.asList("Summer Rain"), titles());
        SongItem song = (SongItem) list().getAdapter().getItem(0);
        assertEquals(server.url() + "/tracks/102/stream", song.getStream());
        assertEquals(server.url() + "/artworks/102-large.jpg", song.getImage());

        search("rock");
        assertEquals(Arrays.asList("Rock the Harbor"), titles());
        assertEquals("null", ((SongItem) list().getAdapter().getItem(0)).getImage());
    }

    @Test
    public void anEmptySearchIsRefused() throws Exception {
        search("  ");
        assertEquals("Please type something to search.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void aGenreListsItsTracks() throws Exception {
        select(R.id.genres);
        tap(list(), 9);
        assertTrue(shown() instanceof SongsFragment);
        assertEquals(Arrays.asList("Hip Hop Hooray Tonight"), titles());

        select(R.id.genres);
        tap(list(), 18);
        assertEquals(Arrays.asList("Velvet Nights"), titles());
    }

    @Test
    public void aCountryListsItsChartInOrder() throws Exception {
        select(R.id.trending);
        tap(list(), 161);
        assertEquals(Arrays.asList("Midnight City Lights - The Night Owls", "Summer Rain - Lila Moon",
                "City of Stars - Lila Moon", "Hip Hop Hooray Tonight - MC Rhyme",
                "Old Country Road (Live!) - Hank Miller", "House of Summer - Deep Room"), titles());
        SongItem first = (SongItem) list().getAdapter().getItem(0);
        assertEquals(server.url() + "/tracks/101/stream", first.getStream());
        assertEquals(server.url() + "/artworks/101-t500x500.jpg", first.getImage());
    }

    /** Presses the download button of the search's first track and gives the intent it started. */
    Intent downloadFirst(String words) {
        search(words);
        ListView lv = list();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.download).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /** The text of the download service's notification. */
    String downloadStatus() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(DownloadSongService.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void theDownloadButtonSavesTheStream() throws Exception {
        Intent intent = downloadFirst("country road");
        assertEquals(server.url() + "/tracks/111/stream?client_id=YOUR_CLIENT_ID", intent.getDataString());

        Robolectric.buildIntentService(DownloadSongService.class, intent).create().handleIntent();

        File file = new File(activity.getFilesDir(), "OldCountryRoadLive.mp3");
        try (InputStream stream = new URL(intent.getDataString()).openStream()) {
            assertArrayEquals(stream.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        assertEquals("Download Complete", downloadStatus());
    }

    @Test
    public void aFailedDownloadLeavesTheNextOneToComplete() throws Exception {
        Intent intent = downloadFirst("country road");
        // A server that drops the connection halfway through the stream.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        cut.start();
        DownloadSongService downloads = Robolectric.buildIntentService(DownloadSongService.class).create().get();
        try {
            downloads.onHandleIntent(new Intent(intent).setData(null));
            assertEquals("Download failed", downloadStatus());
            String address = "http://127.0.0.1:" + cut.getAddress().getPort() + "/tracks/111/stream";
            downloads.onHandleIntent(new Intent(intent).setData(Uri.parse(address)));
            assertEquals("Download failed", downloadStatus());
        } finally {
            cut.stop(0);
        }
        downloads.onHandleIntent(intent);
        assertEquals("Download Complete", downloadStatus());
    }

    @Test
    public void aServerThatIsDownGetsAToastAndTheListStays() throws Exception {
        search("summer rain");
        TrackServer down = new TrackServer(0);
        down.stop();
        System.setProperty("api.url", down.url());
        try {
            search("rock");
        } finally {
            System.setProperty("api.url", server.url());
        }
        assertEquals("Unable to load songs. Check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Summer Rain"), titles());
    }
}
