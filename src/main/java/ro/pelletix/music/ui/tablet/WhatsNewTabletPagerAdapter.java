/*
 * Supplies the tablet What's New pager with up to three fragment pages (albums, playlists and
 * songs) and their upper-cased titles. getCount reads a mutable tab count rather than the list of
 * pages, so setTabsNumber decides which pages exist. getItem and getPageTitle map positions 0, 1
 * and 2 to the same three sections.
 */
package ro.pelletix.music.ui.tablet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

/**
 * The WhatsNew tabs adapter
 * the pages are new albums, featured playlists and songs; only the first two are shown by default
 */

public class WhatsNewTabletPagerAdapter extends FragmentPagerAdapter {

    private final static String[] CATEGORIES = { "ALBUME NOI",
            "PLAYLISTURI RECOMANDATE", "MELODII PENTRU TINE"};

    /**
     * Starts at 2, so the songs page at position 2 cannot be reached until setTabsNumber raises
     * the count to 3.
     */
    private int mTabsNumber = 2;

    public WhatsNewTabletPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;

        // FragmentPagerAdapter calls this only when it keeps no fragment for the position yet; any
        // position outside 0 to 2 returns null.
        switch(position) {
            case 0:
                frag = new WhatsNewAlbumsFragment();
                break;
            case 1:
                frag = new WhatsNewPlaylistsFragment();
                break;
            case 2:
                frag = new WhatsNewSongsFragment();
                break;
        }

        return frag;
    }

    @Override
    public int getCount() {
        return mTabsNumber;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions without a case keep this empty title.
        String title = "";
        switch(position){
            case 0:
                title = Utils.getResources().getString(R.string.new_albums).toUpperCase();
                break;

            case 1:
                title = Utils.getResources().getString(R.string.featured_playlists).toUpperCase();
                break;

            case 2:
                title = Utils.getResources().getString(R.string.discover_tops_title).toUpperCase();
                break;

        }
        return title;
    }

    public int getTabsNumber(){
        return mTabsNumber;
    }

	/**
	 * As with any PagerAdapter count change, notifyDataSetChanged must follow before the pager
	 * sees the new count; a value above 3 reaches positions that getItem maps to null.
	 */
	public void setTabsNumber(int tabs) {
		mTabsNumber = tabs;
	}
}
