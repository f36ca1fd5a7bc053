package com.ixratia.freemusicbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Turns media-button key events into "DO" commands for MusicService. The pause key sends "stop",
 * which pauses; next and previous seek by 5 s.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    boolean playing=false;
    public NotificationBroadcast()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

            // Only key-down is handled, so one press sends one command instead of two.
            if(keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch(keyEvent.getKeyCode()) {
                // The headset hook button behaves exactly like play/pause.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    System.out.println("play");
                    Intent j = new Intent(context, MusicService.class);
                    j.putExtra("DO","playpause");
                    context.startService(j);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    Intent k = new Intent(context, MusicService.class);
                    k.putExtra("DO","stop");
                    context.startService(k);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_NEXT");
                    System.out.println("next song");
                    Intent i = new Intent(context, MusicService.class);
                    i.putExtra("DO","next");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG", "TAG: KEYCODE_MEDIA_PREVIOUS");
                    Intent m = new Intent(context, MusicService.class);
                    m.putExtra("DO","prev");
                    context.startService(m);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Intent l = new Intent(context, MusicService.class);
                    l.putExtra("DO","play");
                    context.startService(l);
                    break;
            }
        }else if(intent.getAction().equals(MusicService.NOTIFY_PLAY)){
            // Only reflects the last play or pause broadcast seen by this receiver instance.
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
     * The fully qualified class name, which MusicService uses to build the media-button
     * ComponentName.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
