/*
 * Shared base of the discover tabs. Subclasses supply the adapter, column count, observed table,
 * click action and loader, while the base owns the grid and loader 0. Each finished load swaps the
 * cursor into the adapter and, if the tab is visible, posts a height report to the parent
 * WhatsNewFragmentTablet. A content observer, registered from onAttach to onDetach, forces the
 * loader to query again whenever the observed table changes.
 */
package ro.pelletix.music.ui.tablet;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.phone.MainActivity;

/**
 * A tab of the tablet discover screen. The tabs sit in a scroll view, so the grid does not scroll
 * itself: once its rows are laid out, the visible tab tells WhatsNewFragmentTablet how tall it is.
 */
abstract class WhatsNewPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Each fragment has its own LoaderManager, so every tab can use the same id without clashing.
     */
    private static final int LOADER_ID = 0;

    private GridView mGrid;
    private CursorAdapter mAdapter;

    protected abstract CursorAdapter createAdapter();

    protected abstract int getNumColumns();

    /**
     * The table whose changes reload this tab.
     */
    protected abstract Uri getObservedUri();

    protected abstract void onItemClick(Cursor cursor, int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_details, container, false);
        mGrid = (GridView) view.findViewById(R.id.list);
        // list_empty is hidden and list_empty_iv becomes the empty view, which the grid shows in
        // its place when the adapter has no rows.
        view.findViewById(R.id.list_empty).setVisibility(View.GONE);
        mGrid.setEmptyView(view.findViewById(R.id.list_empty_iv));
        mGrid.setVerticalScrollBarEnabled(false);
        // reportHeight calls getNumColumns again to turn the item count into rows, so both values
        // must come from the same rule.
        mGrid.setNumColumns(getNumColumns());
        mAdapter = createAdapter();
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // CursorAdapter's item is its cursor moved to that row, which is what subclasses
                // read from.
                WhatsNewPageFragment.this.onItemClick((Cursor) parent.getItemAtPosition(position), position);
            }
        });
        // restartLoader, unlike initLoader, drops any earlier loader, so every new view queries
        // afresh.
        getLoaderManager().restartLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The true flag makes changes to URIs below the observed one reload the tab too.
        activity.getContentResolver().registerContentObserver(getObservedUri(), true, mObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the pager makes this tab the visible one, its own height replaces the previous
        // tab's height in the parent scroll view.
        if (isVisibleToUser) {
            reportHeight();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null getActivity means the fragment is no longer attached, so the result is dropped.
        if (cursor != null && getActivity() != null) {
            MainActivity.dismissPopups();
            // changeCursor closes the previous cursor, unlike swapCursor.
            mAdapter.changeCursor(cursor);
            reportHeight();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor the loader is about to close.
        mAdapter.changeCursor(null);
    }

    /**
     * Waits for the grid's next layout, then sends the height of all its rows; an empty tab sends
     * the height of its empty text.
     */
    private void reportHeight() {
        // There is no grid before onCreateView. A hidden tab would overwrite the visible tab's
        // height.
        if (mGrid == null || !getUserVisibleHint()) {
            return;
        }
        // Posted so it runs after the grid has laid out the new rows; measured at once, the grid
        // could still hold the old rows.
        mGrid.post(new Runnable() {
            @Override
            public void run() {
                if (!(getParentFragment() instanceof WhatsNewFragmentTablet) || mGrid == null) {
                    return;
                }
                int height;
                View row = mGrid.getChildAt(0);
                // No laid-out child means the adapter is empty.
                if (row == null) {
                    View empty = mGrid.getEmptyView();
                    // The empty view is measured at the grid's exact width with unbounded height,
                    // so wrapped text reports its full height.
                    empty.measure(View.MeasureSpec.makeMeasureSpec(mGrid.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    height = empty.getMeasuredHeight();
                } else {
                    // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
                    int rows = (mAdapter.getCount() + getNumColumns() - 1) / getNumColumns();
                    // Every row is taken to be as tall as the first. For 3 rows of 200px, spacing
                    // 10 and padding 8 + 8, the height is 600 + 20 + 16 = 636.
                    height = rows * row.getHeight() + (rows - 1) * mGrid.getVerticalSpacing()
                            + mGrid.getPaddingTop() + mGrid.getPaddingBottom();
                }
                ((WhatsNewFragmentTablet) getParentFragment()).updateScrollViewContentHeight(height);
            }
        });
    }

    /**
     * The Handler binds to the thread that builds the fragment, so onChange runs on that thread.
     */
    private final ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (getActivity() != null) {
                // forceLoad reruns the existing loader's query. Before onCreateView there is no
                // loader yet, and nothing is reloaded.
                Loader<Cursor> loader = getLoaderManager().getLoader(LOADER_ID);
                if (loader != null) {
                    loader.forceLoad();
                }
            }
        }
    };
}
