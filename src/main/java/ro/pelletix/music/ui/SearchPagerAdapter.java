/*
 * Supplies three search result tabs (songs, albums and artists) to a view pager. Each fragment is
 * created on demand, and each tab is labelled with its localised section name in upper case.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Locale;

import ro.pelletix.music.R;
import ro.pelletix.music.util.Utils;

public class SearchPagerAdapter extends FragmentPagerAdapter {
	private Bundle				mBundle;

	public SearchPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		mBundle = bundle;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new SearchSongsFragment();
			break;
		case 1:
			fragment = new SearchAlbumsFragment();
			break;
		case 2:
			fragment = new SearchArtistsFragment();
			break;
		}
		// All three fragments receive, as their arguments, the same Bundle that was given to the
		// constructor.
		fragment.setArguments(mBundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public CharSequence getPageTitle(int position) {

		Locale l = Locale.getDefault();
		switch (position) {
		case 0:
			return Utils.getContext().getString(R.string.section_songs).toUpperCase(l);
		case 1:
			return Utils.getContext().getString(R.string.section_albums).toUpperCase(l);
		case 2:
			return Utils.getContext().getString(R.string.section_artists).toUpperCase(l);
		}
		// Any position outside 0 to 2 gets no title.
		return null;
	}
}
