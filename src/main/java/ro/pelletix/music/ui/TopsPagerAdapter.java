/*
 * Supplies the three chart pages to a fragment pager; one position indexes both arrays, so a
 * page's content class and its tab title always come from the same slot.
 */
package ro.pelletix.music.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * The charts: top songs, albums and artists, for the genre chosen in the filter dialog.
 */
public class TopsPagerAdapter extends FragmentPagerAdapter {

    /**
     * CLASSES and TITLES must stay the same length and in the same order, since getCount follows
     * CLASSES alone and a shorter TITLES would throw for the last page.
     */
    static final String[] CLASSES = {"song", "album", "artist"};
    static final int[] TITLES = {R.string.section_songs, R.string.section_albums, R.string.section_artists};

    public TopsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 1, for example, builds an album list with the top source; FragmentPagerAdapter
        // asks for it only when no fragment exists yet for that position.
        return ContentListFragment.newInstance(CLASSES[position], ContentListFragment.SOURCE_TOP);
    }

    @Override
    public int getCount() {
        return CLASSES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased in the device's default locale, so a "Songs" string would show as
        // "SONGS".
        return Utils.getContext().getString(TITLES[position]).toUpperCase(Locale.getDefault());
    }
}
