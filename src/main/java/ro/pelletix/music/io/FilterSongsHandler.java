/*
 * Builds the batch for an artist filter search. It first resets every song's songs_search rank to
 * 0, then ranks the returned songs from 1 in response order, each one overridden to belong to the
 * given artist. Album entries are parsed without a rank. An empty result broadcasts FILTER_FAIL
 * and returns null instead of a batch.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.Utils;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class FilterSongsHandler extends SimpleJsonHandler {
    /**
     * Sent as the broadcast message when the filter returns no songs.
     */
    public static final String FILTER_FAIL = "filter_fail";
    private String mArtistId;

    public FilterSongsHandler(String artistId) {
        mArtistId = artistId;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (json == null || "".equals(json)) {
            return batch;
        }

        // Queued before parsing, so earlier search ranks are cleared even if the loop fails
        // partway; on a JSONException the reset and any rows already added are returned.
        Builder removeBuilder = ContentProviderOperation.newUpdate(
                PelletixContract.Songs.CONTENT_URI);
        removeBuilder.withSelection("songs_search > ?",
                new String[]{"0"});
        removeBuilder.withValue("songs_search", 0);
        batch.add(removeBuilder.build());

        try {
            JSONObject response = new JSONObject(json);
            JSONArray data = response.getJSONObject("result").getJSONArray("songs");
            JSONObject item;
            // Only song entries use and advance this counter: for [album, song, song] the songs
            // get ranks 1 and 2.
            int filterPos = 1;
            if(data.length() == 0) {
                Utils.sendLoadingBroadcast(ApiMethod.ARTIST_FILTER.getDescription(), "ro.pelletix.music.action.info", FILTER_FAIL);
                // Returning null also drops the queued reset, so callers get null rather than an
                // empty batch here.
                return null;
            }

            for (int i = 0; i < data.length(); i++) {
                item = data.getJSONObject(i);
                if ("album".equals(item.getString("class"))) {
                    HandlerHelper.parseAlbum(item, batch);
                }
                else if ("song".equals(item.getString("class"))) {
                    HandlerHelper.parseSongOverrideArtist(item, HandlerHelper.RANK_TYPE_SEARCH, filterPos++, mArtistId, batch);
                }

            }
        }
        catch (JSONException e) {
            LOGE(TAG, "JSONException", e);
        }

        return batch;
    }
}
