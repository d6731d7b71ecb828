/*
 * Listens for the system's audio-becoming-noisy broadcast, sent when audio output is about to
 * switch to the device speaker, such as when headphones are unplugged. On it, pauses the shared
 * PlayerController and turns off the ads controller's resume-on-plan-upgrade flag; any other
 * action is only logged.
 */
package ro.pelletix.music.zongaplayer.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.pelletix.music.PelletixApplication;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class MediaIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaIntentReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is dropped before getAction is read.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        LogUtils.LOGI(TAG, "Received: " + action);

        if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
            PlayerController.getInstance().pause();
            PelletixApplication.getInstance().getAdsController().setResumeOnPlanUpgraded(false);
        }
    }
}
