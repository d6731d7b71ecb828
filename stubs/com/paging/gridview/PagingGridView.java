// Stand-in for com.paging.gridview.PagingGridView: a GridView that, scrolled to its end while it has more
// items, asks its Pagingable for the next page once, and appends that page to its PagingBaseAdapter.
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.List;

public class PagingGridView extends GridView {

    public interface Pagingable {
        void onLoadMoreItems();
    }

    private Pagingable mPagingable;
    private boolean mHasMoreItems;
    private boolean mLoading;

    public PagingGridView(Context context) {
        this(context, null);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Nothing is asked for before the first page has arrived.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mHasMoreItems && !mLoading && mPagingable != null) {
                    mLoading = true;
                    mPagingable.onLoadMoreItems();
                }
            }
        });
    }

    public void setPagingableListener(Pagingable pagingable) {
        mPagingable = pagingable;
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        mHasMoreItems = hasMoreItems;
    }

    /** Ends a load: appends newItems to the adapter and says whether more pages can be asked for. */
    @SuppressWarnings("unchecked")
    public void onFinishLoading(boolean hasMoreItems, List<?> newItems) {
        mLoading = false;
        mHasMoreItems = hasMoreItems;
        if (getAdapter() instanceof PagingBaseAdapter) {
            ((PagingBaseAdapter<Object>) getAdapter()).addMoreItems((List<Object>) newItems);
        }
    }
}
