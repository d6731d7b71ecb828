/*
 * Lists the user's own playlists plus followed ones through a CursorLoader over the
 * playlists/followed join. It forces a reload whenever either table's uri reports a change. The
 * adapter's first row is a spacer under the floating shortcut header, so list position n maps to
 * cursor row n - 1. Both the row menu binding and the click handler rely on this mapping. mCursor
 * mirrors the cursor last handed to the adapter and is cleared when the loader resets. A
 * RefreshReceiver registered with this fragment as its IRefreshable, together with onRefresh, asks
 * the sync service for both lists again.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryPlaylists;
import ro.pelletix.music.model.ApiSyncDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.PlaylistsSectionCursorAdapter;
import ro.pelletix.music.ui.widgets.PopupMenuWindow;
import ro.pelletix.music.ui.widgets.extra.QuickReturnHelper;
import ro.pelletix.music.ui.widgets.extra.QuickReturnListView;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/**
 * My music: the user's own and followed playlists under a bar of shortcuts to favorites, history
 * and downloaded songs. The bar scrolls away with the list and comes back on scrolling up. In
 * offline mode only the downloaded shortcut is offered.
 */
public class PlaylistsFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        IRefreshable, ABTitleUpdateInterface {

    /**
     * The only loader of this fragment; the content observer looks it up by this id.
     */
    private static final int LOADER_ID = 0;

    private QuickReturnListView mList;
    private View mHeader;
    private PlaylistsSectionCursorAdapter mAdapter;
    /**
     * The cursor last passed to the adapter. The row binding and the click listener read and move
     * it directly, so each first checks for null and closed.
     */
    private Cursor mCursor;
    /**
     * Names of the current user's playlists. They are reloaded with each new cursor and passed to
     * the adapter, the row popups and the playlist page.
     */
    private String[] mPlaylistNames;
    private BroadcastReceiver mRefreshReceiver;

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a restore does not refetch. In offline mode nothing is
        // requested.
        if (savedInstanceState == null && !UserUtils.isOfflineMode()) {
            // The own playlists are kept fresh by the API sync; followed ones are listed here.
            SyncServiceHelper.trySyncPlaylistsFollowed(0, Constants.ITEMS_TO_LOAD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlists, container, false);
        mList = (QuickReturnListView) view.findViewById(R.id.content_playlists_lv);
        mHeader = view.findViewById(R.id.content_playlists_header);
        // The header covers the adapter's first row, a spacer of the same height.
        mHeader.getLayoutParams().height = getResources().getDimensionPixelSize(UserUtils.isOfflineMode()
                ? R.dimen.playlists_offline_header_height_collapsed : R.dimen.playlists_header_height_collapsed);
        // Each shortcut replaces this screen with its own list, switched in under the tag enum's
        // string.
        setupShortcut(view, R.id.content_playlists_favorites, TagFromEnum.FROM_FAVORITE);
        setupShortcut(view, R.id.content_playlists_history, TagFromEnum.FROM_HISTORY);
        setupShortcut(view, R.id.content_playlists_downloaded, TagFromEnum.FROM_DOWNLOADED);
        // Offline, favorites and history are hidden, leaving the downloaded shortcut. The header
        // already got the shorter offline height above.
        if (UserUtils.isOfflineMode()) {
            view.findViewById(R.id.content_playlists_favorites).setVisibility(View.GONE);
            view.findViewById(R.id.content_playlists_history).setVisibility(View.GONE);
        }
        return view;
    }

