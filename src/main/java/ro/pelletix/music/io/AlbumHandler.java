/*
 * Turns an album-details JSON response into a batch of ContentProviderOperations: first the album
 * itself, then its songs, then related albums. Each is built through HandlerHelper and linked by
 * the album id that parseAlbum returns. Null or empty input gives an empty batch, and JSON that
 * fails to parse gives an empty or partly filled batch rather than an exception.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class AlbumHandler extends SimpleJsonHandler {

    /**
     * Traverse and parse
     *
     * Traverse and parse the given JSONObject, building up a {@link ArrayList} of
     * {@link ContentProviderOperation} to perform on the {@link PelletixContract}.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (json != null && !"".equals(json)) {

            try {
                JSONObject resultObject = new JSONObject(json);
                // Traverse result JSON object
                JSONObject albumObject = resultObject.getJSONObject("result");
                //Getting album title information
                String albumId = HandlerHelper.parseAlbum(albumObject, batch);
                //Getting songs information
                if (albumObject.has("entries")) {

                    JSONArray songsArray = albumObject.getJSONArray("entries");

                    for (int i = 0; i < songsArray.length(); i++) {
                        JSONObject songObject = songsArray.getJSONObject(i);
                        // Song positions are one-based, so the first entry gets 1 and the third
                        // gets 3.
                        HandlerHelper.parseAlbumSong(songObject, albumId, i + 1, batch);
                    }
                }
                //Getting related albums
                if (albumObject.has("related")) {

                    JSONArray similarAlbumsArray = albumObject.getJSONArray("related");

                    for (int i = 0; i < similarAlbumsArray.length(); i++) {
                        JSONObject similarAlbumsObject = similarAlbumsArray.getJSONObject(i);
                        HandlerHelper.parseSimilarAlbum(similarAlbumsObject, batch, albumId);
                    }

                }

            } catch (JSONException e) {
                // Operations added before the failing key stay in the batch and are still
                // returned, so a malformed songs array still leaves the album operation in place.
                LogUtils.LOGE(TAG, "JSONException", e);
            }
        }
        return batch;
    }
}
