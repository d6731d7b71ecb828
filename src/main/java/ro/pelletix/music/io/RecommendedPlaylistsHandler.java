/*
 * Turns one page of recommended playlists into content provider operations, ranking each entry
 * from the page offset onward. On the first page the batch begins with an update clearing
 * playlists_recommended across all playlist rows, so that clear runs ahead of the parsed entries.
 * A date formatter is created per handler and released once the entries have been parsed without
 * error.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class RecommendedPlaylistsHandler extends SimpleJsonHandler {
    /**
     * Entries already delivered on earlier pages; 0 means the first page.
     */
    private int mOffset;

    private DateFormat mDateFormatter;

    public RecommendedPlaylistsHandler(int offset) {
        mOffset = offset;
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONArray entries;

        if (response == null || "".equals(response)) {
            return batch;
        }

        try {
            JSONObject responseObj = new JSONObject(response);
            entries = responseObj.getJSONObject("result").getJSONArray("entries");
            // Reached only after result.entries has been read, so a malformed response queues no
            // reset.
            preParse(batch);

            JSONObject obj;
            for (int i = 0; i < entries.length(); i++) {
                obj = entries.getJSONObject(i);
                // The rank is mOffset + i + 1; with an offset of 40, the second entry gets rank
                // 42.
                HandlerHelper.parsePlaylistEntry(obj, HandlerHelper.RANK_TYPE_RECOMMENDATION,
                        mOffset + i + 1, batch);
            }

            // Allow dateformatter to be GC'd
            mDateFormatter = null;
        } catch (JSONException ex) {
            // The batch is kept as is, so operations built before the failing entry are returned.
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }

        return batch;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        // reset the recommended flag of all playlists on the first page
        if (mOffset == 0) {
            // No selection is set, so every playlist row is updated.
            final ContentProviderOperation.Builder songUpdateBuilder = ContentProviderOperation
                    .newUpdate(PelletixContract.Playlists.CONTENT_URI);
            songUpdateBuilder.withValue("playlists_recommended", 0);
            batch.add(songUpdateBuilder.build());
        }
    }
}
