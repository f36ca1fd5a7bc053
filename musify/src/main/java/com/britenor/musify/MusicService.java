/*
 * Runs an Android service that owns one MediaPlayer, loads a stream URL or a private app file, and
 * drives play, pause and 5-second skips from string commands in the start intent's "DO" extra.
 * Bound clients get the service itself through LocalBinder and call the
 * MediaController.MediaPlayerControl methods, which report position and duration only once the
 * prep flag is set. The player's callbacks report state through broadcasts such as NOTIFY_PLAY and
 * NOTIFY_PAUSE. Where lock-screen controls are supported, they also keep a RemoteControlClient's
 * playback state and its title and artwork metadata in step. Preparation is asynchronous: a new
 * source clears prep, and onPrepared sets it and starts playback.
 */
package com.britenor.musify;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.widget.MediaController;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

/**
 * Implements MediaPlayerControl so a MediaController widget can drive the bound service directly,
 * and acts as the player's completion, prepared, error and buffering listener, wired up in
 * onCreate.
 */
public class MusicService extends Service implements
        MediaController.MediaPlayerControl, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    String CLIENT_ID = "?client_id=YOUR_CLIENT_ID";
    MediaPlayer mediaPlayer;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds the "songid" extra of the latest "playnew" command; current is set to the same value.
     */
    int sid = 0;
    int current = 0;
    /**
     * Holds the last buffering percentage from onBufferingUpdate, 0 to 100, which
     * getBufferPercentage returns.
     */
    int buffered = 0;
    /**
     * True only between onPrepared and the next reset or error; it guards getDuration,
     * getCurrentPosition, seekTo and the start in "playpause".
     */
    boolean prep = false;
    AudioManager audioManager;
    SongItem song;

    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";
    /**
     * Static, so it is shared across instances; the "play", "playpause" and onPrepared paths set
     * it false, and only pause() sets it true.
     */
    static boolean paused = true;
    private static Timer timer;
    /**
     * Kept between calls, so when no song is given the previous image is reused; a failed download
     * is replaced by the launcher icon.
     */
    Bitmap albumArt;
    public static final String NOTIFY_PREVIOUS = "com.tutorialsface.audioplayer.previous";
    public static final String NOTIFY_DELETE = "com.tutorialsface.audioplayer.delete";
    public static final String NOTIFY_PAUSE = "com.tutorialsface.audioplayer.pause";
    public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
    public static final String NOTIFY_NEXT = "com.tutorialsface.audioplayer.next";
    private ComponentName remoteComponentName;
    private RemoteControlClient remoteControlClient;
    private static boolean currentVersionSupportBigNotification = false;
    /**
     * Both are set in onCreate, and RegisterRemoteClient also clears the lock-screen flag when
     * registering fails; every playback-state update on remoteControlClient checks this flag
     * first.
     */
    private static boolean currentVersionSupportLockScreenControls = false;

    @Override
    public IBinder onBind(Intent intent) {
        // The same LocalBinder is returned every time, so all bound clients share this service's
        // one player.
        return mBinder;
    }

    @Override
    public void onCreate() {
        // This player is reused for every track through reset and is never recreated; onDestroy
        // releases it.
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        timer = new Timer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (currentVersionSupportLockScreenControls) {
            // Runs on every start command, but the client is built only once; later calls just
            // refresh its transport flags.
            RegisterRemoteClient();
        }

        // This song is read by onPrepared to fill the lock-screen title and artwork.
        song = (SongItem) intent.getSerializableExtra("songitem");

        if (intent != null && intent.getExtras() != null) {

            // A value that matches no branch leaves the player unchanged.
            String action = intent.getStringExtra("DO");
            // Whatever the player holds, playing or paused, is stopped and reset before the new
            // source is loaded.
            if (action.equals("playnew")) {
                // A missing "songid" gives 0.
                sid = intent.getIntExtra("songid", 0);
                current = sid;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                prep = false;
                // Without a "song" extra, the player stays reset and idle with prep false; the
                // extra is passed as a path or URL to setDataSource.
                if (intent.hasExtra("song")) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.setDataSource(intent
                                    .getStringExtra("song"));
                            // prepareAsync returns at once; onPrepared later starts playback, or
                            // onError clears prep.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            // A failure while setting the source is only logged, and the player
                            // stays unprepared.
                            e.printStackTrace();
                        }
                    }
                }
            } else if (action.equals("stop")) {
                if (mediaPlayer != null) {
                    // "stop" pauses instead of stopping, so a later "play" resumes from the same
                    // position without preparing again.
                    if (mediaPlayer.isPlaying()) {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        }
                        sendBroadcast(new Intent(NOTIFY_PAUSE));
                        mediaPlayer.pause();
                    }
                }
            } else if (action.equals("play")) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient
                                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                        paused = false;
                        sendBroadcast(new Intent(NOTIFY_PLAY));
                        mediaPlayer.start();
                    }
                }
            } else if (action.equals("playfilenew")) {
                if (intent.hasExtra("file")) {
                    // Unlike "playnew", this branch doesn't check isPlaying or update sid before
                    // resetting.
                    mediaPlayer.reset();
                    prep = false;
                    try {
                        // openFileInput resolves the name inside the app's private files
                        // directory. The player keeps its own copy of the descriptor, so the
                        // stream is closed at once. A file that can't be opened is not prepared.
                        FileInputStream file = getApplicationContext()
                                        .openFileInput(
                                                intent.getStringExtra("file"));
                        mediaPlayer
                                .setDataSource(file
                                        .getFD());
                        file.close();
                        mediaPlayer.prepareAsync();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } else if (action.equals("next")) {
                // Skips forward 5 seconds
                if (mediaPlayer != null) {
                    // Acts only while playing, so a paused player ignores "next".
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        // Example: at position 58000 with duration 60000, 63000 is not below
                        // 60000, so there is no seek and no broadcast, and playback resumes where
                        // it was.
                        if (mediaPlayer.getCurrentPosition() + 5000 < mediaPlayer
                                .getDuration()) {
                            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
                            sendBroadcast(new Intent(NOTIFY_PLAY));
                        }

                        mediaPlayer.start();
                    }
                }
            } else if (action.equals("prev")) {
                // Skips back 5 seconds
                if (mediaPlayer != null) {
                    // Unlike "next", there is no isPlaying check here, so this branch also starts
                    // a paused player.
                    mediaPlayer.pause();

                    // Example: at position 4000, the result of -1000 is not above 0, so playback
                    // resumes from 4000 instead of jumping to the start.
                    if (mediaPlayer.getCurrentPosition() - 5000 > 0) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);

                        sendBroadcast(new Intent(NOTIFY_PLAY));
                    }

                    mediaPlayer.start();
                }
            } else if (action.equals("playpause")) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient
                                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }

                        paused = false;
                        sendBroadcast(new Intent(NOTIFY_PLAY));
                        // Before onPrepared has run, the toggle only broadcasts and updates state;
                        // onPrepared then starts the player itself.
                        if (prep) {
                            mediaPlayer.start();
                        }
                    } else {
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient
                                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        }
                        sendBroadcast(new Intent(NOTIFY_PAUSE));
                        mediaPlayer.pause();
                    }

                }
            }
        }
        // With START_NOT_STICKY, the system won't recreate the service after killing it unless new
        // start commands are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        // After release, the player can't be used again, so no other method may touch mediaPlayer
        // once this has run.
        mediaPlayer.release();
        timer.cancel();
        // Undoes the two registrations made in RegisterRemoteClient.
        audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    /**
     * Gives in-process clients a direct reference to the service, so their calls act on the same
     * player as the start commands.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The "playing" extra is 0 here and 1 in onPrepared, so receivers of the same action can
        // tell whether playback is running; prep stays true, so position and duration stay
        // readable.
        sendBroadcastMessage(NOTIFY_PLAY, 0, "playing");
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient
                    .setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mplayer) {
        // onError sends this same "prepared" broadcast on an I/O failure, so a receiver waiting
        // for it hears back in both outcomes.
        sendBroadcastMessage("prepared", 1, "up_download_progress");
        sendBroadcastMessage(NOTIFY_PLAY, 1, "playing");
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            // The metadata takes the artwork from the network, so it is built off the main thread.
            new AsyncTask<SongItem, Void, Void>() {
                @Override
                protected Void doInBackground(SongItem... songs) {
                    // UpdateMetadata also requests audio focus, so focus is requested only on this
                    // lock-screen path.
                    UpdateMetadata(songs[0]);
                    return null;
                }
            }.execute(song);
        }
        sendBroadcast(new Intent(NOTIFY_PLAY));
        paused = false;
        // prep is set before start, so from here on getDuration and getCurrentPosition return the
        // player's real values.
        prep = true;
        mplayer.start();
    }

    @Override
    public void start() {
        // Used by MediaPlayerControl clients; unlike the "play" command, it leaves the paused
        // field as it is.
        sendBroadcast(new Intent(NOTIFY_PLAY));
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        }
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        sendBroadcast(new Intent(NOTIFY_PAUSE));
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }
        paused = true;
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Returns 0 before preparation, because the player has no duration in that state.
        if (prep)
            return mediaPlayer.getDuration();
        else
            return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (prep)
            return mediaPlayer.getCurrentPosition();
        else
            return 0;
    }

    @Override
    public void seekTo(int msec) {
        // A seek made before preparation is dropped, not queued.
        if (prep)
            mediaPlayer.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        // Each poll also sends NOTIFY_PLAY, whatever the player's state is.
        sendBroadcast(new Intent(NOTIFY_PLAY));
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return buffered;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public void stop() {
        // After stop, the player needs a new source from "playnew" or "playfilenew" before it can
        // play again.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every error clears prep, so the position getters return 0; only the unknown-plus-I/O
        // case shows the toast and sends the "prepared" broadcast.
        prep = false;
        if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO) {
            Toast.makeText(getApplicationContext(), "Unable to play this sound. Check your internet or the owner has not made it streamable for general public.", Toast.LENGTH_SHORT).show();
            sendBroadcastMessage("prepared", 1, "up_download_progress");
        }
        // Returning false makes MediaPlayer call onCompletion as well.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        buffered = percent;
    }

    /**
     * Lets a bound client override the prepared flag that the getters and seekTo check.
     */
    public void setPrepared(boolean val) {
        prep = val;
    }

    public boolean getPrepared() {
        return prep;
    }

    private void sendBroadcastMessage(String action, int value, String key) {
        // Example: ("prepared", 1, "up_download_progress") sends action "prepared" with the int
        // extra up_download_progress set to 1.
        final Intent broadcastIntent = new Intent(action);

        // A value of -1 or a null key sends the action with no extra.
        if (value != -1 && key != null) {
            broadcastIntent.putExtra(key, value);
        }
        sendBroadcast(broadcastIntent);
    }

    private void RegisterRemoteClient() {
        // NotificationBroadcast, named by its class name, becomes the media-button target, so
        // hardware keys reach its onReceive.
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        // On any failure the lock-screen controls are switched off, so no handler uses a missing
        // client.
        try {
            // This guard keeps registration to once per service instance; each later start command
            // only sets the flags again.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // These flags decide which buttons the lock screen offers; rewind and fast-forward are
            // not included.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        } catch (Exception ex) {
            currentVersionSupportLockScreenControls = false;
        }
    }

    private void UpdateMetadata(SongItem data) {
        if (remoteControlClient == null) {
            return;
        }

        // Passing true clears earlier metadata, so only the title and artwork set below remain.
        RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        if (data != null) {
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, data.getTitle());
            // This fetches the image over the network on the calling thread, a background one.
            albumArt = getBitmapFromURL(data.getImage());
        }
        if (albumArt == null) {
            albumArt = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }

        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
        metadataEditor.apply();
        // Focus is requested after the metadata is applied, with this service as the listener.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Makes a blocking HTTP GET and decodes the body; it returns null on an I/O error, including a
     * malformed URL, or when the body isn't a decodable image, and it must run off the main
     * thread.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return myBitmap;
    }
}
