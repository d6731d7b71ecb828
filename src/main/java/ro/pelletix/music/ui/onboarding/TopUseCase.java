/*
 * Loads the current top songs from the API and reports them as display labels. executeUseCase
 * builds the request parameters and runs a GET through ApiHelper. The handler's parse step reads
 * the entries, turns each into a "title - artist" string, and calls the use case callback with the
 * list or with an error.
 */
package ro.pelletix.music.ui.onboarding;

import android.content.ContentProviderOperation;
import android.util.Log;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.io.SimpleJsonHandler;
import ro.pelletix.music.sync.ApiHelper;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.util.ApiUtils;

/**
 * UseCase Meant for retrieving the current top songs.
 *
 */
public class TopUseCase extends UseCase<TopUseCase.RequestValues, TopUseCase.ResponseValue> {


    @Override
    protected void executeUseCase(TopUseCase.RequestValues requestValues) {

        // Requests the first six song entries (class song, offset 0, limit 6), wrapped by ApiUtils
        // for the TOP_ENUMERATE method.
        JSONObject internalParams = new JSONObject();
        internalParams.put("class", "song");
        internalParams.put("offset", 0);
        // retrieve only 6 entries
        internalParams.put("limit", 6);
        JSONObject params = ApiUtils.computeParams(ApiMethod.TOP_ENUMERATE, internalParams);

        ApiHelper.executeGet(params, new SimpleJsonHandler() {
            @Override
            public ArrayList<ContentProviderOperation> parse(String response) {

                ArrayList<String> optionsNames = new ArrayList<String>();

                // A null or empty body reports an error.
                if (response != null && !"".equals(response)) {
                    try {

                        // A missing result or entries key, or malformed JSON, throws and ends in
                        // onError.
                        JSONArray entries = new JSONObject(response).getJSONObject("result").getJSONArray("entries");

                        for (int i = 0; i < entries.length(); i++) {

                            JSONObject object = entries.getJSONObject(i);

                            // Missing fields become empty strings, so an entry with only the title
                            // "X" yields the label "X - ".
                            String songTitle = "";
                            if (object.has("title")) {
                                songTitle = object.getString("title");
                            }

                            String artistTitle = "";
                            if (object.has("artist")) {
                                artistTitle = object.getString("artist");
                            }

                            String labelTitle = songTitle + " - " + artistTitle;
                            optionsNames.add(labelTitle);
                        }

                        // Success is reported from inside parse, once all entries have been turned
                        // into labels.
                        getUseCaseCallback().onSuccess(new ResponseValue(optionsNames));

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        getUseCaseCallback().onError();
                    }
                } else {
                    getUseCaseCallback().onError();
                }

                // Returns no database operations; the result is delivered only through the
                // callback.
                return null;
            }
        });
    }

    public static final class ResponseValue implements UseCase.ResponseValue {

        private ArrayList<String> mOptionsList;

        public ResponseValue(ArrayList<String> responseValues) {
            mOptionsList = responseValues;
        }

        public ArrayList<String> getOptionsList() {
            return mOptionsList;
        }

    }

    public static final class RequestValues implements UseCase.RequestValues {

    }

}
