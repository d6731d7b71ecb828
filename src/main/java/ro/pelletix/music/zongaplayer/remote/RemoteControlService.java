/*
 * Takes play, next and previous commands sent by the notification buttons as service start
 * intents, forwards each to PlayerController, then stops itself.
 */
package ro.pelletix.music.zongaplayer.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class RemoteControlService extends Service {

    public static final String NEXT = "next";

    public static final String PREV = "previous";

    public static final String PLAY = "play";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlayerController playCon = PlayerController.getInstance();

        // Play toggles: playing pauses; fully idle (not playing, preparing or paused) starts the
        // next track at position 0 or reopens the current Quicklist position; preparing or paused
        // resumes.
        if (PLAY.equals(intent.getAction())) {
            if (playCon.isPlaying()) {
                playCon.pause();
            }else if(!playCon.isPlaying() && !playCon.isPreparing() && !playCon.isPaused()){
                if(playCon.getCurrentTrackPosition() == 0){
                    playCon.next();
                } else {
                    playCon.openPosition(Quicklist.getInstance().getCurrentPosition(), true);
                }
            }
            else {
                playCon.play();
            }

        } else if (NEXT.equals(intent.getAction())) {
            playCon.next();
        } else if (PREV.equals(intent.getAction())) {
            playCon.previous();
        }
        stopSelf();
        // Not sticky, so the system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }
}
