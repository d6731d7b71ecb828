/*
 * Drives search on the main screen. openSearch signs in, opens an album from the home list, waits
 * for its cover and taps the toolbar's search button, then returns the search field. The tests
 * type into that field and read the top, songs and albums result lists through texts, play a song
 * hit, open the full song results and check the history list. main is set only by openSearch, so
 * openSearchScreen, which opens the search screen directly through switchContent, must run after
 * it.
 */
package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitPlaying;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.widgets.extra.LoadMoreGridView;

/** Job 19: searching the catalogue through the search service's query call on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class SearchJobTest {

	private final AppDriver driver = new AppDriver();
	private MainActivity main;

	/**
	 * Signs in through the launcher, which also fetches the search settings, opens an album the home lists and taps
	 * the toolbar's search button.
	 */
	private EditText openSearch() throws Exception {
		// Climbs from the title text up to its card container, so the click reaches the card's own
		// listener.
		main = signedInMain(driver, "ana", "muzica123");
		RecyclerView home = main.findViewById(R.id.fw_rv_content);
		View album = driver.await(() -> KeywordPlaylistsJobTest.find(home, R.id.irp_tv_title, "First Light"));
		while (album.getId() != R.id.irp_card_container) {
			album = (View) album.getParent();
		}
		album.performClick();
		// the user waits for the album page to show its cover
		ImageView header = driver.await(() -> main.findViewById(R.id.fpd_background_top_iv));
		// Keeps the first drawable, so the wait below ends only when the cover replaces it.
		Drawable placeholder = header.getDrawable();
		awaitRunning(driver, () -> header.getDrawable() != placeholder); // the cover loader answers on the app's clock
		return searchFromToolbar(R.id.search_album);
	}

	private EditText openSearchScreen() throws Exception {
		main.switchContent(SearchFragment.newInstance("/playlist/"), false, false, "search_fragment_tag");
		return driver.await(() -> main.findViewById(R.id.content_search_et));
	}

	/** Taps the toolbar's search button once the page shown has put it there, and waits for the search field. */
	private EditText searchFromToolbar(int button) throws Exception {
		// The page adds its search item after it shows, so the menu and the item are both awaited
		// before the click.
		driver.await(() -> shadowOf(main).getOptionsMenu() != null && shadowOf(main).getOptionsMenu().findItem(button) != null);
		shadowOf(main).clickMenuItem(button);
		return driver.await(() -> main.findViewById(R.id.content_search_et));
	}

	/** The texts of a list's rows, taken from the given view of each row. */
	private static List<String> texts(ViewGroup list, int id) {
		List<String> texts = new ArrayList<>();
		// Only rows laid out as children are read, so a row the screen does not reach is left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The texts a view shows. */
	private static String shown(View view) {
		// Any TextView gives its text in brackets, a group joins its children's texts in order,
		// and any other view gives nothing; a row with a title and an artist yields "[Morning
		// Walk][Luna Vale]".
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	@Test
	public void typedTextShowsTheCataloguesHitsAndATappedSongPlays() throws Exception {
		openSearch().setText("Luna Vale");
		RecyclerView songs = main.findViewById(R.id.content_search_songs_rv);
		driver.await(() -> songs.getChildCount() == 4);
		assertEquals(Arrays.asList("Morning Walk", "Glass River", "Second Light", "Paper Boats"), texts(songs, R.id.song_tv_title));
		assertEquals(Arrays.asList("Luna Vale"), texts(main.findViewById(R.id.content_search_top_rv), R.id.top_result_tv_title));
		assertEquals(Arrays.asList("First Light", "Paper Boats"), texts(main.findViewById(R.id.content_search_albums_rv), R.id.irp_tv_title));

		// Child 1 is Glass River, which is s2.
		songs.getChildAt(1).performClick();
		awaitPlaying(driver, "s2");
		// The queue holds the four song hits in the order listed: Morning Walk s1, Glass River s2,
		// Second Light s12, Paper Boats s3.
		assertEquals(Arrays.asList("s1", "s2", "s12", "s3"), Arrays.asList(Quicklist.getInstance().getQueue()));

		// "See all" opens the typed results, from the server's search by type.
		main.findViewById(R.id.content_search_songs_more).performClick();
		GridView all = driver.await(() -> {
			LoadMoreGridView tab = main.findViewById(R.id.grid_loadmore);
			return tab != null && tab.getGridView().getAdapter() != null && tab.getGridView().getAdapter().getCount() > 0 ? tab.getGridView() : null;
		});
		List<String> rows = new ArrayList<>();
		// Rows come from the adapter rather than from the grid's children, so rows off screen
		// count as well.
		for (int i = 0; i < all.getAdapter().getCount(); i++) {
			rows.add(shown(all.getAdapter().getView(i, null, all)));
		}
		assertEquals(Arrays.asList("[Morning Walk][Luna Vale]", "[Glass River][Luna Vale]", "[Second Light][Luna Vale]",
				"[Paper Boats][Luna Vale]"), rows);
	}

	@Test
	public void anAnswerToEarlierTextIsDropped() throws Exception {
		EditText field = openSearch();
		field.setText("luna");
		// The field is cleared before the answer for "luna" can arrive.
		field.setText("");
		RecyclerView songs = main.findViewById(R.id.content_search_songs_rv);
		// A real sleep lets the server's answer arrive, and the wait that follows lets the app
		// handle it; the cleared field must still show no songs and show the history.
		Thread.sleep(1500); // time for the answer to "luna"
		driver.await(() -> true);
		assertEquals(0, songs.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_search_history).getVisibility());
		field.setText("light");
		RecyclerView top = main.findViewById(R.id.content_search_top_rv);
		driver.await(() -> top.getChildCount() == 1);
		assertEquals(Arrays.asList("Second Light"), texts(top, R.id.top_result_tv_title));
		assertEquals(Arrays.asList("First Light"), texts(main.findViewById(R.id.content_search_albums_rv), R.id.irp_tv_title));
		// "light" fills the top and albums results but hides the songs section.
		assertEquals(View.GONE, main.findViewById(R.id.content_search_songs).getVisibility());
	}

	@Test
	public void anOpenedResultIsRememberedForAnEmptyField() throws Exception {
		openSearch().setText("luna");
		RecyclerView top = main.findViewById(R.id.content_search_top_rv);
		driver.await(() -> top.getChildCount() == 1);
		top.getChildAt(0).performClick(); // opens the artist's page

		EditText field = openSearchScreen();
		assertEquals(View.VISIBLE, main.findViewById(R.id.content_search_history).getVisibility());
		ListView history = main.findViewById(R.id.content_search_history_lv);
		// The one opened result leaves exactly one history entry.
		assertEquals(1, history.getAdapter().getCount());
		// Choosing that entry puts its text back in the field, and the search runs again.
		history.performItemClick(null, 0, 0);
		assertEquals("luna", field.getText().toString());
		driver.await(() -> top.getChildCount() == 1);
	}
}
