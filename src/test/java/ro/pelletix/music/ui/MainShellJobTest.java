/*
 * Robolectric tests drive MainActivity's drawer as a logged-in stub-server user and check which
 * rows the drawer lists, which row is checked, which fragment fills the content frame and which
 * activities get started. Each test logs in through the shared driver, opens the activity, acts,
 * and lets the driver's await run before asserting. The helpers read the drawer's adapter, click
 * rows by their place among DrawerMenuItem entries, and drain the queue of started activities. The
 * second test changes a stub user's brand and puts it back in a finally block, and @After closes
 * the opened activities.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.BrowserActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.SettingsActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.ui.radio.RadioActivity;
import server.StubServer;

import static ro.pelletix.music.ui.adapters.DrawerMenuItem.*;

/** Job 6: the main shell; the drawer's rows switch the content of MainActivity, by the brand's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class MainShellJobTest {

	/**
	 * Shared by open and click, so both wait through the same driver after each action.
	 */
	private final AppDriver mDriver = new AppDriver();

	@Test
	public void drawerRowsSwitchTheContent() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = open();
		ListView menu = main.findViewById(R.id.menu_lv);
		// rows() keeps only DrawerMenuItem entries, so any other adapter items do not appear in
		// this expected order.
		assertEquals(List.of(OFFLINE, LISTEN_NOW, RADIO, DISCOVER, RECOMMENDED, TOPS, YOUR_PELLETIX, MY_MUSIC, SETTINGS,
				VOUCHER, FEEDBACK), rows(menu));
		assertTrue(content(main) instanceof WhatsNewFragment);
		// a first launch without full on-demand listening goes to the radios
		assertEquals(List.of(RadioActivity.class.getName()), started(main));
		// RADIO is checked although the content is WhatsNewFragment, matching the start of
		// RadioActivity just asserted.
		assertEquals(RADIO, checked(menu));

		click(menu, TOPS);
		// The same argument key tells the two list rows apart: TOPS gives 0 and RECOMMENDED gives
		// 1.
		assertEquals(0, content(main).getArguments().getInt("fragment_type"));
		assertEquals(TOPS, checked(menu));
		click(menu, RECOMMENDED);
		assertEquals(1, content(main).getArguments().getInt("fragment_type"));
		click(menu, MY_MUSIC);
		assertTrue(content(main) instanceof PlaylistsFragment);
		// Switching rows leaves no back stack entries, so the content is replaced rather than
		// stacked.
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

		// rows that open another screen leave the content and the checked row as they were
		click(menu, SETTINGS);
		click(menu, VOUCHER);
		// started() drains the queue, so this holds exactly what the two clicks started, in click
		// order.
		assertEquals(List.of(SettingsActivity.class.getName(), BrowserActivity.class.getName()), started(main));
		assertTrue(content(main) instanceof PlaylistsFragment);
		assertEquals(MY_MUSIC, checked(menu));
		// Unlike SETTINGS and VOUCHER, RADIO both starts another screen and becomes the checked
		// row.
		click(menu, RADIO);
		assertEquals(List.of(RadioActivity.class.getName()), started(main));
		assertEquals(RADIO, checked(menu));
		click(menu, DISCOVER);
		assertTrue(content(main) instanceof WhatsNewFragment);
	}

	@Test
	public void otherBrandsHaveNoRadioOrRecommendedRows() throws Exception {
		AppDriver.pointAtServer();
		// The brand is set on the stub user before login; the finally block restores "pelletix" so
		// the change does not outlast this test.
		StubServer.store().users.get("mihai").addProperty("brand", "vodafone");
		try {
			mDriver.login("mihai", "radio456");
			MainActivity main = open();
			ListView menu = main.findViewById(R.id.menu_lv);
			assertEquals(List.of(OFFLINE, LISTEN_NOW, DISCOVER, TOPS, YOUR_PELLETIX, MY_MUSIC, SETTINGS, VOUCHER, FEEDBACK),
					rows(menu));
			// With this brand no RadioActivity is started on launch, and DISCOVER is checked
			// instead.
			assertEquals(List.of(), started(main));
			assertEquals(DISCOVER, checked(menu));
			click(menu, TOPS);
			assertEquals(TOPS, checked(menu));
			assertEquals(0, content(main).getArguments().getInt("fragment_type"));
		} finally {
			StubServer.store().users.get("mihai").addProperty("brand", "pelletix");
		}
	}

	/**
	 * What an intent asks of the main screen: a linked page, a link kept from before the login (Branch) opened once,
	 * a playback error told; without a session the app starts over.
	 */
	@Test
	public void intentsOpenLinksAndNotices() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = open(new Intent(AppDriver.app(), MainActivity.class).putExtra("link_type", "playlist")
				.putExtra("link_id", "p1").putExtra("error_playback", true));
		// The linked playlist page is waited for rather than asserted at once after open returns.
		mDriver.await(() -> content(main) instanceof PlaylistFragment);
		assertEquals("p1", content(main).getArguments().getString("playlist_id"));
		assertEquals(1, ShadowToast.shownToastCount()); // the playback error

		// Stored link params are read by the next launch; the asserts below show they are cleared
		// after one use, so a third launch falls back to WhatsNewFragment.
		UserUtils.setBranchIOParams("{\"kind\":\"artist\",\"id\":\"a3\"}");
		MainActivity linked = open(new Intent(AppDriver.app(), MainActivity.class));
		mDriver.await(() -> content(linked) instanceof ArtistFragment);
		assertEquals("a3", content(linked).getArguments().getString("artist_id"));
		assertNull(UserUtils.getBranchIOParams());
		assertTrue(content(open(new Intent(AppDriver.app(), MainActivity.class))) instanceof WhatsNewFragment);

		// Without an auth token the activity finishes during onCreate and starts StartActivity.
		UserUtils.setAuthToken(null);
		// created only: an activity that finishes in onCreate is not started or resumed
		MainActivity loggedOut = org.robolectric.Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(loggedOut.isFinishing());
		List<String> after = started(loggedOut);
		assertEquals(StartActivity.class.getName(), after.get(after.size() - 1));
	}

	private MainActivity open() throws Exception {
		return open(new Intent(AppDriver.app(), MainActivity.class));
	}

	/**
	 * The await with a condition already true gives the driver's wait step one pass before the
	 * activity is handed back.
	 */
	private MainActivity open(Intent intent) throws Exception {
		MainActivity main = (MainActivity) AppDriver.open(intent);
		mDriver.await(() -> true);
		return main;
	}

	/**
	 * Positions in the returned list count only DrawerMenuItem entries, and click() uses those
	 * positions.
	 */
	static List<DrawerMenuItem> rows(ListView menu) {
		List<DrawerMenuItem> rows = new ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) instanceof DrawerMenuItem) {
				rows.add((DrawerMenuItem) menu.getAdapter().getItem(i));
			}
		}
		return rows;
	}

	static DrawerMenuItem checked(ListView menu) {
		return (DrawerMenuItem) menu.getAdapter().getItem(menu.getCheckedItemPosition());
	}

	void click(ListView menu, DrawerMenuItem row) throws Exception {
		shadowOf(menu).performItemClick(rows(menu).indexOf(row));
		mDriver.await(() -> true);
	}

	static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The activities started since the last call, oldest first. */
	static List<String> started(MainActivity main) {
		List<String> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
			// Inserting each at index 0 reverses the order in which the shadow hands the intents
			// out.
			started.add(0, intent.getComponent().getClassName());
		}
		// remove(Object) drops only the first occurrence, so a second start of MainActivity would
		// stay in the list.
		started.remove(MainActivity.class.getName()); // the login's own start of the main screen
		return started;
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
