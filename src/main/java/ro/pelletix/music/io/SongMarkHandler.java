/*
 * Confirms removal of an offline mark once the server reports no error. parse builds a delete for
 * the OfflineMarks row whose hash equals the id given to the constructor, but adds it to the batch
 * only when the response has an "error" key whose value is JSON null. A missing key, a real error,
 * an empty response or bad JSON returns an empty batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class SongMarkHandler extends SimpleJsonHandler {
    private String id = "";

    public SongMarkHandler(String idToDelete) {
        id = idToDelete;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PelletixContract.OfflineMarks.CONTENT_URI);
        builder.withSelection("hash=?", new String[]{id});
        if (response != null && !"".equals(response)) {
            try {
                JSONObject responseObj = new JSONObject(response);
                // has() is needed because isNull() alone is also true for a missing key.
                if (responseObj.has("error") && responseObj.isNull("error")) {
                    batch.add(builder.build());
                }
            } catch (JSONException ex) {
                LogUtils.LOGE(TAG, "JSONException ", ex);
            }
        }
        return batch;
    }
}
