/*
 * Checks two actions of a song row's overflow menu. On an album page it adds the song to the
 * playing queue and opens the song's artist. On an own playlist it removes the song both on the
 * stub server and from the shown list.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertArrayEquals;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.phone.MainActivity;

/** Job 17: a song's context menu queues the song, opens its artist and takes it out of an own playlist. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void aSongMenuQueuesTheSongAndOpensItsArtist() throws Exception {
		AppDriver driver = new AppDriver();
		// The player service is bound here because the test plays an album before queuing a song.
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456", true);
		AlbumJobTest.openAlbum(driver, main, "Blue Hours");
		LibraryScreens.settle(driver);
		main.findViewById(R.id.fpd_play_b).performClick();
		main.onBackPressed();
		ListView album = AlbumJobTest.openAlbum(driver, main, "Low Voltage");
		LibraryScreens.settle(driver);

		// Cold Engines is known only from this album page.
		LibraryScreens.clickInRow(album, 3, R.id.song_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.add_to_quick);
		// Playing Blue Hours queued its two songs, so the added song makes three and comes after
		// them.
		driver.await(() -> Quicklist.getInstance().getSize() == 3);
		assertArrayEquals(new String[]{"s6", "s7", "s5"}, Quicklist.getInstance().getQueue());

		LibraryScreens.clickInRow(album, 2, R.id.song_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.artist_page);
		driver.await(() -> main.getSupportFragmentManager().findFragmentByTag("a2") instanceof ArtistFragment);
	}

	@Test
	public void aSongIsRemovedFromAnOwnPlaylistFromItsMenu() throws Exception {
		// A nanoTime suffix gives the playlist an id and title that no other run has used.
		String id = "p" + System.nanoTime();
		JsonObject mine = LibraryScreens.addServerPlaylist("mihai", id, "Edit " + id, "s1", "s3", "s11");
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		LibraryScreens.openOwnPlaylist(driver, main, "Edit " + id);
		ListView list = PlaylistJobTest.playlistPage(driver, main, 4);

		LibraryScreens.clickInRow(list, 2, R.id.song_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.remove_from_pls);
		// mine is the object put in the stub store, so the server's removal shows in it directly;
		// s3 is the song titled Paper Boats.
		driver.await(() -> mine.get("entries").toString().equals("[\"s1\",\"s11\"]")
				&& !LibraryScreens.hasRow(LibraryScreens.rows(list), "Paper Boats"));
	}
}
