package ro.pelletix.music;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import ro.pelletix.music.push.PushHelper;
import ro.pelletix.music.sync.SyncHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.Utils;

/**
 * Receives the GCM callbacks (on the service's worker thread, so the server calls below may block):
 * a new registration id is sent to the server with PUSH_REGISTER, a message goes to PushHelper.
 */
public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = LogUtils.makeLogTag(GCMIntentService.class);

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        PushHelper.onRegistered(context, registrationId, null);
        SyncHelper.registerDevice(registrationId, Utils.getUUID(), "");
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        LogUtils.LOGI(TAG, "Device unregistered: " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        PushHelper.onMessage(context, intent);
    }

    @Override
    protected void onError(Context context, String errorId) {
        LogUtils.LOGE(TAG, "GCM error: " + errorId);
    }
}
