/*
 * Fills the new albums tab. On a first creation it asks the sync service for home albums. The
 * shared page base then loads the albums whose albums_home is above zero, in HOME_SORT order, into
 * an AlbumsCursorAdapter grid, and reloads it whenever the albums table changes. A tap opens that
 * album's page.
 */
package ro.pelletix.music.ui.tablet;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import ro.pelletix.music.R;
import ro.pelletix.music.io.QueryAlbums;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.AlbumsCursorAdapter;
import ro.pelletix.music.util.NavigationUtils;

/**
 * The new albums tab of the tablet discover screen.
 */
public class WhatsNewAlbumsFragment extends WhatsNewPageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is null only on a first creation. After a restore, such as a rotation,
        // no new sync starts and the rows already stored are shown.
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncHomeItems("album", 0, 99);
        }
    }

    @Override
    protected CursorAdapter createAdapter() {
        return new AlbumsCursorAdapter(getActivity());
    }

    @Override
    protected int getNumColumns() {
        return getResources().getInteger(R.integer.grid_loadmore_count);
    }

    @Override
    protected Uri getObservedUri() {
        return PelletixContract.Albums.CONTENT_URI;
    }

    @Override
    protected void onItemClick(Cursor cursor, int position) {
        // The cursor arrives moved to the tapped cell's row, so the album id read here belongs to
        // that cell.
        NavigationUtils.goToAlbumPage(getActivity(), cursor.getString(QueryAlbums.ALBUM_ID), true);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only rows with albums_home greater than zero are kept; the "0" is bound as a string
        // argument to the placeholder.
        return new CursorLoader(getActivity(), PelletixContract.Albums.buildWithArtistUri(), QueryAlbums.PROJECTION,
                "albums_home> ?", new String[]{"0"}, PelletixContract.Albums.HOME_SORT);
    }
}
