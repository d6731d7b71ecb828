/*
 * Recommended songs tab. It starts no sync of its own. It loads the songs whose songs_recommended
 * is above zero, ascending, capped at no_song_items_tablet rows, into a SongsCursorAdapter grid,
 * and reloads when the songs table changes. The grid shows one column in portrait and two
 * otherwise. A tap hands the whole cursor to the player.
 */
package ro.pelletix.music.ui.tablet;

import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import ro.pelletix.music.R;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.ui.SongsCursorAdapter;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * The recommended songs tab of the tablet discover screen. WhatsNewFragmentTablet syncs the songs
 * and adds this tab once there are some.
 */
public class WhatsNewSongsFragment extends WhatsNewPageFragment {

    @Override
    protected CursorAdapter createAdapter() {
        return new SongsCursorAdapter(getActivity(), TagFromEnum.FROM_WHATSNEW, null);
    }

    @Override
    protected int getNumColumns() {
        // The orientation is read on each call, so the grid's columns and the row count in
        // reportHeight agree after a rotation. For example, 7 songs in landscape make 2 columns
        // and (7 + 1) / 2 = 4 rows.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
    }

    @Override
    protected Uri getObservedUri() {
        return PelletixContract.Songs.CONTENT_URI;
    }

    /**
     * The whole tab is queued, starting at the tapped song.
     */
    @Override
    protected void onItemClick(Cursor cursor, int position) {
        // position is the tapped cell's grid index. The adapter shows one cursor row per cell, so
        // it is also that song's index in the list built from the cursor.
        PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(cursor),
                new SongPlayDescriptor(TagFromEnum.FROM_WHATSNEW, null, position));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // CursorLoader has no limit argument, so the limit travels inside the sort text. With
        // no_song_items_tablet at 12, for example, it reads "songs.songs_recommended ASC LIMIT
        // 12".
        return new CursorLoader(getActivity(), PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
                QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE, "songs_recommended> ?", new String[]{"0"},
                "songs.songs_recommended ASC LIMIT " + getResources().getInteger(R.integer.no_song_items_tablet));
    }
}
