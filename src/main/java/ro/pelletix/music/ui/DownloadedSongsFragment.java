/*
 * Lists downloaded songs, meaning rows whose offline path is neither null nor empty, through a
 * CursorLoader, with SQL sorting and in-memory text filtering. onViewCreated builds the
 * sort/filter controller, restores the saved sort order and starts the loader. onLoadFinished
 * keeps an unfiltered MatrixCursor copy in songsCursor and gives the adapter either the raw cursor
 * or a filtered copy, so typing in the filter re-filters that copy without a new query. Bus events
 * and broadcasts, registered in onResume and unregistered in onPause, restart the loader or redraw
 * rows. updateSubtitle shows a footer with the number of songs still downloading and sets the
 * action bar subtitle to the downloaded count.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.CloseKeyboardEvent;
import ro.pelletix.music.busevents.DownloadEventType;
import ro.pelletix.music.busevents.DownloadStartEvent;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.busevents.SongProgressEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QuerySongs;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.download.extra.DownloadQueueManager;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.SortAndFilterController;
import ro.pelletix.music.ui.widgets.SortAndFilterController.SortOrder;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.DownloadUtils;
import ro.pelletix.music.util.KissMetricsHelper;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.TimeTracker;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class DownloadedSongsFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface{

    /**
     * Every restartLoader call in this class uses this id, so each restart replaces the single
     * song query instead of adding another.
     */
    private static int LOADER_ID = 0;
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String SAVED_OFFSET = "offset";
    private static final String SAVED_EMPTY = "empty";
    private static final String SAVED_LIST = "list";

    private static final String TAG = LogUtils.makeLogTag(DownloadedSongsFragment.class);
    private ListView mList;
    private ProgressBar mEmpty;
    private CursorAdapter mAdapter;
    /**
     * Scroll position of the list, captured in onPause or read from the saved bundle, applied once
     * by restoreList after the next load and then cleared.
     */
    private Parcelable mListState;
    private RelativeLayout mPlayIB;
    private RelativeLayout mDeleteIB;
    private String mScreenFeedback;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private BroadcastReceiver mRefreshReceiver;
    private boolean mActionBarInitialized = false;
    private SortAndFilterController mSortFilterController;
    private View mSortFilterView;
    private int mOffset = 0;
    private RelativeLayout mProgressView;
    private TextView progressTV;
    private ImageView progressIV;
    private boolean syncedSongs = false;
    /**
     * Last first-visible row seen by onScroll; the keyboard is closed only when this value
     * changes.
     */
    private int scrollingPosition;
    private TextView mEmptyImg;
    /**
     * True when the last load produced no rows; on recreation it chooses the text empty view over
     * the progress bar.
     */
    private boolean isEmptyImg = false;
    /**
     * Cursor given to the adapter: the loader's cursor when no filter is active, otherwise a
     * filtered MatrixCursor.
     */
    private Cursor mCursor;
    /**
     * Unfiltered copy of the last load; filtering and play-all read from it, so neither depends on
     * what the adapter currently shows.
     */
    private Cursor songsCursor;
    private LinearLayout mDownloadedPlayComponent;
    private LinearLayout mDownloadingPlayComponent;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(SAVED_OFFSET, mOffset);
        if (mList != null) {
            outState.putParcelable(SAVED_LIST, mList.onSaveInstanceState());
            outState.putBoolean(SAVED_EMPTY, isEmptyImg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.list_downloaded, null);

        mList = (ListView) layout.findViewById(R.id.list_favorite);
        mEmpty = (ProgressBar) layout.findViewById(R.id.grid_empty);
        mEmptyImg = (TextView) layout.findViewById(R.id.grid_empty_iv);
        mPlayIB = (RelativeLayout) layout.findViewById(R.id.fpd_play_b);
        mDeleteIB = (RelativeLayout) layout.findViewById(R.id.fpd_delete_b);
        mProgressView = (RelativeLayout) layout.findViewById(R.id.downloading_progress_footer);
        progressTV = (TextView) layout.findViewById(R.id.progress_iv_dwd);
        progressIV = (ImageView) layout.findViewById(R.id.anim_iv_dwd);
        mDownloadingPlayComponent = (LinearLayout) layout.findViewById(R.id.downloading_play_component);
        mDownloadedPlayComponent = (LinearLayout) layout.findViewById(R.id.downloaded_play_component);
        mDeleteIB = (RelativeLayout) layout.findViewById(R.id.fpd_delete_b);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the values stored by onSaveInstanceState; on a first creation the field
        // defaults stay.
        if (savedInstanceState != null) {
            mOffset = savedInstanceState.getInt(SAVED_OFFSET);
            mListState = savedInstanceState.getParcelable(SAVED_LIST);
            isEmptyImg = savedInstanceState.getBoolean(SAVED_EMPTY);
        }

        // Of the two play components in the layout, only the downloaded one is shown on this
        // screen.
        mDownloadingPlayComponent.setVisibility(View.GONE);
        mDownloadedPlayComponent.setVisibility(View.VISIBLE);

        mDeleteIB.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });

        TextView playTV = (TextView) view.findViewById(R.id.play_tv);
        playTV.setText(getString(R.string.play_all_songs));

        mSortFilterView = view.findViewById(R.id.search_filter);

        View container = view.findViewById(R.id.container_empty);
        // Returning false lets the touch continue to normal handling, so closing the keyboard does
        // not block scrolling or clicks.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSearchKeyboard();
                return false;
            }
        });
        mList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSearchKeyboard();
                return false;
            }
        });

        DownloadUtils.startAnimation(progressIV);

        mList.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly during a fling; comparing the top row with
                // scrollingPosition closes the keyboard once per row change, for example when the
                // top row moves from 0 to 1.
                int newPosition = firstVisibleItem;

                if (firstVisibleItem != scrollingPosition) {
                    scrollingPosition = newPosition;

                    closeSearchKeyboard();
                }
            }
        });

        // Inside the anonymous controller, this refers to the controller, so fragment fields and
        // methods are reached through this reference.
        final DownloadedSongsFragment fragment = this;

        /**
         * Initialize sort and filter controller with defaults.
         */
        mSortFilterController = new SortAndFilterController(mSortFilterView) {
            @Override
            public void onFilterTextChanged(String filterText) {
                // Filters songsCursor, the full list, rather than the adapter's cursor, so both
                // shortening and lengthening the text work against every downloaded song. Before
                // any load songsCursor is null, and filterSongs then returns an empty cursor,
                // which shows the no-results text.
                Cursor filteredSongs = fragment.filterSongs(fragment.songsCursor, filterText);
                if (filteredSongs.getCount() == 0) {
                    mEmptyImg.setText(getString(R.string.no_songs_playlist_search));
                    mEmptyImg.setVisibility(View.VISIBLE);
                } else {
                    // The no_songs_downloaded text is put back so that a later empty load shows
                    // the right message.
                    mEmptyImg.setText(getString(R.string.no_songs_downloaded));
                    mEmptyImg.setVisibility(View.GONE);
                }

                fragment.mAdapter.changeCursor(filteredSongs);
            }

            @Override
            public void onFilterTextCleared() {
            }

            @Override
            public void onSortOrderChanged(SortOrder sortOrder) {
                // Sorting is done by the SQL ORDER BY in onCreateLoader, so a new order needs a
                // fresh query rather than work on the current cursor.
                FacebookAnalyticsLogs.logSortEvent(sortOrder.toString(), "/my-music/downloaded");
                if (canLoad()) {
                    fragment.getLoaderManager().restartLoader(LOADER_ID, null, DownloadedSongsFragment.this);
                }

                // setup global sort order for playlists
                UserUtils.setPlaylistSortOrder("_favorite", sortOrder.toString());

                KissMetricsHelper.markFavoriteSort(sortOrder);
            }

            @Override
            public void onFilterFocused() {
                // kiss metrics event
                KissMetricsHelper.markFilterFocus("Favorite");
            }

            @Override
            public Activity getActivity() {
                return DownloadedSongsFragment.this.getActivity();
            }
        };

        // Restore last sort order from settings
        SortOrder sortOrder = SortOrder.fromString(UserUtils.getPlaylistSortOrder("_favorite"));
        // The "_favorite" key is the same one onSortOrderChanged writes, so the last chosen order
        // survives recreation.
        FacebookAnalyticsLogs.logSortEvent(sortOrder.toString(), "/my-music/downloaded");
        mSortFilterController.setSortOrder(sortOrder);

        // Disable sort and filter until songs are loaded
        mSortFilterController.setEnabled(false);

        if (canLoad()) {
            getLoaderManager().restartLoader(LOADER_ID, null, this);

        }

        // The adapter starts with no cursor; onLoadFinished supplies one through changeCursor.
        mAdapter = new SongsCursorAdapter(getActivity(), TagFromEnum.FROM_DOWNLOADED, null);

        mList.setAdapter(mAdapter);

        // Tapping the downloading footer swaps in DownloadingSongsFragment through
        // MainActivity.switchContent.
        mProgressView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Fragment downloadingSongsFragement = new DownloadingSongsFragment();

                ((MainActivity) getActivity()).switchContent((LazyFragment) downloadingSongsFragement, false, false,
                        TagFromEnum.FROM_DOWNLOADING.toString());
            }
        });

        mList.setVerticalFadingEdgeEnabled(false);
        UIUtils.setRobotoLightTypeface(mEmptyImg);
        mEmptyImg.setText(R.string.no_songs_downloaded);

        // The progress bar is the empty view while the first load is pending, unless the last
        // saved state was already empty, in which case the text is shown immediately.
        if (!isEmptyImg) {
            mList.setEmptyView(mEmpty);
        } else {
            mList.setEmptyView(mEmptyImg);
        }
        // The delete button stays disabled and grayed until a load returns rows.
        mDeleteIB.setEnabled(false);
        mDeleteIB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        mPlayIB.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Play-all builds the queue from songsCursor starting at index 0, so it plays
                // every downloaded song even while a filter narrows the list.
                SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_DOWNLOADED, null, 0);
                PlayerController.getInstance().openPlaylist(MusicUtils.getSongListForCursor(songsCursor),
                        songPlayDescriptor);
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> listView, View view, int pos, long id) {
                // A row tap uses the adapter's current cursor, which may be filtered, so pos
                // indexes the same rows the user sees.
                SongPlayDescriptor songPlayDescriptor = new SongPlayDescriptor(TagFromEnum.FROM_DOWNLOADED, null, pos);
                PlayerController.getInstance().openPlaylist(
                        MusicUtils.getSongListForCursor(mAdapter.getCursor()), songPlayDescriptor);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Records whether the action bar already exists; onResume sets the title only when this is
        // false.
        mActionBarInitialized = (((MainActivity) getActivity()).getSupportActionBar() != null);
        setHasOptionsMenu(true);

        FacebookAnalyticsLogs.logViewedContentEvent("My music", "Downloaded", "/my-music/downloaded");
    }

    /**
     * Keeps the rows whose song title or artist matches the filter text.
     *
     * @param data
     * @param filter
     * @return the data filtered
     */
    private Cursor filterSongs(Cursor data, String filter) {
        // Values are copied by position, so the data cursor's columns must come in this order; the
        // code reads the title at index 2 and the artist at index 16.
        MatrixCursor ret = new MatrixCursor(new String[]{"_id", "id_song", "songs_title",
                "songs_cover_url", "songs_duration", "songs_media_url", "songs_key_url",
                "songs_offline_path", "songs_offline_size", "songs_offline_type",
                "songs_offline_ENTITY", "songs_offline_ENTITY_ID", "favorites_position",
                "songs_key", "songs_unavailable", "enabled", "artists_title", "id_artist",
                "id_album"});

        // A null or empty source gives an empty cursor with the same columns rather than null, so
        // callers can always call getCount.
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
            // Leading whitespace produces an empty first word, and every loop below skips empty
            // words.
            String[] filters = filter.toLowerCase().split("\\s+");
            String song = null;
            String artist = null;

            String fullFilter = filter.toLowerCase();
            boolean isContainedTitle = false;
            boolean isContainedArtist = false;
            boolean okFilter = false;
            do {
                okFilter = false;
                artist = null;
                isContainedTitle = false;
                isContainedArtist = false;
                // The title is lowercased without a null check, while a null artist means only the
                // title is tested.
                song = data.getString(2).toLowerCase();

                if (data.getString(16) != null) {
                    artist = data.getString(16).toLowerCase();
                }
                for (String mFilter : filters) {
                    boolean mIsContainedTitleChunk = false;
                    boolean mIsContainedArtistChunk = false;

                    if (!mFilter.isEmpty()) {
                        if (song.contains(mFilter)) {
                            isContainedTitle = true;
                            mIsContainedTitleChunk = true;
                        }
                        if (artist != null && artist.contains(mFilter)) {
                            isContainedArtist = true;
                            mIsContainedArtistChunk = true;
                        }
                        // A word found in neither field rules out the first stage for this row, so
                        // the remaining words are not checked.
                        if (!mIsContainedTitleChunk && !mIsContainedArtistChunk) {
                            isContainedTitle = false;
                            isContainedArtist = false;

                            break; // do not continue searching -- the chunk was
                            // not found in any search category
                        }

                    }
                }
                if (isContainedArtist && isContainedTitle)
                    okFilter = true;
                if (!okFilter) {
                    // With an empty filter, fullFilter is the empty string, which every title
                    // contains, so every row is kept; onLoadFinished relies on this to build
                    // songsCursor.
                    if (song.contains(fullFilter)) {
                        okFilter = true;
                    }

                    if (artist != null && artist.contains(fullFilter)) {
                        okFilter = true;
                    }
                }
                if (!okFilter) {
                    // The title must contain every non-empty word; the first word that is missing
                    // sets the flag to false and stops the loop.
                    for (String mFilter : filters) {
                        if (!mFilter.isEmpty()) {

                            if (song.contains(mFilter)) {
                                isContainedTitle = true;
                                continue;
                            } else {
                                isContainedTitle = false;
                                break;
                            }
                        }
                    }

                    // Same test against the artist; a null artist fails on the first non-empty
                    // word.
                    for (String mFilter : filters) {
                        if (!mFilter.isEmpty()) {
                            if (artist != null && mFilter != null && artist.contains(mFilter)) {
                                isContainedArtist = true;
                            } else {
                                isContainedArtist = false;
                                break;
                            }
                        }
                    }
                    if (isContainedArtist || isContainedTitle) {
                        okFilter = true;
                    }
                }

                if (okFilter) {
                    // Every column is copied with getString, so the new cursor holds all values as
                    // strings.
                    ret.addRow(new String[]{data.getString(0), data.getString(1),
                            data.getString(2), data.getString(3),
                            data.getString(4), data.getString(5),
                            data.getString(6), data.getString(7),
                            data.getString(8), data.getString(9),
                            data.getString(10), data.getString(11),
                            data.getString(12), data.getString(13),
                            data.getString(14), data.getString(15),
                            data.getString(16), data.getString(17),
                            data.getString(18)});
                }
            } while (data.moveToNext());

            return ret;
        } else {
            return ret;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the next onResume sets the title and subtitle again.
        mActionBarInitialized = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before inflating, so it holds only this fragment's items.
        menu.clear();
        inflater.inflate(R.menu.downloaded_songs_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem searchSong = menu.findItem(R.id.search_download);

        if (searchSong != null) {
            // Search is hidden in offline mode and shown otherwise, each time the menu is
            // prepared.
            if (UserUtils.isOfflineMode()) {
                searchSong.setVisible(false);
            } else {
                searchSong.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        closeSearchKeyboard();
        switch (item.getItemId()) {
            case R.id.search_download:
                // Taps within 500 ms of the time stored in TimeTracker are ignored; for example,
                // with a stored time of 1000, a tap at 1400 fails 1000 < 900 and opens nothing.
                if (TimeTracker.getmPreventTimer() < (System.currentTimeMillis() - 500)) {
                    TimeTracker.setmPreventTimer(System.currentTimeMillis());
                    ((MainActivity) getActivity()).switchContent(SearchFragment.newInstance("/my-music/downloaded"), false,
                            false, "search_fragment_tag");
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDownloadSongUpdated(final SongProgressEvent event) {
        if (mAdapter != null) {
            // The work is posted to the UI thread because it touches views and the loader manager.
            getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run() {
                    // A FINISH event with progress -3 shows the no_space alert and cancels
                    // downloads; it also passes the next check, so the list reloads as well.
                    if (event.getEventType().equals(DownloadEventType.FINISH) && event.getProgress() == -3) {
                        Crouton.makeText(getActivity(), R.string.no_space, Constants.CROUTON_STYLE_ALERT,
                                (FrameLayout) getActivity().findViewById(R.id.crouton_container_general)).show();
                        DownloadServiceHelper.cancelDownloads();
                    }
                    // Each finished download reloads the list and refreshes the footer count.
                    if (event.getEventType().equals(DownloadEventType.FINISH) && canLoad()) {
                        getLoaderManager().restartLoader(LOADER_ID, null, DownloadedSongsFragment.this);
                        updateSubtitle();
                    }

                    if (event.getEventType().equals(DownloadEventType.DELETED)) {
                        getLoaderManager().restartLoader(LOADER_ID, null, DownloadedSongsFragment.this);
                    }

                }
            });
        }
    }

    private boolean canLoad() {
        // getLoaderManager needs the fragment to be attached, so loader restarts are guarded by
        // this check.
        return isAdded() && !isDetached();
    }

    /**
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onDownloadStartEventReceived(DownloadStartEvent event) {
        // A started download reloads the list on the UI thread.
        getActivity().runOnUiThread(new Runnable(){

            @Override
            public void run() {
                if (canLoad()) {
                    getLoaderManager().restartLoader(LOADER_ID, null, DownloadedSongsFragment.this);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visit is recorded only when the page is shown while the fragment is resumed.
        if (isVisibleToUser && isResumed()) {
            KissMetricsHelper.markVisitedFavoriteSongs();

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mList != null) {
            // Saving the list state here lets restoreList put the scroll position back after the
            // reload that follows onResume.
            mListState = mList.onSaveInstanceState();
        }

        // disable player and refresh broadcasts
        BusProvider.getInstance().unregister(this);
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mPlayerReceiver);
    }

    private void showDeleteAllDialog() {
        // OK hands the deletion to DeleteAllSongsClickListener; cancel, back and the negative
        // button all do nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle(Utils.loadStringFromResource(R.string.download_delete_all_title))
                .setMessage(Utils.loadStringFromResource(R.string.download_delete_all_msg))
                .setPositiveButton(Utils.loadStringFromResource(R.string.button_ok),
                        new DeleteAllSongsClickListener(this))
                .setOnCancelListener(new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setNegativeButton(Utils.loadStringFromResource(R.string.cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;

        String orderBy = null;

        // TITLE and ARTIST sort ascending with localized collation; any other order falls to the
        // last branch, which sorts descending by songs_artist_sort.
        final SortOrder sort = mSortFilterController.getSortOrder();

        if (sort == SortOrder.TITLE) {
            orderBy = "songs.songs_title COLLATE LOCALIZED ASC";
        } else if (sort == SortOrder.ARTIST) {
            orderBy = "artists_title COLLATE LOCALIZED ASC";
        } else {
            orderBy = "songs.songs_artist_sort COLLATE LOCALIZED DESC";
        }

        // The selection, with "" as its argument, keeps only rows whose offline path is neither
        // null nor empty.
        loader = new CursorLoader(getActivity(), PelletixContract.Songs.buildWithArtistAndAlbumAndFavoriteUri(),
                QuerySongs.PROJECTION_ARTIST_ALBUM_FAVORITE,
                "(songs_offline_path IS NOT NULL AND songs_offline_path <> ?) ", new String[]{""}, orderBy);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (getActivity() != null) {
            if (cursor != null) {
                MainActivity.dismissPopups();

                // The subtitle count uses the full cursor, so it ignores any active filter.
                mScreenFeedback = cursor.getCount() + " " + getString(R.string.downloaded_songs);
                updateSubtitle();

                // An empty filter copies every row, as traced in filterSongs, giving a full copy
                // that later filtering and play-all read from.
                songsCursor = filterSongs(cursor, "");

                // Maintain filter if it exists
                if (mSortFilterController.isFiltered()) {
                    // Re-applies the current text so that a reload caused by a download, favorite
                    // or sort change keeps the list narrowed.
                    mCursor = filterSongs(cursor, mSortFilterController.getFilter());
                } else {
                    mCursor = cursor;
                }

                mAdapter.changeCursor(mCursor);

                // This checks the adapter's count, which may be filtered, so a filter with no
                // matches also shows the empty text and disables delete.
                if (mAdapter.getCount() == 0) {
                    mEmpty.setVisibility(View.GONE);
                    mList.setEmptyView(mEmptyImg);
                    isEmptyImg = true;
                    mDeleteIB.setEnabled(false);
                    mDeleteIB.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else {
                    mEmptyImg.setVisibility(View.GONE);
                    mDeleteIB.setEnabled(true);
                    mDeleteIB.getBackground().setColorFilter(null);
                }

                // Enable sort and filter on the list if it isn't empty
                if (mCursor.getCount() > 0) {
                    mSortFilterController.setEnabled(true);
                }

                // Runs after the new cursor is set, so the saved scroll position applies to real
                // rows.
                restoreList();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the list holds no reference to a cursor the loader is
        // releasing.
        mAdapter.changeCursor(null);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFavoriteStateChanged(final FavoritesStateChangedEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable(){
                public void run() {
                    // Only song favorite changes reload, since the query joins favorite data onto
                    // songs.
                    if ("song".equals(event.getClassChanged()) && canLoad()) {
                        getLoaderManager().restartLoader(LOADER_ID, null, DownloadedSongsFragment.this);
                    }
                }
            });
        }

    }

    /**
     * Applies the saved list state at most once, because it is cleared right after use.
     */
    private void restoreList() {
        if (mListState != null) {
            mList.onRestoreInstanceState(mListState);
            mListState = null;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // enable player and refresh broadcasts
        BusProvider.getInstance().register(this);
        Utils.registerPlayerReciver(getActivity(), mPlayerReceiver);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);

        // The block runs only when the action bar was missing at onViewCreated or the view was
        // destroyed since, which resets the flag.
        if (!mActionBarInitialized && ((MainActivity) getActivity()).getSupportActionBar() != null) {

            ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
            if (((MainActivity) getActivity()).getSupportActionBar() != null) {

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.downloaded_section));
                updateSubtitle();
            }

        }

    }

    @Override
    public void onABTitleUpdate() {
        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {

            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.downloaded_section));
            updateSubtitle();
        }

    }

    private void updateSubtitle() {

        // The pending count is the size of the download hash plus the queue size minus one when
        // the queue is not empty. For example, a hash of 2 and a queue of 3 give 2 + 2 = 4, while
        // no hash and a queue of 1 give 0, which hides the footer.
        int songsAtInterval = 0;
        boolean isDownloadProgress = false;
        String progressText = getResources().getString(R.string.download_progress) + " ";
        if (DownloadServiceHelper.getSongDownloadHash() != null) {
            isDownloadProgress = true;
            songsAtInterval = DownloadServiceHelper.getSongDownloadHash().size();
        }

        if (DownloadQueueManager.getDownloadManagerQueue() != null
                && !DownloadQueueManager.getDownloadManagerQueue().isEmpty()) {
            isDownloadProgress = true;
            if (DownloadQueueManager.getDownloadManagerQueue().size() >= 1) {
                songsAtInterval = songsAtInterval + (DownloadQueueManager.getDownloadManagerQueue().size() - 1);
            } else {
                songsAtInterval = songsAtInterval + DownloadQueueManager.getDownloadManagerQueue().size();
            }
        }
        progressText = progressText + songsAtInterval + " " + getResources().getString(R.string.download_progress_songs);
        // A zero count hides the footer even when a hash or queue exists.
        if (songsAtInterval == 0) {
            isDownloadProgress = false;
        }

        if (isDownloadProgress) {
            mProgressView.setVisibility(View.VISIBLE);
            progressIV.setVisibility(View.VISIBLE);
            progressTV.setText(progressText);

        } else {
            mProgressView.setVisibility(View.GONE);
            progressIV.setVisibility(View.GONE);
            progressTV.setText(getString(R.string.no_songs_downloading));
        }
        // Before any load, the subtitle falls back to the list's current row count.
        if (mScreenFeedback == null) {
            mScreenFeedback = mList.getCount() + " " + getString(R.string.downloaded_songs);
        }
        // The subtitle is set only while the action bar title is this section's, so another
        // screen's subtitle is not overwritten; the count is wrapped in a font tag colored with
        // gray_grid_text.
        if (((MainActivity) getActivity()).getSupportActionBar() != null
                && ((MainActivity) getActivity()).getSupportActionBar().getTitle() != null
                && ((MainActivity) getActivity()).getSupportActionBar().getTitle()
                .equals(getResources().getString(R.string.downloaded_section))) {
            ((MainActivity) getActivity()).getSupportActionBar().setSubtitle(
                    Html.fromHtml("<font color=" + getResources().getColor(R.color.gray_grid_text) + " size='"
                            + "5" + "'>" + mScreenFeedback + "</font>"));
        }

    }

    /**
     * Player broadcasts redraw the visible rows without a new query; the receiver is registered in
     * onResume and unregistered in onPause.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver(){
        @Override
        protected void onQueueChanged() {
            // The adapter check covers broadcasts that arrive before onViewCreated has built the
            // adapter.
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onMetaChanged() {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPlayStateChanged() {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onCloseKeyboard(CloseKeyboardEvent closeKeyboardEvent) {
        // Lets other components close this screen's keyboard through the bus.
        closeSearchKeyboard();
    }

    private void closeSearchKeyboard() {
        // The keyboard is hidden through the filter field's window token; before the controller
        // exists nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (mSortFilterController != null) {
            inputMethodManager.hideSoftInputFromWindow(mSortFilterController.getFilterText().getWindowToken(), 0);
        }
    }
}
