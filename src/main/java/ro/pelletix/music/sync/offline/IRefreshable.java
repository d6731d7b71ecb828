/*
 * RefreshReceiver calls onRefresh for each ACTION_REFRESH broadcast it receives.
 */
package ro.pelletix.music.sync.offline;

public interface IRefreshable {

    public void onRefresh();
}
