/*
 * Parses a list of an artist's albums into ContentProviderOperations, taking the artist id from
 * the call parameters given to the constructor rather than from the response. Only entries whose
 * class is "album" become operations, and each is tagged with a type derived from its
 * configuration field.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.LogUtils;

public class ArtistAlbumsSummaryHandler extends SimpleJsonHandler {

    private JSONObject mCallParams;

    public ArtistAlbumsSummaryHandler(JSONObject params) {
        mCallParams = params;
    }

    /**
     * Traverse and parse
     *
     * Traverse and parse the given JSONObject, building up a {@link ArrayList} of
     * {@link ContentProviderOperation} to perform on the {@link PelletixContract}.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

        // Without call parameters there is no artist id, so nothing is parsed and an empty batch
        // is returned.
        if (json != null && mCallParams != null && !"".equals(json)) {

            try {
                JSONObject resultObject = new JSONObject(json);
                // Traverse result JSON object
                JSONArray albumsArray = resultObject.getJSONObject("result").getJSONArray("entries");
                String artistId = mCallParams.getString("name");

                for (int i = 0; i < albumsArray.length(); ++i) {
                    JSONObject albumObject = albumsArray.getJSONObject(i);
                    // The position passed on is the index in the whole entries array, so skipped
                    // non-album entries leave gaps: entries [song, album] give the album position
                    // 1.
                    if ("album".equals(albumObject.getString("class"))) {
                        //Parsing the artist album
                        HandlerHelper.parseArtistAlbum(albumObject, artistId, i, getType(albumObject), batch);
                    }
                }

            } catch (JSONException e) {
                LogUtils.LOGE(TAG, "JSONException", e);
            }
        }
        return batch;
    }

    /**
     * Maps the configuration values album, single and compilation to their artist type keys; a
     * missing value or any other value falls back to artist_type_albums.
     */
    private String getType(JSONObject albumObject) {
        if (albumObject.has("configuration")) {
            switch (albumObject.getString("configuration")) {
                case "album":
                    return "artist_type_albums";
                case "single":
                    return "artist_type_singles";
                case "compilation":
                    return "artist_type_compilations";
            }
        }
        return "artist_type_albums";
    }

}
