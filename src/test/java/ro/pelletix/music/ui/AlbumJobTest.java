/*
 * Drives MainActivity's album page under Robolectric against the stub server. Albums are opened
 * from their home cards, or from the similar-album cards on another album's page. The tests check
 * the song rows and play order, favouring from the menu and from a card, leaving the page for the
 * drawer, and saving the album as a playlist. The helpers open an album, wait until its page shows
 * the right title with more than three rows, and find a similar-album card by title.
 * openSummerSongs chains them, since the home does not list Summer Songs and it is reached through
 * Day One's similar albums.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import server.StubServer;

/** Job 11: an album page fills from the server, plays the album from its first track, is favoured and saved as a playlist. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void anAlbumShowsItsSongsAndPlaysThemInTrackOrder() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		ListView list = openAlbum(driver, main, "First Light");

		assertEquals("First Light", ((TextView) main.findViewById(R.id.fpd_entity_title)).getText().toString());
		List<List<String>> rows = LibraryScreens.rows(list);
		// The song rows start at index 2, in track order, each row giving the title and then the
		// artist.
		assertEquals(Arrays.asList("Morning Walk", "Luna Vale"), rows.get(2));
		assertEquals(Arrays.asList("Glass River", "Luna Vale"), rows.get(3));
		assertEquals(Arrays.asList("Second Light", "Luna Vale"), rows.get(4));
		main.findViewById(R.id.fpd_play_b).performClick();
		// Play must queue the album's songs in the order shown: s1, s2, s12.
		assertArrayEquals(new String[]{"s1", "s2", "s12"}, Quicklist.getInstance().getQueue());
	}

	@Test
	public void theFavouriteMenuItemMarksTheAlbumHereAndOnTheServerAndShowsItOnReturn() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		openAlbum(driver, main, "Blue Hours");
		shadowOf(main).clickMenuItem(R.id.menu_album_favorite);
		// Favouring must reach both the local database and the server's store, where b4 comes
		// first in favorites_album.
		driver.await(() -> DatabaseHelper.isEntityInFavorite("b4", "album")
				&& StubServer.store().users.get("mihai").toString().contains("\"favorites_album\":[\"b4\""));

		// After going back and reopening the album, the page's menu item must now offer
		// rem_from_fav.
		main.onBackPressed();
		openAlbum(driver, main, "Blue Hours");
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(main.getString(R.string.rem_from_fav), menu.findItem(R.id.menu_album_favorite).getTitle());
	}

	@Test
	public void aSimilarAlbumIsFavouredFromItsOwnCardsMenu() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		View dayOne = card(driver, openSummerSongs(driver, main), "Day One");
		LibraryScreens.checkSimilarCards((View) dayOne.getParent());
		dayOne.findViewById(R.id.iaa_overflow_ib).performClick();
		LibraryScreens.chooseMenuItem(R.string.add_to_fav);
		// Waits until the server's favorites_album list contains b6, then returns its text. b2
		// must not be among the favourites.
		String favourites = driver.await(() -> {
			String f = StubServer.store().users.get("mihai").get("favorites_album").toString();
			return f.contains("\"b6\"") ? f : null;
		});
		assertFalse(favourites.contains("\"b2\""));
	}

	@Test
	public void anAlbumPageIsLeftAtOnceForASimilarAlbumAndForADrawerRow() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		// Tapping the Day One card leaves Summer Songs for that album. The drawer's MY_MUSIC row
		// is then clicked at its index in the drawer list, and the content frame must turn to a
		// PlaylistsFragment.
		card(driver, openSummerSongs(driver, main), "Day One").performClick();
		ListView menu = main.findViewById(R.id.menu_lv);
		shadowOf(menu).performItemClick(MainShellJobTest.rows(menu).indexOf(DrawerMenuItem.MY_MUSIC));
		driver.await(() -> MainShellJobTest.content(main) instanceof PlaylistsFragment);
	}

	@Test
	public void theSaveButtonCopiesTheAlbumToAnOwnPlaylistAndOpensIt() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		openAlbum(driver, main, "Day One");
		LibraryScreens.settle(driver);
		main.findViewById(R.id.fpd_save_ib).performClick();

		// The saved playlist is named album, dash, artist, here "Day One - Dora Sun". It holds the
		// album's songs s8 and s9 in order.
		JsonObject saved = driver.await(() -> LibraryScreens.serverPlaylist("mihai", "Day One - Dora Sun"));
		assertEquals("[\"s8\",\"s9\"]", saved.get("entries").toString());
		// The page that opens uses a list view id different from the album page's. It counts as
		// ready once it has three rows, and row 1 holds the first song.
		ListView page = driver.await(() -> {
			ListView l = main.findViewById(R.id.fpd_contents_dslv);
			return l != null && l.getAdapter().getCount() == 3 ? l : null;
		});
		assertEquals(Arrays.asList("Golden Hour", "Dora Sun"), LibraryScreens.rows(page).get(1));
		String subtitle = ((TextView) main.findViewById(R.id.fpd_entity_subtitle)).getText().toString();
		// The subtitle must begin with the playlist provider prefix, followed by the owner's name.
		assertTrue(subtitle, subtitle.startsWith(main.getString(R.string.playlist_provider_prefix) + " Mihai Ionescu · "));
		main.onBackPressed();
		// Back on the album page, the save label must now read saved_as_playlist.
		driver.await(() -> main.getString(R.string.saved_as_playlist)
				.equals(((TextView) main.findViewById(R.id.save_tv)).getText().toString()));
	}

	/** The card showing the title among an album page's similar albums (those of Summer Songs), once they are shown. */
	static View card(AppDriver driver, ListView list, String title) throws Exception {
		// Before any card is sought, the first wait holds until hasRow accepts the rows for the
		// similar albums First Light, Day One and Paper Boats.
		driver.await(() -> LibraryScreens.hasRow(LibraryScreens.rows(list), "First Light", "Day One", "Paper Boats"));
		return driver.await(() -> similarCard(list, title));
	}

	/** The card showing the title among an album page's similar albums, or null. */
	private static View similarCard(ListView list, String title) {
		// A row that lists the title may hold up to four cards. Each card container is checked
		// through its title view, and a container missing from the row is skipped. Null when no
		// card matches, so await keeps waiting.
		List<List<String>> rows = LibraryScreens.rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (!rows.get(i).contains(title)) {
				continue;
			}
			View row = LibraryScreens.row(list, i);
			for (int id : new int[]{R.id.ils_card1_container, R.id.ils_card2_container, R.id.ils_card3_container, R.id.ils_card4_container}) {
				View card = row.findViewById(id);
				if (card != null && title.equals(((TextView) card.findViewById(R.id.iaa_title_tv)).getText().toString())) {
					return card;
				}
			}
		}
		return null;
	}

	/** Opens the album by its card on the Discover home and waits for its songs. */
	static ListView openAlbum(AppDriver driver, MainActivity main, String title) throws Exception {
		// homeCard finds the card on the Discover home, and albumPage then waits for the page that
		// opens.
		LibraryScreens.homeCard(driver, main, title).performClick();
		return albumPage(driver, main, title);
	}

	/** Opens Summer Songs, which the home does not list, by its card among the similar albums of Day One. */
	static ListView openSummerSongs(AppDriver driver, MainActivity main) throws Exception {
		ListView dayOne = openAlbum(driver, main, "Day One");
		// similarCard gives null until the card appears, so await holds until Day One's similar
		// albums are shown.
		driver.await(() -> similarCard(dayOne, "Summer Songs")).performClick();
		return albumPage(driver, main, "Summer Songs");
	}

	private static ListView albumPage(AppDriver driver, MainActivity main, String title) throws Exception {
		return driver.await(() -> {
			ListView l = main.findViewById(R.id.fpd_contents_lv);
			TextView shown = main.findViewById(R.id.fpd_entity_title);
			// A page counts as loaded only when its list has more than three rows and its title
			// view shows this title, so a previous album's page still on screen is not taken for
			// this one.
			return l != null && l.getAdapter().getCount() > 3 && shown != null && title.contentEquals(shown.getText()) ? l : null;
		});
	}
}
