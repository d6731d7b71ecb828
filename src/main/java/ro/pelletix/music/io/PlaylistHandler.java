/*
 * Parses a single playlist response. A non-null "result" object goes to
 * HandlerHelper.parsePlaylistEntry, which fills the batch. A PlaylistGetEvent is posted on the bus
 * either way, flagged as empty when result is missing or null.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.PlaylistGetEvent;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class PlaylistHandler extends SimpleJsonHandler {

    private JSONObject mParams;

    public PlaylistHandler(JSONObject params) {
        this.mParams = params;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (response == null || "".equals(response)) {
            return batch;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            PlaylistGetEvent event = new PlaylistGetEvent();
            if (responseObj.has("result") && !responseObj.isNull("result")) {
                HandlerHelper.parsePlaylistEntry(responseObj.getJSONObject("result"), batch);
            }
            else {
                event.setIsEmptyPlaylist(true);
            }
            // Posted only when the text parsed as JSON; null, empty or invalid text posts nothing.
            BusProvider.getInstance().post(event);
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }
        return batch;
    }
}
