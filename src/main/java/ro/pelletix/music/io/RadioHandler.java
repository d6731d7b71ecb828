package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

/**
 * 
 * Handler for new and updated radios.
 * @see HandlerHelper
 *
 */
public class RadioHandler extends SimpleJsonHandler {

    /**
     * Label whose stored radios are bulk-deleted before the new ones go in; null (first
     * constructor) skips the bulk delete.
     */
    private String mClassType;

    /**
     * Title and rank of the latest "label" entry. Entries seen before any label get "" and rank 0.
     * Neither field is reset between parse calls, so a reused handler continues the rank.
     */
    private String mLabel = "";
    
    private String mApiMethodName;

    private int mLabelRank = 0;

    /**
     * Create handler for new and updated radios.
     * 
     * @param apiMethod
     */
    public RadioHandler(String apiMethod) {
        mApiMethodName = apiMethod;
    }

    /**
     * Create handler for new and updated radios of the given label; existing
     * radios of that label are deleted before the new ones are inserted.
     * 
     * @param apiMethod
     * @param classType
     */
    public RadioHandler(String apiMethod, String classType) {
        mApiMethodName = apiMethod;
        mClassType = classType;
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

            boolean homePageRadio = ApiMethod.RADIO_HOMEPAGE.getDescription().equals(mApiMethodName);

            if (!responseObj.isNull("result")) {
                result = responseObj.getJSONArray("result");

                // An empty result keeps the stored radios. The delete is queued first, so it runs
                // before every insert in the batch.
                if (result != null && result.length() > 0 && mClassType != null) {
                    deleteExistingRadios(batch);
                }

                for (int i = 0; i < result.length(); i++) {
                    obj = result.getJSONObject(i);

                    // getString throws if "class" is missing; the catch then returns the
                    // operations gathered so far and skips the sync timestamp.
                    final String _class = obj.getString("class");

                    // this is a new label, will change the label_rank
                    if ("label".equals(_class)) {
                        // The entries label A, radio, radio, label B, radio get ranks 1, 1, 1, 2,
                        // 2. The label entry itself is passed on too.
                        mLabel = obj.getString("title");
                        mLabelRank++;
                    }

                    final String string;
                    if (obj.has("identifier")) {
                        string = obj.getString("identifier");
                    } else {
                        string = "";
                    }

                    // On the home page, each radio with an identifier is deleted just before its
                    // insert, so a repeated radio replaces its row.
                    if (homePageRadio && !"".equals(string)) {
                        deleteExistingRadio(batch, string);
                    }

                    HandlerHelper.parseRadio(obj, batch, mLabel, mLabelRank, homePageRadio);
                }

                // Stored in seconds, and only once the whole result has been parsed.
                ApiUtils.saveApiSync(mApiMethodName, "", System.currentTimeMillis() / 1000);
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException", ex);
            batch.clear();
        }

        return batch;
    }

    /**
     * Deletes the existing radios of this label before the new entries are
     * inserted.
     * 
     * @param batch
     */
    private void deleteExistingRadios(ArrayList<ContentProviderOperation> batch) {

        ContentProviderOperation.Builder del = ContentProviderOperation
                .newDelete(PelletixContract.Radios.CONTENT_URI);
        del.withSelection("radios_label = ? ", new String[] {
            mClassType
        });
        batch.add(del.build());
    }

    /**
     * Deletes the radio with the given identifier before it is inserted again.
     * 
     * @param batch
     * @param radioId
     */
    private static void deleteExistingRadio(ArrayList<ContentProviderOperation> batch,
            String radioId) {

        ContentProviderOperation.Builder del = ContentProviderOperation
                .newDelete(PelletixContract.Radios.CONTENT_URI);
        del.withSelection("radios_identifier = ? ", new String[] {
            radioId
        });
        batch.add(del.build());
    }
}
