/*
 * Reads the user's history from the stub store and opens it in My music. It checks that the shown
 * titles follow that order and that tapping a row queues the whole history from that row.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.zongaplayer.Playing;
import server.StubServer;

/** Job 18: the listening history lists the songs the server recorded, newest first, and plays them. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void theHistoryListsTheRecordedSongsAndPlaysFromTheTappedOne() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		List<String> ids = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		// The expected order is the stored history array's, so the shown list must keep the
		// server's order.
		for (JsonElement id : StubServer.store().users.get("ana").getAsJsonArray("history")) {
			ids.add(id.getAsString());
			titles.add(StubServer.store().songs.get(id.getAsString()).get("title").getAsString());
		}
		MyMusicJobTest.openMyMusic(driver, main, 0);
		main.findViewById(R.id.content_playlists_history).performClick();
		GridView songs = driver.await(() -> {
			GridView g = LibraryScreens.grid(main.findViewById(R.id.content_frame), SongsCursorAdapter.class);
			// Waits until the grid holds one row per recorded song.
			return g != null && g.getAdapter().getCount() == ids.size() ? g : null;
		});

		List<String> shown = new ArrayList<>();
		for (List<String> row : LibraryScreens.rows(songs)) {
			shown.add(row.get(0));
		}
		assertEquals(titles, shown);
		// Child 1 is the second row, since the grid starts at its first item here.
		AppDriver.tap(songs.getChildAt(1));
		Playing.awaitRunning(driver, () -> Quicklist.getInstance().getQueue().length > 0);
		assertArrayEquals(ids.toArray(), Quicklist.getInstance().getQueue());
		// The queue is the whole history, with play starting at the tapped row, index 1.
		assertEquals(1, Quicklist.getInstance().getCurrentPosition());
	}
}
