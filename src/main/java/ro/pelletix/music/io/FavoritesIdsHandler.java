/*
 * Follows the same paging flow as a favorites listing, but here each entry is a plain id string.
 * Each id becomes a favorite row through HandlerHelper.parseFavorite, with the type name and a
 * rank past a fixed base. The first page (offset 0) queues a yield-allowed delete of that type's
 * Favorites rows ahead of the inserts. A JSON error discards the whole batch, and count_entries is
 * kept for getAllFavoritesCount.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class FavoritesIdsHandler extends SimpleJsonHandler {

    private int mFavoriteItemsCount;

    private String mClass;

    private int mOffset;

    private ApiSyncDescriptor mApiSyncDescriptor;

    public FavoritesIdsHandler(String className, int offset, ApiSyncDescriptor apiSyncDescriptor) {
        mClass = className;
        mOffset = offset;
        mApiSyncDescriptor = apiSyncDescriptor;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        if (mOffset == 0) {
            Builder builder = ContentProviderOperation.newDelete(PelletixContract.Favorites.CONTENT_URI);
            builder.withSelection("favorited_type =?",
                    new String[]{mClass});
            // Lets the provider's batch apply yield after this delete, before the inserts that
            // follow.
            builder.withYieldAllowed(true);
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
            // Read before preParse, so a response lacking result or its count throws before any
            // delete is queued.
            mFavoriteItemsCount = response.getJSONObject("result").getInt("count_entries");

            preParse(batch);

            // favorites are ranked after this fixed offset
            if ("album".equals(mClass)) {
                for (int i = 0; i < data.length(); i++) {
                    // Rank example: offset 40 and i 2 give 1073741823 + 40 + 2 + 1 = 1073741866;
                    // the type string passed matches mClass.
                    HandlerHelper.parseFavorite(data.getString(i), "album",
                            1073741823 + mOffset + i + 1, batch);
                }
            }
            else if ("artist".equals(mClass)) {
                for (int i = 0; i < data.length(); i++) {
                    HandlerHelper.parseFavorite(data.getString(i), "artist",
                            1073741823 + mOffset + i + 1, batch);
                }
            } else if ("song".equals(mClass)) {
                for (int i = 0; i < data.length(); i++) {
                    HandlerHelper.parseFavorite(data.getString(i), "song",
                            1073741823 + mOffset + i + 1, batch);
                }
            }

            // With the type cleared, one instance serves one response; a later parse adds no
            // favorite rows.
            mClass = null;
        } catch (JSONException e) {
            LOGE(TAG, "JSONException ", e);
            // Drops the delete and any rows already queued, so no part of a bad page is in the
            // returned batch.
            batch.clear();
        }

        return batch;
    }

    public int getAllFavoritesCount() {
        return mFavoriteItemsCount;
    }

}
