package ro.pelletix.music.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the receivers of the offline-mode broadcast (Utils.registerOfflineReceiver). Each
 * broadcast is passed on with the offline mode now stored.
 */
public abstract class OfflineModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        offlineModeEnabled(UserUtils.isOfflineMode());
    }

    public abstract void offlineModeEnabled(boolean enabled);
}
