/*
 * Plays one track through a bound MusicService and shows its title and artwork in the fragment, in
 * views of the host activity, and in a custom notification. onCreateView picks one of three modes
 * from its arguments, tried in this order. A streamed song restarts the service with the new track
 * and binds to it. A local file restarts the service without binding. A "playing" marker only
 * binds, then redraws from the track MainActivity last stored. Binding finishes later in
 * mConnection, which hands the service to the MediaController; onResume and onPause bind and
 * unbind again on every visit, a "prepared" broadcast hides the loading spinner, and GetImage
 * downloads artwork off the main thread before posting the notification.
 */
package com.britenor.musify;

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

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerFragment extends Fragment {
    private static final String ARG_SECTION_NUMBER = "section_number";
    MusicService mService;
    Intent mServiceIntent;

    MediaController mediaController;
    MediaPlayer mp;
    /**
     * Appended as is to the stream address sent to the service; its leading question mark starts
     * the query part of that address.
     */
    String CLIENT_ID="?client_id=YOUR_CLIENT_ID";
    ProgressBar pbl;
    RelativeLayout rl;
    ImageView imgview,im;
    TextView title,tv,tv1;
    SongItem song;
    String file,playing;
    BroadcastReceiver broadcastReceiver;
    String song_url="";
    RemoteViews notificationView;
    int counter=0;
    /**
     * True only between onServiceConnected and the next onServiceDisconnected or onPause; the
     * touch listener and showMediaControllerHere check it before using mService.
     */
    boolean mBound = false;
    boolean active = false;
    Context cont;
    /**
     * Written by GetImage on its background thread and read in onPostExecute; stays null when
     * there is no song or the download returns nothing.
     */
    Bitmap artwork;
    /**
     * Launch counter kept in the "adcounter" preferences and sent to the service as the "songlist"
     * extra; on the very first run it stays 0.
     */
    int adCount = 0;
    /**
     * Used by every bindService call in this fragment and by the unbindService call in onPause.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to MusicService, cast the IBinder and get the service instance
            MusicService.LocalBinder binder = (MusicService.LocalBinder) service;
            // The cast holds only because the service returns its LocalBinder in this process;
            // mBound is set before showMediaControllerHere runs, since that method checks it.
            mService = binder.getService();
            mBound = true;
            showMediaControllerHere();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Not called on unbindService; clearing the flag keeps the touch listener from showing
            // a controller for a service that went away.
            mBound = false;
          System.out.println(mBound);
        }
    };

    /**
     * Puts only the section number into the arguments, while onCreateView reads "song", "file",
     * "playing" and "songid" from them; a bundle with none of those takes none of the three mode
     * branches.
     */
    public static PlayerFragment newInstance(int sectionNumber) {
        PlayerFragment fragment = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_player, container, false);
        cont=getActivity();
        // These two views come from the activity's layout, not from rootView, so the current title
        // and artwork also show outside this fragment.
        imgview = (ImageView)getActivity().findViewById(R.id.imageView);
        title= (TextView) getActivity().findViewById(R.id.title);
        SharedPreferences prefs = cont.getSharedPreferences("adcounter", Context.MODE_PRIVATE);

        // A value of -1 marks a first run with no stored count, and 0 is saved. Example: a stored
        // 4 becomes adCount 5, and 5 is written back.
        int currentCount = prefs.getInt("count", -1);

        if(currentCount == -1){



            prefs.edit().putInt("count", 0).apply();

            System.out.println("0");

        }else{

            adCount=prefs.getInt("count", -1);
            adCount=adCount+1;


                prefs.edit().putInt("count", adCount).apply();
            System.out.println(adCount);



        }

        mediaController = new MediaController(cont);

        final Bundle b=getArguments();
        // getArguments must not be null here; song, file and playing then choose which branch
        // below runs.
        song = (SongItem) b.getSerializable("song");
        file=b.getString("file");
       playing=b.getString("playing");
       rl = (RelativeLayout)rootView.findViewById(R.id.player);
        pbl = (ProgressBar)rootView.findViewById(R.id.pb);
        im= (ImageView)rootView.findViewById(R.id.bigimg);
        tv=(TextView)rootView.findViewById(R.id.title);
        tv1=(TextView)rootView.findViewById(R.id.tv);




        mediaController.setAnchorView(rl);

        registerBroadcastReceivers();

       if (song != null) {
           // An image value of the literal text "null" means no artwork, so the launcher icon is
           // used for both views.
           if(!song.getImage().equals("null")){

                // The big image uses the address with "large" replaced by "t500x500", while the
                // activity's small view keeps the unchanged address.
                String img_url = song.getImage().replace("large", "t500x500");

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
        } else if (file!=null) {
           im.setImageResource(R.mipmap.ic_launcher);
           imgview.setImageResource(R.mipmap.ic_launcher);
           tv.setText(file);
           title.setText(file);

        }
        // Song mode records the track in MainActivity's static fields for a later "playing" visit,
        // and clears file1 so only one of the two is set.
        if (song != null) {
           MainActivity.song1=song;
           MainActivity.file1=null;
            cont.stopService(new Intent(cont,MusicService.class));

            Intent ik = new Intent(cont, MusicService.class);
            // The URL to play is the stream address plus CLIENT_ID; "songid" falls back to 0 when
            // the arguments lack it.
            ik.putExtra("song", song.getStream() + CLIENT_ID);
            ik.putExtra("DO", "playnew");
            ik.putExtra("songlist",adCount);
            ik.putExtra("songid",b.getInt("songid",0));
            ik.putExtra("songitem",song);

            // The same intent both starts the service, which reads the "playnew" command from its
            // extras, and binds to it, so the controller gets the instance playing this track.
            cont.startService(ik);
            cont.bindService(ik, mConnection, Context.BIND_AUTO_CREATE);

            setNotification(song);


        }else
            if (file!=null) {

            MainActivity.song1=null;
            MainActivity.file1=file;
                // File mode hides the spinner at once and does not bind here; the controller is
                // connected only through the binding made in onResume.
                pbl.setVisibility(View.GONE);

                cont.stopService(new Intent(cont,MusicService.class));
            Intent ik = new Intent(cont, MusicService.class);
            ik.putExtra("file", b.getString("file"));
            ik.putExtra("DO", "playfilenew");

            cont.startService(ik);
            // song is null in this branch, so GetImage skips the download and titles the
            // notification with the file name.
            setNotification(song);
        }else if(playing!=null){

            pbl.setVisibility(View.GONE);
            // Playing mode starts nothing; it binds to the service and redraws from MainActivity's
            // stored song, or from its stored file name when no song is set.
            cont.bindService(new Intent(cont,MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
            if(MainActivity.song1!=null){
                if(!MainActivity.song1.getImage().equals("null")){

                    String img_url = MainActivity.song1.getImage().replace("large", "t500x500");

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
            }else if(MainActivity.file1!=null){
                im.setImageResource(R.mipmap.ic_launcher);
                imgview.setImageResource(R.mipmap.ic_launcher);
                tv.setText(MainActivity.file1);
                title.setText(MainActivity.file1);

            }

        }


        rl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false leaves the touch unconsumed; the controller appears only once
                // bound, because before that it has no player to drive.
                if(mediaController!=null && mBound){
                    mediaController.show();}
                return false;
            }
        });


        return rootView;
    }

    public void setNotification(SongItem song){

          // The song parameter is not used; GetImage reads the fragment's song and file fields
          // when it runs.
          new GetImage().execute();

    }

    /**
     * Blocks on the network, so it must run off the main thread; an IOException or an undecodable
     * response yields null, and the notification then uses the launcher icon.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap=null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap= BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (IOException e) {

        }
        return bitmap;
    }
    public void showMediaControllerHere(){
        if(mBound){
            // mService is given to the controller as its MediaPlayerControl, so the controller's
            // buttons and seek bar act directly on the service.
            if(mediaController!=null) {mediaController.setMediaPlayer(mService);
                mediaController.setEnabled(true);
            }    System.out.println(mBound+"show");

        }else{  System.out.println(mBound+"show");
        }
    }

    private void registerBroadcastReceivers() {


        broadcastReceiver=new BroadcastReceiver(){


            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an extra equal to 1 hides the spinner; a missing extra reads as 0 and
                // leaves it showing.
                int val=intent.getIntExtra("up_download_progress",0);
                if(val==1){
                    pbl.setVisibility(View.GONE);

                }
            }
        };
        IntentFilter progressfilter = new IntentFilter("prepared");
        // Registered on the activity rather than the view, so it stays active until onDestroy
        // unregisters it.
        getActivity().registerReceiver(broadcastReceiver, progressfilter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds on every resume, even after onCreateView already bound, so the controller
        // reconnects each time the fragment returns; onPause releases it.
        Intent i=new Intent(getActivity(), MusicService.class);
        getActivity().bindService(i, mConnection,
                Context.BIND_AUTO_CREATE);
        active = true;

    }

    @Override
    public void onPause() {
        // onResume has always bound, so the binding is released even before it connected. mBound
        // is reset here because an explicit unbind never triggers onServiceDisconnected.
        getActivity().unbindService(mConnection);
        mBound=false;
        System.out.println("unbind");
        active = false;
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateView through registerBroadcastReceivers.
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();

    }



    private void requestNewInterstitial() {
    }


    /**
     * This fetches the artwork in the background, then builds the custom notification on the
     * main thread. It uses cont, since the player may have been left by then.
     */
    private class GetImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (song != null) {

                artwork = getBitmapFromURL(song.getImage());


            }



            return null;
        }



        @Override
        protected void onPostExecute(Void dummy) {
            super.onPostExecute(dummy);
            // Runs on the main thread after doInBackground, so the notification uses artwork and
            // the current song or file.
            notificationView = new RemoteViews(cont.getPackageName(),
                    R.layout.notificationview);


            if(artwork!=null){
                System.out.println("artwork "+song.getImage());
                notificationView.setImageViewBitmap(R.id.img1, artwork);
            }

                   else notificationView.setImageViewResource(R.id.img1, R.mipmap.ic_launcher);



            Intent volume = new Intent(cont, MusicService.class);
            volume.putExtra("DO", "play");
            // The four service intents differ only in their "DO" extra, which PendingIntent
            // matching ignores, so each gets its own request code from 0 to 3; with equal codes
            // all buttons would share one intent and send the same command.
            PendingIntent btn1 = PendingIntent.getService(cont, 0, volume, 0);
            notificationView.setOnClickPendingIntent(R.id.btn1, btn1);

            Intent stop = new Intent(cont, MusicService.class);
            stop.putExtra("DO", "stop");
            PendingIntent btn2 = PendingIntent.getService(cont, 1, stop, 0);
            notificationView.setOnClickPendingIntent(R.id.btn2, btn2);

            Intent next = new Intent(cont, MusicService.class);
            next.putExtra("DO", "next");
            PendingIntent btn3 = PendingIntent.getService(cont, 2, next, 0);
            notificationView.setOnClickPendingIntent(R.id.btn3, btn3);


            Intent prev = new Intent(cont, MusicService.class);
            prev.putExtra("DO", "prev");
            PendingIntent btn0 = PendingIntent.getService(cont, 3, prev, 0);
            notificationView.setOnClickPendingIntent(R.id.btn0, btn0);


            if (song!=null){
                notificationView.setTextViewText(R.id.tvtitle, song.getTitle());}else
                if(file!=null){
                    notificationView.setTextViewText(R.id.tvtitle, file);
                }




            // using the NotificationCompat.Builder class to create notifications
            NotificationManager mNotificationManager = (NotificationManager) cont.getSystemService(Context.NOTIFICATION_SERVICE);
            // Tapping the notification body outside the buttons opens MainActivity.
            PendingIntent contentIntent = PendingIntent.getActivity(cont, 0, new Intent(cont, MainActivity.class), 0);
            Notification mBuilder =

                    new NotificationCompat.Builder(cont)
                            .setContentTitle(cont.getString(R.string.app_name))
                            .setContentText("")
                            .setLargeIcon(null)
                            .setContent(notificationView)
                            .setContentIntent(contentIntent)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .build();


            // The fixed id 1 makes each new track replace the earlier notification instead of
            // adding another.
            mNotificationManager.notify(1, mBuilder);


        }




    }



}
