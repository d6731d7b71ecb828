/*
 * Pages over a Cursor of featured items, building one BannerItemFragment per row with a
 * FeaturedItem passed under the "featuredItem" argument key. Each song id is pushed to
 * ManifestCacheManager the first time its page is built. Page count follows the current cursor,
 * and changeCursor swaps in a new open cursor, closes the old one and refreshes the pager.
 */
package ro.pelletix.music.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.model.FeaturedItem;
import ro.pelletix.music.util.cache.ManifestCacheManager;

public class CarouselPagerAdapter extends FragmentPagerAdapter {
    private Cursor mCursor;
    /**
     * Song ids already pushed for caching; the list is never cleared, so an id is queued at most
     * once per adapter, even across cursor changes.
     */
    private List<String> mCachedManifests = new ArrayList<String>();

    public CarouselPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int pos) {
        // Out-of-range positions get a blank Fragment, e.g. pos 3 with a three-row cursor, as do
        // null, closed or empty cursors.
        if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0 && pos < mCursor.getCount()) {
            // Moves the shared cursor to row pos before FeaturedItem reads from it.
            mCursor.moveToPosition(pos);
            BannerItemFragment f = new BannerItemFragment();
            FeaturedItem featuredItem = new FeaturedItem(mCursor);
            //start caching the manifest
            if (featuredItem != null && !mCachedManifests.contains(featuredItem.getmSongId())) {
                mCachedManifests.add(featuredItem.getmSongId());
                ManifestCacheManager.getInstance().pushSongId(featuredItem.getmSongId());
            }
            Bundle args = new Bundle();
            args.putParcelable("featuredItem", featuredItem);
            f.setArguments(args);
            return f;
        } else {
            Fragment empty = new Fragment();
            return empty;
        }
    }

    @Override
    public int getCount() {
        // A null or closed cursor yields zero pages.
        if (mCursor != null && !mCursor.isClosed()) {
            return mCursor.getCount();
        }
        return 0;
    }

    public void changeCursor(Cursor cursor) {
        // A null or closed cursor is ignored, leaving the current cursor and pages as they were.
        if (cursor != null && !cursor.isClosed()) {
            // The old cursor is closed only when it is a different, still-open object; passing the
            // same cursor just refreshes the pager.
            if (mCursor != null && mCursor != cursor && !mCursor.isClosed()) {
                mCursor.close();
            }
            mCursor = cursor;
            notifyDataSetChanged();
        }
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
