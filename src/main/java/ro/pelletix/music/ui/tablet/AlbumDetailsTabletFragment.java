/*
 * Shows one album's details on a tablet, either as its song list or as a short grid of similar
 * albums, depending on the FRG_TYPE argument. onCreate reads the album id and the mode, and on a
 * fresh start asks SyncServiceHelper for the album's "entries" and "related" data. onViewCreated
 * builds the adapter for that mode and starts its one loader. Content observers force that loader
 * to re-query when stored data changes. onLoadFinished swaps the cursor in, may start playback
 * once, and pushes the song list to the hosting activity through IHeaderUpdate. Receivers and
 * observers registered in onAttach are unregistered in onDetach.
 */
package ro.pelletix.music.ui.tablet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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
import ro.pelletix.music.ui.SongsCursorAdapter;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class AlbumDetailsTabletFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable,
        ABTitleUpdateInterface {

    /**
     * Argument key whose int value selects TYPE_SONGS or TYPE_SIMILARS; read in onCreate with -1
     * when absent.
     */
    public static final String FRG_TYPE = "frg_type";

    /**
     * Loader ids used to start loaders and to dispatch in onCreateLoader and onLoadFinished.
     */
    private static final int LOADER_SONGS = 0;
    private static final int LOADER_SIMILARS = 1;

    /**
     * If there are no arguments or no FRG_TYPE, mType stays -1 and onViewCreated sets up no
     * adapter or loader.
     */
    public static final int TYPE_SONGS = 101;
    public static final int TYPE_SIMILARS = 102;
    private int mType = -1;

    public static final String ALBUM_ID = "album_id";
    /**
     * Boolean argument; when true, the first songs load starts playback from position 0.
     */
    public static final String ALBUM_PLAY = "album_play";

    private LoadingReceiver mAlbumReceiver;

    private String mIdAlbum;
    private CursorAdapter mCursorAdapter;
    private GridView mList;

    private ProgressBar mEmpty;
    private View mEmptyIv;

    /**
     * Kept apart from the adapter so item clicks and header updates can read the rows; only
     * LOADER_SONGS sets it, so it stays null in similars mode.
     */
    private Cursor mSongsCursor;

    private IHeaderUpdate mHeaderCallback;

    private BroadcastReceiver mRefreshReceiver;

    /**
     * Makes ALBUM_PLAY start playback once, not on every observer-driven reload; onViewCreated
     * resets it, so a recreated view plays again.
     */
    private boolean firstTimePlay = true;

    /**
     * Fires for any change under the albums URI, descendants included, and re-queries the similars
     * loader; getLoader returns null when that loader was never started, as in songs mode.
     */
    private final ContentObserver mSimilarsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The observer can fire while detached, so the loader manager is only used when an
            // activity is present.
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_SIMILARS);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    /**
     * Same pattern for the songs URI and LOADER_SONGS.
     */
    private final ContentObserver mSongsObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_SONGS);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mIdAlbum = getArguments().getString(ALBUM_ID);
            mType = getArguments().getInt(FRG_TYPE, -1);
        }
        // Skipped when restoring state so a rotation does not sync again; onRefresh sends the same
        // two requests on demand.
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncAlbumGet(mIdAlbum, "entries");
            SyncServiceHelper.trySyncAlbumGet(mIdAlbum, "related");
        }

    }

    /**
     * Queue or current-track changes re-bind the visible rows through notifyDataSetChanged.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {

        @Override
        protected void onQueueChanged() {
            if (mCursorAdapter != null) {
                mCursorAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onMetaChanged() {
            if (mCursorAdapter != null){
                mCursorAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no layout params come from the container.
        return inflater.inflate(R.layout.list_details, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstTimePlay = true;

        // Column counts depend on orientation: songs use 1 in portrait and 2 in landscape, similar
        // albums use 3 and 4.
        final int orientation = Utils.getResources().getConfiguration().orientation;
        mList = (GridView)view.findViewById(R.id.list);
        mEmpty = (ProgressBar)view.findViewById(R.id.list_empty);
        mEmptyIv = view.findViewById(R.id.list_empty_iv);

        // The spinner serves as the empty view until AlbumLoadingReceiver swaps in mEmptyIv.
        mList.setEmptyView(mEmpty);

        // Casts the host to MainActivity and hides its toolbar search while this screen is shown.
        View toolbar = ((MainActivity) getActivity()).getToolbar();
        SearchView mSearch = (SearchView) toolbar.findViewById(R.id.menu_search);
        mSearch.setVisibility(View.GONE);

        if (mType == TYPE_SONGS) {
            mCursorAdapter = new SongsCursorAdapter(getActivity(), TagFromEnum.FROM_ALBUM, mIdAlbum);
            mList.setAdapter(mCursorAdapter);
            mList.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // mSongsCursor is the cursor the adapter shows, so pos names the same row. The
                    // whole album list is queued, with pos as the start; tapping the third row
                    // queues all songs and starts at index 2.
                    mSongsCursor.moveToPosition(pos);

                    SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ALBUM, mIdAlbum, pos);
                    
                    PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                }
            });

            // restartLoader discards any earlier loader data, so every new view queries again.
            getLoaderManager().restartLoader(LOADER_SONGS, null, this);

        } else if (mType == TYPE_SIMILARS) {
            mCursorAdapter = new AlbumsCursorAdapter(getActivity());
            mList.setAdapter(mCursorAdapter);
            mList.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // getItemAtPosition returns the adapter cursor moved to pos; the value in
                    // column 1 of QueryAlbums.PROJECTION names the album to open.
                    Cursor c = (Cursor)parent.getItemAtPosition(pos);
                    if (c == null || c.getCount() == 0)
                        return;

                    NavigationUtils
                            .goToAlbumPage(getActivity(), c.getString(1), true);
                }

            });

            getLoaderManager().restartLoader(LOADER_SIMILARS, null, this);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // An unknown id yields a null loader.
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_SONGS:
                // Joins albums with songs, filters on this album's id and orders by track number
                // ascending.
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Albums.buildWithSongUri(),
                        QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE,
                        "album_songs.id_album= ?",
                        new String[] { mIdAlbum },
                        "album_songs.album_songs_track ASC");
                break;

            case LOADER_SIMILARS:
                // CursorLoader has no limit parameter, so LIMIT 6 rides on the sort clause and
                // caps the grid at six albums.
                loader = new CursorLoader(getActivity(),
                        PelletixContract.Albums.buildWithSimilarUri(),
                        QueryAlbums.PROJECTION,
                        "similar_albums.id_album= ?",
                        new String[] { mIdAlbum },
                        "albums._id ASC LIMIT 6");
                break;
        }

        return loader;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> cursor) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // A null cursor is ignored, so neither the adapter nor mSongsCursor changes.
        if (cursor != null) {
            MainActivity.dismissPopups();
            
            switch (loader.getId()) {
                case LOADER_SONGS:
                    // Stored before the mode check so header updates and playback always use the
                    // latest songs rows.
                    mSongsCursor = cursor;
                    if (mType == TYPE_SONGS) {
                        mCursorAdapter.changeCursor(cursor);
                    }
                    // Example: opened with ALBUM_PLAY true, the first songs cursor queues the
                    // album from index 0. A later forceLoad from mSongsObserver delivers a new
                    // cursor, but firstTimePlay is now false, so playback is not restarted.
                    if (firstTimePlay && getArguments() != null && getArguments().getBoolean(ALBUM_PLAY)) {
                        SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_ALBUM, mIdAlbum, 0);
                        PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mSongsCursor), songPlayDescriptor);
                        firstTimePlay = false;
                    }
                    break;
                case LOADER_SIMILARS:
                    if (mType == TYPE_SIMILARS) {
                        mCursorAdapter.changeCursor(cursor);
                    }
                    break;

                default:
                    break;
            }

            // Applies to either loader's cursor; sendInfoToHeader then runs its own checks on
            // mSongsCursor.
            if (cursor.getCount() != 0) {
                sendInfoToHeader();
            }
            
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Passing true for descendants makes changes to child URIs trigger the observers as well.
        activity.getContentResolver().registerContentObserver(PelletixContract.Albums.CONTENT_URI, true, mSimilarsObserver);
        activity.getContentResolver().registerContentObserver(PelletixContract.Songs.CONTENT_URI, true, mSongsObserver);

        // New receiver instances are made on every attach, matching the unregister calls in
        // onDetach.
        mAlbumReceiver = new AlbumLoadingReceiver();
        mRefreshReceiver = new RefreshReceiver(this);

        Utils.registerLoadingReceiver(activity, mAlbumReceiver);
        Utils.registerRefreshReceiver(activity, mRefreshReceiver);
        Utils.registerPlayerReciver(activity, mPlayerReceiver);

        try {
            // The host must implement IHeaderUpdate; the rethrown message names the activity.
            mHeaderCallback = (IHeaderUpdate)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHeaderUpdate");
        }

        ((MainActivity)activity).setDrawerIndicatorEnabled(false);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        // Undoes every registration made in onAttach.
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mSimilarsObserver);
        getActivity().getContentResolver().unregisterContentObserver(mSongsObserver);

        getActivity().unregisterReceiver(mAlbumReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mPlayerReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the cached song list on resume, since the header may have shown another item
        // meanwhile.
        sendInfoToHeader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getToBeSavedFragment() {
        // Always returns null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onABTitleUpdate() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                Utils.getResources().getString(R.string.album));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRefresh() {
        // Only requests a sync; new rows reach the screen through the content observers and
        // loaders.
        SyncServiceHelper.trySyncAlbumGet(mIdAlbum, "entries");
        SyncServiceHelper.trySyncAlbumGet(mIdAlbum, "related");
    }

    /**
     * Sends the detail update to the header fragment
     */
    private void sendInfoToHeader() {
        // Needs an album id and an open, non-empty songs cursor; in similars mode mSongsCursor
        // stays null, so this fragment never updates the header.
        if (mIdAlbum == null || mSongsCursor == null
                || mSongsCursor.getCount() == 0 || mSongsCursor.isClosed()) {
            return;
        }
        mHeaderCallback.updateDetails(mIdAlbum, MusicUtils.getSongListForCursor(mSongsCursor), true);
    }

    /**
     * Reacts to loading broadcasts for the method named by getMethod, toggling the activity's
     * progress indicator and the list's empty view.
     */
    private class AlbumLoadingReceiver extends LoadingReceiver {

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadStarted() {
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onLoadEnded() {
            // Once loading ends the spinner is hidden and mEmptyIv becomes the empty view, so an
            // album with no rows shows the image instead of endless progress.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
                mEmpty.setVisibility(View.GONE);
                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onInfo(final String message) {
            // An info message ends loading the same way as onLoadEnded.
            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
                mEmpty.setVisibility(View.GONE);
                if (mList != null) {
                    mList.setEmptyView(mEmptyIv);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getMethod() {
            // Ties this receiver to ALBUM_GET_ALBUM, the API method used by the album sync
            // requests.
            return ApiMethod.ALBUM_GET_ALBUM.getDescription();
        }

    }

}
