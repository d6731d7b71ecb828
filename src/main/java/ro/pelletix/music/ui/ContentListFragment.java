/*
 * Pages are fetched by SyncServiceHelper, starting at offset 0 in onCreate and then one page
 * further each time the grid is pulled past its end, while a CursorLoader reads the stored rows
 * through a selection and sort built from the content class and source. Content observers
 * registered in onAttach force the loader to reload when the listed table or the source's own
 * table changes. A LoadingReceiver swaps the spinner for the empty text once the sync reports
 * back. The offset and the end flag survive recreation through the saved state, so a restored page
 * does not start a new sync. Subclasses change the listing by overriding getContentClass,
 * getSource, getArtistConfiguration and getArtistId.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import ro.pelletix.music.R;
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
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.extra.LoadMoreBase;
import ro.pelletix.music.ui.widgets.extra.LoadMoreGridView;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/**
 * One grid of songs, albums or artists read from the provider: a page of the tops, recommended,
 * favorites and search-result pagers, the listening history or an artist's "see all" list.
 * getContentClass picks what is listed ("song", "album" or "artist") and getSource where the rows
 * come from; both default to the arguments written by newInstance. Pulling past the end asks the
 * server for the next page, and the loader re-reads the rows whenever their tables change.
 */
public class ContentListFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IRefreshable {

    /**
     * Argument keys written by newInstance and read back by getContentClass and getSource.
     */
    static final String ARG_CLASS = "content_class";
    static final String ARG_SOURCE = "content_source";

    /**
     * Source values double as column suffixes: the default selection reads table + "_" + source,
     * so songs from the tops use "songs.songs_top".
     */
    static final String SOURCE_TOP = "top";
    static final String SOURCE_RECOMMENDED = "recommended";
    static final String SOURCE_FAVORITE = "favorite";
    static final String SOURCE_SEARCH = "search";
    static final String SOURCE_HISTORY = "history";
    static final String SOURCE_ARTIST = "artist";

    static final String GENRE_REFRESH = "ro.pelletix.music.action.REFRESH_GENRE";

    /**
     * Keys under which the page offset and the end-of-load flag are kept across recreation.
     */
    private static final String SAVED_OFFSET = "offset";
    private static final String SAVED_LOAD_ENDED = "load_ended";
    private static final int LOADER_ID = 0;

    /**
     * Views are set in onCreateView; receivers and observers check for the detached state before
     * they touch them.
     */
    private LoadMoreGridView mGrid;
    private View mEmpty;
    private TextView mEmptyText;
    private CursorAdapter mAdapter;
    /**
     * The loaded cursor, kept so that a song tap can build the play queue from every row.
     */
    private Cursor mCursor;
    /**
     * Offset of the last page asked for; it grows by Constants.ITEMS_TO_LOAD on each pull and goes
     * back to 0 on refresh.
     */
    private int mOffset = 0;
    /**
     * Set once the sync reports its end; the empty text then replaces the spinner, even in a view
     * created later.
     */
    private boolean mLoadEnded = false;

    /**
     * Registered in onResume and unregistered in onPause; the loading and genre receivers exist
     * only for sources that need them and are null otherwise.
     */
    private LoadingReceiver mLoadingReceiver;
    private BroadcastReceiver mRefreshReceiver;
    private BroadcastReceiver mGenreReceiver;

    /**
     * Extra filter on song titles, used by the artist's song search.
     */
    protected String mTitleFilter;

