/*
 * Reacts to a broadcast only while a user is logged in. When the active network is available and
 * connected, it broadcasts ACTION_REFRESH for RefreshReceiver listeners and then pushes pending
 * offline changes through OfflineSyncHelper. In every logged-in case it then broadcasts
 * NETWORK_CONNECTED or NETWORK_DISCONNECTED for NetworkStateReceiver listeners.
 */
package ro.pelletix.music.sync.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

public class ConnectionStateReceiver extends BroadcastReceiver {

    WifiManager wifiManager = null;

    public void onReceive(Context context, Intent intent) {
        if (UserUtils.isUserLoggedIn()) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);


            if (isInternetAvailable(context)) {

                LogUtils.LOGE("Internet", "Internet available.");

                Intent refreshService = new Intent(RefreshReceiver.ACTION_REFRESH);
                // sendBroadcast only queues the refresh, so syncOfflineChanges runs inside
                // onReceive without waiting for the listeners to handle it.
                context.sendBroadcast(refreshService);

                OfflineSyncHelper.syncOfflineChanges();
            }

            // The choice here comes from Utils.isOnline(), a separate check from
            // isInternetAvailable, and this broadcast is sent even when the sync branch was
            // skipped.
            Intent localIntent =
                    new Intent(Utils.isOnline() ? NetworkStateReceiver.NETWORK_CONNECTED :
                            NetworkStateReceiver.NETWORK_DISCONNECTED);
            context.sendBroadcast(localIntent);
        }

    }


    /**
     * Returns true only when a ConnectivityManager exists and its active network is both available
     * and connected. No active network, no manager, or any exception while querying gives false.
     */
    public boolean isInternetAvailable(Context context) {

        boolean isConnected = false;
        ConnectivityManager cm =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                if (cm.getActiveNetworkInfo() != null) {
                    if (cm.getActiveNetworkInfo().isAvailable() &&
                            cm.getActiveNetworkInfo().isConnected()) {
                        isConnected = true;
                    }
                }
            } catch (Exception e) {

            }
        }

        return isConnected;
    }
}
