/*
 * Drives the phone main screen under Robolectric against the stub server, opening playlist pages
 * from a Discover card, from My music or by direct navigation. It checks what each page lists,
 * what it queues and plays, and what following, renaming, reordering and copying change in the
 * stub server's store and the local database. Each test builds its own AppDriver and signs in, and
 * several edit the shared store first so a page opens in a known state. The private helpers do the
 * navigation: tapHomeCard and tapRow scroll a target into a usable part of its list before tapping
 * it through the window. playlistPage waits until the page's list has exactly the expected row
 * count, where one header placeholder row comes before the songs.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.zongaplayer.Playing;
import server.StubServer;

/** Job 13: a playlist page plays, follows and unfollows, renames and reorders an own playlist, and copies the top. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobTest {

	/**
	 * Runs after each test, failed ones included, so no activity from one test stays open into the
	 * next.
	 */
	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	@Test
	public void anotherUsersPlaylistShowsItsSongsPlaysAndIsFollowedAndUnfollowed() throws Exception {
		AppDriver.pointAtServer();
		JsonObject p1 = StubServer.store().playlists.get("p1");
		// Taking the user off the followers makes the page open unfollowed, so the first click
		// below is a follow; the edit holds the store's lock.
		synchronized (StubServer.store()) {
			JsonArray followers = p1.getAsJsonArray("followers");
			followers.remove(new JsonPrimitive("mihai"));
		}
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		LibraryScreens.homeCard(driver, main, "Calm Mornings").performClick();
		// Five rows: the header placeholder and the four songs that the play button queues below.
		ListView list = playlistPage(driver, main, 5);

		assertEquals("Calm Mornings", ((TextView) main.findViewById(R.id.fpd_entity_title)).getText().toString());
		// Row 2 is the second song, because row 0 is the header placeholder.
		assertEquals(Arrays.asList("Late Train", "Marin Trio"), LibraryScreens.rows(list).get(2));
		// the cover loader hands its results on after a short delay, on the app's clock
		ro.pelletix.music.zongaplayer.Playing.awaitRunning(driver, () -> ((ImageView) main.findViewById(R.id.fpd_top_iv)).getDrawable() != null);
		main.findViewById(R.id.fpd_play_b).performClick();
		// The play button queues all four songs in the playlist's order.
		assertArrayEquals(new String[]{"s1", "s6", "s8", "s12"}, Quicklist.getInstance().getQueue());

		TextView follow = main.findViewById(R.id.follow_tv);
		assertEquals(main.getString(R.string.follow_button), follow.getText().toString());
		main.findViewById(R.id.fpd_follow_ib).performClick();
		// The label changes as soon as the button is clicked; the wait below then needs both the
		// stub server's follower list and the local database to agree.
		assertEquals(main.getString(R.string.followed), follow.getText().toString());
		// The follower check is a substring test on the array's JSON text.
		driver.await(() -> p1.get("followers").toString().contains("mihai") && DatabaseHelper.isPlaylistFollowed("p1"));

		main.findViewById(R.id.fpd_follow_ib).performClick();
		assertEquals(main.getString(R.string.follow_button), follow.getText().toString());
		driver.await(() -> !p1.get("followers").toString().contains("mihai") && !DatabaseHelper.isPlaylistFollowed("p1"));

		// a playlist made private meanwhile: the server refuses the follow, and the page shows "Follow" again
		p1.addProperty("privacy", "private");
		try {
			main.findViewById(R.id.fpd_follow_ib).performClick();
			// A refused follow still shows "followed" at first; only the server's refusal turns
			// the label back, and that is what the wait checks.
			assertEquals(main.getString(R.string.followed), follow.getText().toString());
			driver.await(() -> main.getString(R.string.follow_button).equals(follow.getText().toString())
					&& !DatabaseHelper.isPlaylistFollowed("p1"));
		} finally {
			// Restored in finally, so a failed assertion still leaves the playlist public for
			// later tests that share the store.
			p1.addProperty("privacy", "public");
		}
	}

	@Test
	public void aSongsRowTappedFirstAfterLoginPlaysThatSong() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = Playing.signedInMain(driver, "ana", "muzica123");
		tapRow(driver, syncedMyMusic(driver, main, "ana"), "Ana's Favourites");
		// Four rows: the header placeholder and the three songs named.
		tapRow(driver, Playing.awaitRunning(driver, () -> { // s1, s3, s11
			ListView l = main.findViewById(R.id.fpd_contents_dslv);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 4 ? l : null;
		}), "Bright Days");
		Playing.awaitPlaying(driver, "s11");
		assertEquals("Bright Days", ((TextView) main.findViewById(R.id.sp_handle_title)).getText().toString());
	}

	@Test
	public void backFromASongsArtistThePlaylistsSongsLieBelowItsHeaderAndPlay() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = Playing.signedInMain(driver, "mihai", "radio456");
		ListView back = backOnCalmMorningsFromMorningWalksArtist(driver, main);
		// Compares window positions: child 1, the first song row under the header placeholder,
		// must start no higher than the filter bar's bottom edge.
		int[] header = new int[2], first = new int[2];
		main.findViewById(R.id.search_filter).getLocationInWindow(header);
		back.getChildAt(1).getLocationInWindow(first);
		assertTrue(first[1] >= header[1] + main.findViewById(R.id.search_filter).getHeight());
		// Child 1 is Morning Walk, the playlist's first song, s1.
		AppDriver.tap(Playing.awaitRunning(driver, () -> back.getChildAt(1)));
		Playing.awaitPlaying(driver, "s1");
	}

	@Test
	public void backFromASongsArtistThePlaylistsFollowButtonStillFollows() throws Exception {
		AppDriver.pointAtServer();
		JsonObject p1 = StubServer.store().playlists.get("p1");
		synchronized (StubServer.store()) {
			// The same unfollowed start as the first test, so the tap made after coming Back has
			// to add the follower.
			p1.getAsJsonArray("followers").remove(new JsonPrimitive("mihai"));
		}
		AppDriver driver = new AppDriver();
		MainActivity main = Playing.signedInMain(driver, "mihai", "radio456");
		backOnCalmMorningsFromMorningWalksArtist(driver, main);
		AppDriver.tap(main.findViewById(R.id.fpd_follow_ib));
		driver.await(() -> p1.get("followers").toString().contains("mihai"));
	}

	@Test
	public void aFilteredPlaylistsOneRowTappedPlaysThatSong() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = Playing.signedInMain(driver, "mihai", "radio456");
		tapHomeCard(driver, main, "Calm Mornings");
		playlistPage(driver, main, 5);
		SearchView filter = main.findViewById(R.id.filter_text);
		// The false leaves the query unsubmitted; the list filters from the text alone.
		filter.setQuery("Golden", false);
		// Two rows remain: the header placeholder and Golden Hour.
		ListView list = playlistPage(driver, main, 2);
		tapRow(driver, list, "Golden Hour");
		Playing.awaitPlaying(driver, "s8");
		assertEquals("Golden Hour", ((TextView) main.findViewById(R.id.sp_handle_title)).getText().toString());
		// Filtering narrows the rows, but the queue still holds all four songs, with s8 third.
		assertArrayEquals(new String[]{"s1", "s6", "s8", "s12"}, Quicklist.getInstance().getQueue());
	}

	@Test
	public void theSecondCopyOfASongTappedPlaysItsOwnPlaceAndThenTheSongAfterIt() throws Exception {
		// The nanoTime suffix keeps the title and id apart from any playlist already in the shared
		// store.
		String title = "Twice " + System.nanoTime();
		// The entries are s2, s8, s2, s10, so s2 appears twice, at queue positions 0 and 2.
		LibraryScreens.addServerPlaylist("mihai", "p" + System.nanoTime(), title, "s2", "s8", "s2", "s10");
		AppDriver driver = new AppDriver();
		MainActivity main = Playing.signedInMain(driver, "mihai", "radio456");
		ListView playlists = syncedMyMusic(driver, main, "mihai");
		AppDriver.tap(Playing.awaitRunning(driver, () -> {
			// Only rows already laid out as children are searched; returning null makes the wait
			// try again.
			for (int i = 0; i < playlists.getChildCount(); i++) {
				if (AppDriver.texts(playlists.getChildAt(i)).contains(title)) {
					return playlists.getChildAt(i);
				}
			}
			return null;
		}));
		Playing.awaitRunning(driver, () -> main.findViewById(R.id.fpd_contents_dslv)); // the tap's click comes on the app's clock
		ListView page = playlistPage(driver, main, 5);
		// Position 3 counts the header placeholder as 0, then s2, s8 and s2. Placing it half way
		// down keeps it below the header.
		page.setSelectionFromTop(3, page.getHeight() / 2); // the second Glass River, clear of the header over the list
		// The wait holds off until layout is done so the child index is right. The child is
		// position 3 minus the first visible position, for example 3 − 2 = 1 when position 2 is at
		// the top.
		AppDriver.tap(Playing.awaitRunning(driver, () -> page.isLayoutRequested() ? null : page.getChildAt(3 - page.getFirstVisiblePosition())));
		Playing.awaitPlaying(driver, "s2");
		// Position 2 is the second s2 in the queue s2, s8, s2, s10; the first copy would give 0.
		assertEquals(2, Quicklist.getInstance().getCurrentPosition());
		AppDriver.tap(main.findViewById(R.id.sp_handle_next));
		// Next from position 2 reaches s10, while the first copy would have led to s8.
		Playing.awaitPlaying(driver, "s10");
	}

	/** Opens My music and lets it settle once it lists each playlist the user owns or follows, as the sync's rows may come in another order. */
	private static ListView syncedMyMusic(AppDriver driver, MainActivity main, String user) throws Exception {
		// Counts the store's playlists that the user owns or follows. Quoting the name matches a
		// whole follower element, so a name that is only part of another name does not count.
		long own = StubServer.store().playlists.values().stream().filter(playlist -> user.equals(playlist.get("username").getAsString())
				|| playlist.get("followers").toString().contains("\"" + user + "\"")).count();
		ListView playlists = LibraryScreens.myMusic(driver, main, (int) own);
		LibraryScreens.settle(driver);
		return playlists;
	}

	/** Scrolls the Discover home until the card with the title shows in its upper part, and taps it through the window. */
	/** Opens Calm Mornings from the home, then Morning Walk's artist page from its row's menu, and goes Back to the playlist. */
	private static ListView backOnCalmMorningsFromMorningWalksArtist(AppDriver driver, MainActivity main) throws Exception {
		tapHomeCard(driver, main, "Calm Mornings");
		ListView list = playlistPage(driver, main, 5);
		// Child 1 is Morning Walk's row, after the header placeholder; its overflow button opens
		// the row's popup menu.
		AppDriver.tap(list.getChildAt(1).findViewById(R.id.song_btn_overflow)); // Morning Walk
		// The popup is read from MainActivity's static field, and its list is taken only once the
		// popup is showing.
		ListView menu = driver.await(() -> MainActivity.popup != null && MainActivity.popup.isShowing() ? (ListView) MainActivity.popup.getContentView().findViewById(R.id.popup_list) : null);
		tapRow(driver, menu, main.getString(R.string.artist_page));
		// The artist page's list appearing shows that the page opened; Back then returns to the
		// playlist, which is awaited with its five rows again.
		Playing.awaitRunning(driver, () -> main.findViewById(R.id.fpd_contents_lv));
		main.onBackPressed();
		return playlistPage(driver, main, 5);
	}

	private static void tapHomeCard(AppDriver driver, MainActivity main, String title) throws Exception {
		View card = LibraryScreens.homeCard(driver, main, title);
		View home = main.findViewById(R.id.fw_rv_content);
		int[] at = new int[2], top = new int[2];
		card.getLocationInWindow(at);
		home.getLocationInWindow(top);
		// Scrolls so the card's top lands a quarter of the way down the home list. With the card
		// at 900, the list at 100 and 800 high, it scrolls 600 and the card ends at 300.
		home.scrollBy(0, at[1] - top[1] - home.getHeight() / 4);
		// Waits for the scroll's layout so the tap hits the card where it now sits.
		driver.await(() -> !home.isLayoutRequested());
		AppDriver.tap(card);
	}

	/**
	 * Scrolls the row showing the text into the lower part of a list (clear of a toolbar over it) and taps it through
	 * the window, letting the list's tap timeout pass.
	 */
	private static void tapRow(AppDriver driver, ListView list, String text) throws Exception {
		AppDriver.tap(Playing.awaitRunning(driver, () -> {
			// Each adapter position's view is built fresh to test its texts, so rows that are off
			// screen are found too.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (AppDriver.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
					// Position maps to child only in a laid-out list; the child index is i minus
					// the first visible position.
					View row = list.isLayoutRequested() ? null : list.getChildAt(i - list.getFirstVisiblePosition());
					// For a list 800 high, the row must start at 200 or lower and end by 800,
					// clear of the toolbar over the list's top.
					if (row != null && AppDriver.texts(row).contains(text) && row.getTop() >= list.getHeight() / 4 && row.getBottom() <= list.getHeight()) {
						return row;
					}
					// If the row is not usable yet, it is scrolled to the middle and the lambda
					// returns null, so the wait runs the search again.
					list.setSelectionFromTop(i, list.getHeight() / 2);
				}
			}
			return null;
		}));
	}

	@Test
	public void anOwnPlaylistIsRenamedFromTheMenuAndReorderedByDragging() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "mihai", "radio456");
		JsonObject p4 = StubServer.store().playlists.get("p4");
		String title = "Jazz Nights " + System.nanoTime();
		LibraryScreens.openOwnPlaylist(driver, main, "Jazz Nights");
		// Three rows: the header placeholder and the two songs that are swapped below.
		ListView list = playlistPage(driver, main, 3);

		shadowOf(main).clickMenuItem(R.id.menu_playlist_rename);
		LibraryScreens.answerDialog(title);
		// Waits for the new title on the stub server, then checks that the page header shows it as
		// well.
		driver.await(() -> title.equals(p4.get("title").getAsString()));
		assertEquals(title, ((TextView) main.findViewById(R.id.fpd_entity_title)).getText().toString());

		JsonArray before = p4.getAsJsonArray("entries");
		((DragSortListView.DropListener) ((DragSortListView) list).getInputAdapter()).drop(1, 2);
		// The expected entries are the two old ones in swapped order, compared as JSON text.
		driver.await(() -> p4.get("entries").toString().equals("[" + before.get(1) + "," + before.get(0) + "]"));
	}

	@Test
	public void followingTheTopSavesItAsADatedOwnPlaylist() throws Exception {
		AppDriver driver = new AppDriver();
		MainActivity main = LibraryScreens.home(driver, "ana", "muzica123");
		// no row of the app opens the top as a playlist page
		NavigationUtils.goToPlaylistPage(main, "top", "from_descopera", false);
		// Eight rows: the header placeholder and seven songs of the top.
		playlistPage(driver, main, 8);
		main.findViewById(R.id.fpd_follow_ib).performClick();

		// The expected copy is named "Top " followed by the local date in yyyy-MM-dd form.
		String title = "Top " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JsonObject copy = driver.await(() -> LibraryScreens.serverPlaylist("ana", title));
		// Gson compares the arrays by content, so the copy must hold the seed's top songs in the
		// same order.
		assertEquals(StubServer.store().seed.getAsJsonObject("tops").get("song"), copy.get("entries"));
	}

	/** Waits until the opened page shows rows (the header placeholder and the songs). */
	static ListView playlistPage(AppDriver driver, MainActivity main, int rows) throws Exception {
		// Needs an adapter with exactly the given number of rows; a page that is still partly
		// loaded keeps the wait going.
		ListView list = driver.await(() -> {
			ListView l = main.findViewById(R.id.fpd_contents_dslv);
			return l != null && l.getAdapter() != null && l.getAdapter().getCount() == rows ? l : null;
		});
		LibraryScreens.settle(driver);
		return list;
	}
}
