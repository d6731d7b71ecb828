/*
 * Opens the main activity for a logged-in user and checks the Discover home against the stub
 * server's data. The tests cover the sections the home lists, choosing and clearing a keyword
 * along with the stored choice, and a launch intent carrying a link that opens a page over the
 * home. Each test uses its own driver instance and closes every opened activity afterwards.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;

/** Job 7: the Discover home is filled from the server. A tall screen lays out every section. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class DiscoverJobTest {

	private final AppDriver mDriver = new AppDriver();

	@Test
	public void homeShowsBannersKeywordsPlaylistsTopSongsAlbumsAndRadios() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		View home = main.findViewById(R.id.fw_rv_content);
		// The tall screen lets every one of these sections be laid out, so all of their texts can
		// be found together.
		mDriver.await(() -> AppDriver.texts(home).containsAll(List.of("New from Luna Vale", "Chill", "Calm Mornings",
				"Wired", "First Light", "Pop Radio")));
		// with nothing queued, the first banner that can play (the live radio) starts
		assertTrue(Quicklist.getInstance().isPublicStream());
	}

	/** A keyword narrows the playlists; tapping it again goes back to the recommended ones. The choice is kept. */
	@Test
	public void aKeywordIsChosenAndCleared() throws Exception {
		mDriver.login("ana", "muzica123");
		MainActivity main = (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		RecyclerView home = main.findViewById(R.id.fw_rv_content);
		mDriver.await(() -> AppDriver.texts(home).containsAll(List.of("Travel", "Calm Mornings")));
		TextView travel = KeywordPlaylistsJobTest.find(home, R.id.irk_tv_text, "Travel");
		travel.performClick();
		// The heading now names Travel and the recommended Calm Mornings is gone, so the keyword's
		// playlists have replaced the recommended ones.
		mDriver.await(() -> AppDriver.texts(home).contains(main.getString(R.string.discover_playlists_title, "Travel")) && !AppDriver.texts(home).contains("Calm Mornings"));
		assertTrue(travel.isActivated());
		// The choice is stored under the keyword's id, k2, not under its label.
		assertEquals("k2", UserUtils.getSelectedKeyword());

		travel.performClick();
		// The second tap brings both recommended playlists back and drops the Travel heading.
		mDriver.await(() -> AppDriver.texts(home).containsAll(List.of("Calm Mornings", "Road Trip"))
				&& !AppDriver.texts(home).contains(main.getString(R.string.discover_playlists_title, "Travel")));
		assertFalse(travel.isActivated());
		assertEquals("", UserUtils.getSelectedKeyword());
	}

	/** Opened for a link, the link's page opens over the home; back shows the home. */
	@Test
	public void aLinkOpensItsPageOverTheHome() throws Exception {
		mDriver.login("ana", "muzica123");
		// link_type and link_id are the extras that ask the activity to open album b3.
		Intent link = new Intent(AppDriver.app(), MainActivity.class).putExtra("link_type", "album").putExtra("link_id", "b3");
		MainActivity main = (MainActivity) AppDriver.open(link);
		mDriver.await(() -> MainShellJobTest.content(main) instanceof AlbumFragment);
		assertEquals("b3", MainShellJobTest.content(main).getArguments().getString("album_id"));
		main.onBackPressed();
		View home = main.findViewById(R.id.fw_rv_content);
		mDriver.await(() -> AppDriver.texts(home).contains("New from Luna Vale"));
		// Back reaches the home itself, with its Discover title.
		assertEquals(main.getString(R.string.discover), main.getSupportActionBar().getTitle());
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
