/*
 * Converts a mood list response into provider operations that replace the stored moods. Each array
 * item goes to HandlerHelper.parseMood with a rank, and two whole-table deletes are put in front
 * of the batch when anything was added.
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

public class MoodHandler extends SimpleJsonHandler {

    /**
     * The rank counter persists across parse calls on the same instance, so a second response
     * continues numbering where the first one stopped.
     */
    private int mRank = 0;

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        if (response == null || "".equals(response)) {
            // Null or empty text returns an empty batch, which leaves the stored moods untouched.
            return batch;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray result = null;
            if (!responseObj.isNull("result")) {
                result = responseObj.getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    JSONObject obj = result.getJSONObject(i);
                    // Incremented before use, so the first mood gets rank 1, the second rank 2.
                    mRank++;
                    HandlerHelper.parseMood(obj, batch, mRank);
                }
                if (batch.size() != 0) {
                    // Both inserts at index 0 run after the loop. The RadiosMood delete ends up
                    // first, then the Moods delete, then the mood operations. The deletes appear
                    // only once the whole array has parsed.
                    batch.add(0, ContentProviderOperation.newDelete(PelletixContract.Moods.CONTENT_URI).build());
                    batch.add(0, ContentProviderOperation.newDelete(PelletixContract.RadiosMood.CONTENT_URI).build());
                }
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException", ex);
        }
        return batch;
    }

}
