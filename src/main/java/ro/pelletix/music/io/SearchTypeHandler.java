/*
 * Parses one page of search results into content provider operations, choosing the HandlerHelper
 * parser from the class value in the request parameters: song, artist or album. Each entry gets a
 * search rank that continues from the page offset. Unlike the recommendation handlers, this
 * handler adds no reset operation before the entries.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

/**
 * Callback for the search results
 *
 */
public class SearchTypeHandler extends SimpleJsonHandler {
    
    /**
     * Number of results on earlier pages, added to each entry's position to form its rank.
     */
    private int mOffset = 0;
    /**
     * Request parameters; only their class entry is read, to choose which kind of result to parse.
     */
    private JSONObject mParams = null;

    /**
     * Create a new search results handler.
     * 
     * @param offset
     * @param params
     */
    public SearchTypeHandler(int offset, JSONObject params) {
        mOffset = offset;
        mParams = params;
    }

    /**
     * {@inheritDoc}
     */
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

            JSONObject obj;
            // mParams.get throws a JSONException when class is absent, which is caught below and
            // yields an empty batch; any class value other than the three handled here also
            // produces no operations.
            if("song".equals(mParams.get("class"))) {
                for (int i=0; i<entries.length(); i++) {
                    obj = entries.getJSONObject(i);
                    // With an offset of 10, the entries are ranked 11, 12 and so on.
                    HandlerHelper.parseSong(obj, HandlerHelper.RANK_TYPE_SEARCH, mOffset + i + 1, batch);
                }
            }
            else if("artist".equals(mParams.get("class"))) {
                for (int i=0; i<entries.length(); i++) {
                    obj = entries.getJSONObject(i);
                    HandlerHelper.parseArtist(obj, HandlerHelper.RANK_TYPE_SEARCH, mOffset + i + 1, batch);
                }
            }
            else if("album".equals(mParams.get("class"))) {
                for (int i=0; i<entries.length(); i++) {
                    obj = entries.getJSONObject(i);
                    HandlerHelper.parseAlbum(obj, HandlerHelper.RANK_TYPE_SEARCH, mOffset + i + 1, batch);
                }
            }
        } catch (JSONException ex) {
            // Operations added before the failing entry stay in the returned batch.
            LogUtils.LOGE(TAG, "JSONException", ex);
        }

        return batch;
    }
}
