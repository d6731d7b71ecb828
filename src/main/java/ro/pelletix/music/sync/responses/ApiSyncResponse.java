/*
 * Gson maps an api.sync reply onto an error string and a result that holds a time and a data block
 * of per-category time values. Each getter walks result and then result.data and returns 0 when
 * either is missing. Callers therefore get 0 instead of a NullPointerException on an error or
 * partial reply.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The response for api.sync call
 */
public class ApiSyncResponse {
    @SerializedName("error")
    String error;

    @SerializedName("result")
    Result result;

    /**
     * result.time is an int and is widened to long here; a missing result gives 0.
     */
    public long getTime() {
        return result != null ? result.time : 0;
    }

    public String getError() {
        return error;
    }

    /**
     * The getters below all follow this pattern: start at 0 and read the field only if both result
     * and data are present. A key absent from data also reads as 0, because Gson leaves the long
     * at its default.
     */
    public long getPlanTime() {
        long planTime = 0;
        if(result != null) {
            if (result.data != null) {
                planTime = result.data.planTime;
            }
        }
        return planTime;
    }

    public long getFavoritesSongTime() {
        long favoritesSongTime = 0;
        if(result != null) {
            if(result.data != null) {
                favoritesSongTime = result.data.favoritesSongTime;
            }
        }
        return favoritesSongTime;
    }

    public long getFavoritesAlbumTime() {
        long favoritesAlbumTime = 0;
        if(result != null) {
            if(result.data != null) {
                favoritesAlbumTime = result.data.favoritesAlbumTime;
            }
        }
        return favoritesAlbumTime;
    }

    public long getFavoritesArtistTime() {
        long favoritesArtistTime = 0;
        if(result != null) {
            if(result.data != null) {
                favoritesArtistTime = result.data.favoritesArtistTime;
            }
        }
        return favoritesArtistTime;
    }

    public long getFavoritesPlaylistTime() {
        long favoritesPlaylistTime = 0;
        if(result != null) {
            if(result.data != null) {
                favoritesPlaylistTime = result.data.favoritesPlaylistTime;
            }
        }
        return favoritesPlaylistTime;
    }

    public long getPlaylistsTime() {
        long playlistsTime = 0;
        if(result != null) {
            if(result.data != null) {
                playlistsTime = result.data.playlistsTime;
            }
        }
        return playlistsTime;
    }

    /**
     * Reads the followed_playlists key; this is the only getter whose name differs from the field
     * it reads.
     */
    public long getFollowedTime() {
        long followedTime = 0;
        if(result != null) {
            if(result.data != null) {
                followedTime = result.data.followedPlaylistTime;
            }
        }
        return followedTime;
    }

    class Result {
        @SerializedName("time")
        int time;

        @SerializedName("data")
        Data data;
    }

    /**
     * Data is also the type of ApiSyncResponseTransientData.Result.data, so changing a key here
     * changes what both classes map.
     */
    class Data {
        @SerializedName("plan")
        long planTime;

        @SerializedName("favorites_song")
        long favoritesSongTime;

        @SerializedName("favorites_album")
        long favoritesAlbumTime;

        @SerializedName("favorites_artist")
        long favoritesArtistTime;

        @SerializedName("favorites_playlist")
        long favoritesPlaylistTime;

        @SerializedName("playlists")
        long playlistsTime;

        @SerializedName("followed_playlists")
        long followedPlaylistTime;
    }
}
