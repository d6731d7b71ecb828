/*
 * Shows one of three lists for a single artist: its songs, its albums or similar artists, picked
 * by the FRG_TYPE argument. onCreate reads the artist id and type and, on a fresh start, asks the
 * sync service for the artist's info and songs. onViewCreated then picks the matching adapter and
 * column count and starts the one matching CursorLoader, whose rows reach the adapter in
 * onLoadFinished. The songs cursor is kept so it can feed playback and the header callback.
 * Receivers registered in onResume and unregistered in onPause swap the spinner for the empty
 * image when sync ends, and redraw rows when the player changes.
 */
package ro.pelletix.music.ui.tablet;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryAlbums;
import ro.pelletix.music.io.QueryArtists;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.AlbumsCursorAdapter;
import ro.pelletix.music.ui.ArtistsCursorAdapter;
import ro.pelletix.music.ui.SongsCursorAdapter;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class ArtistDetailsTabletFragment extends LazyFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface {
    /**
     * Argument keys: FRG_TYPE holds one of the TYPE_ values, ARTIST_ID the artist id used in every
     * query and sync, and ARTIST_PLAY asks for playback to start once the songs load.
     */
    public static final String FRG_TYPE = "frg_type";
    public static final String ARTIST_ID = "artist_id";
    public static final String ARTIST_PLAY = "artist_play";

    /**
     * View types, kept apart from the loader ids below; onLoadFinished switches on the loader id
     * and then checks mType before handing a cursor to the adapter.
     */
    public static final int TYPE_SONGS = 101;
    public static final int TYPE_SIMILARS = 102;
    public static final int TYPE_ALBUMS = 103;

    private static final int LOADER_SONGS = 0;
    private static final int LOADER_ALBUMS = 1;
    private static final int LOADER_SIMILARS = 2;

    private GridView mList;
    private CursorAdapter mCursorAdapter;

    private ProgressBar mEmpty;
    private View mEmptyIv;

    /**
     * Set only by the songs loader, so it stays null in the albums and similars views, where
     * sendInfoToHeader then does nothing.
     */
    private Cursor mSongsCursor;

    private String mIdArtist;
    private int mType = -1;
    /**
     * Lets the ARTIST_PLAY request start playback once; later reloads of the songs cursor do not
     * restart it.
     */
    private boolean firstTimePlay = true;

    private LoadingReceiver mArtistReceiver, mArtistSongsReceiver;
    private BroadcastReceiver mRefreshReceiver;
    /**
     * Obtained in onResume; sendInfoToHeader calls it only once a non-empty songs cursor exists.
     */
    private IHeaderUpdate mHeaderCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GET THE ARGUMENTS
        if (getArguments() != null) {
            mIdArtist = getArguments().getString(ARTIST_ID);
            mType = getArguments().getInt(FRG_TYPE, -1);
        }


        // A saved state means the fragment is being recreated, so the sync requests are not sent a
        // second time.
        if (savedInstanceState == null) {
            // UPDATE ARTIST INFO
            SyncServiceHelper.trySyncArtist(mIdArtist);

            // UPDATE ARTIST SONGS INFO
            SyncServiceHelper.trySyncArtistSongs(mIdArtist, true, false, 99);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.list_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final int orientation = Utils.getResources().getConfiguration().orientation;
        mList = (GridView) view.findViewById(R.id.list);
        mEmpty = (ProgressBar) view.findViewById(R.id.list_empty);
        mEmptyIv = view.findViewById(R.id.list_empty_iv);
        // The spinner is the empty view until a sync receiver reports the end of loading, which
        // swaps in mEmptyIv.
        mList.setEmptyView(mEmpty);

        // REMOVE SEARCH
        SearchView search = (SearchView) ((MainActivity) getActivity()).getToolbar().findViewById(
                R.id.menu_search);
        // The host must be a MainActivity, or this cast throws.
        search.setVisibility(View.GONE);

        // An mType outside the three values leaves mCursorAdapter null and starts no loader, so
        // the list stays empty.
        switch (mType) {
            case TYPE_SONGS:
                mCursorAdapter = new SongsCursorAdapter(getActivity(), TagFromEnum.FROM_ARTIST, mIdArtist);
                mList.setAdapter(mCursorAdapter);
                // Songs use 1 column in portrait and 2 in landscape; the grid views below use 3
                // and 4.
                mList.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The tapped position also goes into the descriptor, so the whole cursor
                        // becomes the playlist, which starts at the tapped song.
                        mSongsCursor.moveToPosition(pos);

                        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mIdArtist, pos);
                        PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                    }
                });
                getLoaderManager().restartLoader(LOADER_SONGS, null, this);
                break;
            case TYPE_SIMILARS:
                mCursorAdapter = new ArtistsCursorAdapter(getActivity());
                mList.setAdapter(mCursorAdapter);
                mList.setNumColumns((orientation == Configuration.ORIENTATION_PORTRAIT ?
                        3 : 4));
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // The adapter item is the cursor moved to that row; the value in column 1
                        // of QueryArtists.PROJECTION is what goToArtistPage receives.
                        Cursor c = (Cursor) parent.getItemAtPosition(pos);
                        if (c != null && c.getCount() != 0) {
                            NavigationUtils.goToArtistPage(getActivity(),
                                    c.getString(1), true);
                        }
                    }
                });
                getLoaderManager().restartLoader(LOADER_SIMILARS, null, this);
                break;
            case TYPE_ALBUMS:
                mCursorAdapter = new AlbumsCursorAdapter(getActivity());
                mList.setAdapter(mCursorAdapter);
                mList.setNumColumns((orientation == Configuration.ORIENTATION_PORTRAIT ?
                        3 : 4));
                mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                        // Same as the artist grid: column 1 of QueryAlbums.PROJECTION for the
                        // tapped row is passed to goToAlbumPage.
                        Cursor c = (Cursor) parent.getItemAtPosition(pos);
                        if (c != null && c.getCount() != 0) {
                            NavigationUtils.goToAlbumPage(getActivity(),
                                    c.getString(1), true);
                        }
                    }
                });
                getLoaderManager().restartLoader(LOADER_ALBUMS, null, this);
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // An unknown id returns a null loader.
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_ALBUMS:
                // The LIMIT is appended to the sort order, so the albums and similars lists are
                // capped at 20 rows when the provider puts the sort order into its SQL ORDER BY
                // clause; songs have no cap.
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Albums.buildWithArtistUri(),
                        QueryAlbums.PROJECTION, "albums.id_artist= ?",
                        new String[]{mIdArtist}, "albums._id ASC LIMIT 20");
                break;

            case LOADER_SONGS:
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
                        QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE, "songs.id_artist= ?",
                        new String[]{mIdArtist}, "songs._id ASC");
                break;

            case LOADER_SIMILARS:
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Artists.buildWithSimilarUri(),
                        QueryArtists.PROJECTION,
                        "similar_artists.id_artist= ?", new String[]{mIdArtist},
                        "artists._id ASC LIMIT 20");
                break;

        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored, so the adapter keeps whatever it showed before.
        if (cursor != null) {
            MainActivity.dismissPopups();

            switch (loader.getId()) {
                case LOADER_SONGS:
                    mSongsCursor = cursor;
                    // changeCursor replaces and closes the adapter's old cursor; the same cursor
                    // is also kept in mSongsCursor.
                    if (mType == TYPE_SONGS) {
                        mCursorAdapter.changeCursor(cursor);
                    }

                    // Plays from song 0 once, only if the fragment was opened with ARTIST_PLAY set
                    // to true.
                    if (firstTimePlay && getArguments() != null &&
                            getArguments().getBoolean(ARTIST_PLAY)) {
                        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ARTIST, mIdArtist, 0);
                        PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);

                        firstTimePlay = false;
                    }
                    break;
                case LOADER_ALBUMS:
                    if (mType == TYPE_ALBUMS) {
                        mCursorAdapter.changeCursor(cursor);
                    }
                    break;
                case LOADER_SIMILARS:
                    if (mType == TYPE_SIMILARS) {
                        DatabaseUtils.dumpCursor(cursor);
                        mCursorAdapter.changeCursor(cursor);
                    }
                    break;
            }

            // This checks the cursor just delivered, whichever loader sent it; sendInfoToHeader
            // then makes its own check of the songs cursor.
            if (cursor.getCount() != 0) {
                sendInfoToHeader();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onPause() {
        super.onPause();

        // These four receivers are created or registered in onResume, so the pair of calls stays
        // balanced across pause and resume.
        getActivity().unregisterReceiver(mArtistReceiver);
        getActivity().unregisterReceiver(mArtistSongsReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mPlayerReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before mHeaderCallback is reassigned below; on a first resume the songs cursor is
        // still null, so this does nothing.
        sendInfoToHeader();
        mArtistReceiver = new ArtistLoadingReceiver();
        // New receiver objects are made on every resume, since the old ones were unregistered in
        // onPause.
        Utils.registerLoadingReceiver(getActivity(), mArtistReceiver);

        mArtistSongsReceiver = new ArtistSongsLoadingReceiver();
        Utils.registerLoadingReceiver(getActivity(), mArtistSongsReceiver);
        Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);

        // Turns a host that lacks IHeaderUpdate into an error message that names the activity.
        try {
            mHeaderCallback = (IHeaderUpdate) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement IHeaderUpdate");
        }

        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onABTitleUpdate() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().
                setTitle(Utils.getResources().getString(R.string.artist));
    }

    private class ArtistLoadingReceiver extends LoadingReceiver {

        @Override
        public void onLoadStarted() {
            // Broadcasts can arrive after the fragment is detached, so each callback checks for an
            // activity first.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        @Override
        public void onLoadEnded() {
            // Once the sync ends, the spinner is hidden and the image becomes the empty view, so
            // an artist with no rows shows the image and not an endless spinner.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

                if (mEmpty != null) {
                    mEmpty.setVisibility(View.GONE);
                }

                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }

        @Override
        public String getMethod() {
            // Matches broadcasts for the artist page request; the songs receiver below matches
            // ApiMethod.ARTIST_SONGS.
            return ApiMethod.ARTIST_PAGE.getDescription();
        }

        @Override
        public void onInfo(String message) {
            // An info message ends loading the same way onLoadEnded does.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

                if (mEmpty != null) {
                    mEmpty.setVisibility(View.GONE);
                }

                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }
    }

    private class ArtistSongsLoadingReceiver extends LoadingReceiver {

        @Override
        public void onLoadStarted() {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        @Override
        public void onLoadEnded() {
            // Same handling as the artist receiver, for the songs sync.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

                if (mEmpty != null) {
                    mEmpty.setVisibility(View.GONE);
                }

                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }

        @Override
        public String getMethod() {
            return ApiMethod.ARTIST_SONGS.getDescription();
        }

        @Override
        public void onInfo(String message) {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

                if (mEmpty != null) {
                    mEmpty.setVisibility(View.GONE);
                }

                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Sends the same two sync requests as a fresh onCreate.
        SyncServiceHelper.trySyncArtist(mIdArtist);
        SyncServiceHelper.trySyncArtistSongs(mIdArtist, true, false, 99);
    }

    private void sendInfoToHeader() {
        // Sends the header the artist id and the song list built from the whole cursor, with false
        // for isSong; it needs a non-empty, open songs cursor.
        if (mIdArtist != null && mSongsCursor != null && mSongsCursor.getCount() != 0 && !mSongsCursor.isClosed()) {
            mHeaderCallback.updateDetails(mIdArtist,
                    MusicUtils.getSongListForCursor(mSongsCursor),
                    false);
        }
    }

    /**
     * Made when the fragment is created and registered in onResume; both callbacks only make the
     * adapter rebind its visible rows.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {

        @Override
        protected void onQueueChanged() {
            if(mCursorAdapter != null) {
                mCursorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onMetaChanged() {
            if(mCursorAdapter != null) {
                mCursorAdapter.notifyDataSetChanged();
            }
        }
    };
}
