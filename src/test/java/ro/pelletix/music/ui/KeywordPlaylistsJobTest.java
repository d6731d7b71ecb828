/*
 * Walks from the Discover home's "see all" buttons to a keyword's playlists and to the home
 * albums. It also checks that a keyword's playlists load page by page as the grid is scrolled.
 * find() searches a view tree depth-first for a text view with a given id and text. seeAll() uses
 * it to tap the more button of the home row whose heading matches. The paging test seeds the stub
 * store with extra playlists and removes them at the end.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.retrofit.Playlist;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.zongaplayer.Playing;
import server.StubServer;

/** Job 8: a keyword's playlists and the home albums, opened from the Discover home's "see all". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class KeywordPlaylistsJobTest {

	private final AppDriver mDriver = new AppDriver();

	@Test
	public void aKeywordsPlaylistsAndTheHomeAlbumsOpenFromDiscover() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		RecyclerView home = main.findViewById(R.id.fw_rv_content);
		mDriver.await(() -> AppDriver.texts(home).containsAll(List.of("Travel", "Calm Mornings", "First Light")));

		// the "Travel" keyword: its playlists on the home, then all of them
		View travel = find(home, R.id.irk_tv_text, "Travel");
		travel.performClick();
		mDriver.await(() -> AppDriver.texts(home).contains(main.getString(R.string.discover_playlists_title, "Travel")) && !AppDriver.texts(home).contains("Calm Mornings"));
		assertTrue(AppDriver.texts(home).contains("Road Trip"));
		// seeAll taps the more button of the section now titled for Travel, which opens the
		// keyword page as the content.
		seeAll(mDriver, home, main.getString(R.string.discover_playlists_title, "Travel"));
		KeywordPlaylistsFragment keyword = (KeywordPlaylistsFragment) MainShellJobTest.content(main);
		assertEquals("k2", keyword.getArguments().getString(KeywordPlaylistsFragment.KEY_KEYWORD));
		AdapterView<?> grid = keyword.getView().findViewById(R.id.grid_loadmore);
		mDriver.await(() -> AppDriver.texts(grid).contains("Road Trip"));
		// Travel has just one playlist, so the page lists exactly one card.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(main.getString(R.string.discover_playlists_title, "Travel"), main.getSupportActionBar().getTitle());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		mDriver.await(() -> true);
		assertTrue(MainShellJobTest.content(main) instanceof PlaylistFragment);
		assertEquals("p2", MainShellJobTest.content(main).getArguments().getString("playlist_id"));

		// back to the home, the albums' "see all"
		main.onBackPressed();
		// The first back leaves the playlist page, and the second leaves the keyword page.
		main.onBackPressed();
		mDriver.await(() -> MainShellJobTest.content(main) instanceof WhatsNewFragment);
		// Looked up again rather than reusing home, since the home's view can be rebuilt when its
		// fragment comes back.
		RecyclerView home2 = main.findViewById(R.id.fw_rv_content);
		mDriver.await(() -> AppDriver.texts(home2).contains(main.getString(R.string.new_albums)));
		seeAll(mDriver, home2, main.getString(R.string.new_albums));
		HomeAlbumsFragment albums = (HomeAlbumsFragment) MainShellJobTest.content(main);
		mDriver.await(() -> AppDriver.texts(albums.getView()).containsAll(
				List.of("First Light", "Low Voltage", "Blue Hours", "Day One")));
		// a finger drags the grid up once more at its end, and lets go
		View albumsGrid = albums.getView().findViewById(R.id.grid_loadmore);
		int[] at = new int[2];
		albumsGrid.getLocationInWindow(at);
		long now = android.os.SystemClock.uptimeMillis();
		for (int step = 0; step <= 10; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Eleven events 20 ms apart: down at step 0, moves in between, up at step 10. The
			// finger stays 100 px in from the grid's left and goes from 300 to 100 px below its
			// top, a 200 px upward drag. The events are sent to the root view so they go through
			// normal touch dispatch.
			albumsGrid.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, at[0] + 100, at[1] + 300 - step * 20, 0));
		}
		AppDriver.tap(find(albums.getView(), R.id.grid_tv_title, "Low Voltage"));
		Playing.awaitRunning(mDriver, () -> MainShellJobTest.content(main) instanceof AlbumFragment);
		assertEquals("b3", MainShellJobTest.content(main).getArguments().getString("album_id"));
	}

	/** A keyword with more playlists than a page: scrolling to the end brings the rest, none left out. */
	@Test
	public void aKeywordsPlaylistsComeInPages() throws Exception {
		mDriver.login("ana", "muzica123");
		List<String> added = new ArrayList<>();
		try {
			// Sixty copies of p1, focus0 to focus59, are tagged only with k3, which is more than
			// the first page of at least 50 holds.
			for (int i = 0; i < 60; i++) {
				JsonObject playlist = StubServer.store().playlists.get("p1").deepCopy();
				playlist.addProperty("identifier", "focus" + i);
				playlist.addProperty("title", "Focus " + i);
				playlist.add("keywords", new JsonParser().parse("[\"k3\"]"));
				StubServer.store().playlists.put("focus" + i, playlist);
				added.add("focus" + i);
			}
			MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
			KeywordPlaylistsFragment focus = new KeywordPlaylistsFragment();
			Bundle args = new Bundle();
			args.putString(KeywordPlaylistsFragment.KEY_KEYWORD, "k3");
			focus.setArguments(args);
			main.switchContent(focus, false, false, true, "keyword");
			mDriver.await(() -> focus.getView() != null);
			AbsListView grid = focus.getView().findViewById(R.id.grid_loadmore);
			// The first page is in once at least 50 playlists are listed.
			mDriver.await(() -> grid.getAdapter().getCount() >= 50);
			// Selecting the last item scrolls the grid to its end, which is what asks for the next
			// page.
			grid.setSelection(grid.getAdapter().getCount() - 1);
			// 61 is the 60 copies plus the one other k3 playlist already in the store.
			mDriver.await(() -> grid.getAdapter().getCount() == 61);
			List<String> ids = new ArrayList<>();
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				ids.add(((Playlist) grid.getAdapter().getItem(i)).getIdentifier());
			}
			// A set of 61 distinct identifiers shows that no playlist was listed twice across
			// pages.
			assertEquals(61, new java.util.HashSet<>(ids).size());
		} finally {
			// Runs even when an assertion fails, so the copies don't stay in the stub store.
			StubServer.store().playlists.keySet().removeAll(added);
		}
	}

	static <T extends View> T find(View root, int id, String text) {
		// A view with the id must be a TextView or the cast fails; contentEquals compares the text
		// with any CharSequence.
		if (root.getId() == id && text.contentEquals(((TextView) root).getText())) {
			@SuppressWarnings("unchecked")
			T found = (T) root;
			return found;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				// Depth-first: the first match in child order is returned, and null when there is
				// none.
				T found = find(((android.view.ViewGroup) root).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the "see all" button of the home section with the given heading. */
	static void seeAll(AppDriver driver, RecyclerView home, String heading) throws Exception {
		// Only the rows the RecyclerView has laid out are searched, so the section must be on
		// screen; the tall screen qualifier allows for that.
		for (int i = 0; i < home.getChildCount(); i++) {
			View row = home.getChildAt(i);
			if (find(row, R.id.irhb_tv_title, heading) != null) {
				row.findViewById(R.id.irhb_btn_more).performClick();
				driver.await(() -> true);
				return;
			}
		}
		throw new AssertionError("no section " + heading);
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
