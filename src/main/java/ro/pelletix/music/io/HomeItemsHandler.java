/*
 * Builds content provider operations that refresh which albums, artists or playlists are ranked on
 * the home screen. The class string given to the constructor picks the table. preParse resets that
 * table's home column to 0 on every row where it is above 0, and parse then adds the HandlerHelper
 * operations for each "result" entry with rank i + 1. Any other class string adds nothing, so a
 * valid response gives an empty batch.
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

import static ro.pelletix.music.util.LogUtils.LOGE;

public class HomeItemsHandler extends SimpleJsonHandler {

    /**
     * Must be exactly "album", "artist" or "playlist". The comparisons are case-sensitive.
     */
    private String mClass;
    private DateFormat mDateFormatter;

    public HomeItemsHandler(final String _class) {
        mClass = _class;
        mDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    private void preParse(ArrayList<ContentProviderOperation> batch) {
        if ("album".equals(mClass)) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    PelletixContract.Albums.CONTENT_URI);
            // Selecting rows where the home column is above 0 and setting it to 0 removes the old
            // home ranking before the new ranks are written.
            builder.withSelection("albums_home> ?", new String[]{"0"});
            builder.withValue("albums_home", 0);
            batch.add(builder.build());
        } else if ("artist".equals(mClass)) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    PelletixContract.Artists.CONTENT_URI);
            builder.withSelection("artists_home> ?", new String[]{"0"});
            builder.withValue("artists_home", 0);
            batch.add(builder.build());
        } else if ("playlist".equals(mClass)) {
            final ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(
                    PelletixContract.Playlists.CONTENT_URI);
            builder.withSelection("playlists_home> ?", new String[]{"0"});
            builder.withValue("playlists_home", 0);
            batch.add(builder.build());
        }
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(final String response) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if (response == null || "".equals(response)) {
            return batch;
        }

        try {
            final JSONObject responseObj = new JSONObject(response);
            // "result" is read before preParse, so a response without a result array throws before
            // the reset is queued and returns an empty batch.
            JSONArray entries = responseObj.getJSONArray("result");
            preParse(batch);
            if ("album".equals(mClass)) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    // Rank is i + 1, so the first album in the response gets home rank 1.
                    HandlerHelper.parseAlbum(entry, HandlerHelper.RANK_TYPE_HOME, i + 1, batch);

                }
            } else if ("artist".equals(mClass)) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    HandlerHelper.parseArtist(entry, HandlerHelper.RANK_TYPE_HOME, i + 1, batch);
                }
            } else if ("playlist".equals(mClass)) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    HandlerHelper.parsePlaylistEntry(entry, HandlerHelper.RANK_TYPE_HOME, i + 1, batch);
                }
            }

        } catch (JSONException ex) {
            // The batch is not cleared here. A failure on a later entry returns the reset plus the
            // operations for the entries before it.
            LOGE(TAG, "JSONException ", ex);
        }

        return batch;
    }
}
