/*
 * Carries a single playlist id, written by Gson under the key playlist_id; until it is set it
 * stays null, and Gson's default settings leave it out.
 */
package ro.pelletix.music.sync.requests.retrofit;

import com.google.gson.annotations.SerializedName;

/**
 * Used to follow or unfollow a playlist
 */
public class FollowParams extends BaseParams {
    @SerializedName("playlist_id")
    String playlistId;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }
}
