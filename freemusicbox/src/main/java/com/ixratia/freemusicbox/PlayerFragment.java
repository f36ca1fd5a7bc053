/*
 * Plays a song or a local file through MusicService and shows its title and artwork both in this
 * fragment's layout and in the host activity's views. onCreateView chooses one of three paths from
 * its arguments. A "song" item restarts the service with a stream URL and binds to it. A "file"
 * restarts the service for that file. "playing" only binds and redraws from MainActivity.song1 or
 * file1, which the first two paths set. Once onServiceConnected fires, the service is handed to a
 * MediaController. A background task fetches artwork and posts a notification whose buttons send
 * commands back to the service, and a receiver hides the spinner when the service broadcasts
 * "prepared".
 */
package com.ixratia.freemusicbox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Begins with "?", so appending it to a stream URL starts that URL's query string.
     */
    String CLIENT_ID = "?client_id=YOUR_CLIENT_ID";
    String song_url = "";
    TextView tv,tv1,title;
    SongItem song;
    ProgressBar pbl;
    MusicService mService;
    MediaPlayer mp;
    int counter = 0;
    RelativeLayout rl;
    MediaController mediaController;
    String file, playing;
    BroadcastReceiver broadcastReceiver;
    Intent mServiceIntent;
    ImageView im,imgview;
    RemoteViews notificationView;
    Context cont;
    Bitmap artwork;
    InterstitialAd mInterstitialAd;
    /**
     * True only from onServiceConnected until onPause or onServiceDisconnected; mService is handed
     * to the controller only while this holds.
     */
    boolean mBound = false;
    public static PlayerFragment newInstance(int sectionNumber) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayerFragment() {
    }
    /**
     * Set in onResume and cleared in onPause, so it is true only while the fragment is resumed.
     */
    boolean active =false;
    /**
     * Counts how many times this view has been created, kept across launches in the "adcounter"
     * preferences; it decides when the interstitial shows and is also passed to the service.
     */
    int adCount=0;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        cont = getActivity();

        // These two views are looked up in the host activity, not in this fragment's layout, so
        // the activity's layout must contain them when onCreateView runs.
        imgview = (ImageView) getActivity().findViewById(R.id.imageView);
        title = (TextView) getActivity().findViewById(R.id.title);
        SharedPreferences prefs = cont.getSharedPreferences("adcounter", Context.MODE_PRIVATE);
        // The first creation stores 0 and leaves adCount at 0; each later one reads the stored
        // count, adds one and stores it back, so successive views see 0, 1, 2, 3 and so on.
        if(prefs.getInt("count",-1)==-1)
        {
            prefs.edit().putInt("count",0).apply();
            System.out.println("0");
        }
        else
        {
            adCount = prefs.getInt("count",-1);
            adCount = adCount + 1;
            prefs.edit().putInt("count",adCount).apply();
            System.out.println(adCount);
        }
        mInterstitialAd = new   InterstitialAd(cont);

        // set the ad unit ID
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                System.out.println("loaded ad inter");
        // The ad shows only when the count is a multiple of three: counts 0, 3 and 6 show it once
        // loaded, while 1, 2, 4 and 5 load it without showing.
        if(adCount % 3== 0)
            mInterstitialAd.show();
            }

            @Override
            public void onAdClosed() {

            }
        });
        requestNewInterstitial();
        mediaController = new MediaController(cont);
        song = (SongItem) getArguments().getSerializable("song");
        file = getArguments().getString("file");
        playing = getArguments().getString("playing");
        rl = (RelativeLayout) rootView.findViewById(R.id.player);
        pbl = (ProgressBar) rootView.findViewById(R.id.pb);
        im = (ImageView) rootView.findViewById(R.id.bigimg);
        tv = (TextView) rootView.findViewById(R.id.title);
        tv1 = (TextView) rootView.findViewById(R.id.tv);
        mediaController.setAnchorView(rl);
        registerBroadcastReceivers();
        if(song!=null) {
            // An image equal to the string "null" is treated as no artwork and gets the launcher
            // icon in both views.
            if(!song.getImage().equals("null")) {
                // Every "large" in the URL becomes "t500x500" for the big view, e.g. "a-large.jpg"
                // becomes "a-t500x500.jpg"; the small activity view keeps the original URL.
                String img_url = song.getImage().replace("large","t500x500");
                System.out.println(img_url);
                Picasso.with(cont).load(song.getImage()).into(imgview);
                Picasso.with(cont).load(img_url).into(im);
            }else{
                im.setImageResource(R.mipmap.ic_launcher);
                imgview.setImageResource(R.mipmap.ic_launcher);
            }
            tv.setText(song.getTitle());
            title.setText(song.getTitle());
            System.out.println(song.getTitle());
        }
        else {
            if(file!=null){
                im.setImageResource(R.mipmap.ic_launcher);
                imgview.setImageResource(R.mipmap.ic_launcher);
                tv.setText(file);
                title.setText(file);
            }
        }
        // The branches are tested in the order song, file, playing, so at most one runs; with none
        // of the three present, this method neither starts nor binds the service.
        if(song!=null) {
            MainActivity.song1 = song;
            MainActivity.file1 = null;
            // Asks the running service to stop before the new start command is sent with the new
            // track.
            cont.stopService(new Intent(cont, MusicService.class));
        Intent ik = new Intent(cont, MusicService.class);
        // The stream URL with the client id appended goes under "song"; "songlist" carries
        // adCount, and "songid" falls back to 0 when the arguments lack it.
        ik.putExtra("song", song.getStream() + CLIENT_ID);
            ik.putExtra("DO", "playnew");
            ik.putExtra("songlist",adCount);
            ik.putExtra("songid", getArguments().getInt("songid",0));
            ik.putExtra("songitem", song);
            cont.startService(ik);
            // Binds with the same intent used to start it; onServiceConnected then hands the
            // service to the media controller.
            cont.bindService(ik, mConnection, Context.BIND_AUTO_CREATE);

            setNotification(song);
        }
        else if(file!=null){
            // These static fields record what is playing, so a later fragment created with
            // "playing" can redraw it.
            MainActivity.file1 = file;
            MainActivity.song1 = null;
            // The spinner is hidden at once here, as in the playing branch; only the song branch
            // waits for the "prepared" broadcast to hide it.
            pbl.setVisibility(View.GONE);
            cont.stopService(new Intent(cont,MusicService.class));
            Intent ik = new Intent(cont,MusicService.class);
            ik.putExtra("file", getArguments().getString("file"));
            // This branch does not bind itself; the bind made in onResume, which runs after
            // onCreateView, connects the controller.
            ik.putExtra("DO", "playfilenew");
            cont.startService(ik);
            // song is null here, so GetImage downloads nothing and titles the notification with
            // the file name.
            setNotification(song);
        }
        else if(playing!=null){
            pbl.setVisibility(View.GONE);
            // Attaches to the existing service without sending a start command; BIND_AUTO_CREATE
            // would create it if it were not running.
            cont.bindService(new Intent(cont,MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
            if(MainActivity.song1!=null) {
                if(!MainActivity.song1.getImage().equals("null")) {
                    String img_url = MainActivity.song1.getImage().replace("large","t500x500");
                    System.out.println(img_url);
                    Picasso.with(cont).load(MainActivity.song1.getImage()).into(imgview);
                    Picasso.with(cont).load(img_url).into(im);
                }else{
                    im.setImageResource(R.mipmap.ic_launcher);
                    imgview.setImageResource(R.mipmap.ic_launcher);
                }
                tv.setText(MainActivity.song1.getTitle());
                title.setText(MainActivity.song1.getTitle());
                System.out.println(MainActivity.song1.getTitle());
            }
            else {
                if(MainActivity.file1!=null){
                    im.setImageResource(R.mipmap.ic_launcher);
                    imgview.setImageResource(R.mipmap.ic_launcher);
                    tv.setText(MainActivity.file1);
                    title.setText(MainActivity.file1);
                }
            }
        }

        rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The controller shows only while bound; returning false leaves the touch
                // unconsumed for the layout's other handling.
                if(mediaController!=null && mBound) {
                    mediaController.show();
                }
                return false;
            }
        });
        return rootView;
    }

    /**
     * Downloads the artwork off the main thread, then builds the notification on the main thread.
     * It reads the song and file fields at run time, and uses cont, since the player may have been
     * left by then.
     */
    private class GetImage extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Only the song case downloads. An image of "null" makes new URL throw
            // MalformedURLException, an IOException that getBitmapFromURL swallows, so artwork
            // stays null and the launcher icon is used.
            if(song!=null) {
                artwork = getBitmapFromURL(song.getImage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            notificationView = new RemoteViews(cont.getPackageName(), R.layout.notificationview);
            if(artwork!=null) {
                System.out.println("artwork " + song.getImage());
                notificationView.setImageViewBitmap(R.id.img1, artwork);
            }
            else {
                notificationView.setImageViewResource(R.id.img1, R.mipmap.ic_launcher);
            }
            Intent volume = new Intent(cont , MusicService.class);
            volume.putExtra("DO","play");
            // Each button gets its own request code, 0 to 3. The intents differ only in the "DO"
            // extra, which PendingIntent matching ignores, so equal codes would make all four
            // buttons share one intent; with flags 0, an existing match is reused unchanged.
            PendingIntent btn1 = PendingIntent.getService(cont, 0, volume,
                    0);
            notificationView.setOnClickPendingIntent(R.id.btn1, btn1);
            Intent stop = new Intent(cont , MusicService.class);
            stop.putExtra("DO","stop");
            PendingIntent btn2 = PendingIntent.getService(cont, 1, stop,
                    0);
            notificationView.setOnClickPendingIntent(R.id.btn2, btn2);
            Intent next = new Intent(cont , MusicService.class);
            next.putExtra("DO","next");
            PendingIntent btn3 = PendingIntent.getService(cont, 2, next,
                    0);
            notificationView.setOnClickPendingIntent(R.id.btn3, btn3);
            Intent prev = new Intent(cont , MusicService.class);
            prev.putExtra("DO","prev");
            PendingIntent btn0 = PendingIntent.getService(cont, 3, prev,
                    0);
            notificationView.setOnClickPendingIntent(R.id.btn0, btn0);
            if(song!=null) {
                notificationView.setTextViewText(R.id.tvtitle, song.getTitle());
            }
            else if(file!=null){
                notificationView.setTextViewText(R.id.tvtitle, file);
            }
            //we need this to update the notification later.
            NotificationManager mNotificationManager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);

            //PendingIntent that reopens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(cont, 0, new Intent(cont, MainActivity.class), 0);


            // Posted under the fixed id 1, so each new song replaces the previous notification
            // rather than adding another.
            Notification mBuilder =
                    new NotificationCompat.Builder(cont)
                            .setContentTitle(cont.getString(R.string.app_name))
                            .setContentText("")
                            .setLargeIcon(null)
                            .setContent(notificationView)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_launcher).build();

