/*
 * Supplies the three pages of an artist's detail pager. Every page is an
 * ArtistDetailsTabletFragment carrying the artist id from the constructor's bundle and a frg_type
 * value that chooses its content. getPageTitle returns the matching upper-cased section name for
 * each position.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.tablet.ArtistDetailsTabletFragment;
import ro.pelletix.music.util.Utils;

public class ArtistDetailsPagerAdapter extends FragmentPagerAdapter {
    private Bundle mBundle;

    public ArtistDetailsPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);

        mBundle = args;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0, 1 or 2 returns null; getCount limits the pager to those three
        // positions.
        Fragment frag = null;
        // A missing key yields null, which is passed unchanged into each page's arguments.
        String id = mBundle.getString("artist_id");
        switch (position) {
            case 0:
                ArtistDetailsTabletFragment listFrag = new ArtistDetailsTabletFragment();
                Bundle bundle = new Bundle();
                bundle.putString("artist_id", id);
                // Positions map to types as follows: 0 is 101, 1 is 103 and 2 is 102. These pair
                // with the songs, albums and similar artists titles, so the type values do not
                // rise with the position.
                bundle.putInt("frg_type", 101);
                listFrag.setArguments(bundle);
                frag = listFrag;
                break;
            case 1:
                ArtistDetailsTabletFragment artistAlbums = new ArtistDetailsTabletFragment();
                Bundle bundleAlbums = new Bundle();
                bundleAlbums.putString("artist_id", id);
                bundleAlbums.putInt("frg_type", 103);
                artistAlbums.setArguments(bundleAlbums);
                frag = artistAlbums;
                break;
            case 2:
                ArtistDetailsTabletFragment similarFrag = new ArtistDetailsTabletFragment();
                Bundle similar = new Bundle();
                similar.putString("artist_id", id);
                similar.putInt("frg_type", 102);
                similarFrag.setArguments(similar);
                frag = similarFrag;
                break;
        }

        return frag;
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem and getPageTitle, or the pager would receive
        // null pages or titles.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are upper-cased with the device's default locale.
        Locale lc = Locale.getDefault();
        String title = null;
        switch (position) {
            case 0:
                title = Utils.getContext().getString(R.string.section_songs).toUpperCase(
                        lc);
                break;
            case 1:
                title = Utils.getContext().getString(R.string.section_albums).toUpperCase(lc);
                break;
            case 2:
                title = Utils.getContext().getString(R.string.section_similar_artists)
                        .toUpperCase(lc);
                break;

        }
        return title;
    }
}
