/*
 * Tests downloads, playlists and play counts. Files written straight into the app's files folder
 * stand for downloaded tracks. The tests play, delete or add them to playlists through the drawer
 * screens, then check the views and read the Playlists.db tables back with raw SQL. The helpers
 * find a row by its name in the shown list, so each relies on these lists holding String items.
 */
package com.ixratia.freemusicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryTest extends AppTest {

    /** The rows of a query on the app's playlist database, column by column. */
    static List<String> rows(String sql, String... args) {
        // The database file is opened anew on each call, with flags 0 (OPEN_READWRITE), so the
        // test sees whatever the app has written so far.
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.ixratia.freemusicbox/databases/Playlists.db", null, 0);
        List<String> rows = new ArrayList<>();
        // Every column of every row goes into one flat list: one Most_Played row gives [song,
        // count], and an empty result gives an empty list.
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.add(c.getString(i));
                }
            }
        }
        db.close();
        return rows;
    }

    void download(String... names) throws Exception {
        for (String name : names) {
            // Three bytes are enough, because the Downloads screen only needs a file to exist in
            // getFilesDir.
            Files.write(new File(activity.getFilesDir(), name).toPath(), new byte[]{1, 2, 3});
        }
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            // The items are cast to String, so this only works on lists whose adapters hold names.
            names.add((String) list().getAdapter().getItem(i));
        }
        return names;
    }

    /** Opens the drawer's Downloads and taps the named file's row. */
    void playDownload(String name) {
        select(R.id.downloads);
        // The row view built by getView is clicked directly, so the row's own click handler starts
        // playback instead of an item click on the list.
        list().getAdapter().getView(names().indexOf(name), null, list()).performClick();
        idle();
    }

    /** Opens the playlist of that name from the Playlists screen. */
    void openPlaylist(String title) {
        select(R.id.playlists);
        // The playlist row is found by name and then tapped as an item click, which idles
        // afterwards.
        tap(list(), names().indexOf(title));
    }

    void addPlaylist(String name) {
        select(R.id.playlists);
        shown().getView().findViewById(R.id.add).performClick();
        // The Add button opens a dialog whose name field and OK button are reached through the
        // latest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.packingname)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        idle();
    }

    @Test
    public void downloadsListThePrivateFilesAndPlayThem() throws Exception {
        select(R.id.downloads);
        // With an empty files folder, the Downloads screen shows only this toast.
        assertEquals("You have'nt downloaded anything yet.", ShadowToast.getTextOfLatestToast());

        download("One.mp3", "Two.mp3");
        playDownload("Two.mp3");
        // The play command names the file under "file", and the player's title shows the same
        // name.
        assertEquals("Two.mp3", command().getStringExtra("file"));
        assertEquals("Two.mp3", ((TextView) shown().getView().findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Two.mp3"), rows("SELECT Song FROM Recently_Played"));
        // A first play adds one Recently_Played row and starts Most_Played at count 1.
        assertEquals(Arrays.asList("Two.mp3", "1"), rows("SELECT * FROM Most_Played"));

        playDownload("Two.mp3");
        // A second play of the same file adds a second Recently_Played row but raises the count to
        // 2 in the same Most_Played row, so each song keeps one count row.
        assertEquals(Arrays.asList("Two.mp3", "Two.mp3"), rows("SELECT Song FROM Recently_Played"));
        assertEquals(Arrays.asList("Two.mp3", "2"), rows("SELECT * FROM Most_Played"));
    }

    @Test
    public void aDownloadWhoseFileIsGoneLeavesThePlayerReady() throws Exception {
        download("One.mp3", "Gone.mp3");
        select(R.id.downloads);
        // The file is removed after the Downloads list was built, so its row still shows and can
        // be clicked.
        new File(activity.getFilesDir(), "Gone.mp3").delete();
        list().getAdapter().getView(names().indexOf("Gone.mp3"), null, list()).performClick();
        idle();
        command();
        // The service takes the command for the missing file, but its player does not start.
        assertFalse(service.get().mediaPlayer.isPlaying());
        playDownload("One.mp3");
        command();
        // The next download still plays, so the failed one left the player usable.
        assertTrue(service.get().mediaPlayer.isPlaying());
    }

    @Test
    public void deleteRemovesTheFileAndItsRows() throws Exception {
        download("One.mp3", "Two.mp3");
        playDownload("One.mp3");
        playDownload("Two.mp3");
        addPlaylist("Road trip");
        openPlaylist("Road trip");
        shown().getView().findViewById(R.id.add).performClick();
        ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Adds the first offered download to "Road trip"; the empty Playlist_items check at the
        // end relies on that row being One.mp3.
        tap(offered, 0);

        select(R.id.downloads);
        View row = list().getAdapter().getView(names().indexOf("One.mp3"), null, list());
        // The row's delete button removes the file from disk and from the list, and removes every
        // table row that named it, while Two.mp3's rows stay.
        row.findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("Two.mp3"), names());
        assertFalse(new File(activity.getFilesDir(), "One.mp3").exists());
        assertEquals(Arrays.asList("Two.mp3"), rows("SELECT Song FROM Recently_Played"));
        assertEquals(Arrays.asList("Two.mp3"), rows("SELECT Song FROM Most_Played"));
        assertEquals(Arrays.asList(), rows("SELECT Song FROM Playlist_items"));
    }

    @Test
    public void playlistsAreAddedByName() {
        addPlaylist("");
        // An empty name is refused with a toast; the dialog stays open and no playlist row is
        // written.
        assertEquals("Please type a name:", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(), rows("SELECT * FROM Playlists_list"));

        addPlaylist("Road trip");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The two built-in entries come first, then the user's playlists in the order they were
        // added.
        assertEquals(Arrays.asList("Top played", "Recently played", "Road trip"), names());
        select(R.id.search);
        select(R.id.playlists);
        // Leaving the screen and coming back gives the same three names, so the new playlist was
        // stored and not only shown.
        assertEquals(Arrays.asList("Top played", "Recently played", "Road trip"), names());
    }

    @Test
    public void aPlaylistTakesDownloadsAndPlaysThem() throws Exception {
        download("One.mp3", "Two.mp3");
        addPlaylist("Road trip");
        addPlaylist("Gym");
        openPlaylist("Gym");
        shown().getView().findViewById(R.id.add).performClick();
        // Gym gets a download first, so Road trip starts empty while another playlist already
        // holds items.
        tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);

        openPlaylist("Road trip");
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.add).getVisibility());
        shown().getView().findViewById(R.id.add).performClick();
        ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Road trip holds nothing yet, so both downloads are offered.
        assertEquals(2, offered.getAdapter().getCount());
        tap(offered, 1);
        // The name is read from the playlist screen because the test does not fix which file the
        // offered row 1 is.
        String picked = names().get(0);
        shown().getView().findViewById(R.id.add).performClick();
        offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // A download already in this playlist is no longer offered, so one file remains and it is
        // the other one.
        assertEquals(1, offered.getAdapter().getCount());
        assertFalse(offered.getAdapter().getItem(0).equals(picked));
        // Playlist_items rows come back as song name, then playlist name.
        assertEquals(Arrays.asList(picked, "Road trip"), rows("SELECT * FROM Playlist_items WHERE Playlist = ?", "Road trip"));

        tap(list(), 0);
        // Tapping a playlist row plays that file and starts its count at 1.
        assertEquals(picked, command().getStringExtra("file"));
        assertEquals(Arrays.asList(picked, "1"), rows("SELECT * FROM Most_Played"));

        openPlaylist("Road trip");
        shown().getView().findViewById(R.id.clear).performClick();
        assertEquals(0, list().getAdapter().getCount());
        // Clear empties only the open playlist; Gym's item is still in the table.
        assertEquals(Arrays.asList("Gym"), rows("SELECT Playlist FROM Playlist_items"));
    }

    @Test
    public void aSongStillPlaysWhenThePlayCountTableIsMissing() throws Exception {
        download("One.mp3");
        playDownload("One.mp3");
        SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/com.ixratia.freemusicbox/databases/Playlists.db", null, 0);
        // The play-count table is dropped after one play, so the next play has no Most_Played to
        // update.
        db.execSQL("DROP TABLE Most_Played");
        db.close();
        openPlaylist("Recently played");
        tap(list(), 0);
        assertEquals("One.mp3", ((TextView) shown().getView().findViewById(R.id.title)).getText().toString());
        // The play still shows its title and still adds a Recently_Played row, so a failing count
        // update does not stop either.
        assertEquals(Arrays.asList("One.mp3", "One.mp3"), rows("SELECT Song FROM Recently_Played"));
    }

    @Test
    public void topPlayedIsOrderedByCountAndRecentlyPlayedListsEachPlay() throws Exception {
        download("One.mp3", "Two.mp3");
        playDownload("One.mp3");
        playDownload("Two.mp3");
        // Plays: One.mp3 once, Two.mp3 twice.
        playDownload("Two.mp3");

        openPlaylist("Top played");
        assertEquals(View.GONE, shown().getView().findViewById(R.id.add).getVisibility());
        // Top played sorts by count, highest first: Two.mp3 (2) before One.mp3 (1).
        assertEquals(Arrays.asList("Two.mp3", "One.mp3"), names());
        openPlaylist("Recently played");
        // Recently played lists every play, oldest first.
        assertEquals(Arrays.asList("One.mp3", "Two.mp3", "Two.mp3"), names());
        tap(list(), 0);
        openPlaylist("Recently played");
        // Row 0 of Recently played stays One.mp3 after each replay, because new plays are added at
        // the end; two taps bring One.mp3 to 3.
        tap(list(), 0);
        openPlaylist("Top played");
        // With 3 against 2, One.mp3 now leads Top played.
        assertEquals(Arrays.asList("One.mp3", "Two.mp3"), names());
        assertEquals(Arrays.asList("One.mp3", "3", "Two.mp3", "2"), rows("SELECT * FROM Most_Played ORDER BY Song"));
    }
}
