// Stand-in for com.paging.gridview.PagingBaseAdapter: an adapter over a list that grows page by page.
package com.paging.gridview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();

    /** Appends a loaded page and redraws. */
    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
