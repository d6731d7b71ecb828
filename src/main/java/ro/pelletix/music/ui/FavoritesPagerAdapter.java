/*
 * Builds one content-list page per favorites category, with the source marked as favorites. Each
 * page takes its content class from the same position in TopsPagerAdapter.CLASSES, and its title
 * from a string resource read through the app context.
 */
package ro.pelletix.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * The user's favorite songs, albums and artists, in the order of the favorites spinner.
 */
public class FavoritesPagerAdapter extends FragmentPagerAdapter {

    /**
     * Sets the count and order of pages. getItem reads TopsPagerAdapter.CLASSES at the same index,
     * so that array needs at least as many entries, in matching order.
     */
    private static final int[] TITLES = {R.string.favorite_songs_title, R.string.favorite_albums_title,
            R.string.favorite_artists_title};

    public FavoritesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ContentListFragment.newInstance(TopsPagerAdapter.CLASSES[position],
                ContentListFragment.SOURCE_FAVORITE);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Utils.getContext().getString(TITLES[position]);
    }
}
