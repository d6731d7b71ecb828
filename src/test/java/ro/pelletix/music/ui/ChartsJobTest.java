/*
 * Drives the charts screen end to end against the stub server. It logs in, opens the main activity
 * and reaches the charts either from the drawer's tops row or from the home's "see all". It then
 * checks the titles, the action bar title and the drawer lock. The two titles() methods read what
 * the current pager page shows: they find that page's fragment and walk its view tree for song,
 * grid and playlist title views. The genre filter is driven through the options menu and the
 * latest dialog's list, and the tall screen lets the pages lay out many rows at once.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.Utils;

/** Job 9: the charts (tops) of songs, albums and artists, for all genres or one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ChartsJobTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver mDriver = new AppDriver();

	@Test
	public void chartsListTheServerTopsAndFilterByGenre() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		mDriver.await(() -> true);
		ListView menu = main.findViewById(R.id.menu_lv);
		// The tops row is clicked at whatever index it has among the drawer's rows, so the test
		// follows the drawer's order.
		shadowOf(menu).performItemClick(MainShellJobTest.rows(menu).indexOf(DrawerMenuItem.TOPS));
		mDriver.await(() -> true);
		ViewPager pager = MainShellJobTest.content(main).getView().findViewById(R.id.pager);

		// the songs page: the server's top songs in rank order
		mDriver.await(() -> titles(main).size() > 6);
		// The await above required more than six titles, so subList(0, 7) cannot go out of range
		// here.
		assertEquals(List.of("Wired", "Morning Walk", "Golden Hour", "Late Train", "Paper Boats", "Rooftops", "Glass River"),
				titles(main).subList(0, 7));
		// Item 1 of the pager is the second tab, whose titles are album names.
		pager.setCurrentItem(1);
		mDriver.await(() -> titles(main).containsAll(List.of("First Light", "Low Voltage", "Day One", "Blue Hours")));

		// the genre filter: Rock only
		pager.setCurrentItem(0);
		shadowOf(main).clickMenuItem(R.id.menu_filter_tops);
		mDriver.await(() -> true);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView genres = dialog.getListView();
		mDriver.await(() -> true);
		// Stays -1 unless a genre row reads exactly Rock; with more than one match the last one
		// wins.
		int rock = -1;
		for (int i = 0; i < genres.getAdapter().getCount(); i++) {
			if ("Rock".equals(genres.getAdapter().getItem(i))) {
				rock = i;
			}
		}
		shadowOf(genres).performItemClick(rock);
		// equals, not contains: the filtered list must hold just these two songs.
		mDriver.await(() -> titles(main).equals(List.of("Wired", "Cold Engines")));
		assertEquals(main.getString(R.string.tops) + " - Rock", main.getSupportActionBar().getTitle());
	}

	/**
	 * "See all" on the home's top songs opens the charts as a page of its own (back arrow, back goes home), for the
	 * genre chosen before; the filter offers that genre checked, and "all" lists the general charts again.
	 */
	@Test
	public void seeAllFromHomeKeepsTheChosenGenreUntilAllIsChosen() throws Exception {
		mDriver.login("ana", "muzica123");
		// Set before the activity opens, so the home's top songs are already for jazz.
		Utils.setTopGenre("jazz");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		RecyclerView home = main.findViewById(R.id.fw_rv_content);
		// the genres the drawer asks for at start
		mDriver.await(() -> AppDriver.texts(home).contains(main.getString(R.string.discover_tops_title)) && DatabaseHelper.getGenreTitleById("jazz") != null);
		KeywordPlaylistsJobTest.seeAll(mDriver, home, main.getString(R.string.discover_tops_title));
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// A locked-closed drawer shows that the charts opened as a page of their own rather than
		// as a drawer section.
		assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
		mDriver.await(() -> titles(main).equals(List.of("Late Train", "Smoke and Brass")));
		assertEquals(main.getString(R.string.tops) + " - Jazz", main.getSupportActionBar().getTitle());

		shadowOf(main).clickMenuItem(R.id.menu_filter_tops);
		mDriver.await(() -> true);
		ListView genres = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("Jazz", genres.getAdapter().getItem(genres.getCheckedItemPosition()));
		shadowOf(genres).performItemClick(0); // all genres
		// Checking the first title as well as the size keeps the wait from ending on the two-song
		// jazz list.
		mDriver.await(() -> titles(main).size() > 6 && titles(main).get(0).equals("Wired"));
		assertEquals(main.getString(R.string.tops), main.getSupportActionBar().getTitle());

		main.onBackPressed();
		mDriver.await(() -> MainShellJobTest.content(main) instanceof WhatsNewFragment);
		assertTrue(MainShellJobTest.content(main).isVisible());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
		assertEquals(main.getString(R.string.discover), main.getSupportActionBar().getTitle());
	}

	/** The song, album or artist titles shown on the current page of the tabbed screen. */
	static List<String> titles(MainActivity main) {
		ViewPager pager = MainShellJobTest.content(main).getView().findViewById(R.id.pager);
		// FragmentPagerAdapter tags each page's fragment as android:switcher: plus the pager id
		// and the item position, so this finds the fragment of the shown tab.
		android.support.v4.app.Fragment page = MainShellJobTest.content(main).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
		List<String> titles = new ArrayList<>();
		// A page not made yet gives an empty list, which lets the callers' awaits keep polling.
		if (page != null && page.getView() != null) {
			titles(page.getView(), titles);
		}
		return titles;
	}

	private static void titles(View view, List<String> titles) {
		// A matched title view is added without looking inside it, and other groups are walked
		// only when visible, so titles in hidden sections are left out; titles come in depth-first
		// order of the view tree.
		if (view.getId() == R.id.song_tv_title || view.getId() == R.id.grid_tv_title || view.getId() == R.id.playlist_tv_title) {
			titles.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				titles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
