/*
 * Parses an artist-details response by handing its "result" object to HandlerHelper.parseArtist
 * and returning the operations it adds; null, empty or malformed input yields an empty batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class ArtistHandler extends SimpleJsonHandler {

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (json != null && !"".equals(json)) {

            try {
                JSONObject resultResponse = new JSONObject(json);
                JSONObject resultObject = resultResponse.getJSONObject("result");
                // Logs the whole result object through LogUtils.LOGE on every successful parse.
                LogUtils.LOGE("RESPONSE", resultObject.toString());
                HandlerHelper.parseArtist(resultObject, batch);
            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "JSONException", e);
            }
        }
        return batch;

    }
}