    /**
     * Builds a page for the given class ("song", "album" or "artist") and one of the SOURCE_
     * values.
     */
    static ContentListFragment newInstance(String contentClass, String source) {
        ContentListFragment fragment = new ContentListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLASS, contentClass);
        args.putString(ARG_SOURCE, source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overridden by subclasses that take their values from other arguments, as the artist "see
     * all" page does.
     */
    protected String getContentClass() {
        return getArguments().getString(ARG_CLASS);
    }

    protected String getSource() {
        return getArguments().getString(ARG_SOURCE);
    }

    /**
     * The album configuration of an artist page ("album", "single" or "compilation"); songs use
     * null.
     */
    protected String getArtistConfiguration() {
        // A non-null value makes an artist page list album rows and fetch them page by page.
        return null;
    }

    protected String getArtistId() {
        return null;
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first creation syncs; a restored fragment takes its offset and end flag from the
        // saved state and relies on the rows already stored.
        if (savedInstanceState == null) {
            if (SOURCE_SEARCH.equals(getSource())) {
                // Ranks of an earlier search would mix with the new results, so they are cleared
                // before the first page is asked for.
                String column = getContentClass() + "s_search";
                // For the song class the column is "songs_search"; every positive rank is set to
                // 0, which takes those rows out of the rank > 0 selection.
                ContentValues values = new ContentValues();
                values.put(column, 0);
                Utils.getContext().getContentResolver().update(getTableUri(), values, column + "> ?",
                        new String[]{"0"});
            }
            // Asks for the first page; the loader shows whatever the provider returns as the rows
            // arrive.
            sync(0);
        } else {
            mOffset = savedInstanceState.getInt(SAVED_OFFSET);
            mLoadEnded = savedInstanceState.getBoolean(SAVED_LOAD_ENDED);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_OFFSET, mOffset);
        outState.putBoolean(SAVED_LOAD_ENDED, mLoadEnded);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid wraps a GridView; mEmpty is the spinner shown while the sync runs, and
        // mEmptyText is the text shown once it is over.
        View layout = inflater.inflate(R.layout.grid_loadmore, container, false);
        mGrid = (LoadMoreGridView) layout.findViewById(R.id.grid_loadmore);
        mEmpty = layout.findViewById(R.id.empty);
        mEmptyText = (TextView) layout.findViewById(R.id.empty_iv);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Songs show as a one-column list; albums and artists use the column count from resources.
        final boolean songs = "song".equals(getContentClass());
        if (songs) {
            // The song adapter gets the tag and artist id that are also passed to the player on a
            // tap.
            mAdapter = new SongsCursorAdapter(getActivity(), getTagFrom(), getArtistId());
            mGrid.getGridView().setNumColumns(1);
        } else {
            mAdapter = "album".equals(getContentClass()) ? new AlbumsCursorAdapter(getActivity())
                    : new ArtistsCursorAdapter(getActivity());
            mGrid.getGridView().setNumColumns(getResources().getInteger(R.integer.grid_loadmore_count));
        }
        mGrid.getGridView().setAdapter(mAdapter);
        mEmptyText.setText(R.string.content_empty);
        // Favorites send no end-of-sync broadcast, so their empty text shows at once; the other
        // pages spin until their sync reports back.
        if (mLoadEnded) {
            mEmpty.setVisibility(View.GONE);
        }
        // Before the sync ends the grid shows mEmpty when it is empty; pages with no loading
        // broadcast, or whose load already ended, show the text at once.
        mGrid.getGridView().setEmptyView(getLoadingMethod() == null || mLoadEnded ? mEmptyText : mEmpty);
        // History and artist songs arrive in one request, so pulling past their end loads nothing.
        mGrid.allowLoading(isPaged());
        mGrid.setOnLoadMoreListener(new LoadMoreBase.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each pull asks for the page after the last one: offset 0 first, then
                // ITEMS_TO_LOAD, then twice that, and so on.
                mOffset += Constants.ITEMS_TO_LOAD;
                sync(mOffset);
            }
        });
        mGrid.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                if (songs) {
                    // Plays the whole loaded list starting at the tapped row, tagged with this
                    // page's source.
                    PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(mCursor),
                            new SongPlayDescriptor(getTagFrom(), getArtistId(), pos));
                } else {
                    // The second column of the album or artist projection is passed on as the id
                    // of the page to open.
                    Cursor c = (Cursor) parent.getItemAtPosition(pos);
                    if ("album".equals(getContentClass())) {
                        NavigationUtils.goToAlbumPage(getActivity(), c.getString(1), true);
                    } else {
                        NavigationUtils.goToArtistPage(getActivity(), c.getString(1), true);
                    }
                }
            }
        });
        // restartLoader drops any earlier loader, so the query is rebuilt with the current filter
        // and genre.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The provider's cursors carry no notification uri, so changes are watched here.
        activity.getContentResolver().registerContentObserver(getTableUri(), true, mObserver);
        // Also watches the source's own table, such as favorites or the genre ranks; search and
        // recommended pages watch only the listed table.
        Uri extra = getSourceUri();
        if (extra != null) {
            activity.getContentResolver().registerContentObserver(extra, true, mObserver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // One unregister removes mObserver from both uris it was registered for.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // The receiver's method names the broadcast to wait for, so it is only set up when
        // getLoadingMethod has one.
        if (getLoadingMethod() != null) {
            mLoadingReceiver = new ListLoadingReceiver();
            Utils.registerLoadingReceiver(activity, mLoadingReceiver);
        }
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(activity, mRefreshReceiver);
        Utils.registerPlayerReciver(activity, mPlayerReceiver);
        // Only tops follow the genre choice, so only they listen for its change.
        if (SOURCE_TOP.equals(getSource())) {
            mGenreReceiver = new GenreReceiver();
            Utils.registerGenreRefreshReceiver(activity, mGenreReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Activity activity = getActivity();
        // Both receivers are optional and set to null here, so that the next onResume creates
        // fresh ones.
        if (mLoadingReceiver != null) {
            activity.unregisterReceiver(mLoadingReceiver);
            mLoadingReceiver = null;
        }
        activity.unregisterReceiver(mRefreshReceiver);
        activity.unregisterReceiver(mPlayerReceiver);
        if (mGenreReceiver != null) {
            activity.unregisterReceiver(mGenreReceiver);
            mGenreReceiver = null;
        }
    }

    @Override
    public void onRefresh() {
        // Starts again from the first page; mLoadEnded is left as it is, so an ended page keeps
        // its empty text.
        mOffset = 0;
        sync(0);
    }

    /**
     * Restarts the list, for example when the title filter or the tops genre changes.
     */
    protected void reload() {
        // The loader manager is used only while attached; a filter change after detach is dropped.
        if (getActivity() != null) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);
        }
    }

    private boolean isPaged() {
        String source = getSource();
        // Not paged: history, and the artist's songs, which are fetched as one request of 99;
        // artist album lists and every other source are paged.
        return !SOURCE_HISTORY.equals(source) && !(SOURCE_ARTIST.equals(source) && getArtistConfiguration() == null);
    }

    private TagFromEnum getTagFrom() {
        // Any source that is not matched, the artist source included, is tagged as coming from an
        // artist.
        switch (getSource()) {
            case SOURCE_TOP:
                return TagFromEnum.FROM_TOP;
            case SOURCE_RECOMMENDED:
                return TagFromEnum.FROM_RECOMMENDED;
            case SOURCE_FAVORITE:
                return TagFromEnum.FROM_FAVORITE;
            case SOURCE_SEARCH:
                return TagFromEnum.FROM_SEARCH;
            case SOURCE_HISTORY:
                return TagFromEnum.FROM_HISTORY;
            default:
                return TagFromEnum.FROM_ARTIST;
        }
    }

    private Uri getTableUri() {
        // Any class other than "song" or "album" is treated as artists.
        switch (getContentClass()) {
            case "song":
                return PelletixContract.Songs.CONTENT_URI;
            case "album":
                return PelletixContract.Albums.CONTENT_URI;
            default:
                return PelletixContract.Artists.CONTENT_URI;
        }
    }

    /**
     * The table, besides the listed one, whose changes change this page's rows.
     */
    private Uri getSourceUri() {
        // Search and recommended rows change only in the listed table, so they return null and get
        // no second observer.
        String type = getContentClass();
        switch (getSource()) {
            case SOURCE_TOP:
                return "song".equals(type) ? PelletixContract.GenreSongs.CONTENT_URI
                        : "album".equals(type) ? PelletixContract.GenreAlbums.CONTENT_URI
                        : PelletixContract.GenreArtists.CONTENT_URI;
            case SOURCE_FAVORITE:
                return PelletixContract.Favorites.CONTENT_URI;
            case SOURCE_HISTORY:
                return PelletixContract.HistorySongs.CONTENT_URI;
            case SOURCE_ARTIST:
                return getArtistConfiguration() == null ? PelletixContract.ArtistsSongs.CONTENT_URI
                        : PelletixContract.ArtistsAlbums.CONTENT_URI;
            default:
                return null;
        }
    }

    private String getGenre() {
        // "general" stands for no genre, which routes tops to the plain tops sync and the default
        // query.
        String genre = Utils.getTopGenre();
        return "general".equals(genre) ? null : genre;
    }

    private String getQuery() {
        // Without a "query" argument a search page sends no request at all.
        return getArguments() != null ? getArguments().getString("query") : null;
    }

    private void sync(int offset) {
        String type = getContentClass();
        switch (getSource()) {
            case SOURCE_TOP:
                // The genre is read on every sync, so after a genre change the next sync already
                // asks for the new genre.
                if (getGenre() == null) {
                    SyncServiceHelper.trySyncTops(type, offset, Constants.ITEMS_TO_LOAD);
                } else {
                    SyncServiceHelper.trySyncGenre(getGenre(), type, offset, Constants.ITEMS_TO_LOAD);
                }
                break;
            case SOURCE_RECOMMENDED:
                SyncServiceHelper.trySyncRecommendations(type, offset, Constants.ITEMS_TO_LOAD);
                break;
            case SOURCE_FAVORITE:
                SyncServiceHelper.trySyncFavorites(type, offset, Constants.ITEMS_TO_LOAD);
                break;
            case SOURCE_SEARCH:
                if (getQuery() != null) {
                    SyncServiceHelper.trySearchType(type, getQuery(), offset, Constants.ITEMS_TO_LOAD);
                }
                break;
            case SOURCE_HISTORY:
                // History comes as a single request; the offset is not used.
                SyncServiceHelper.trySyncHistory();
                break;
            case SOURCE_ARTIST:
                if (getArtistConfiguration() == null) {
                    // The offset is not used here; isPaged keeps this list from asking for more.
                    SyncServiceHelper.trySyncArtistSongs(getArtistId(), true, false, 99);
                } else {
                    SyncServiceHelper.trySyncArtistSummaryPageAlbums(getArtistId(), getArtistConfiguration(),
                            offset, Constants.ITEMS_TO_LOAD);
                }
                break;
        }
    }

    /**
     * The loading broadcast that ends this page's sync, or null when its sync sends none.
     */
    private String getLoadingMethod() {
        // The name is the API method's description, with the content class added for typed
        // methods; for the tops it is the TOP_ENUMERATE description followed by "song". Favorites
        // return null.
        String type = getContentClass();
        switch (getSource()) {
            case SOURCE_TOP:
                return getGenre() == null ? ApiMethod.TOP_ENUMERATE.getDescription() + type
                        : ApiMethod.GENRE_PAGE.getDescription() + type;
            case SOURCE_RECOMMENDED:
                return ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + type;
            case SOURCE_SEARCH:
                return ApiMethod.SEARCH_TYPE.getDescription() + type;
            case SOURCE_HISTORY:
                return ApiMethod.HISTORY_GET.getDescription();
            case SOURCE_ARTIST:
                return getArtistConfiguration() == null ? ApiMethod.ARTIST_SONGS.getDescription()
                        : ApiMethod.ARTIST_SUMMARY_PAGE_ALBUMS.getDescription();
            default:
                return null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String type = getContentClass();
        // songs, albums or artists: the table and the prefix of its rank columns.
        String table = type + "s";
        Uri uri;
        String[] projection;
        if ("song".equals(type)) {
            uri = PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri();
            projection = QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE;
        } else if ("album".equals(type)) {
            uri = PelletixContract.Albums.buildWithArtistUri();
            projection = QueryAlbums.PROJECTION;
        } else {
            uri = PelletixContract.Artists.buildWithFavoriteUri();
            projection = QueryArtists.PROJECTION;
        }
        // For songs from the tops this is "songs.songs_top> ?" with "0", sorted by the same rank
        // column, so only ranked rows show, in rank order.
        String selection = table + "." + table + "_" + getSource() + "> ?";
        String[] args = {"0"};
        String sort = table + "." + table + "_" + getSource() + " ASC";

        switch (getSource()) {
            case SOURCE_TOP:
                // A chosen genre swaps in its join table, for songs genre_songs: rows of that
                // genre sorted by its own rank.
                if (getGenre() != null) {
                    String genreTable = "genre_" + table;
                    uri = "song".equals(type) ? PelletixContract.Genres.buildWithSongUri()
                            : "album".equals(type) ? PelletixContract.Genres.buildWithAlbumUri()
                            : PelletixContract.Genres.buildWithArtistUri();
                    selection = genreTable + ".id_genre= ?";
                    args = new String[]{getGenre()};
                    sort = genreTable + ".rank ASC";
                }
                break;
            case SOURCE_FAVORITE:
                // Favorites are every row with a position, in the contract's default order, with
                // no selection arguments.
                selection = "favorites_position IS NOT NULL";
                args = null;
                sort = PelletixContract.Favorites.DEFAULT_SORT;
                break;
            case SOURCE_HISTORY:
                uri = PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteAndHistoryUri();
                // History lists only the rows of the user who is logged in, in stored order.
                selection = "history.username= ?";
                args = new String[]{UserUtils.loadUser().getUsername()};
                sort = "history.position ASC";
                break;
            case SOURCE_ARTIST:
                if (getArtistConfiguration() == null) {
                    uri = PelletixContract.ArtistsSongs.buildWithArtistAndAlbumUri();
                    projection = QuerySongs.PROJECTION_ARTIST_ARTIST_ALBUM;
                    selection = "artist_songs.id_artist= ?";
                    args = new String[]{getArtistId()};
                    // A title filter such as "love" adds songs_title LIKE "%love%", matching that
                    // text anywhere in the title.
                    if (mTitleFilter != null && mTitleFilter.length() > 0) {
                        selection += " AND songs_title LIKE ?";
                        args = new String[]{getArtistId(), "%" + mTitleFilter + "%"};
                    }
                } else {
                    uri = PelletixContract.ArtistsAlbums.buildWithArtistAndAlbumUri();
                    selection = "artist_albums.id_artist= ? AND artist_type= ?";
                    // The configuration "compilation" filters on "artist_type_compilations".
                    args = new String[]{getArtistId(), "artist_type_" + getArtistConfiguration() + "s"};
                }
                // Both artist cases sort by position in their link table, for songs
                // artist_songs.artist_pos.
                sort = "artist_" + table + ".artist_pos ASC";
                break;
        }
        return new CursorLoader(getActivity(), uri, projection, selection, args, sort);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A load that finishes after detach, or with no cursor, is ignored.
        if (getActivity() != null && cursor != null) {
            MainActivity.dismissPopups();
            mCursor = cursor;
            // changeCursor closes the cursor it replaces; mCursor is updated with it, so a tap
            // never reads a closed cursor.
            mAdapter.changeCursor(cursor);
            // Pages without a loading broadcast end the load-more state at each load; the others
            // wait for ListLoadingReceiver.
            if (getLoadingMethod() == null) {
                mGrid.finishLoading();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Cleared together, so the adapter and a tap never use the released cursor.
        mCursor = null;
        mAdapter.changeCursor(null);
    }

    /**
     * The sync ended or was skipped: the spinner gives way to the empty text.
     */
    private class ListLoadingReceiver extends LoadingReceiver {
        /**
         * Matches only broadcasts named by getLoadingMethod; an end and an info message both stop
         * the wait.
         */
        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onLoadEnded() {
            showEmptyText();
        }

        @Override
        public void onInfo(String info) {
            showEmptyText();
        }

        @Override
        public String getMethod() {
            return getLoadingMethod();
        }

        private void showEmptyText() {
            // The flag is set even with no view, so the next onViewCreated shows the text in place
            // of the spinner.
            mLoadEnded = true;
            if (mGrid != null) {
                mGrid.finishLoading();
                mEmpty.setVisibility(View.GONE);
                mGrid.getGridView().setEmptyView(mEmptyText);
            }
        }
    }

    /**
     * The tops genre changed: the page starts over with the new genre's rows.
     */
    private class GenreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onRefresh asks for page 0 of the new genre, and reload rebuilds the query, whose uri
            // and selection depend on the genre.
            onRefresh();
            reload();
        }
    }

    /**
     * The Handler binds to the looper of the thread that creates the fragment; forceLoad re-runs
     * the loader's existing query without building a new one.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes that arrive after detach are dropped.
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };

    /**
     * Rebinds the rows when the queue or the playing track changes, so the playing song is
     * highlighted.
     */
    private final PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onQueueChanged() {
            // Queue, track and play state changes all rebind the visible rows.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onMetaChanged() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPlayStateChanged() {
            mAdapter.notifyDataSetChanged();
        }
    };
}
