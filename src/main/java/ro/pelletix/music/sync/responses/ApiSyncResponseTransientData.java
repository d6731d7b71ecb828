/*
 * Parses the same api.sync reply as ApiSyncResponse, but the data block is marked transient, so
 * Gson with its default settings neither reads nor writes it. After parsing, only getError and
 * getTime carry values from the reply. Every other getter finds mResults.data null and returns 0.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

public class ApiSyncResponseTransientData {
    @SerializedName("error")
    String mError;

    /**
     * The data inside this result is transient, so Gson skips it
     */
    @SerializedName("result")
    Result mResults;

    /**
     * mResults.time is an int widened to long; 0 when the result is absent.
     */
    public long getTime() {
        return mResults != null ? mResults.time : 0;
    }


    public String getError() {
        return mError;
    }

    /**
     * These getters mirror ApiSyncResponse's; the data branch is reached only if code sets
     * mResults.data directly, and these classes never do.
     */
    public long getPlanTime() {
        long planTime = 0;
        if(mResults != null) {
            if (mResults.data != null) {
                planTime = mResults.data.planTime;
            }
        }
        return planTime;
    }

    public long getFavoritesSongTime() {
        long favoritesSongTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                favoritesSongTime = mResults.data.favoritesSongTime;
            }
        }
        return favoritesSongTime;
    }

    public long getFavoritesAlbumTime() {
        long favoritesAlbumTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                favoritesAlbumTime = mResults.data.favoritesAlbumTime;
            }
        }
        return favoritesAlbumTime;
    }

    public long getFavoritesArtistTime() {
        long favoritesArtistTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                favoritesArtistTime = mResults.data.favoritesArtistTime;
            }
        }
        return favoritesArtistTime;
    }

    public long getFavoritesPlaylistTime() {
        long favoritesPlaylistTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                favoritesPlaylistTime = mResults.data.favoritesPlaylistTime;
            }
        }
        return favoritesPlaylistTime;
    }

    public long getPlaylistsTime() {
        long playlistsTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                playlistsTime = mResults.data.playlistsTime;
            }
        }
        return playlistsTime;
    }

    public long getFollowedTime() {
        long followedTime = 0;
        if(mResults != null) {
            if(mResults.data != null) {
                followedTime = mResults.data.followedPlaylistTime;
            }
        }
        return followedTime;
    }

    /**
     * Mirrors ApiSyncResponse.Result but reuses that class's Data type, so the key names are
     * defined in one place.
     */
    class Result {
        @SerializedName("time")
        int time;

        @SerializedName("data")
        transient ApiSyncResponse.Data data;
    }
}
