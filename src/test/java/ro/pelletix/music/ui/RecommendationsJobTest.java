/*
 * Signs a user in, opens the main screen and picks Recommended from the drawer menu, whose content
 * fragment holds a four-page pager. The first test walks the pages in turn and matches each page's
 * titles against an expected list, then opens the first recommended playlist. The second test
 * makes the same trip with the server failing and checks that pages 0 and 3 reach their empty
 * state. Each test gets its own AppDriver, and the activities are closed after it.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.BrokenServer;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;

/** Job 10: the recommendations for the user: songs, albums, artists and playlists, from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class RecommendationsJobTest {

	/**
	 * JUnit makes a new instance for each test, so no driver is shared between tests.
	 */
	private final AppDriver mDriver = new AppDriver();

	@Test
	public void recommendedPagesListTheServersRecommendations() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		// A wait that is satisfied at once, used here only to let queued work run before the
		// drawer is read.
		mDriver.await(() -> true);
		ListView menu = main.findViewById(R.id.menu_lv);
		// The drawer row is chosen by the index of RECOMMENDED among the menu's rows, not by a
		// fixed position.
		shadowOf(menu).performItemClick(MainShellJobTest.rows(menu).indexOf(DrawerMenuItem.RECOMMENDED));
		mDriver.await(() -> true);
		assertEquals(main.getString(R.string.recommended), main.getSupportActionBar().getTitle());
		ViewPager pager = MainShellJobTest.content(main).getView().findViewById(R.id.pager);
		// Four pages, in the order of the expected lists below: songs, albums, artists and
		// playlists.
		assertEquals(4, pager.getAdapter().getCount());

		List<List<String>> expected = List.of(
				List.of("Glass River", "Smoke and Brass", "Sea Salt", "Bright Days", "Second Light"),
				List.of("Blue Hours", "Summer Songs", "Paper Boats"),
				List.of("Marin Trio", "Dora Sun"),
				List.of("Road Trip", "Calm Mornings"));
		for (int page = 0; page < 4; page++) {
			pager.setCurrentItem(page);
			List<String> titles = expected.get(page);
			// Each page must show its titles exactly, order included.
			mDriver.await(() -> ChartsJobTest.titles(main).equals(titles));
		}
		// a recommended playlist opens as a page of its own
		android.widget.GridView playlists = ((ro.pelletix.music.ui.widgets.extra.LoadMoreGridView) MainShellJobTest.content(main)
				.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3").getView()
				.findViewById(R.id.grid_loadmore)).getGridView();
		shadowOf(playlists).performItemClick(0);
		mDriver.await(() -> MainShellJobTest.content(main) instanceof PlaylistFragment);
		// The first card, Road Trip, has to open as the page for id p2.
		assertEquals("p2", MainShellJobTest.content(main).getArguments().getString("playlist_id"));
	}

	/** With the server failing, each page stops its spinner and says there is nothing, instead of loading for ever. */
	@Test
	public void aFailingServerLeavesEmptyPagesNotSpinners() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		mDriver.await(() -> true);
		// Try-with-resources closes the broken server when the block ends, even after a failed
		// assertion.
		try (BrokenServer broken = new BrokenServer(false)) {
			ListView menu = main.findViewById(R.id.menu_lv);
			shadowOf(menu).performItemClick(MainShellJobTest.rows(menu).indexOf(DrawerMenuItem.RECOMMENDED));
			mDriver.await(() -> MainShellJobTest.content(main) instanceof TabbedFragment);
			ViewPager pager = MainShellJobTest.content(main).getView().findViewById(R.id.pager);
			for (int page : new int[] {0, 3}) {
				pager.setCurrentItem(page);
				// Each page's view is found through its pager tag; the wait ends once empty_iv
				// shows and empty is hidden.
				mDriver.await(() -> {
					View shown = MainShellJobTest.content(main).getChildFragmentManager()
							.findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
					return shown.findViewById(R.id.empty_iv).getVisibility() == View.VISIBLE
							&& shown.findViewById(R.id.empty).getVisibility() != View.VISIBLE;
				});
			}
			// At least two calls were recorded, matching the two pages visited.
			assertTrue(broken.methods("Recommendation.enumerate").size() >= 2);
		}
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
