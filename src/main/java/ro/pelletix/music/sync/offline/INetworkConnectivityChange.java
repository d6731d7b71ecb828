/*
 * NetworkStateReceiver calls onNetworkChange with true on connect and false on disconnect.
 */
package ro.pelletix.music.sync.offline;

public interface INetworkConnectivityChange {

    public void onNetworkChange(boolean isOnline);
}