    private void setupShortcut(View root, int id, final TagFromEnum tag) {
        root.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tag other than favorite or history opens the downloaded songs.
                LazyFragment fragment;
                if (tag == TagFromEnum.FROM_FAVORITE) {
                    fragment = new FavoritesFragment();
                } else if (tag == TagFromEnum.FROM_HISTORY) {
                    fragment = new HistoryFragment();
                } else {
                    fragment = new DownloadedSongsFragment();
                }
                ((MainActivity) getActivity()).switchContent(fragment, false, false, tag.toString());
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final PopupMenuWindow popup = new PopupMenuWindow(getActivity());
        // getView is overridden so each row's overflow click handler is replaced after the base
        // adapter has bound the row.
        mAdapter = new PlaylistsSectionCursorAdapter(getActivity(), true, false, false, false) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The adapter's menu serves only one kind of playlist; here own and followed ones
                // share the list, so each row's menu is chosen by its owner.
                Cursor playlists = PlaylistsFragment.this.mCursor;
                // position - 1 skips the spacer row. If the cursor is missing, closed or cannot
                // move there, the row is returned as the base adapter bound it.
                if (position > 0 && playlists != null && !playlists.isClosed() && playlists.moveToPosition(position - 1)) {
                    // The values are copied into finals now. The shared cursor will have moved to
                    // other rows by the time the menu button is clicked.
                    final String id = playlists.getString(QueryPlaylists.PLAYLIST_ID);
                    final String title = playlists.getString(QueryPlaylists.TITLE);
                    final String owner = playlists.getString(QueryPlaylists.USER_ID);
                    row.findViewById(R.id.playlist_btn_overflow).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ownership is checked at click time against the logged-in username.
                            // Any other owner counts as followed, and that one flag is passed for
                            // both menu options.
                            boolean followed = !UserUtils.loadUser().getUsername().equals(owner);
                            popup.showPlaylist(v, id, followed, followed, mPlaylistNames, title);
                        }
                    });
                }
                return row;
            }
        };
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the spacer under the header.
                if (position == 0 || mCursor == null || mCursor.isClosed() || !mCursor.moveToPosition(position - 1)) {
                    return;
                }
                // The from value passed to the playlist page is chosen by comparing the row's
                // owner with the logged-in username.
                String from = UserUtils.loadUser().getUsername().equals(mCursor.getString(QueryPlaylists.USER_ID))
                        ? "from_mine" : "from_follow";
                NavigationUtils.goToPlaylistPage(getActivity(), mCursor.getString(QueryPlaylists.PLAYLIST_ID),
                        mPlaylistNames, from, false);
            }
        });
        // The list itself is the placeholder: it does not move, so the header follows the scroll.
        new QuickReturnHelper(mList, mList, mHeader);
        // The helper paints the header blue; it keeps the screen's background instead.
        mHeader.setBackgroundColor(getResources().getColor(R.color.white));
        // restartLoader discards any existing loader with this id, so a recreated view always
        // queries afresh.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both uris are watched, with descendants, because the loader's query reads both tables. A
        // follow or unfollow alone must also trigger a reload.
        activity.getContentResolver().registerContentObserver(PelletixContract.Playlists.CONTENT_URI, true, mObserver);
        activity.getContentResolver().registerContentObserver(PelletixContract.Followed.CONTENT_URI, true, mObserver);
        // Registered in onAttach and removed in onDetach, so the receiver lives longer than the
        // view.
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(activity, mRefreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // One unregister call removes mObserver from both uris it was registered on.
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        onABTitleUpdate();
        if (mAdapter != null) {
            // Download states may have changed while another screen was shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onABTitleUpdate() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.my_music);
            // The drawer indicator is turned back on here; the search screen turns it off.
            activity.setDrawerIndicatorEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        // The own list is requested with a sync descriptor stamped in whole seconds. For example,
        // 1234567 ms becomes 1234.
        SyncServiceHelper.trySyncPlaylistsMine(0, Constants.ITEMS_TO_LOAD, new ApiSyncDescriptor(
                ApiMethod.PLAYLIST_ENUMERATE.getDescription(), System.currentTimeMillis() / 1000, 0));
        // The followed list is requested from offset 0, one page of Constants.ITEMS_TO_LOAD items.
        SyncServiceHelper.trySyncPlaylistsFollowed(0, Constants.ITEMS_TO_LOAD);
    }

    /**
     * The user's playlists and the followed ones, leaving out those deleted offline.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The OR is bracketed so the deleted test applies to own and followed rows alike.
        return new CursorLoader(getActivity(), PelletixContract.Playlists.buildWithFollowedUri(),
                QueryPlaylists.PROJECTION,
                "(playlists.playlists_user_id= ? OR followed.entity_identifier IS NOT NULL) AND playlists.playlists_deleted= ?",
                new String[]{UserUtils.loadUser().getUsername(), "0"}, PelletixContract.Playlists.DEFAULT_SORT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The adapter closes the cursor it replaces, so a cursor delivered again is not handed over.
        if (getActivity() != null && cursor != null && cursor != mCursor) {
            // Open popups are dismissed before the rows they were opened from are rebound.
            MainActivity.dismissPopups();
            mCursor = cursor;
            // The names are reloaded on every new cursor, so renames and new playlists reach the
            // menus.
            mPlaylistNames = DatabaseHelper.getCurrentUsersPlaylistNames();
            mAdapter.setPlaylistNames(mPlaylistNames);
            mAdapter.updateSongsCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the reference is dropped; closing the cursor is left to the loader.
        mCursor = null;
    }

    /**
     * The Handler is created with the fragment, on the main thread, so onChange runs there.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Changes reported after detach are ignored.
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
                if (loader != null) {
                    // forceLoad makes the existing loader query again. The new cursor arrives
                    // through onLoadFinished.
                    loader.forceLoad();
                }
            }
        }
    };
}
