/*
 * Robolectric tests log a user in, open My music through the drawer, and compare its rows with the
 * stub server's playlist store. Actions go through the rows' overflow menus or SyncServiceHelper,
 * and each test waits until both the server store and the list show the change. Row 0 of
 * LibraryScreens.rows is never taken as a playlist: rowOf starts at 1, and the first test skips it
 * as well. Playlists are created with nanoTime-based ids so each run finds only its own.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.zongaplayer.Playing;
import server.StubServer;

/** Job 14: My music lists the own and the followed playlists and manages them from their menus. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void myMusicListsOwnAndFollowedPlaylistsAndOpensThem() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		List<String> expected = new ArrayList<>();
		for (JsonObject playlist : StubServer.store().playlists.values()) {
			// The follower check matches the quoted name inside the array's JSON text, so a
			// follower such as "anastasia" does not count as "ana".
			if ("ana".equals(playlist.get("username").getAsString()) || playlist.get("followers").toString().contains("\"ana\"")) {
				expected.add(playlist.get("title").getAsString());
			}
		}
		ListView list = openMyMusic(driver, main, expected.size());

		List<String> shown = new ArrayList<>();
		// Skips row 0 and takes as many rows as playlists are expected; containsAll checks
		// presence only, not order.
		for (List<String> row : LibraryScreens.rows(list).subList(1, expected.size() + 1)) {
			shown.add(row.get(0));
		}
		assertTrue(shown + " vs " + expected, shown.containsAll(expected));
		// Child 1 is the first playlist row, whose title is shown.get(0), the title the player
		// view is then expected to show.
		AppDriver.tap(list.getChildAt(1));
		Playing.awaitRunning(driver, () -> main.findViewById(R.id.fpd_entity_title) != null
				&& shown.get(0).equals(((TextView) main.findViewById(R.id.fpd_entity_title)).getText().toString()));
	}

	@Test
	public void aFollowedPlaylistIsUnfollowedFromItsMenu() throws Exception {
		AppDriver.pointAtServer();
		JsonObject p2 = StubServer.store().playlists.get("p2");
		// Adds mihai as a follower of p2 before login, holding the store's monitor during the
		// change.
		synchronized (StubServer.store()) {
			p2.getAsJsonArray("followers").add("mihai");
		}
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		ListView list = openMyMusic(driver, main, 0);
		int row = rowOf(list, "Road Trip");

		AppDriver.tap(LibraryScreens.row(list, row).findViewById(R.id.playlist_btn_overflow));
		driver.await(() -> true);
		// A followed playlist's menu has no remove entry; only unfollow is offered.
		assertFalse(LibraryScreens.menuItems().contains(main.getString(R.string.remove_pls)));
		LibraryScreens.chooseMenuItem(R.string.unfollow_pls);
		driver.await(() -> !p2.get("followers").toString().contains("mihai") && rowOf(list, "Road Trip") < 0);
	}

	@Test
	public void anOwnPlaylistIsRenamedMadePrivateAndDeleted() throws Exception {
		String id = "p" + System.nanoTime();
		JsonObject mine = LibraryScreens.addServerPlaylist("mihai", id, "Mix " + id, "s4", "s5");
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		ListView list = openMyMusic(driver, main, 0);

		LibraryScreens.clickInRow(list, rowOf(list, "Mix " + id), R.id.playlist_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.rename_pls);
		LibraryScreens.answerDialog("Renamed " + id);
		// rowOf(...) > 0 works as a "found" test because a match is never at row 0.
		driver.await(() -> ("Renamed " + id).equals(mine.get("title").getAsString()) && rowOf(list, "Renamed " + id) > 0);

		// Privacy is changed through SyncServiceHelper, not the menu; passing 1 leads the server
		// to store "private".
		SyncServiceHelper.trySyncPlaylistPrivacy(id, 1);
		driver.await(() -> "private".equals(mine.get("privacy").getAsString()));

		LibraryScreens.clickInRow(list, rowOf(list, "Renamed " + id), R.id.playlist_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.remove_pls);
		LibraryScreens.answerDialog(null);
		driver.await(() -> !StubServer.store().playlists.containsKey(id) && rowOf(list, "Renamed " + id) < 0);
	}

	/** Opens My music by the drawer's row and waits for at least the given number of playlists. */
	static ListView openMyMusic(AppDriver driver, MainActivity main, int playlists) throws Exception {
		// Waits for at least the given count; 0 waits only for the list itself.
		ListView list = LibraryScreens.myMusic(driver, main, playlists);
		LibraryScreens.settle(driver);
		return list;
	}

	/** The list position of the playlist with the title, or -1. */
	static int rowOf(ListView list, String title) {
		// Starts at 1, so row 0 is never matched; -1 means no row has that title in its first
		// column.
		List<List<String>> rows = LibraryScreens.rows(list);
		for (int i = 1; i < rows.size(); i++) {
			if (rows.get(i).get(0).equals(title)) {
				return i;
			}
		}
		return -1;
	}
}
