/*
 * Robolectric tests add songs to playlists through the chooser dialogs opened from an album's
 * menu, a song's overflow menu or an album card on an artist page. Each test waits until the stub
 * server's playlist holds the expected entries array in its exact order, and two of them then
 * check the song count My music shows for that playlist. Titles and ids carry System.nanoTime() so
 * that lookups by title find only the playlist made in this run.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.phone.MainActivity;

/** Job 15: songs go into an own playlist, or into a new one, through the playlist chooser. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistChooserJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void anAlbumIsSavedIntoANewPlaylistNamedInTheChooserAndMyMusicCountsItsSongs() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		AlbumJobTest.openAlbum(driver, main, "First Light");
		LibraryScreens.settle(driver);
		String title = "Light " + System.nanoTime();

		shadowOf(main).clickMenuItem(R.id.menu_album_save_as_playlist);
		// Idling the main looper lets the dialog opened by the menu item appear before it is
		// answered.
		shadowOf(Looper.getMainLooper()).idle();
		// In both tests choice 0 followed by a typed title makes a new playlist with that title.
		LibraryScreens.chooseInDialog(0);
		LibraryScreens.answerDialog(title);
		JsonObject created = driver.await(() -> LibraryScreens.serverPlaylist("mihai", title));
		// The new playlist keeps the album's song order: s1, s2, s12.
		assertEquals("[\"s1\",\"s2\",\"s12\"]", created.get("entries").toString());
		ListView myMusic = LibraryScreens.myMusic(driver, main, 0);
		List<String> row = driver.await(() -> LibraryScreens.rows(myMusic).stream()
				.filter(r -> r.contains(title)).findFirst().orElse(null));
		// The My music row shows the title and the plural text for three songs.
		assertEquals(Arrays.asList(title, main.getResources().getQuantityString(R.plurals.songs, 3, 3)), row);
	}

	@Test
	public void songsAreAddedFromTheirMenusToANewPlaylistMadeFromASongsMenu() throws Exception {
		String title = "Songs " + System.nanoTime();
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		ListView album = AlbumJobTest.openAlbum(driver, main, "First Light");
		LibraryScreens.settle(driver);

		// Glass River (s2) is added first, so the final entries start with s2, then s1 from row 2
		// and s12 from row 4.
		LibraryScreens.clickInRow(album, 3, R.id.song_btn_overflow); // Glass River
		LibraryScreens.chooseMenuItem(R.string.add_to_pls);
		LibraryScreens.chooseInDialog(0);
		LibraryScreens.answerDialog(title);
		JsonObject mine = driver.await(() -> LibraryScreens.serverPlaylist("mihai", title));
		LibraryScreens.settle(driver);
		// Morning Walk, then Second Light, which is known only from this album page
		for (int row : new int[]{2, 4}) {
			// Computed before the click, so the await below waits for exactly one more entry; for
			// example 1 entry gives a target of 2.
			int songs = mine.getAsJsonArray("entries").size() + 1;
			LibraryScreens.clickInRow(album, row, R.id.song_btn_overflow);
			LibraryScreens.chooseMenuItem(R.string.add_to_pls);
			// The playlist now exists, so it is chosen by title instead of making a new one.
			LibraryScreens.chooseInDialog(title);
			driver.await(() -> mine.getAsJsonArray("entries").size() == songs);
		}
		assertEquals("[\"s2\",\"s1\",\"s12\"]", mine.get("entries").toString());
		ListView myMusic = LibraryScreens.myMusic(driver, main, 0);
		assertEquals(Arrays.asList(title, main.getResources().getQuantityString(R.plurals.songs, 3, 3)),
				driver.await(() -> LibraryScreens.rows(myMusic).stream().filter(r -> r.contains(title)).findFirst().orElse(null)));
		LibraryScreens.openOwnPlaylist(driver, main, title);
		PlaylistJobTest.playlistPage(driver, main, 4);
	}

	@Test
	public void anAlbumWhoseSongsAreNotStoredYetIsAddedFromItsCardMenu() throws Exception {
		String id = "p" + System.nanoTime();
		JsonObject mine = LibraryScreens.addServerPlaylist("mihai", id, "Albums " + id, "s1");
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		ListView artist = ArtistJobTest.openArtist(driver, main, "Day One"); // Dora Sun
		// The card is the row whose only text is the album title.
		int card = LibraryScreens.rows(artist).indexOf(Arrays.asList("Day One"));

		LibraryScreens.clickInRow(artist, card, R.id.iaa_overflow_ib);
		LibraryScreens.chooseMenuItem(R.string.add_to_pls);
		LibraryScreens.settle(driver);
		LibraryScreens.chooseInDialog("Albums " + id);
		// The album's songs s8 and s9 are appended after the playlist's existing s1.
		driver.await(() -> mine.get("entries").toString().equals("[\"s1\",\"s8\",\"s9\"]"));
	}
}
