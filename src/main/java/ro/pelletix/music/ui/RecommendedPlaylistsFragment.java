/*
 * Shows a grid of recommended playlists read from the local content provider and pages more in
 * through the sync service. First creation and onRefresh request recommendations from offset 0.
 * The load-more listener advances mOffset, requests the next page and restarts the cursor loader.
 * The loader selects playlists with a recommended rank above zero in ascending rank order, and a
 * ContentObserver on the playlist URI forces a reload whenever provider data changes. A loading
 * receiver ends the grid's loading state and swaps the empty view from a spinner to a "no
 * recommendations" text. Offset and grid scroll state survive recreation through the saved bundle
 * and are reapplied after the next load.
 */
package ro.pelletix.music.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryPlaylists;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.LoadingReceiver;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.BaseFragment;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.extra.LoadMoreBase;
import ro.pelletix.music.ui.widgets.extra.LoadMoreGridView;
import ro.pelletix.music.util.Constants;
import ro.pelletix.music.util.LogUtils;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UIUtils;
import ro.pelletix.music.util.Utils;

public class RecommendedPlaylistsFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface {
    private static final String SAVED_OFFSET = "offset";

    private static final String SAVED_GRID = "grid";

    private static final String TAG = LogUtils.makeLogTag(RecommendedPlaylistsFragment.class);

    /**
     * Static and never changed, so every restart reuses the same loader slot.
     */
    private static int LOADER_ID = 0;

    private LoadingReceiver mLoadingReceiver;

    private LoadMoreGridView mGrid;

    /**
     * Scroll state captured on pause or save and applied once, by restoreGrid, after the next load
     * finishes.
     */
    private Parcelable mGridState;

    /**
     * Paging offset passed to the sync request; it only grows until the fragment is recreated
     * without saved state.
     */
    private int mOffset = 0;

    private CursorAdapter mAdapter;

