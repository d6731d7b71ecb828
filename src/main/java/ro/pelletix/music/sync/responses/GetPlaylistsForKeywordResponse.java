/*
 * The result key maps directly to a playlist list; getPlaylists returns it unchanged, or null when
 * the reply lacks it.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.pelletix.music.model.retrofit.Playlist;

public class GetPlaylistsForKeywordResponse extends BaseResponse {
    @SerializedName("result")
    List<Playlist> playlists;

    public List<Playlist> getPlaylists() {
        return playlists;
    }
}
