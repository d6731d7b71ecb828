/*
 * Builds provider operations that store one page of a playlist's songs. The request params supply
 * "offset", "identifier", "songs_count" and an optional "title". The first page, at offset 0,
 * first deletes the playlist's stored songs. HandlerHelper.parsePlaylistSongs then adds the songs
 * from the "result" array, starting at the offset.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class PlaylistEntriesHandler extends SimpleJsonHandler {

    /**
     * Request parameters, read on every parse.
     */
    private JSONObject mParams;

    /**
     * Copied from the params' songs_count, not from the response; it stays 0 until a parse gets
     * past preParse.
     */
    private int        mEntriesCount;

    public PlaylistEntriesHandler(JSONObject params) {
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
            JSONArray entries = null;
            // preParse runs before songs_count is read, so if that key is missing the delete still
            // stays in the returned batch.
            preParse(batch);
            mEntriesCount = mParams.getInt("songs_count");
            if (responseObj.has("result") && !responseObj.isNull("result")) {
                // A result that is an object rather than an array adds no songs; a missing title
                // is passed as an empty string.
                if (responseObj.get("result") instanceof JSONArray) {
                    entries = responseObj.getJSONArray("result");
                    HandlerHelper.parsePlaylistSongs(mParams.getInt("offset"), entries, batch,
                            mParams.getString("identifier"), mParams.has("title") ? mParams.getString("title") : "");
                }
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }
        return batch;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        // Only offset 0 clears the playlist's rows by id_playlist, so later pages append to the
        // first one.
        if (mParams.getInt("offset") == 0) {
            ContentProviderOperation.Builder playlistRemoveBuilder = ContentProviderOperation.newDelete(PelletixContract.PlaylistSongs.CONTENT_URI);
            playlistRemoveBuilder.withSelection("id_playlist=?", new String[] { mParams.getString("identifier") });
            batch.add(playlistRemoveBuilder.build());
        }
    }

    public int getSongEntriesCount() {
        return mEntriesCount;
    }

}
