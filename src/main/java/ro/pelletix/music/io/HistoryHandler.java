/*
 * Turns a listening-history JSON response into a batch of content provider operations that
 * replaces the stored history songs. The batch starts with a delete of all HistorySongs rows,
 * followed by the operations that HandlerHelper.parseSong adds for each entry, ranked by its
 * 1-based position.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;

import static ro.pelletix.music.util.LogUtils.LOGE;

public class HistoryHandler extends SimpleJsonHandler {
    @Override
    public ArrayList<ContentProviderOperation> parse(final String response) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        // A null or empty response gives an empty batch, so no delete is queued and the stored
        // history is kept.
        if (response == null || "".equals(response)) {
            return batch;
        }

        try {
            final JSONObject responseObj = new JSONObject(response);
            // The delete is added before any song operation, so the batch clears the table before
            // the new rows are added.
            preParse(batch);

            // If "result" is null or absent, the batch holds only the delete, so applying it
            // empties the history.
            if (!responseObj.isNull("result")) {
                JSONArray entries = responseObj.getJSONObject("result")
                        .getJSONArray("entries");
                if (entries != null) {
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        // Rank is i + 1, so the first entry gets rank 1 and the list order from
                        // the server is preserved.
                        HandlerHelper.parseSong(entry, HandlerHelper.RANK_TYPE_HISTORY, i + 1, batch);

                    }
                }
            }
        } catch (JSONException ex) {
            LOGE(TAG, "JSONException ", ex);
            // On a parse error the whole batch, including the delete, is dropped, so the stored
            // history is not left half-replaced.
            batch.clear();
        }

        return batch;
    }

    void preParse(ArrayList<ContentProviderOperation> batch) {
        final ContentProviderOperation.Builder cpOperation = ContentProviderOperation
                .newDelete(PelletixContract.HistorySongs.CONTENT_URI);
        batch.add(cpOperation.build());
    }
}
