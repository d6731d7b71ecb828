package ro.pelletix.music.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.phone.MainActivity;
import server.StubServer;

/** Job 12: an artist page shows the artist's top songs, albums and similar artists, plays and saves the top songs. */
@RunWith(RobolectricTestRunner.class)
public class ArtistJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void anArtistShowsTopSongsAlbumsAndSimilarArtistsAndPlaysTheTopSongs() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		ListView list = openArtist(driver, main, "First Light"); // Luna Vale

		// the top songs may come after the similar artists
		List<List<String>> rows = driver.await(() -> LibraryScreens.rows(list).contains(Arrays.asList("Paper Boats", "Luna Vale"))
				? LibraryScreens.rows(list) : null);
		assertEquals(Arrays.asList("Morning Walk", "Luna Vale"), rows.get(2));
		assertEquals(Arrays.asList("Paper Boats", "Luna Vale"), rows.get(3));
		assertTrue(LibraryScreens.hasRow(rows, "First Light"));
		assertTrue(LibraryScreens.hasRow(rows, "Dora Sun", "Northern Static"));
		View similar = LibraryScreens.row(list, rows.indexOf(Arrays.asList(main.getString(R.string.section_similar_artists))) + 1);
		LibraryScreens.checkSimilarCards(similar);
		main.findViewById(R.id.fpd_play_b).performClick();
		assertArrayEquals(new String[]{"s1", "s3", "s2", "s12"}, Quicklist.getInstance().getQueue());

		// a similar artist is favoured from its card's menu
		LibraryScreens.settle(driver);
		AppDriver.tap(similar.findViewById(R.id.ils_card1_container).findViewById(R.id.iaa_overflow_ib));
		driver.await(() -> MainActivity.popup.isShowing());
		LibraryScreens.chooseMenuItem(R.string.add_to_fav);
		driver.await(() -> String.valueOf(StubServer.store().users.get("ana").get("favorites_artist")).equals("[\"a2\"]")); // Northern Static

		// opened again, and left before its cover has come
		main.onBackPressed();
		PausedExecutorService covers = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(covers);
		LibraryScreens.homeCard(driver, main, "First Light").findViewById(R.id.irp_ib_overflow).performClick();
		LibraryScreens.chooseMenuItem(R.string.artist_page);
		main.onBackPressed();
		ShadowPausedAsyncTask.overrideExecutor(null);
		covers.runAll();
		LibraryScreens.settle(driver);
		assertTrue(MainShellJobTest.content(main) instanceof WhatsNewFragment);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the cover for real
	public void leftForwardBeforeItsCoverTheArtistPageShowsAgainOnBack() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		ListView luna = openArtist(driver, main, "First Light");
		PausedExecutorService covers = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(covers);
		ListView northern = tapFirstSimilarArtist(driver, main, luna); // its cover is held
		tapFirstSimilarArtist(driver, main, northern);
		ShadowPausedAsyncTask.overrideExecutor(null);
		covers.runAll();
		LibraryScreens.settle(driver);
		main.onBackPressed();
		driver.await(() -> "Northern Static".equals(((TextView) main.findViewById(R.id.fpd_entity_title)).getText().toString()));
	}

	/** Taps the first card of an artist page's similar artists and waits for that artist's page to list its own. */
	private static ListView tapFirstSimilarArtist(AppDriver driver, MainActivity main, ListView list) throws Exception {
		String similar = main.getString(R.string.section_similar_artists);
		View row = LibraryScreens.row(list, LibraryScreens.rows(list).indexOf(Arrays.asList(similar)) + 1);
		AppDriver.tap(row.findViewById(R.id.ils_card1_container));
		return driver.await(() -> {
			ListView l = main.findViewById(R.id.fpd_contents_lv);
			return l != null && l != list && LibraryScreens.rows(l).contains(Arrays.asList(similar)) ? l : null;
		});
	}

	@Test
	public void theSaveButtonCopiesTheTopSongsToAnOwnPlaylist() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		openArtist(driver, main, "Blue Hours"); // Marin Trio
		LibraryScreens.settle(driver);
		main.findViewById(R.id.fpd_save_ib).performClick();

		JsonObject saved = driver.await(() -> LibraryScreens.serverPlaylist("mihai", "Top melodii - Marin Trio"));
		assertEquals("[\"s6\",\"s7\"]", saved.get("entries").toString());
	}

	/**
	 * Opens the page of the artist of the album with the title on the Discover home, from the album card's menu, and
	 * waits until the artist's songs, albums and similar artists have come from the server.
	 */
	static ListView openArtist(AppDriver driver, MainActivity main, String album) throws Exception {
		LibraryScreens.homeCard(driver, main, album).findViewById(R.id.irp_ib_overflow).performClick();
		LibraryScreens.chooseMenuItem(R.string.artist_page);
		return driver.await(() -> {
			ListView l = main.findViewById(R.id.fpd_contents_lv);
			return l != null && LibraryScreens.rows(l).contains(Arrays.asList(main.getString(R.string.section_similar_artists)))
					? l : null;
		});
	}
}
