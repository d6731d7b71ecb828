/*
 * Feeds the tablet carousel ViewPager with one fragment per featured item cursor row, repeating
 * the rows LOOPS times so paging seems endless. Cursors come in through updateCursor and
 * swapCursor, which set mDataValid; getCount reports zero until valid data is present. While pages
 * scroll, it finds the on-screen page views by their fragment tags and scales the current and next
 * ones in opposite directions.
 */
package ro.pelletix.music.ui.tablet;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import ro.pelletix.music.R;
import ro.pelletix.music.model.FeaturedItem;
import ro.pelletix.music.ui.phone.MainActivity;

public class CarouselTabletPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener {

    private Cursor mCursor;
    private boolean mDataValid;
    private BannerDataSetObserver mDataSetObserver;
    public static final int LOOPS = 1000;
    private float scale;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // At offset 0.5 both pages get 0.8: the current shrinks from 1.0 toward about 0.6 and the
        // next grows from 0.6 toward about 1.0.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            cur = getRootView(position);
            next = getRootView(position + 1);

            if (cur != null && next != null) {
                cur.setScaleBoth(1.0F
                        - 0.39999998F * positionOffset);
                next.setScaleBoth(0.6F
                        + 0.39999998F * positionOffset);
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private class BannerDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            mDataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mDataValid = false;
        }
    }

    private CarouselTabletLayout cur = null;

    private CarouselTabletLayout next = null;
    private FragmentManager fragmentManager;

    private MainActivity context;
    private WhatsNewFragmentTablet mFragment;

    public CarouselTabletPagerAdapter(MainActivity context, FragmentManager fm,
                                      WhatsNewFragmentTablet fragment) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        mFragment = fragment;
    }

    /**
     * Closes the replaced cursor; passing the cursor already held returns null from swapCursor, so
     * nothing is closed.
     */
    public void updateCursor(Cursor c) {
        Cursor old = swapCursor(c);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Returns the old cursor without closing it and moves the observer to the new cursor when one
     * is set; a null cursor marks the data invalid.
     */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }

        Cursor oldCursor = mCursor;
        if (oldCursor != null && mDataSetObserver != null) {
            oldCursor.unregisterDataSetObserver(mDataSetObserver);
        }

        mCursor = newCursor;
        if (newCursor != null) {
            if (mDataSetObserver != null) {
                newCursor.registerDataSetObserver(mDataSetObserver);
            }

            mDataValid = true;
            notifyDataSetChanged();
        } else {
            mDataValid = false;
        }

        return oldCursor;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public boolean isDataValid() {
        return mDataValid;
    }

    public void setDataValid(boolean mDataValid) {
        this.mDataValid = mDataValid;
    }

    @Override
    public Fragment getItem(int position) {

        // The middle copy of the rows starts at full scale and all other pages at 0.6; with 4
        // rows, page 2000 is 1.0.
        int firstPage = mCursor.getCount() * (LOOPS / 2);
        if (position == firstPage) {
            scale = 1.0F;
        } else {
            scale = 0.6F;
        }

        // Maps the looped position back to a row: with 4 rows, page 2003 shows row 3.
        int i = position % mCursor.getCount();
        mCursor.moveToPosition(i);
        FeaturedItem featuredItem = new FeaturedItem(mCursor);

        CarouselTabletFragment fragment =
                (CarouselTabletFragment) CarouselTabletFragment.
                        newInstance(context, scale, featuredItem);

        return fragment;
    }

    /**
     * With 4 valid rows this is 4000 pages; no cursor, invalid data or zero rows gives 0.
     */
    @Override
    public int getCount() {
        return (mDataValid && mCursor != null && mCursor.getCount() != 0 ?
                mCursor.getCount() * LOOPS : 0);
    }

    /**
     * Returns null when no fragment carries that tag or its view is not created yet; the caller
     * skips scaling in that case.
     */
    private CarouselTabletLayout getRootView(int position) {
        return
                fragmentManager.findFragmentByTag(getFragmentTag(position)) != null
                        && fragmentManager.findFragmentByTag(getFragmentTag(position))
                        .getView() != null ?
                        (CarouselTabletLayout) fragmentManager
                                .findFragmentByTag(getFragmentTag(position)).getView()
                                .findViewById(R.id.carousel_container)
                        : null;
    }

    /**
     * Matches the tag that FragmentPagerAdapter gives the fragments it adds, built from the
     * pager's view id and the position.
     */
    private String getFragmentTag(int position) {
        return "android:switcher:" + mFragment.mBannerViewPager.getId() + ":" + position;
    }
}
