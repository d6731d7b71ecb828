/*
 * Fills the featured playlists tab. On a first creation it asks the sync service for home
 * playlists. The page base then loads the playlists whose playlists_home is above zero, in
 * HOME_SORT order, into a PlaylistsCursorAdapter grid, and reloads it when the playlists table
 * changes. A tap opens the playlist's page.
 */
package ro.pelletix.music.ui.tablet;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import ro.pelletix.music.R;
import ro.pelletix.music.io.QueryPlaylists;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.PlaylistsCursorAdapter;
import ro.pelletix.music.util.NavigationUtils;

/**
 * The featured playlists tab of the tablet discover screen.
 */
public class WhatsNewPlaylistsFragment extends WhatsNewPageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation syncs; after a restore the stored rows are shown without a new
        // request.
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncHomeItems("playlist", 0, 99);
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new PlaylistsCursorAdapter(getActivity());
    }

    @Override
    protected int getNumColumns() {
        return getResources().getInteger(R.integer.grid_loadmore_count);
    }

    @Override
    protected Uri getObservedUri() {
        return PelletixContract.Playlists.CONTENT_URI;
    }

    @Override
    protected void onItemClick(Cursor cursor, int position) {
        // The cursor is already on the tapped row, so the id is that cell's playlist.
        NavigationUtils.goToPlaylistPage(getActivity(), cursor.getString(QueryPlaylists.PLAYLIST_ID),
                "from_descopera", false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The selection keeps rows with playlists_home greater than zero; "0" is bound as a string
        // argument.
        return new CursorLoader(getActivity(), PelletixContract.Playlists.buildWithFollowedUri(),
                QueryPlaylists.PROJECTION, "playlists_home> ?", new String[]{"0"},
                PelletixContract.Playlists.HOME_SORT);
    }
}
