/*
 * Downloads one song per intent on the IntentService worker thread, streaming from the URL in the
 * intent's data into an app-private .mp3 file. The intent carries an int extra "size", used as the
 * read buffer length, and a serializable SongItem under "song". The download only starts when size
 * is non-zero, the song is present and its stream string is non-empty. Each stage is reported
 * through sendNotification, and a successful copy also sends an ACTION_MYINTENTSERVICE broadcast
 * with EXTRA_KEY_OUT set to "downloaded".
 */
package com.ixratia.freemusicbox;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadSongService extends IntentService {
    final String LOG_TAG = "IntentServiceLogs";

    public static final String ACTION_MYINTENTSERVICE = "intentservice.example.RESPONSE";
    public static final String EXTRA_KEY_OUT = "EXTRA_OUT";
    boolean error = false;
    Context cont;

    public DownloadSongService()
    {
        super("Download");
        cont = this;
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Gets data from the incoming Intent

        String dataString =  workIntent.getDataString();
        // Each intent starts clean, so an earlier failed download doesn't hide this one's result.
        error = false;
        // A missing "size" extra reads as 0, which skips the whole download.
        int size = workIntent.getExtras().getInt("size");
        song = (SongItem) workIntent.getSerializableExtra("song");

        FileOutputStream output = null;
        // When any of these checks fails the method returns without a notification or broadcast.
        if(size != 0 && song!=null && !(song.getStream().equals("")))
        {
            URL url = null;
            InputStream inputStream = null;
            String filename = song.getTitle();
            // The title becomes a file name in two steps: spaces are removed here and other
            // non-alphanumerics at openFileOutput, e.g. "Hey Jude!" becomes "HeyJude.mp3".
            filename = filename.replace(" ","");
            try {
                // The source is the intent's data string; the song's stream field is only tested
                // for being non-empty.
                url = new URL(dataString);

                System.out.println(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendNotification("Download failed", song);
                return;
            }

            try {
                inputStream = url.openStream();

            } catch (IOException e) {
                // On failure inputStream stays null, so the else branch below also posts "Unable
                // to download this song", replacing this notification because both use
                // NOTIFICATION_ID.
                System.out.println("error " + inputStream);
                sendNotification("Download failed", song);
                e.printStackTrace();
            }
            if(inputStream!=null)
            {
                try {
                    output = openFileOutput(filename.replaceAll("[^A-Za-z0-9 ]","")+".mp3", MODE_PRIVATE);

                    System.out.println("output source : " + output);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                int bytesRead = 0;
                // The buffer is exactly size bytes, so a large size can raise the OutOfMemoryError
                // caught below; each read may fill fewer bytes, and only bytesRead of them are
                // written.
                byte[] buffer = new byte[size];
                System.out.println(size);

                int total = 0;

                try {

                    sendNotification("Downloading...", song);
                    while ((bytesRead = inputStream.read(buffer,0,buffer.length)) != -1) {
                        output.write(buffer, 0, bytesRead);
                        System.out.println(bytesRead);
                        total = total + bytesRead;

                    }
                    output.close();
                    inputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    sendNotification("Download failed", song);
                    error = true;
                }
                catch (OutOfMemoryError e)
                {
                    Toast.makeText(getApplicationContext(), "Not enough memory to download file.", Toast.LENGTH_LONG).show();
                    error = true;
                    sendNotification("Downloading cancelled due to insufficient memory.", song);
                }
                // error is set only by the two catch blocks around the copy loop, so reaching the
                // broadcast means the read loop hit end of stream and both streams were closed.
                if(!error) {
                    sendNotification("Download Complete", song);
                    System.out.println("downloaded");
                    Intent intentResponse = new Intent();
                    intentResponse.setAction(ACTION_MYINTENTSERVICE);
                    intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                    intentResponse.putExtra(EXTRA_KEY_OUT, "downloaded");
                    sendBroadcast(intentResponse);
                }

            }
            else
            {
                sendNotification("Unable to download this song", song);
            }
        }


    }
    public final class Constants {

        public static final String BROADCAST_ACTION = "com.example.android.threadsample.BROADCAST";

        public static final String EXTENDED_DATA_STATUS = "com.example.android.threadsample.STATUS";

    }
    SongItem song;
    /**
     * One fixed ID means each new notification replaces the previous one, even across different
     * songs.
     */
    public static final int NOTIFICATION_ID = 3;
    private NotificationManager mNotificationManager;
    /**
     * The song's title becomes the notification title, and the message is shown both as content
     * text and as expanded big text.
     */
    private void sendNotification(String msg, SongItem song) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(song.getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setSmallIcon(R.mipmap.ic_launcher);

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
