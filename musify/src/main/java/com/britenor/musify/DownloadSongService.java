/*
 * Downloads one song per intent on the IntentService worker thread. The intent's data string is
 * the source URL, the "size" extra sets the read buffer length, and the "song" extra (a SongItem)
 * supplies the notification title and the output file name. The body is copied into an app-private
 * .mp3 file. Each stage is reported by replacing a single notification, and on success a broadcast
 * carries "downloaded" under EXTRA_KEY_OUT. The error field carries a failure in the copy step
 * through to the final check.
 */
package com.britenor.musify;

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
    /**
     * Set by the copy step's catch blocks and read before the success notification and broadcast.
     */
    boolean error=false;
    Context cont=this;
    // Префикс действий
    public static final String ACTION_MYINTENTSERVICE =
            "com.example.intentservice.RESPONSE";
    // Ключ имени для данных
    public static final String EXTRA_KEY_OUT = "EXTRA_OUT";
    SongItem song;
    private NotificationManager mNotificationManager;
    /**
     * Every message uses this one ID, so each notification replaces the previous one instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 3;
    public final class Constants {

        // Defines a custom Intent action
        public static final String BROADCAST_ACTION =
                "com.example.android.threadsample.BROADCAST";

        // Defines the key for the status "extra" in an Intent
        public static final String EXTENDED_DATA_STATUS =
                "com.example.android.threadsample.STATUS";
    }


    public DownloadSongService() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Download");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String dataString =  intent.getDataString();
        // Each intent starts clean, so an earlier failed download doesn't hide this one's result.
        error=false;
        // getExtras must be non-null. A size of 0 skips the whole download without any
        // notification.
        int size=intent.getExtras().getInt("size");
        song=(SongItem)intent.getSerializableExtra("song");
        // The stream field is only checked for being non-empty; the URL actually opened comes from
        // the intent's data string.
        if(size!=0&&song!=null&&!song.getStream().equals("")) {
            InputStream input = null;
            FileOutputStream output = null;
            // Spaces are removed here, and later anything other than letters, digits and spaces is
            // stripped. For example, "My Song (Live)!" becomes "MySongLive.mp3".
            String filename=song.getTitle().replace(" ","");
            URL url = null;

            try {

                url = new URL(dataString);
                System.out.println(url);

            } catch (MalformedURLException e) {

                e.printStackTrace();
                sendNotification("Download failed",song);
                return;
            }
            try {
                // On failure, input stays null and control reaches the else branch below, whose
                // notification replaces this one.
                input = url.openStream();
            } catch (IOException e) {
                System.out.println("error " + input);
                sendNotification("Download failed", song);
                e.printStackTrace();
            }
            if (input != null) {
                try {
                    output = this.openFileOutput(filename.replaceAll("[^A-Za-z0-9 ]", "") + ".mp3", MODE_PRIVATE);
                    System.out.println("output source : " + output);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // size is the chunk length for each read, not the file length: each read returns
                // up to that many bytes, and the loop keeps going until read returns -1.
                byte data[] = new byte[size];
                System.out.println(size);
                int count;
                try {
                    int total = 0;
                    // Shown before the first read, so the user sees progress while the loop runs.
                    sendNotification("Downloading...", song);
                    while ((count = input.read(data, 0, data.length)) != -1) {
                        output.write(data, 0, count);
                        System.out.println(count);
                        total = total + count;
                    }
                    output.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    sendNotification("Download failed", song);
                    error=true;
                } catch (OutOfMemoryError e) {
                    Toast.makeText(getApplicationContext(), "Not enough " +
                            "memory to download file.", Toast.LENGTH_LONG).show();
                    error=true;
                    sendNotification("Downloading cancelled due to insufficient memory.", song);
                }
                // Reached after a copy that threw nothing; only then are the completion notice and
                // the broadcast sent.
                if(!error) {
                    sendNotification("Download Complete", song);
                    System.out.println("downloaded");
                    // Создаем Intent для отправки результата
                    Intent intentResponse = new Intent();
                    // Receivers registered for this action with the default category get the
                    // result.
                    intentResponse.setAction(ACTION_MYINTENTSERVICE);
                    intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                    intentResponse.putExtra(EXTRA_KEY_OUT, "downloaded");

                    // Отправляем результат
                    sendBroadcast(intentResponse);
                }
            }
            else{
                sendNotification("Unable to download this song", song);
            }
        }
    }
    /**
     * Builds a notification titled with the song's title, using msg as both the collapsed text and
     * the expanded big text, and posts it under NOTIFICATION_ID. song must be non-null because its
     * title is read here.
     */
    private void sendNotification(String msg,SongItem song) {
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
