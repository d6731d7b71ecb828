/*
 * Decides from the response to an offline mark upload whether the local offline marks table should
 * be cleared. It returns at most one delete, and that delete has no selection, so it removes every
 * row.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class OfflineSongMarkHandler extends SimpleJsonHandler {

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        ContentProviderOperation.Builder delete = ContentProviderOperation.newDelete(PelletixContract.OfflineMarks.CONTENT_URI);
        // Null, empty or unparseable text returns an empty batch, which keeps the marks.
        if (response == null || "".equals(response)) {
            return batch;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            if (responseObj.length() == 0) {
                // An empty object "{}" yields the delete.
                batch.add(delete.build());
            }
            // Also deletes when "error" is present but JSON null. An object with this key is not
            // empty, so only one of the two branches can add a delete.
            if (responseObj.has("error") && responseObj.isNull("error")) {
                LogUtils.LOGE(TAG, "[OFFLINE SONG MARK DELEETEEED FROM DB]!!!!");
                batch.add(delete.build());
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }
        return batch;
    }

}
