/*
 * Logs a fixed message through LogUtils.LOGE for every broadcast it receives, without reading the
 * intent or starting any other work.
 */
package ro.pelletix.music.sync.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ro.pelletix.music.util.LogUtils;

public class UninstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.LOGE("UNINSTALLED", "app is uninstalled");
    }

}
