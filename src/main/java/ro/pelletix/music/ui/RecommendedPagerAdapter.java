/*
 * Pages are the TopsPagerAdapter content classes, each a ContentListFragment with the recommended
 * source, followed by one playlists page. TITLES is indexed like CLASSES. With three classes, for
 * example, positions 0 to 2 are content lists and position 3 is the playlists page.
 */
package ro.pelletix.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * Recommendations for the user: songs, albums and artists, then the recommended playlists.
 */
public class RecommendedPagerAdapter extends FragmentPagerAdapter {

    public RecommendedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The index one past the last class is the extra playlists page.
        if (position == TopsPagerAdapter.CLASSES.length) {
            return new RecommendedPlaylistsFragment();
        }
        return ContentListFragment.newInstance(TopsPagerAdapter.CLASSES[position],
                ContentListFragment.SOURCE_RECOMMENDED);
    }

    @Override
    public int getCount() {
        return TopsPagerAdapter.CLASSES.length + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int title = position == TopsPagerAdapter.CLASSES.length ? R.string.playlists
                : TopsPagerAdapter.TITLES[position];
        // Titles are upper-cased in the device's default locale.
        return Utils.getContext().getString(title).toUpperCase(Locale.getDefault());
    }
}
