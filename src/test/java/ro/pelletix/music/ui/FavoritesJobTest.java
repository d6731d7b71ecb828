/*
 * Favours a song from an album page's menu, then unfavours it from the favourites list in My
 * music. Each time it checks the stub server's user record and the shown rows, and the local
 * database too when favouring.
 */
package ro.pelletix.music.ui;


import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import server.StubServer;

/** Job 16: a song is favoured from its menu, listed among the favourites and unfavoured there. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void aFavouredSongIsListedInFavouritesAndUnfavouredThere() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		// This is the stub store's own user object, so the server's changes to favorites_song can
		// be read from it while waiting.
		JsonObject mihai = StubServer.store().users.get("mihai");
		ListView album = AlbumJobTest.openAlbum(driver, main, "First Light");
		LibraryScreens.settle(driver);

		// Row 3 of First Light is s2, Glass River, the song later found in the favourites.
		LibraryScreens.clickInRow(album, 3, R.id.song_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.add_to_fav);
		driver.await(() -> String.valueOf(mihai.get("favorites_song")).contains("\"s2\"")
				&& DatabaseHelper.isEntityInFavorite("s2", "song"));

		main.onBackPressed();
		MyMusicJobTest.openMyMusic(driver, main, 0);
		main.findViewById(R.id.content_playlists_favorites).performClick();
		GridView songs = driver.await(() -> {
			// Only a shown grid whose adapter is a SongsCursorAdapter counts, and only once it
			// lists Glass River.
			GridView g = LibraryScreens.grid(main.findViewById(R.id.content_frame), SongsCursorAdapter.class);
			return g != null && LibraryScreens.hasRow(LibraryScreens.rows(g), "Glass River") ? g : null;
		});
		LibraryScreens.settle(driver);
		// The row is found by title and artist, since the favourites may hold other songs before
		// it.
		int row = LibraryScreens.rows(songs).indexOf(Arrays.asList("Glass River", "Luna Vale"));
		LibraryScreens.clickInRow(songs, row, R.id.song_btn_overflow);
		LibraryScreens.chooseMenuItem(R.string.quicklist_context_unfavorite);
		driver.await(() -> !String.valueOf(mihai.get("favorites_song")).contains("\"s2\"")
				&& !LibraryScreens.hasRow(LibraryScreens.rows(songs), "Glass River"));
	}
}
