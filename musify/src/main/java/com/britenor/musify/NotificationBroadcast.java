/*
 * Receives hardware media-button presses and the service's NOTIFY_* broadcasts. Key-down events
 * for play/pause, next, previous, play and pause each become a MusicService start command with the
 * matching "DO" value. NOTIFY_PLAY and NOTIFY_PAUSE only set the playing field.
 */
package com.britenor.musify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class NotificationBroadcast extends BroadcastReceiver {

    boolean playing = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent
                    .getExtras().get(
                            Intent.EXTRA_KEY_EVENT);

            // A press arrives as a down event and an up event; acting only on down keeps one press
            // to one command.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;

            switch (keyEvent.getKeyCode()) {
                // The headset hook shares the play/pause case, so a single wired-headset button
                // toggles playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    System.out.println("play");
                    Intent intent2 = new Intent(context,
                            MusicService.class);
                    intent2.putExtra("DO", "playpause");
                    context.startService(intent2);
                    break;
                // Next and previous map to the service's 5-second skips, not to track changes.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Log.d("TAG", "TAG: " + "KEYCODE_MEDIA_NEXT");
                    System.out.println("next song");
                    intent2 = new Intent(context, MusicService.class);
                    intent2.putExtra("DO", "next");
                    context.startService(intent2);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Log.d("TAG", "TAG: " + "KEYCODE_MEDIA_PREVIOUS");
                    intent2 = new Intent(context, MusicService.class);
                    intent2.putExtra("DO", "prev");
                    context.startService(intent2);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    intent2 = new Intent(context, MusicService.class);
                    intent2.putExtra("DO", "play");
                    context.startService(intent2);
                    break;
                // Sends "stop", which the service handles as a pause that keeps the position.
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    intent2 = new Intent(context, MusicService.class);
                    intent2.putExtra("DO", "stop");
                    context.startService(intent2);
                    break;
                default:
                    break;
            }
        } else if (intent.getAction().equals(MusicService.NOTIFY_PLAY)) {
            playing = true;
            System.out.println("playing right now");
        } else if (intent.getAction().equals(MusicService.NOTIFY_PAUSE)) {
            playing = false;
            System.out.println("playing right now");
        } else if (intent.getAction().equals(MusicService.NOTIFY_NEXT)) {
        } else if (intent.getAction().equals(MusicService.NOTIFY_DELETE)) {
        } else if (intent.getAction().equals(MusicService.NOTIFY_PREVIOUS)) {
        }
    }

    /**
     * Returns the fully qualified class name, which MusicService uses to build the media-button
     * ComponentName.
     */
    public String ComponentName() {
        return this.getClass().getName();
    }
}
