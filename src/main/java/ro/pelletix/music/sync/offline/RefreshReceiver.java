/*
 * Forwards each ACTION_REFRESH broadcast, such as the one ConnectionStateReceiver sends when the
 * network is up, to the IRefreshable given at construction. Other actions are ignored.
 */
package ro.pelletix.music.sync.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshReceiver extends BroadcastReceiver {


    public static final String ACTION_REFRESH = "ro.pelletix.music.action.REFRESH";

    private IRefreshable mRefreshable;

    public RefreshReceiver(IRefreshable resultReceiver) {
        this.mRefreshable = resultReceiver;
    }
    @Override
    public void onReceive(Context context, Intent intent) {


        if (ACTION_REFRESH.equals(intent.getAction())) {
            mRefreshable.onRefresh();

        }
    }

}
