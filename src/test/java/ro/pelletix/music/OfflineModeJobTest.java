/*
 * Checks the drawer's offline switch: what offline mode lets the drawer open and how going back
 * online behaves. Helpers find the fragment in the content frame and the drawer's own adapter, and
 * tap a row by the position that adapter gives for an item. Offline mode is stored in shared
 * preferences, so it is switched off after each test.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.MenuFragment;
import ro.pelletix.music.ui.PlaylistsFragment;
import ro.pelletix.music.ui.TabbedFragment;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.SettingsActivity;
import ro.pelletix.music.util.UserUtils;

import server.StubServer;

/** Job 24: the drawer's offline switch, and what offline mode allows. */
@RunWith(RobolectricTestRunner.class)
public class OfflineModeJobTest {

	/**
	 * A new instance per test method, so each test has its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	/**
	 * The fragment shown in the main content frame, or null if none is attached yet.
	 */
	private static Fragment page(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are added,
	 * so the drawer's adapter is taken from the wrapper; without a header this cast would fail.
	 */
	private static MenuFragment.DrawerMenuAdapter rows(MainActivity main) {
		ListView menu = main.findViewById(R.id.menu_lv);
		return (MenuFragment.DrawerMenuAdapter) ((HeaderViewListAdapter) menu.getAdapter()).getWrappedAdapter();
	}

	/** Taps the drawer row of the item. */
	static void tap(MainActivity main, DrawerMenuItem item) {
		((ListView) main.findViewById(R.id.menu_lv)).performItemClick(null, rows(main).getItemPosition(item), 0);
	}

	/**
	 * Switched back here because the flag persists in preferences and would start the next test
	 * offline.
	 */
	@After
	public void backOnline() {
		UserUtils.setUserOfflineMode(false);
		AppDriver.closeActivities();
	}

	/**
	 * Checking the switch sends the main screen to its playlists page; the wait makes sure that
	 * happened before the flag is checked.
	 */
	private MainActivity goOffline(MainActivity main) throws Exception {
		((SwitchCompat) main.findViewById(R.id.ilmo_switch)).setChecked(true);
		driver.await(() -> page(main) instanceof PlaylistsFragment);
		assertTrue(UserUtils.isOfflineMode());
		return main;
	}

	/** Offline, only My music and Settings open; another row asks to go back online first. */
	@Test
	public void offlineSwitchRestrictsTheDrawer() throws Exception {
		MainActivity main = goOffline(DownloadJobTest.start(driver, "ana", "muzica123"));
		// The mode must also be written to the user preferences, not only held in memory.
		assertTrue(main.getSharedPreferences(UserUtils.USER_PREFS, Context.MODE_PRIVATE)
				.getBoolean(UserUtils.USER_IS_OFFLINE_MODE, false));

		tap(main, DrawerMenuItem.TOPS);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// Declining going back online must leave both the page and the mode unchanged.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Lets the work the dismissal queued run before the checks below.
		driver.await(() -> true);
		assertTrue(page(main) instanceof PlaylistsFragment);
		assertTrue(UserUtils.isOfflineMode());

		tap(main, DrawerMenuItem.SETTINGS);
		// Settings is one of the rows that opens while offline, without asking first.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A playlist renamed offline reaches the server once back online; confirming a row while offline goes back
	 * online and opens that row, also for a brand whose drawer has no radio rows.
	 */
	@Test
	public void backOnlineOpensTheChosenRowAndSendsOfflineEdits() throws Exception {
		// Called before the stub's store is changed, since the rest of the test reads and writes
		// it.
		AppDriver.pointAtServer();
		// The stub's store is shared by all tests, so this brand change is undone in the finally
		// block.
		StubServer.store().users.get("mihai").addProperty("brand", "vodafone");
		try {
			DownloadJobTest.start(driver, "mihai", "radio456");
			driver.await(() -> "vodafone".equals(UserUtils.getBrand()));
			// A fresh main screen is opened so its drawer is built for the new brand.
			MainActivity main = goOffline((MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class)));
			// Nine rows in this brand's drawer, against a count that includes radio rows
			// otherwise.
			assertEquals(9, rows(main).getCount()); // no radio rows
			SyncServiceHelper.trySyncPlaylistRename("p4", "Jazz Nights offline");
			driver.await(() -> true);
			// While offline the rename must stay on the device; the server still has the old
			// title.
			assertEquals("Jazz Nights", StubServer.store().playlists.get("p4").get("title").getAsString());

			tap(main, DrawerMenuItem.TOPS);
			// Confirming goes back online and opens the tapped row's page.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			driver.await(() -> page(main) instanceof TabbedFragment);
			assertFalse(UserUtils.isOfflineMode());
			// The rename made offline is sent once the app is online again.
			driver.await(() -> "Jazz Nights offline".equals(
					StubServer.store().playlists.get("p4").get("title").getAsString()));
		} finally {
			// Restores the shared store so later tests see the usual brand and title.
			StubServer.store().users.get("mihai").addProperty("brand", "pelletix");
			StubServer.store().playlists.get("p4").addProperty("title", "Jazz Nights");
		}
	}
}
