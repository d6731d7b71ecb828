/*
 * Stores one page of followed playlist ids. When the page starts at offset zero, every Followed
 * row is deleted first. Each id string then becomes a followed playlist through
 * HandlerHelper.parseFollowed, with a rank past a fixed base, and count_entries is kept for
 * getCountEntries. A JSON error clears the batch, so no partial page is applied.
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

public class FollowedIdsHandler extends SimpleJsonHandler {

    private int mOffset;

    private ApiSyncDescriptor mApiSyncDescriptor;

    private int mFollowedCount;

    public FollowedIdsHandler(int offset, ApiSyncDescriptor apiSyncDescriptor) {
        mOffset = offset;
        mApiSyncDescriptor = apiSyncDescriptor;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        if (mOffset == 0) {
            // No selection is set: the first page wipes the whole Followed table, not just one
            // type.
            Builder builder = ContentProviderOperation.newDelete(PelletixContract.Followed.CONTENT_URI);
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
            // Read before preParse, so a response without a count never queues the delete.
            mFollowedCount = response.getJSONObject("result").getInt("count_entries");

            preParse(batch);
            int length = data.length();
            // followed items are ranked after this fixed offset
            for (int i = 0; i < length; i++) {
                // Rank example: offset 0 and i 4 give 1073741823 + 0 + 4 + 1 = 1073741828.
                HandlerHelper.parseFollowed(data.getString(i), batch, "playlist",
                        1073741823 + mOffset + i + 1);
            }
        } catch (JSONException e) {
            LOGE(TAG, "JSONException ", e);
            batch.clear();
        }

        return batch;
    }

    public int getCountEntries() {
        return mFollowedCount;
    }
}
