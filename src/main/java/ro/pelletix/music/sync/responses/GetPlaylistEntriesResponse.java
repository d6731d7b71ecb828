/*
 * The result key is read straight into a list of playlist entries, which getEntries returns as is,
 * or null if it is missing.
 */
package ro.pelletix.music.sync.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.pelletix.music.model.retrofit.PlaylistEntry;

public class GetPlaylistEntriesResponse extends BaseResponse {
    @SerializedName("result")
    List<PlaylistEntry> entries;

    public List<PlaylistEntry> getEntries() {
        return entries;
    }
}
