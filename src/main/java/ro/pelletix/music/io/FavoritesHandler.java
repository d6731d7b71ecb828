/*
 * Turns one page of a favorites response into provider operations for one item type (album, artist
 * or song). parse reads result.entries and result.count_entries, clears that type's Favorites rows
 * when the page starts at offset zero, and passes each entry to the matching HandlerHelper parser
 * with a rank. The total count can be read through getAllFavoritesCount afterwards.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class FavoritesHandler extends SimpleJsonHandler {

    private int mFavoritedCount = 0;

    private String mClass;

    private int mOffset;

    public FavoritesHandler(String className, int offset) {
        mClass = className;
        mOffset = offset;
    }

    /**
     * Only the first page (offset 0) deletes the existing favorites of this type, so later pages
     * add to what earlier pages stored.
     */
    void preParse(ArrayList<ContentProviderOperation> batch) {
        if (mOffset == 0) {
            Builder builder = ContentProviderOperation.newDelete(PelletixContract.Favorites.CONTENT_URI);
            builder.withSelection("favorited_type =?",
                    new String[]{mClass});
            batch.add(builder.build());

        }
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (json == null || "".equals(json)) {
            return batch;
        }

        try {
            JSONObject response = new JSONObject(json);
            JSONArray data = response.getJSONObject("result").getJSONArray("entries");
            mFavoritedCount = response.getJSONObject("result").getInt("count_entries");

            // Runs after entries and count_entries are read, so a response missing them throws
            // first and no delete is queued.
            preParse(batch);

            // favorites are ranked after this fixed offset
            if ("album".equals(mClass)) {
                // Rank is the fixed base plus the page offset plus the 1-based position: offset 20
                // and i 0 give 1073741823 + 20 + 0 + 1 = 1073741844, so later pages rank after
                // earlier ones.
                for (int i = 0; i < data.length(); i++) {
                    HandlerHelper.parseAlbum(data.getJSONObject(i),
                            HandlerHelper.RANK_TYPE_FAVORITE, 1073741823
                                    + mOffset + i + 1, batch);
                }
            }
            else if ("artist".equals(mClass)) {
                for (int i = 0; i < data.length(); i++) {
                    HandlerHelper.parseArtist(data.getJSONObject(i),
                            HandlerHelper.RANK_TYPE_FAVORITE, 1073741823
                                    + mOffset + i + 1, batch);
                }
            } else if ("song".equals(mClass)) {
                for (int i = 0; i < data.length(); i++) {
                    HandlerHelper.parseSong(data.getJSONObject(i),
                            HandlerHelper.RANK_TYPE_FAVORITE, 1073741823
                                    + mOffset + i + 1, batch);
                }
            }

            // With the type cleared, one instance serves one response; a second parse on it adds
            // no item rows.
            mClass = null;
        } catch (JSONException e) {
            // Operations queued before the failure, including the delete, are still returned.
            LOGE(TAG, "JSONException ", e);
        }

        return batch;
    }

    public int getAllFavoritesCount() {
        LOGE("FAVORITE_COUNT_ENTRIES", String.valueOf(mFavoritedCount));
        return mFavoritedCount;
    }

}