    private BroadcastReceiver mRefreshReceiver;
    private TextView mEmptyImg;
    private ProgressBar mEmpty;
    /**
     * Becomes true once a sync reports an end or info. A later view recreation then shows the text
     * instead of the spinner as the empty view.
     */
    private boolean isEmptyImg = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_OFFSET, mOffset);
        // The grid state is saved only while the view exists.
        if (mGrid != null)
            outState.putParcelable(SAVED_GRID, mGrid.onSaveInstanceState());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only first creation triggers a sync; a recreated fragment relies on provider data and
        // its restored offset.
        if (savedInstanceState == null) {
            SyncServiceHelper.trySyncRecommendations("playlist", 0, Integer.MAX_VALUE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.grid_loadmore, null);
        mGrid = (LoadMoreGridView) layout.findViewById(R.id.grid_loadmore);
        mEmpty = (ProgressBar) layout.findViewById(R.id.empty);
        mEmptyImg = (TextView) layout.findViewById(R.id.empty_iv);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FacebookAnalyticsLogs.logViewedContentEvent("Playlist - Listing",
                "Recommended", "/playlist/recommended");
        // The restored offset lets load-more continue from where it stopped, and the restored grid
        // state waits for onLoadFinished.
        if (savedInstanceState != null) {
            mOffset = savedInstanceState.getInt(SAVED_OFFSET);
            mGridState = savedInstanceState.getParcelable(SAVED_GRID);
        }
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        mAdapter = new PlaylistsCursorAdapter(getActivity());
        mGrid.getGridView().setAdapter(mAdapter);
        mGrid.getGridView().setVerticalFadingEdgeEnabled(false);
        UIUtils.setRobotoLightTypeface(mEmptyImg);
        mEmptyImg.setText(R.string.no_playlist_recommendation);

        // Chooses the empty view by whether loading has already ended, so an empty result does not
        // show a spinner forever.
        if (!isEmptyImg) {
            mGrid.getGridView().setEmptyView(mEmpty);
        } else {
            mGrid.getGridView().setEmptyView(mEmptyImg);
        }
        mGrid.setOnLoadMoreListener(new LoadMoreBase.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more step adds Constants.ITEMS_TO_LOAD. For instance, with a step of
                // 20, the second call requests from offset 40. The loader is restarted so the grid
                // picks up the new rows.
                mOffset += Constants.ITEMS_TO_LOAD;
                SyncServiceHelper.trySyncRecommendations("playlist", mOffset, Integer.MAX_VALUE);
                getLoaderManager().restartLoader(LOADER_ID, null,
                        RecommendedPlaylistsFragment.this);
            }
        });
        mGrid.getGridView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> grid, View view, int pos, long id) {
                        Cursor cursor = (Cursor) grid.getItemAtPosition(pos);
                        // Column 1 of QueryPlaylists.PROJECTION is what identifies the playlist to
                        // open.
                        NavigationUtils.goToPlaylistPage(getActivity(), cursor.getString(1),
                                "from_descopera", false);
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGrid != null) {
            // Captured here so the position can be put back after the next load.
            mGridState = mGrid.onSaveInstanceState();
        }
    }

    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Ignores changes once the fragment is detached. A change otherwise forces the
            // existing loader to run its query again.
            if (getActivity() != null) {
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
                if (loader != null)
                    loader.forceLoad();
            }
        }
    };

    /**
     * Registers the observer and both receivers; onDetach unregisters the same three, so each
     * attach must be paired with a detach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activity.getContentResolver().registerContentObserver(
                PelletixContract.Playlists.CONTENT_URI, true, mObserver);
        mLoadingReceiver = new RecommendedPlaylistsLoadingReceiver();
        Utils.registerLoadingReceiver(activity,
                mLoadingReceiver);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(activity, mRefreshReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
        getActivity().unregisterReceiver(mLoadingReceiver);
        getActivity().unregisterReceiver(mRefreshReceiver);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The "> ?" selection with "0" keeps only recommended playlists, sorted by rank so the
        // lowest rank comes first.
        Loader<Cursor> loader = new CursorLoader(getActivity(), PelletixContract.Playlists.buildWithFollowedUri(),
                QueryPlaylists.PROJECTION, "playlists_recommended> ?", new String[]{"0"}, "playlists.playlists_recommended ASC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results arriving after detach, or a null cursor, are ignored. changeCursor closes the
        // previous cursor, and the grid state is restored only after the new rows are in.
        if (getActivity() != null) {
            if (cursor != null) {
                MainActivity.dismissPopups();
                LogUtils.LOGI(TAG, "[OFFSET]: " + mOffset + " [Adapter count]: " + mAdapter.getCount() + " [Cursor count]: " + cursor.getCount());
                mAdapter.changeCursor(cursor);
                restoreGrid();
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops and closes the current cursor so the adapter no longer holds loader data.
        mAdapter.changeCursor(null);
    }

    /**
     * Reacts to sync broadcasts for the method string built in getMethod.
     */
    private class RecommendedPlaylistsLoadingReceiver extends LoadingReceiver {

        @Override
        public void onLoadStarted() {
        }

        /**
         * Stops the load-more indicator, hides the spinner and makes the no-recommendations text
         * the grid's empty view.
         */
        @Override
        public void onLoadEnded() {
            if (mGrid != null) {
                mGrid.finishLoading();
                mEmpty.setVisibility(View.GONE);
                mGrid.getGridView().setEmptyView(mEmptyImg);
                isEmptyImg = true;
            }
        }

        @Override
        public void onInfo(String message) {
            if (mGrid != null) {
                mGrid.finishLoading();
                mEmpty.setVisibility(View.GONE);
                mGrid.getGridView().setEmptyView(mEmptyImg);
                isEmptyImg = true;
            }
        }

        @Override
        public String getMethod() {
            return ApiMethod.RECOMMENDATION_ENUMERATE.getDescription() + "playlist";
        }
    }

    private void restoreGrid() {
        // Applies the saved state once and then clears it, so later reloads keep the user's
        // current scroll position.
        if (mGridState != null) {
            mGrid.onRestoreInstanceState(mGridState);
            mGridState = null;
        }
    }

    private void switchFragment(LazyFragment fragment) {
        if (getActivity() != null)
            ((MainActivity) getActivity()).switchContent(fragment, false, false, null);
    }

    @Override
    public void onABTitleUpdate() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
            // The title is set on the hosting activity's support action bar.
            activity.getSupportActionBar().setTitle(getString(R.string.recommended));
    }

    @Override
    public void onRefresh() {
        // Restarts from offset 0 without resetting mOffset; new rows arrive through the content
        // observer.
        SyncServiceHelper.trySyncRecommendations("playlist", 0, Integer.MAX_VALUE);
    }
}
