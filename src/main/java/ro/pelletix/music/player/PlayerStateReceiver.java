/*
 * Turns player broadcasts into callbacks. onReceive matches the Intent action against the four
 * action constants and calls the matching hook, and each hook does nothing unless a subclass
 * overrides it.
 */
package ro.pelletix.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.pelletix.music.util.LogUtils;

/**
 * Broadcast (Intent) Receiver for in-app use of the player
 */
public abstract class PlayerStateReceiver extends BroadcastReceiver {

    private static final String TAG = PlayerStateReceiver.class.getSimpleName();

    public static final String QUEUE_CHANGED = "ro.pelletix.music.action.queuechanged";
    public static final String META_CHANGED = "ro.pelletix.music.action.metachanged";
    public static final String PLAYSTATE_CHANGED = "ro.pelletix.music.action.playstatechanged";
    public static final String RADIO_CHANGED = "ro.pelletix.music.action.radiochanged";

    /**
     * Marked final so subclasses cannot skip the null checks or the dispatch; they react only
     * through the hooks.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Switching on a null String would throw NullPointerException, so a null Intent or a null
        // action returns early.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        final String action = intent.getAction();

        LogUtils.LOGD(TAG, "Status changed " + action);

        // An action that matches none of the cases falls through the switch and is ignored.
        switch (action) {
            case QUEUE_CHANGED:
                onQueueChanged();

                break;
            case META_CHANGED:
                onMetaChanged();

                break;
            case PLAYSTATE_CHANGED:
                onPlayStateChanged();

                break;
            case RADIO_CHANGED:
                onRadioChanged();

                break;
        }
    }

    protected void onRadioChanged() {

    }

    protected void onQueueChanged() {

    }

    protected void onMetaChanged() {

    }

    protected void onPlayStateChanged() {

    }

    protected void onPlayerError(int errorCode, String errorMessage) {

    }
}
