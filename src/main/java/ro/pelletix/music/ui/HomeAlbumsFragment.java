/*
 * Shows a grid of home-page albums read from the local content provider through a CursorLoader.
 * onCreate requests a home-album sync on first creation. onViewCreated binds views, starts the
 * loader and sets the adapter and empty view. onLoadFinished swaps in the cursor, switches the
 * empty view from the progress bar to the empty image once a load returns no rows, and restores
 * the scroll position. Between onResume and onPause the fragment is registered on the event bus,
 * where album favorite changes restart the loader. It also registers a refresh receiver whose
 * onRefresh requests another sync.
 */
package ro.pelletix.music.ui;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import ro.pelletix.music.R;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.busevents.FavoritesStateChangedEvent;
import ro.pelletix.music.interfaces.ABTitleUpdateInterface;
import ro.pelletix.music.io.QueryAlbums;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.sync.offline.IRefreshable;
import ro.pelletix.music.sync.offline.RefreshReceiver;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.LazyFragment;
import ro.pelletix.music.ui.widgets.extra.LoadMoreGridView;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.Utils;

/**
 * Acts as loader callback for its own album query, as refresh target for RefreshReceiver and as
 * title-update target for MainActivity.
 */
public class HomeAlbumsFragment extends LazyFragment implements LoaderManager.LoaderCallbacks<Cursor>, IRefreshable, ABTitleUpdateInterface {

    /**
     * Key to store the grid's instance state
     */
    private static final String SAVED_GRID = "grid";

    /**
     * Key to store whether we are using the empty image or the progressbar
     */
    private static final String SAVED_EMPTY = "empty";

    /**
     * Created in onViewCreated; the null checks in onFavoriteStateChanged and
     * onConfigurationChanged skip work before the view exists.
     */
    private CursorAdapter mAdapter;

    /**
     * The grid
     */
    @BindView(R.id.grid_loadmore)
    LoadMoreGridView mGrid;

    /**
     * We use the progress bar as the empty view to show the user the albums are being loaded
     */
    @BindView(R.id.empty)
    ProgressBar mEmpty;

    /**
     * Show this whenever we don't have any data
     */
    @BindView(R.id.empty_iv)
    View mEmptyImg;

    /**
     * Is the mEmptyImg present ?
     */
    private boolean isEmptyImg = false;

    /**
     * The album loader ID
     */
    private static final int LOADER_ID = 0;

    /**
     * The maximum number of albums to load up
     */
    private static final int MAX_ITEMS_TO_LOAD = 500;

    /**
     * The grid's state
     */
    private Parcelable mGridState;

