/*
 * Wraps one onboarding pick as an artist and a song, both parsed independently from the same JSON
 * object, plus a sync flag that starts false and is set by callers. A parser that fails yields
 * null for its part, so callers have to check which part is present. Instances are Serializable,
 * so serializing one succeeds only if its Artist and Song serialize too.
 */
package ro.pelletix.music.ui.onboarding;

import java.io.Serializable;

import org.json.me.JSONObject;

import ro.pelletix.music.model.Album;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Song;

public class OnboardingDTO implements Serializable {
    private Artist mArtist;
    private Song mSong;
    private boolean mSynced;

    public OnboardingDTO(JSONObject object) {
        mArtist = getParsedArtist(object);
        mSong = getParseSong(object);

        // default is false (not synced)
        mSynced = false;
    }

    public void setSynced(boolean synced) {
        this.mSynced = synced;
    }

    public boolean isSynced() {
        return mSynced;
    }

    /**
     * Leaves the artist and song null until the setters are called, with the sync flag false.
     */
    public OnboardingDTO() {
    }

    public Artist getArtist() {
        return mArtist;
    }

    public Song getSong() {
        return mSong;
    }

    public void setArtist(Artist artist) {
        mArtist = artist;
    }

    public void setSong(Song content) {
        mSong = content;
    }

    private Song getParseSong(JSONObject current) {
        Song parsedSong;

        try {
            boolean isUnavailable = true;
            String id = current.getString("_id");
            // Ids longer than two characters lose their first two, so "xy123" becomes "123";
            // shorter ids are kept as they are.
            if (id.length() > 2) id = id.substring(2, id.length());

            parsedSong = new Song();
            parsedSong.setId(id);
            parsedSong.setTitle(current.getString("title"));
            // Any exception while reading these fields falls to the catch below, which makes the
            // whole song null rather than partly filled.
            parsedSong.setDuration(current.getInt("duration"));

            Artist artist = new Artist();
            artist.setId(current.getString("artist_id"));
            artist.setTitle(current.getString("artist"));

            // The same Artist object is set on both the album and the song.
            Album album = new Album();
            album.setArtist(artist);
            album.setId(current.getString("album_id"));
            album.setTitle(current.getString("album"));

            parsedSong.setAlbum(album);
            parsedSong.setArtist(artist);

            parsedSong.setCoverUrl(current.getString("cover_url"));

            // Without the availability key the song counts as unavailable; with the key,
            // unavailable is its negation, so true gives an available song.
            if (current.has("available_for_lokal")) {
                isUnavailable = !current.getBoolean("available_for_lokal");
                parsedSong.setUnavailable(isUnavailable);
            } else {
                parsedSong.setUnavailable(true);
            }
        } catch (Exception exception) {
            parsedSong = null;
        }

        return parsedSong;
    }

    private Artist getParsedArtist(JSONObject currentJSON) {
        Artist artist;
        boolean isUnavailable;

        try {
            isUnavailable = true;
            String id = currentJSON.getString("_id");
            // Trims the id the same way as for songs.
            if (id.length() > 2) id = id.substring(2, id.length());

            artist = new Artist();
            artist.setCoverUrl(currentJSON.getString("cover_url"));
            artist.setTitle(currentJSON.getString("title"));
            artist.setId(id);

            // Uses the same availability rule as for songs, and any exception above makes the
            // whole artist null.
            if (currentJSON.has("available_for_lokal")) {
                isUnavailable = !currentJSON.getBoolean("available_for_lokal");
                artist.setUnavailable(isUnavailable);
            } else {
                artist.setUnavailable(true);
            }
        } catch (Exception e) {
            artist = null;
        }

        return artist;
    }
}
