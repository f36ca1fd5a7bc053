/*
 * Plays one audio source at a time through a single MediaPlayer, driven by start intents whose
 * "DO" extra names a command and by bound clients through LocalBinder and the MediaPlayerControl
 * methods. Sources are prepared asynchronously; onPrepared starts playback and sets prep, which
 * the duration, position and seek methods check before touching the player. State changes go out
 * as broadcasts (NOTIFY_PLAY with "playing" 1 or 0, NOTIFY_PAUSE, "prepared") that MainActivity
 * and NotificationBroadcast listen for. Where lock-screen controls are supported, a
 * RemoteControlClient routes media buttons to NotificationBroadcast and shows the song's title and
 * artwork.
 */
package com.ixratia.freemusicbox;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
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

@SuppressWarnings("unused")
public class MusicService extends Service implements MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    public static final String NOTIFY_DELETE = "com.tutorialsface.audioplayer.delete";
    public static final String NOTIFY_PAUSE = "com.tutorialsface.audioplayer.pause";
    public static final String NOTIFY_PLAY = "com.tutorialsface.audioplayer.play";
    public static final String NOTIFY_PREVIOUS = "com.tutorialsface.audioplayer.previous";
    public static final String NOTIFY_NEXT = "com.tutorialsface.audioplayer.next";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_STOP = "action_stop";
    String CLIENT_ID = "?client_id=YOUR_CLIENT_ID";
    MediaPlayer mediaPlayer;
    AudioManager audioManager;
    SongItem song;
    Bitmap albumArt;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    private static Timer timer;
    /**
     * Starts true; cleared whenever playback starts through a command or onPrepared, and set again
     * by pause().
     */
    static boolean paused = true;
    /**
     * Both capability flags are read once in onCreate; the lock-screen flag is also cleared if
     * RegisterRemoteClient throws, which turns off every remoteControlClient call below.
     */
    private static boolean currentVersionSupportBigNotification = false;
    private static boolean currentVersionSupportLockScreenControls = false;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;

    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Registering this service as every listener routes completion, preparation, error and
     * buffering events to the callbacks below.
     */
    public void onCreate() {
        // Create a MediaPlayer
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Set MediaPlayer listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        timer = new Timer();

    }

    /**
     * Lock-screen registration runs on each command, but RegisterRemoteClient creates the client
     * only once and afterwards just resets its flags. START_NOT_STICKY means a killed service is
     * not restarted with a null intent.
     */
    public int onStartCommand(final Intent intent, int flags, int startID) {
        if (currentVersionSupportLockScreenControls) {
            RegisterRemoteClient();
        }
        // Kept for onPrepared, which hands it to UpdateMetadata for the lock-screen title and
        // artwork.
        song = (SongItem) intent.getSerializableExtra("songitem");
        if (intent == null || intent.getExtras() == null) {
            return START_NOT_STICKY;
        }
        // Recognised commands are playnew, stop, play, playfilenew, next, prev and playpause; any
        // other value reaches the final return unchanged.
        String action = intent.getStringExtra("DO");
        // Whatever the player holds, playing or paused, is stopped and reset before the new
        // "song" URL is loaded.
        if(action.equals("playnew")) {
            // "songid" defaults to 0; sid and current are set together here.
            sid = intent.getIntExtra("songid", 0);
            current = sid;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            // Clearing prep makes getDuration and getCurrentPosition return 0 until onPrepared
            // runs for the new source.
            prep = false;
            if (intent.hasExtra("song"))
                if (mediaPlayer != null) {
                try {
                        mediaPlayer.setDataSource(intent.getStringExtra("song"));
                        // prepareAsync returns at once; onPrepared starts playback later, or
                        // onError reports failure.
                        mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(action.equals("stop")){
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    if (currentVersionSupportLockScreenControls)
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    // "stop" only pauses a playing player, so the position is kept and "play"
                    // resumes from it.
                    sendBroadcast(new Intent(NOTIFY_PAUSE));
                    mediaPlayer.pause();
                }
            }
        }
        else if(action.equals("play")){
            if(mediaPlayer != null) {
                // Acts only when not already playing; NOTIFY_PLAY goes out before the player
                // starts.
                if(!mediaPlayer.isPlaying()){
                    if (currentVersionSupportLockScreenControls)
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    paused=false;
                    sendBroadcast(new Intent(NOTIFY_PLAY));
                    mediaPlayer.start();
                }
            }
        }
        else if(action.equals("playfilenew")) {
            // "file" names a file in the app's private storage, opened with openFileInput. The
            // player keeps its own copy of the descriptor, so the stream is closed at once. A file
            // that can't be opened is not prepared.
            if(intent.hasExtra("file")) {
                mediaPlayer.reset();
                // As in playnew, prep stays false until onPrepared runs for this file.
                prep = false;
                try {
                    FileInputStream file = getApplicationContext().openFileInput(intent.getStringExtra("file"));
                    mediaPlayer.setDataSource(file.getFD());
                    file.close();
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else if(action.equals("next")){
            if(mediaPlayer != null) {
            // "next" skips forward 5 seconds within the current source, only while playing. At
            // 60000 of 200000 ms, 65000 < 200000, so it seeks to 65000 and broadcasts; at 197000
            // ms the sum passes the end, so the position stays and playback resumes.
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                if(mediaPlayer.getCurrentPosition()+5000<mediaPlayer.getDuration()) {
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() + 5000);
                    sendBroadcast(new Intent(NOTIFY_PLAY));
                }
                mediaPlayer.start();
            }
            }
        }
        else if(action.equals("prev")){
            if(mediaPlayer != null) {
                    // "prev" rewinds 5 seconds whether or not playing, so a paused player ends up
                    // started. At 12000 ms it seeks to 7000; at 4000 ms, -1000 is not above 0, so
                    // the position stays.
                    mediaPlayer.pause();
                    if(mediaPlayer.getCurrentPosition()-5000>0) {
                        mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 5000);
                        sendBroadcast(new Intent(NOTIFY_PLAY));
                    }
                    mediaPlayer.start();

            }
        }
        else if(action.equals("playpause")){
            if(mediaPlayer != null) {
                // The play half starts the player only once prepared; a toggle during preparation
                // just clears paused and broadcasts, and onPrepared then starts playback.
                if (!mediaPlayer.isPlaying()) {
                    if (currentVersionSupportLockScreenControls)
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    paused = false;
                    sendBroadcast(new Intent(NOTIFY_PLAY));
                    if(prep) {
                        mediaPlayer.start();
                    }
                } else {
                    if (currentVersionSupportLockScreenControls)
                        remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    sendBroadcast(new Intent(NOTIFY_PAUSE));
                    mediaPlayer.pause();

                }
            }
        }

        return START_NOT_STICKY;
    }

    public void onDestroy() {
        // Stops and releases the player, then undoes the lock-screen and media-button
        // registrations.
        if (mediaPlayer.isPlaying())
            mediaPlayer.stop();
        mediaPlayer.release();
        timer.cancel();
        audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        audioManager.unregisterRemoteControlClient(remoteControlClient);
    }

    public void onCompletion(MediaPlayer mp) {

        // playing=0 lets MainActivity hide its now-playing drawer item.
        sendBroadcastMessage(NOTIFY_PLAY, 0, "playing");
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        }

    }

    /**
     * "prepared" goes out first, then playing=1; prep is set before start so the accessors see a
     * prepared player.
     */
    public void onPrepared(MediaPlayer mp) {
        sendBroadcastMessage("prepared",1,"up_download_progress");
        sendBroadcastMessage(NOTIFY_PLAY,1,"playing");
        if (currentVersionSupportLockScreenControls) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            // The metadata takes the artwork from the network, so it is built off the main thread.
            new AsyncTask<SongItem, Void, Void>() {
                @Override
                protected Void doInBackground(SongItem... songs) {
                    UpdateMetadata(songs[0]);
                    return null;
                }
            }.execute(song);
        }
        sendBroadcast(new Intent(NOTIFY_PLAY));
        paused = false;
        prep = true;
        mp.start();
    }

    /**
     * Unlike the "play" command, this bound-client path leaves the paused flag unchanged.
     */
    public void start() {
        sendBroadcast(new Intent(NOTIFY_PLAY));
        if (currentVersionSupportLockScreenControls)
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
        mediaPlayer.start();
    }

    public void pause() {
        sendBroadcast(new Intent(NOTIFY_PAUSE));
        if (currentVersionSupportLockScreenControls)
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        paused = true;
        mediaPlayer.pause();


    }

    public int getDuration() {
        // Returns 0 until onPrepared sets prep, so a caller polling before then never queries an
        // unprepared player.
        return prep?mediaPlayer.getDuration():0;
    }

    public int getCurrentPosition() {
        return prep?mediaPlayer.getCurrentPosition():0;
    }

    /**
     * Seeks requested before preparation are dropped, not queued.
     */
    public void seekTo(int i) {
        if(prep)
        mediaPlayer.seekTo(i);
    }

    public boolean isPlaying() {
        // Each query also sends a bare NOTIFY_PLAY with no "playing" extra, which MainActivity's
        // receiver reads as -1 and ignores.
        sendBroadcast(new Intent(NOTIFY_PLAY));
        return mediaPlayer.isPlaying();
    }
    /**
     * Last percentage from onBufferingUpdate; 0 until the first update arrives.
     */
    int buffered=0;
    public int getBufferPercentage() {
        return buffered;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * Returned by onBind so bound clients reach this service instance through getService.
     */
    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }
    int sid = 0;
    int current = 0;
    public void stop() {
        if(mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Clearing prep makes the accessors return 0 again. Only an unknown error with an IO extra
        // shows the toast and sends the same "prepared" broadcast onPrepared sends.
        prep=false;
       // Returning false makes MediaPlayer call onCompletion next, which broadcasts playing=0.
       if(what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == MediaPlayer.MEDIA_ERROR_IO)
       {
        Toast.makeText(getApplicationContext(),"Unable to play this sound. Check your internet or the owner has not made it streamable for general public.",Toast.LENGTH_SHORT).show();
        sendBroadcastMessage("prepared",1,"up_download_progress");
       }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        buffered=percent;
    }
    boolean prep=false;

    /**
     * Lets a bound client set prep directly, which changes what the accessors and playpause do.
     */
    public void setPrepared(boolean val) {
        prep=val;
    }
    public boolean getPrepared() {
        return prep;
    }

    /**
     * A value of -1 or a null key sends the bare action. For example ("NOTIFY_PLAY" action, 0,
     * "playing") sends that action with playing=0.
     */
    private void sendBroadcastMessage(String intentFilterName,int value,String keyName) {
        Intent intent = new Intent(intentFilterName);
        if (value != -1 && keyName != null) {
            intent.putExtra(keyName, value);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    private void RegisterRemoteClient() {
        // The media-button receiver is NotificationBroadcast, named by its class name.
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        // On any exception the lock-screen controls are switched off, so no handler uses a missing
        // client.
        try {
            // The client is built and registered only once; later calls skip this block and just
            // reapply the transport flags.
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // The OR'd flags enable play, pause, play/pause, previous and next buttons on the lock
            // screen.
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
        if (remoteControlClient == null)
            return;
        // editMetadata(true) starts from empty metadata, so nothing from the previous song carries
        // over.
        RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        if(data!=null) {
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, data.getTitle());
            // This runs on a background thread. A failed download yields null and falls back to
            // the launcher icon below. With a null song, the previous artwork is reused.
            albumArt=getBitmapFromURL(data.getImage());
        }

        if(albumArt==null) {
            albumArt=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        }
        //Notice the use of remoteControlClientMetadataEditor
        metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, albumArt);
        metadataEditor.apply();
        // Audio focus is requested after each metadata update; onAudioFocusChange ignores focus
        // changes.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        // All five use request code 0, but their different actions keep them as separate
        // PendingIntents; FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        PendingIntent pPrevious = PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pDelete = PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pNext = PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Blocking network read that must run off the main thread. A malformed or failed URL gives an
     * IOException and returns null; undecodable data also yields null from decodeStream.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
