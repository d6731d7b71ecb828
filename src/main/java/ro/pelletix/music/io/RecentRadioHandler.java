/*
 * Turns a recent-radios response into a batch that first deletes the stored radios labelled
 * radiorecent, then adds one entry per result item with an increasing rank, and finally records
 * the sync time for the API method. A JSON error clears the batch, so no partial batch is
 * returned, and the sync time is then not saved.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class RecentRadioHandler extends SimpleJsonHandler {

    /**
     * Not reset between parse calls, so a second parse on the same handler continues numbering
     * after the last rank it assigned.
     */
    private int mRank = 0;
    
    private String mApiMethodName;

    /**
     * Create handler for recent radios.
     * 
     * @param apiMethod
     */
    public RecentRadioHandler(String apiMethod) {
        mApiMethodName = apiMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONObject responseObj;
        JSONObject obj;
        JSONArray result;

        if (response == null || "".equals(response)) {
            return batch;
        }

        try {
            responseObj = new JSONObject(response);

            if (!responseObj.isNull("result")) {
                result = responseObj.getJSONArray("result");
        
                // The delete is queued only when new items exist, so an empty result keeps the old
                // recent radios even though the sync time is still saved.
                if(result != null && result.length() > 0 ) {
                    deleteExistingRecentRadios(batch);
                }

                for (int i = 0; i < result.length(); i++) {
                    obj = result.getJSONObject(i);

                    // increment the rank
                    mRank++;
                    // On a fresh handler the first item gets rank 1 and the third gets rank 3,
                    // because mRank is incremented before this call.
                    HandlerHelper.parseRecentRadio(obj, batch, mRank);
                }  
                // The sync time is stored in seconds since the epoch, with an empty identifier.
                ApiUtils.saveApiSync(mApiMethodName, "", System.currentTimeMillis() / 1000);
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException", ex);
            batch.clear();
        }

        return batch;
    }

    /**
     * Deletes the existing recent radios before the new entries are inserted.
     * @param batch
     */
    private void deleteExistingRecentRadios(ArrayList<ContentProviderOperation> batch) {
     
        ContentProviderOperation.Builder del =
                ContentProviderOperation.newDelete(PelletixContract.Radios.CONTENT_URI);
        del.withSelection("radios_label = ? ", new String[] { "radiorecent" });
        batch.add(del.build());    
    }
}
