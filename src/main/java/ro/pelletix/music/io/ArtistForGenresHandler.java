/*
 * Builds, for each requested genre, a list of onboarding items that pair an artist with one of its
 * songs, instead of producing database operations. The genres come from a String array stored
 * under "genres" in the constructor parameters. parse() fills the map and returns null, so callers
 * read the result afterwards through getData(). Each parse of non-null JSON replaces the stored
 * map as a whole.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.ui.onboarding.OnboardingDTO;

public class ArtistForGenresHandler extends SimpleJsonHandler {

    private JSONObject mParams;
    private HashMap<String, ArrayList<OnboardingDTO>> mDataHash;

    private String[] mGenres;

    public ArtistForGenresHandler(JSONObject params) {
        mParams = params;
        // The "genres" value must be a String[] object rather than a JSONArray, or this cast
        // throws ClassCastException in the constructor.
        mGenres = (String[]) mParams.get("genres");
    }

    private void handleParse(String json) {

        // On null input the previous map is left in place, and that map is still null if no
        // earlier call succeeded.
        if (json != null) {
            JSONObject resultsObject;
            JSONArray currentArray;
            JSONObject currentObject;

            try {
                HashMap<String, ArrayList<OnboardingDTO>> data = new HashMap<String, ArrayList<OnboardingDTO>>();

                JSONObject tempObject = new JSONObject(json);
                resultsObject = tempObject.optJSONObject("result");

                if (resultsObject != null && resultsObject.length() > 0) {

                    for (String genre : mGenres) {
                        currentArray = resultsObject.optJSONArray(genre);
                        // Every requested genre gets a list even when the response lacks that
                        // genre, so getData() yields an empty list for it rather than no key.
                        data.put(genre, new ArrayList<OnboardingDTO>());
                        if (currentArray == null) {
                            continue;
                        }

                        for (int i = 0; i < currentArray.length(); i++) {
                            try {
                                currentObject = currentArray.getJSONObject(i);
                                OnboardingDTO item = new OnboardingDTO();
                                JSONObject artistObject = currentObject.getJSONObject("artist");

                                Artist artist = new Artist();

                                artist.setTitle(artistObject.getString("title"));
                                artist.setCoverUrl(artistObject.getString("cover_url"));
                                artist.setId(artistObject.getString("identifier"));

                                item.setArtist(artist);

                                JSONObject songObject = currentObject.getJSONObject("song");

                                Song song = new Song();

                                song.setId(songObject.getString("identifier"));
                                song.setTitle(songObject.getString("title"));
                                song.setCoverUrl(songObject.getString("cover_url"));
                                song.setMediaURL(songObject.getString("media_url"));

                                item.setSong(song);
                                // The item is appended in response order; items that fail to
                                // parse are skipped.
                                data.get(genre).add(item);
                            } catch (JSONException e) {
                                continue;
                            }
                        }
                    }
                }

                mDataHash = data;
            } catch (Exception e) {
                // Any other failure, including a missing genres array, discards the partial
                // results and leaves an empty map.
                mDataHash = new HashMap<String, ArrayList<OnboardingDTO>>();
            }
        }
    }

    /**
     * Returns null until parse has been called with non-null JSON.
     */
    public HashMap<String, ArrayList<OnboardingDTO>> getData() {
        return mDataHash;
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String json) {
        handleParse(json);
        return null;
    }
}
