/*
 * Parses one playable-radio response. The song inside result becomes content provider operations,
 * while the radio access value and the optional meta radio key are kept in fields for the caller
 * to read through the getters after parse returns. A null or empty response posts a
 * ConnectionError on the bus and returns an empty batch without parsing.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.ConnectionError;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

/**
 * Callback which will create operations for the playable radios
 * 
 */
public class RadioSongsHandler extends SimpleJsonHandler {

    /**
     * Id returned by HandlerHelper.parseSong; it stays null until a response containing result has
     * been parsed.
     */
    private String mSongId;

    private String mPelletixRadioAccess;

    /**
     * Keeps its earlier value when a later response on the same handler has no meta.radio entry.
     */
    private String mRadioKey;
    /**
     * Create radio playlist handler.
     */
    public RadioSongsHandler() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        JSONObject responseObj;
        JSONObject obj;
        JSONObject metaObject;

        if (response == null || "".equals(response)) {
        	BusProvider.getInstance().post(new ConnectionError("Invalid response"));
            return batch;
        }

        try {
            responseObj = new JSONObject(response);

            if (responseObj.has("result")) {
                obj = responseObj.getJSONObject("result");
                if (obj != null) {
                    mSongId = HandlerHelper.parseSong(obj, batch);
                    // Read after parseSong, so if this key is missing, the JSONException leaves
                    // the song operations already in the batch and mSongId already set.
                    mPelletixRadioAccess = obj.getString("Pelletix-Radio-Access");
                    if (obj.has("meta")) {
                        metaObject = obj.getJSONObject("meta");
                        if (metaObject != null && metaObject.has("radio")) {
                            mRadioKey = metaObject.getString("radio");
                        }
                    }
                }
            }

        } catch (JSONException ex) {
            // The batch is not cleared here, so operations added before the failure are still
            // returned.
            LogUtils.LOGE(TAG, "JSONException ", ex);
        }

        return batch;
    }
    /**
     * @return the song id
     */
    public String getSongId() {
        return mSongId;
    }

    /**
     * @return the radio access value
     */
    public String getPelletixRadioAccess() {
        return mPelletixRadioAccess;
    }
    
    public String getRadioKey() {
        return mRadioKey;
    }

}
