/*
 * Turns one page of recommended artists into content provider operations, ranking each entry from
 * the page offset onward. On the first page an update that clears artists_recommended on all
 * artist rows is placed ahead of the parsed entries, so it runs before they are written.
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

public class RecommendedArtistsHandler extends SimpleJsonHandler {
    /**
     * Count of entries on earlier pages; 0 means this is the first page.
     */
    private int mOffset;

    public RecommendedArtistsHandler(int offset) {
        mOffset = offset;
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
            // Runs only once result.entries has been read, so a response missing them adds no
            // reset.
            preParse(batch);

            JSONObject obj;
            for (int i = 0; i < entries.length(); i++) {
                obj = entries.getJSONObject(i);
                // The rank is mOffset + i + 1; for an offset of 0, the entries are ranked 1, 2, 3
                // and so on.
                HandlerHelper.parseArtist(
                        obj, HandlerHelper.RANK_TYPE_RECOMMENDATION, mOffset + i + 1, batch);
            }
        } catch (JSONException ex) {
            // Operations already added before a bad entry remain in the returned batch.
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }

        return batch;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        // reset the recommended flag of all artists on the first page
        if (mOffset == 0) {
            // Without a selection, this update touches every artist row.
            final ContentProviderOperation.Builder songUpdateBuilder = ContentProviderOperation
                    .newUpdate(PelletixContract.Artists.CONTENT_URI);
            songUpdateBuilder.withValue("artists_recommended", 0);
            batch.add(songUpdateBuilder.build());
        }
    }
}