    /**
     * The broadcast receiver that handles syncing
     */
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Returned by ButterKnife.bind in onViewCreated; unbind in onDestroyView nulls the three bound
     * views.
     */
    private Unbinder unbinder;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only while the view exists; otherwise restore finds no keys, so mGridState stays
        // null and isEmptyImg stays false.
        if (mGrid != null) {
            outState.putParcelable(SAVED_GRID, mGrid.onSaveInstanceState());
            outState.putBoolean(SAVED_EMPTY, isEmptyImg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //we run this sync service once to get the up to date list of the albums on the homepage
        if (savedInstanceState == null) {
            // Skipped on recreation, so a restored fragment does not request the same sync again;
            // onRefresh passes the same arguments.
            SyncServiceHelper.trySyncHomeItems("album", 0, 99);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_loadmore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            mGridState = savedInstanceState.getParcelable(SAVED_GRID);
            isEmptyImg = savedInstanceState.getBoolean(SAVED_EMPTY);
        }
        //start loading up the albums
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        mAdapter = new AlbumsCursorAdapter(getActivity());
        mGrid.getGridView().setAdapter(mAdapter);
        mGrid.setVerticalFadingEdgeEnabled(false);
        // Load-more is off because one query, capped at MAX_ITEMS_TO_LOAD rows, supplies the whole
        // list.
        mGrid.allowLoading(false);
        // A restored fragment that had already found no albums shows the empty image instead of a
        // spinning progress bar.
        if (!isEmptyImg) {
            mGrid.getGridView().setEmptyView(mEmpty);
        } else {
            mGrid.getGridView().setEmptyView(mEmptyImg);
        }
        //we set the OnItemClickListener
        mGrid.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> grid, View view, int pos, long id) {
                final Cursor cursor = (Cursor) grid.getItemAtPosition(pos);
                // Passes column index 1 of QueryAlbums.PROJECTION to the album page, so reordering
                // the projection changes what is passed.
                NavigationUtils.goToAlbumPage(getActivity(), cursor.getString(1), true);
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only tablets re-read the column count, taking the resource value for the new
        // configuration.
        if (Utils.isTablet(getContext()) && mAdapter != null) {
            mGrid.getGridView().setNumColumns(getResources().getInteger(R.integer.grid_loadmore_count));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGrid != null) {
            // Captured here so the first load after resuming can put the grid back where it was.
            mGridState = mGrid.onSaveInstanceState();
        }
        BusProvider.getInstance().unregister(this);
        // Unregisters the instance created in the matching onResume; each resume makes a new
        // receiver.
        getActivity().unregisterReceiver(mRefreshReceiver);
    }

    @Subscribe
    public void onFavoriteStateChanged(final FavoritesStateChangedEvent event) {
        if (mAdapter != null) {
            // Posted to the UI thread so the loader restart runs there, whatever thread delivered
            // the event.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Restart our loader
                    if ("album".equals(event.getClassChanged())) {
                        getLoaderManager().restartLoader(LOADER_ID, null, HomeAlbumsFragment.this);
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        mRefreshReceiver = new RefreshReceiver(this);
        Utils.registerRefreshReceiver(getActivity(), mRefreshReceiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_ID:
                // Builds "albums.albums_home ASC LIMIT 500" from MAX_ITEMS_TO_LOAD; the row limit
                // is carried in the sort-order argument.
                final StringBuilder fromClause = new StringBuilder();
                fromClause.append("albums.albums_home");
                fromClause.append(" ASC LIMIT ");
                fromClause.append(MAX_ITEMS_TO_LOAD);
                // The selection keeps only rows whose albums_home is above the bound argument "0".
                loader = new CursorLoader(
                        getActivity(),
                        PelletixContract.Albums.buildWithArtistUri(),
                        QueryAlbums.PROJECTION,
                        "albums_home> ?",
                        new String[]{
                                "0"
                        },
                        fromClause.toString());
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results arriving after detach, or a null cursor, leave the adapter unchanged.
        if (getActivity() == null || cursor == null) {
            return;
        }
        MainActivity.dismissPopups();
        if (!cursor.isClosed()) {
            // CursorAdapter.changeCursor closes the previously held cursor.
            mAdapter.changeCursor(cursor);
            // Runs at most once: the flag stays true and the progress bar stays hidden. Later
            // non-empty loads still show the grid, because an empty view appears only while the
            // adapter is empty.
            if (cursor.getCount() == 0 && !isEmptyImg) {
                isEmptyImg = true;
                mEmpty.setVisibility(View.GONE);
                mGrid.getGridView().setEmptyView(mEmptyImg);
            }
        }
        // Restore the grid's state
        restoreGrid();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        mAdapter.changeCursor(null);
    }

    /**
     * Restores the grid's scrolling location
     */
    private void restoreGrid() {
        // Clearing the state after one restore stops later reloads, such as after a favorite
        // change, from jumping back to the old position.
        if (mGridState != null) {
            mGrid.onRestoreInstanceState(mGridState);
            mGridState = null;
        }
    }

    @Override
    public String getToBeSavedFragment() {
        return null;
    }

    @Override
    public void onRefresh() {
        // Reached through RefreshReceiver while resumed; requests the same sync as onCreate.
        SyncServiceHelper.trySyncHomeItems("album", 0, 99);
    }

    @Override
    public void onABTitleUpdate() {

        ((MainActivity) getActivity()).setDrawerIndicatorEnabled(false);
        AppCompatActivity act = (AppCompatActivity)getActivity();
        if(act != null)
            act.getSupportActionBar().setTitle(getString(R.string.discover_new_albums_title));

        ((MainActivity)getActivity()).getSupportActionBar().setSubtitle(null);
    }
}
