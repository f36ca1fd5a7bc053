/*
 * Tests playback through MusicService and PlayerFragment: starting a streamed track, the
 * notification's buttons, media keys, reopening the player and switching tracks. A tap on a track
 * opens the player and asks the app to start the service. command() then delivers that start
 * intent to the service built in AppTest, whose shadowed MediaPlayer plays any source for 60 s, so
 * positions and the end of a track are reached by advancing the main looper's clock. Results are
 * read from views, from the posted notification and from service fields through reflection.
 */
package com.ixratia.freemusicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class PlayerTest extends AppTest {

    @Test
    public void playingATrackStreamsItAndShowsWhatPlays() {
        search("rock harbor");
        tap(list(), 0);
        PlayerFragment player = (PlayerFragment) shown();
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        assertEquals("Rock the Harbor", ((TextView) player.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("Rock the Harbor", ((TextView) nav.getHeaderView(0).findViewById(R.id.title)).getText().toString());
        ImageView artwork = (ImageView) player.getView().findViewById(R.id.bigimg);
        // The big image shows the launcher icon resource for this track.
        assertEquals(R.mipmap.ic_launcher, shadowOf(artwork.getDrawable()).getCreatedFromResId());
        // The progress bar shows until the service has taken the command; after command() it is
        // gone.
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.pb).getVisibility());

        Intent intent = command();
        assertEquals("playnew", intent.getStringExtra("DO"));
        // The service is sent the stream URL with a client_id parameter, the row index 0, and the
        // SongItem itself.
        assertEquals(server.url() + "/tracks/103/stream?client_id=YOUR_CLIENT_ID", intent.getStringExtra("song"));
        assertEquals(0, intent.getIntExtra("songid", -1));
        assertEquals("Rock the Harbor", ((SongItem) intent.getSerializableExtra("songitem")).getTitle());
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.getView().findViewById(R.id.pb).getVisibility());
        // The drawer item at position 4 is hidden at start (see StartTest) and shows once a track
        // plays.
        assertTrue(nav.getMenu().getItem(4).isVisible());

        View view = notification();
        assertEquals("Rock the Harbor", ((TextView) view.findViewById(R.id.tvtitle)).getText().toString());
        int[] buttons = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3};
        String[] commands = {"prev", "play", "stop", "next"};
        // Each button starts the service with its own "DO": btn0 prev, btn1 play, btn2 stop, btn3
        // next; these intents are only read here and never delivered.
        for (int i = 0; i < 4; i++) {
            view.findViewById(buttons[i]).performClick();
            assertEquals(commands[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("DO"));
        }

        // The lock-screen metadata sits in the Bundle mMetadata of the service's
        // remoteControlClient, keyed by the string form of the MediaMetadataRetriever key.
        Bundle lockScreen = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "remoteControlClient"), "mMetadata");
        assertEquals("Rock the Harbor", lockScreen.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After one minute, which is the length musicService gives every source, the track has
        // ended and the item is hidden again.
        assertFalse(nav.getMenu().getItem(4).isVisible());
    }

    /** Plays the search's first track and gives the notification's view. */
    View play(String words) {
        search(words);
        tap(list(), 0);
        command();
        return notification();
    }

    /** The view of the player's notification. */
    View notification() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification has id 1; inflating its RemoteViews gives real views whose
        // clicks queue service starts, which command() then delivers.
        return shadowOf(nm).getNotification(1).contentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    /** Presses a button of the notification and gives how far it moved the position, in ms. */
    int press(View notification, int button) {
        int before = service.get().mediaPlayer.getCurrentPosition();
        notification.findViewById(button).performClick();
        command();
        // The position is read before the click and after the command, so the result is the seek
        // in ms, for example 15000 - 10000 = 5000.
        return service.get().mediaPlayer.getCurrentPosition() - before;
    }

    /** Presses a media key (down and up) and gives how far it moved the position, in ms. */
    int mediaKey(int code) {
        int before = service.get().mediaPlayer.getCurrentPosition();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        idle();
        // Only the key-down leads to a service start, which command() delivers before the position
        // is read again.
        command();
        return service.get().mediaPlayer.getCurrentPosition() - before;
    }

    @Test
    public void nowPlayingReopensThePlayerOnWhatPlays() throws Exception {
        play("summer rain");
        select(R.id.search);
        select(R.id.playing);
        PlayerFragment player = (PlayerFragment) shown();
        assertEquals("Summer Rain", ((TextView) player.getView().findViewById(R.id.title)).getText().toString());
        // The track already plays, so the reopened player shows no progress bar.
        assertEquals(View.GONE, player.getView().findViewById(R.id.pb).getVisibility());
        assertTrue(player.mBound);
        // The reopened player is bound again, and its media controller talks to the very service
        // that plays.
        assertSame(service.get(), ReflectionHelpers.getField(player.mediaController, "mPlayer"));

        Files.write(new File(activity.getFilesDir(), "Tune.mp3").toPath(), new byte[]{1, 2, 3});
        // The player's stopService ends the unbound service, and startService makes a new one.
        service.destroy();
        // Replacing the field makes command() deliver to the new service.
        service = musicService();
        select(R.id.downloads);
        list().getAdapter().getView(0, null, list()).performClick();
        idle();
        assertEquals("Tune.mp3", command().getStringExtra("file"));
        select(R.id.genres);
        select(R.id.playing);
        player = (PlayerFragment) shown();
        assertEquals("Tune.mp3", ((TextView) player.getView().findViewById(R.id.title)).getText().toString());
        // Reopened from another screen, the player shows the file's name and controls the new
        // service.
        assertSame(service.get(), ReflectionHelpers.getField(player.mediaController, "mPlayer"));
    }

    @Test
    public void theNotificationAndMediaButtonsControlPlayback() {
        View notification = play("summer rain");
        MediaPlayer player = service.get().mediaPlayer;
        press(notification, R.id.btn2);
        // Stop pauses the player, and play resumes it.
        assertFalse(player.isPlaying());
        press(notification, R.id.btn1);
        assertTrue(player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After 10 s of play, next moves the position forward by 5000 ms and prev moves it back by
        // 5000 ms, each within 100 ms.
        assertEquals(5000, press(notification, R.id.btn3), 100);
        assertEquals(-5000, press(notification, R.id.btn0), 100);

        mediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(player.isPlaying());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(player.isPlaying());
        // PLAY_PAUSE toggles the player, here to paused, and HEADSETHOOK toggles it back.
        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(player.isPlaying());
        // The media keys NEXT and PREVIOUS seek by the same 5000 ms as the notification buttons.
        assertEquals(5000, mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT), 100);
        assertEquals(-5000, mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS), 100);
    }

    @Test
    public void nextAndPrevLeaveThePositionAloneAtTheEdges() {
        View notification = play("summer rain");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At 3 s a 5 s rewind would fall below 0, so prev leaves the position where it is.
        assertEquals(0, press(notification, R.id.btn0), 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(53));
        // At 56 s of a 60 s track, 56000 + 5000 = 61000 would pass the end, so next leaves the
        // position where it is.
        assertEquals(0, press(notification, R.id.btn3), 100);
    }

    @Test
    public void aNewTrackPlaysWhetherTheLastOnePlaysOrIsPaused() {
        // The same service takes each new track, as when a player is still bound to it.
        View notification = play("summer rain");
        play("rock harbor");
        // The player object is taken once and checked after each new track, so the service goes on
        // using this same MediaPlayer.
        MediaPlayer player = service.get().mediaPlayer;
        assertTrue(player.isPlaying());
        // A new track while one plays switches the data source to the new stream, with client_id
        // added.
        assertEquals(DataSource.toDataSource(server.url() + "/tracks/103/stream?client_id=YOUR_CLIENT_ID"),
                shadowOf(player).getDataSource());
        press(notification, R.id.btn2);
        assertFalse(player.isPlaying());
        play("summer rain");
        // A new track also plays after a stop, with its own stream as the source.
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(server.url() + "/tracks/102/stream?client_id=YOUR_CLIENT_ID"),
                shadowOf(player).getDataSource());
    }

    @Test
    public void leavingThePlayerBeforeItsArtworkArrivesStillPostsTheNotification() {
        search("summer rain");
        ListView lv = list();
        // The row is clicked and Search is selected without idling in between, so the player is
        // replaced before its background result is delivered on the next idle.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.search, 0);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        // After that idle the notification is still posted, with the track's title.
        assertEquals("Summer Rain", ((TextView) notification().findViewById(R.id.tvtitle)).getText().toString());
    }
}
