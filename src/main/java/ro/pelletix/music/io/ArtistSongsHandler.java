/*
 * Parses an artist's mixed list of entries into ContentProviderOperations. Album entries and song
 * entries go to separate HandlerHelper methods, both under the artist identifier read from the
 * response. Entries of any other class are ignored.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;

public class ArtistSongsHandler extends SimpleJsonHandler {

    int countEntries = 0;
    /**
     * Traverse and parse
     *
     * Traverse and parse the given JSONObject, building up a {@link ArrayList} of
     * {@link ContentProviderOperation} to perform on the {@link PelletixContract}.
     */
    @Override
    public ArrayList<ContentProviderOperation> parse (String json) {
        final ArrayList<ContentProviderOperation> batch = Lists.newArrayList();

        if(json != null && !"".equals(json)) {

            try {
                JSONObject resultResponse = new JSONObject(json);
                JSONObject resultsObj = resultResponse.getJSONObject("result");
                JSONArray artistEntries = resultsObj.getJSONArray("entries");
                // Stays null when the result object has no identifier, and null is then passed as
                // the artist id for every entry.
                String artistId = null;

                // Albums and songs keep separate counters, so each kind is numbered from zero on
                // its own: entries [album, song, album] give albums 0 and 1 and the song 0.
                int songPosition = 0;
                int albumPosition = 0;

                if (resultResponse != null && resultResponse.getJSONObject("result").has("identifier")){
                    artistId = resultResponse.getJSONObject("result").getString("identifier");
                }

                for(int i = 0; i < artistEntries.length(); i++) {
                    JSONObject entry = artistEntries.getJSONObject(i);

                    if ("album".equals(entry.getString("class"))) {
                        HandlerHelper.parseArtistAlbum(entry, artistId, albumPosition++, getType(entry), batch);
                    }else if("song".equals(entry.getString("class"))){
                        HandlerHelper.parseArtistSongs(entry,artistId, songPosition++, batch);
                    }

                }


            }catch(JSONException e) {
                LogUtils.LOGE(TAG, "JSONException", e);
            }
        }
        return batch;
    }

    /**
     * Same configuration mapping as in the albums summary parser: album, single or compilation
     * choose the type key, and any other value or no value gives artist_type_albums.
     */
    private String getType(JSONObject entry){

        if(entry.has("configuration")){
            switch(entry.getString("configuration")){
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

    public int getCountEntries() {
        return countEntries;
    }

}
