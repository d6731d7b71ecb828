/*
 * Turns the connection broadcasts sent by ConnectionStateReceiver into calls on the one listener
 * given at construction. NETWORK_CONNECTED gives onNetworkChange(true) and NETWORK_DISCONNECTED
 * gives false. Any other action, including NETWORK_CHANGED, and intents without an action are
 * ignored.
 */
package ro.pelletix.music.sync.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateReceiver extends BroadcastReceiver {

    public final static String NETWORK_CHANGED = "ro.pelletix.music.action.networkchangetodata";
    public final static String NETWORK_CONNECTED = "ro.pelletix.music.action.networkconnected";
    public final static String NETWORK_DISCONNECTED = "ro.pelletix.music.action.networkdisconnected";
    /**
     * Must be non-null before a matching broadcast arrives, because onReceive calls it without a
     * check.
     */
    private INetworkConnectivityChange mNetworkConn;

    /**
     * @param resultReceiver notified when a NETWORK_CONNECTED or NETWORK_DISCONNECTED
     *                       broadcast is received.
     */
    public NetworkStateReceiver(INetworkConnectivityChange resultReceiver) {
        this.mNetworkConn = resultReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() != null) {
            String action = intent.getAction();
            if (NETWORK_CONNECTED.equals(action)) {
                mNetworkConn.onNetworkChange(true);
            } else if (NETWORK_DISCONNECTED.equals(action)) {
                mNetworkConn.onNetworkChange(false);
            }
        }
    }
}
