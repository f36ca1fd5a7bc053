/*
 * Turns hardware media-button presses into "DO" commands that it sends to MusicService with
 * startService, and tracks play and pause broadcasts in a flag. MusicService registers this class
 * as its media-button receiver by the class name that ComponentName() returns. Only key-down
 * events act, so one press sends one command.
 */
package com.ixratia.freemusicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Set by NOTIFY_PLAY and cleared by NOTIFY_PAUSE, per receiver instance only.
     */
    boolean playing=false;
    public NotificationBroadcast()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Key-up events are dropped so a press and its release don't send two commands.
            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch(keyEvent.getKeyCode()) {
                // Headset hook and play/pause both toggle; MEDIA_PAUSE maps to "stop", which only
                // pauses, and next/previous map to MusicService's 5-second skips.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    System.out.println("play");
                    Intent playpause = new Intent(context, MusicService.class);
                    playpause.putExtra("DO","playpause");
                    context.startService(playpause);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Intent stop = new Intent(context, MusicService.class);
                    stop.putExtra("DO","stop");
                    context.startService(stop);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                    System.out.println("next song");
                    Intent next = new Intent(context, MusicService.class);
                    next.putExtra("DO","next");
                    context.startService(next);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                    Intent prev = new Intent(context, MusicService.class);
                    prev.putExtra("DO","prev");
                    context.startService(prev);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Intent play = new Intent(context, MusicService.class);
                    play.putExtra("DO","play");
                    context.startService(play);
                    break;
            }
        }else if(intent.getAction().equals(MusicService.NOTIFY_PLAY)){
            playing=true;
            System.out.println("playing right now");
        }else if(intent.getAction().equals(MusicService.NOTIFY_PAUSE)){
            playing=false;
            System.out.println("playing right now");
        }
        else if(intent.getAction().equals(MusicService.NOTIFY_NEXT)){
            // nothing to do
        }
       else if(intent.getAction().equals(MusicService.NOTIFY_DELETE)){
            // nothing to do
        }
        else if(intent.getAction().equals(MusicService.NOTIFY_PREVIOUS)){
            // nothing to do
        }
    }
    /**
     * Returns the fully qualified class name, which MusicService uses to build the ComponentName
     * for media-button registration.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
