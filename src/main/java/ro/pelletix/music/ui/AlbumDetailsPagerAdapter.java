/*
 * Supplies the two pages of an album's detail pager. Both pages are AlbumDetailsTabletFragment
 * instances built from the album id in the bundle passed to the constructor, and they differ only
 * in their frg_type value. getPageTitle returns the matching section name, upper-cased, for the
 * same positions.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.ui.tablet.AlbumDetailsTabletFragment;
import ro.pelletix.music.util.Utils;

public class AlbumDetailsPagerAdapter extends FragmentPagerAdapter {

    private Bundle mBundle;

    public AlbumDetailsPagerAdapter(FragmentManager fm, Bundle args) {
        super(fm);

        mBundle = args;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 falls through the switch and returns null; getCount keeps
        // the pager within those two positions.
        Fragment frag = null;
        // This is read again on every call. A missing key yields null, which is passed on
        // unchanged to the page fragment.
        String id = mBundle.getString("album_id");
        switch (position) {
            case 0:
                AlbumDetailsTabletFragment listFrag = new AlbumDetailsTabletFragment();
                Bundle bundle = new Bundle();
                bundle.putString("album_id", id);
                // Type 101 pairs with the songs title that getPageTitle returns for position 0,
                // and type 102 pairs with the similar albums title for position 1.
                bundle.putInt("frg_type", 101);
                listFrag.setArguments(bundle);
                frag = listFrag;
                break;
            case 1:
                AlbumDetailsTabletFragment similarFrag = new AlbumDetailsTabletFragment();
                Bundle similar = new Bundle();
                similar.putString("album_id", id);
                similar.putInt("frg_type", 102);
                similarFrag.setArguments(similar);
                frag = similarFrag;
                break;
        }

        return frag;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Upper-casing uses the device's default locale, so titles follow that language's case
        // rules.
        Locale lc = Locale.getDefault();
        String title = null;
        switch (position) {
            case 0:
                title = Utils.getContext().getString(R.string.section_songs).toUpperCase(
                        lc);
                break;
            case 1:
                title = Utils.getContext().getString(R.string.section_similar_albums)
                        .toUpperCase(lc);
                break;
        }
        return title;
    }
}
