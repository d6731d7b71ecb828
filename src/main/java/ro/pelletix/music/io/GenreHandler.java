/*
 * Stores a genres response. Without params, result is a list of genres, and each is parsed by
 * HandlerHelper.parseGenre. With params, the class param picks whether result holds a genre's
 * songs, albums or artists, which are parsed with the offset param. Whenever result is present,
 * the RADIO_GENRES sync time is saved in seconds, whatever was parsed.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Lists;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class GenreHandler extends SimpleJsonHandler {
    /**
     * Null means a plain genre list; otherwise it has to carry class and offset.
     */
    private JSONObject mParams;

    public GenreHandler(JSONObject params) {
        mParams = params;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {

        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (json == null || "".equals(json)) {
            return batch;
        }

        try {
            JSONObject response = new JSONObject(json);
            if (!response.isNull("result")) {
                JSONArray data = response.getJSONArray("result");

                if (mParams != null) {
                    // The three checks are separate ifs, but class holds one value, so at most one
                    // runs; an unknown class adds no rows.
                    if (mParams.getString("class").equals("song")) {
                        LOGE("Genrehandler", "[Result]: " + data.toString());
                        HandlerHelper.parseGenreSongs(data, batch, mParams.getInt("offset"));
                    }
                    if (mParams.getString("class").equals("album")) {
                        HandlerHelper.parseGenreAlbums(data, batch, mParams.getInt("offset"));
                    }

                    if (mParams.getString("class").equals("artist")) {
                        HandlerHelper.parseGenreArtists(data, batch, mParams.getInt("offset"));
                    }

                } else {
                    for (int i = 0; i < data.length(); i++) {
                        HandlerHelper.parseGenre(data.getJSONObject(i), batch);
                    }
                }

                // Integer division turns milliseconds into whole seconds: 123456789 ms is stored
                // as 123456.
                ApiUtils.saveApiSync(ApiMethod.RADIO_GENRES.getDescription(), "", System.currentTimeMillis() / 1000);
            }
        } catch (JSONException e) {
            LOGE(TAG, "JSONException", e);
        }

        return batch;
    }
}
