/*
 * Parses a page of the user's own or followed playlists into provider operations. The constructor
 * takes "offset" and "limit" from the request params. parse reads "result.entries" and
 * "result.count_entries", clears the stored rows on the first page, and passes each entry to
 * HandlerHelper.parsePlaylistEntry. Each entry gets a rank type and a position that grows with the
 * page offset.
 */
package ro.pelletix.music.io;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import ro.pelletix.music.model.Entry;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.util.Lists;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.UserUtils;

public class PlaylistsListHandler extends SimpleJsonHandler {

    private int                  mEntriesCount;
    private int                  mOffset;
    private int                  mLimit;
    private ArrayList<Entry>     mEntries;
    /**
     * Selects own or followed playlists for both the first-page delete and the rank type.
     */
    private boolean              followed;

    public PlaylistsListHandler(JSONObject mParams, boolean followed) {
        this.followed = followed;
        this.mOffset = mParams.getInt("offset");
        this.mLimit = mParams.getInt("limit");
        this.mEntries = new ArrayList<Entry>();
    }

    @Override
    public ArrayList<ContentProviderOperation> parse(String response) {
        ArrayList<ContentProviderOperation> batch = Lists.newArrayList();
        // A logged-out user gets an empty batch, even for valid text.
        if (response == null || "".equals(response) || !UserUtils.isUserLoggedIn()) {
            return batch;
        }
        try {
            JSONObject responseObj = new JSONObject(response);
            JSONArray entries = null;
            entries = responseObj.getJSONObject("result").getJSONArray("entries");
            mEntriesCount = responseObj.getJSONObject("result").getInt("count_entries");
            preParse(batch, followed);
            int mRank = followed ? HandlerHelper.RANK_TYPE_PLAYLISTS_FOLLOWED : HandlerHelper.RANK_TYPE_PLAYLISTS_MINE;
            for (int i = 0; i < entries.length(); i++) {
                JSONObject obj = entries.getJSONObject(i);
                // Position is 1073741823 + offset + i + 1. With offset 20 the first entry gets
                // 1073741844 and the next 1073741845, so the server's order carries across pages.
                HandlerHelper.parsePlaylistEntry(obj, mRank, 1073741823 + mOffset + i + 1, batch);
            }
        } catch (JSONException ex) {
            LogUtils.LOGE(TAG, "JSONException ", ex);
            // Cleared so that a partly built batch, including the first-page delete, is never
            // applied.
            batch.clear();
        }
        return batch;
    }

    void preParse(ArrayList<ContentProviderOperation> batch, boolean followed) {
        // Only the first page removes rows. Own playlists are deleted by the logged-in username;
        // followed rows are deleted all at once.
        if (mOffset == 0) {
            if (!followed) {
                ContentProviderOperation.Builder playlistRemoveBuilder = ContentProviderOperation.newDelete(PelletixContract.Playlists.CONTENT_URI);
                playlistRemoveBuilder.withSelection("playlists_user_id=?", new String[] { UserUtils.loadUser().getUsername() });
                // Lets the provider yield its transaction after this delete.
                playlistRemoveBuilder.withYieldAllowed(true);
                batch.add(playlistRemoveBuilder.build());
            }
            else {
                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(PelletixContract.Followed.CONTENT_URI);
                batch.add(builder.build());
            }
        }
    }

    public int getEntriesCount() {
        return mEntriesCount;
    }

    /**
     * Returns the list created in the constructor.
     */
    public ArrayList<Entry> getEntries() {
        return mEntries;
    }

}