/* Invoke the NotificationManager's notify() method and pass in the Notification object. */
            mNotificationManager.notify(1, mBuilder);
        }
    }
    public void setNotification(SongItem song) {
        // The song argument is not read; the task uses the fragment's fields when it runs.
        new GetImage().execute();
    }
    /**
     * Blocking download that must run off the main thread; it returns null if the URL is
     * malformed, the connection fails, or the data cannot be decoded as an image.
     */
    public static Bitmap getBitmapFromURL(String src){
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap  = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return bitmap;
    }
    public void showMediaControllerHere(){
        if(mBound) {
            if (mediaController != null) {
                // Passing mService as the player makes the controller's play, pause and seek act
                // on the service.
                mediaController.setMediaPlayer(mService);
                mediaController.setEnabled(true);
            }
            System.out.println(mBound + "show");
        }
        else {
            System.out.println(mBound + "show");
        }
    }

    private void registerBroadcastReceivers() {

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to 0, so a "prepared" broadcast without it leaves the spinner
                // showing; only the value 1 hides it.
                if (intent.getIntExtra("up_download_progress", 0) == 1) {
                    pbl.setVisibility(View.GONE);
                }
            }
        };

        IntentFilter progressfilter = new IntentFilter("prepared");

        // Registered on the activity, so onDestroy must unregister it from the activity as well.
        getActivity().registerReceiver(broadcastReceiver, progressfilter);
    }
    @Override
    public void onResume() {
        super.onResume();
        Intent intent = new Intent(getActivity() , MusicService.class);
        // Binds on every resume. onPause releases it, whether or not the connection completed.
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        active =true;

    }

    @Override
    public void onPause() {
        getActivity().unbindService(mConnection);
        // Cleared here because unbindService does not call onServiceDisconnected; without it,
        // touches would still show a controller tied to the released service.
        mBound = false;
        System.out.println("unbind");
        active =false;
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made from onCreateView.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
   private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to MusicService, cast the IBinder and get the service instance
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            mService = binder.getService();
            // Set before showMediaControllerHere, which does nothing unless mBound is true; the
            // cast above holds only for a binder from MusicService in this process.
            mBound = true;
            showMediaControllerHere();
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Called only when the service's process ends unexpectedly; mService stays set, but
            // every use checks mBound first.
            mBound = false;
            System.out.println(mBound);
        }
    };

}
