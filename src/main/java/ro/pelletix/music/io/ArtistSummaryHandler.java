/*
 * Parses an artist summary response into ContentProviderOperations in a fixed order. The artist
 * row comes first, then its top songs, then albums, singles and compilations with fixed type keys,
 * and last the related artists. The artist id returned by HandlerHelper.parseArtist links every
 * later operation to that artist.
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

public class ArtistSummaryHandler extends SimpleJsonHandler {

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
                JSONObject resultObject = resultResponse.getJSONObject("result");

                JSONObject artistObject = resultObject.getJSONObject("artist");
                // Every section key below is required; a missing one throws JSONException, which
                // skips that section and all later ones while keeping the operations already
                // added.
                String artistId = HandlerHelper.parseArtist(artistObject, batch);

                //Getting the top songs information from the array
                JSONArray topSongsArray = resultObject.getJSONArray("top_artist_songs");

                for(int i = 0; i < topSongsArray.length(); ++i) {
                    JSONObject songObject = topSongsArray.getJSONObject(i);
                    if("song".equals(songObject.getString("class"))){
                        // The position is the index in the array including skipped entries, so a
                        // non-song at index 0 leaves the first song at position 1.
                        HandlerHelper.parseArtistSongs(songObject,artistId, i, batch);
                    }
                }

                //Getting the top albums information from the array
                JSONArray topAlbumsArray = resultObject.getJSONArray("albums");

                for(int i = 0; i < topAlbumsArray.length(); ++i) {
                    JSONObject albumObject = topAlbumsArray.getJSONObject(i);
                    if("album".equals(albumObject.getString("class"))){
                        // Albums, singles and compilations are told apart only by the array they
                        // come from, not by each entry's configuration field.
                        HandlerHelper.parseArtistAlbum(albumObject,artistId, i, "artist_type_albums", batch);
                    }
                }

                //Getting the top singles information from the array
                JSONArray singlesAlbumsArray = resultObject.getJSONArray("singles");

                for(int i = 0; i < singlesAlbumsArray.length(); ++i) {
                    JSONObject singlesObject = singlesAlbumsArray.getJSONObject(i);
                    if("album".equals(singlesObject.getString("class"))){
                        HandlerHelper.parseArtistAlbum(singlesObject,artistId, i, "artist_type_singles", batch);
                    }
                }

                //Getting the top compilations information from the array
                JSONArray compilationAlbumsArray = resultObject.getJSONArray("compilations");

                for(int i = 0; i < compilationAlbumsArray.length(); ++i) {
                    JSONObject compilationObject = compilationAlbumsArray.getJSONObject(i);
                    if("album".equals(compilationObject.getString("class"))){
                        // Each array's positions start at zero independently, so an album, a
                        // single and a compilation can all share position 0.
                        HandlerHelper.parseArtistAlbum(compilationObject, artistId, i, "artist_type_compilations", batch);
                    }
                }


                //Getting the related artist information from the array
                JSONArray relatedAristArray = resultObject.getJSONArray("related");

                for(int i = 0; i < relatedAristArray.length(); ++i) {
                    JSONObject relatedArtistObject = relatedAristArray.getJSONObject(i);
                    // Related artists are not filtered by class.
                    HandlerHelper.parseSimilarArtist(relatedArtistObject, batch, artistId);
                }

            }catch(JSONException e) {
                LogUtils.LOGE(TAG, "JSONException", e);
            }
        }
        // Returns an empty batch for null or empty input.
        return batch;
    }

    /**
     * Adds an update resetting the artist sort value of all albums.
     */
    private void preParse(ArrayList<ContentProviderOperation> batch) {
        // Nothing runs here; the update is only queued in the batch and affects rows when that
        // batch is applied.
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(PelletixContract.Albums.CONTENT_URI);
        builder.withValue("albums_artist_sort", 0);
        batch.add(builder.build());
    }

}
