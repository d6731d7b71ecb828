package ro.pelletix.music.ui.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.app.Dialog;
import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.PopupOffer;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.service.PlayerService;
import server.StubServer;

/** Jobs 21, 22 and 26: the radio hub plays artist, genre, live and mood radios from the server, with the plan's ads and skips. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {

	private static final List<String> POP = Arrays.asList("s1", "s2", "s12", "s3", "s10", "s11", "s8", "s9");
	private static final List<String> JAZZ = Arrays.asList("s6", "s7");
	private static final List<String> ROCK = Arrays.asList("s4", "s5");

	private final AppDriver driver = new AppDriver();
	private MainActivity mMain;

	/** Signs in and opens the radio hub from the main screen's drawer. */
	private RadioActivity openHub(String user, String password) throws Exception {
		MainActivity main = mMain = signedInMain(driver, user, password);
		driver.await(() -> Quicklist.getInstance().getQueue().length > 0); // the home's first link, put in the player's bar
		ListView menu = main.findViewById(R.id.menu_lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) == DrawerMenuItem.RADIO) {
				menu.performItemClick(null, i, 0);
			}
		}
		return (RadioActivity) AppDriver.open(shadowOf(main).getNextStartedActivity());
	}

	/** Waits for a row with this title under the screen's view, then taps the row's view with the given id. */
	private void tap(android.app.Activity screen, int id, String title) throws Exception {
		View row = driver.await(() -> find(screen.getWindow().getDecorView(), id, title));
		row.performClick();
	}

	private static View find(View view, int id, String title) {
		if (view.getId() == id && find(view, 0, title) != null) {
			return view;
		}
		if (id == 0 && view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), id, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a genre radio where it shows: its row lies below the hub's carousels, so the grid is scrolled to it first. */
	private void tapGenre(RadioActivity hub, String title) throws Exception {
		GridView genres = hub.findViewById(R.id.lv_genres_radio);
		int position = driver.await(() -> {
			for (int i = 0; i < genres.getAdapter().getCount(); i++) {
				View row = genres.getAdapter().getView(i, null, genres);
				if (row != null && find(row, R.id.genres_radio_item, title) != null) {
					return i;
				}
			}
			return null;
		});
		genres.setSelection(position);
		AppDriver.tap(awaitRunning(driver, () -> find(genres, R.id.genres_radio_item, title)));
	}

	/** Waits until the player plays one of the songs and returns it. */
	private String awaitPlayingOneOf(List<String> songs) throws Exception {
		return awaitRunning(driver, () -> PlayerController.getInstance().isPlaying()
				&& songs.contains(PlayerController.getInstance().getCurrentPlayable()) ? PlayerController.getInstance().getCurrentPlayable() : null);
	}

	/** The popups of the ad kind shown so far. */
	private static long adsShown() {
		return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof PopupDialog).count();
	}

	@Test
	public void aGenreRadioGoesOnAfterASkipAnAdAndASongsEnd() throws Exception {
		RadioActivity hub = openHub("ana", "muzica123");
		tapGenre(hub, "Pop Radio");
		String first = awaitPlayingOneOf(POP);
		assertTrue(Quicklist.getInstance().isRadioPlaying());
		assertEquals("r1", PlayerController.getInstance().getRadioKey());
		synchronized (StubServer.store()) {
			assertEquals("r1", StubServer.store().users.get("ana").getAsJsonArray("radios_recent").get(0).getAsString());
		}

		// A skip plays the radio's next song.
		hub.findViewById(R.id.player_handle_next).performClick();
		String second = awaitPlayingOneOf(POP.stream().filter(song -> !song.equals(first)).collect(Collectors.toList()));

		// The free plan's third song comes after an ad, one for the turn; its offers can be chosen.
		hub.findViewById(R.id.player_handle_next).performClick();
		Dialog ad = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		ad.findViewById(R.id.tv_get_offer).performClick();
		Dialog offers = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupOffer
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		offers.findViewById(R.id.tv_get_offer).performClick();
		driver.await(() -> hub.getString(R.string.billing_service_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		offers.findViewById(R.id.btn_close).performClick();
		driver.await(() -> !offers.isShowing());
		awaitRunning(driver, () -> ad.findViewById(R.id.btn_close).isShown());
		ad.findViewById(R.id.btn_close).performClick();
		String third = awaitPlayingOneOf(POP.stream().filter(song -> !song.equals(second)).collect(Collectors.toList()));
		assertEquals(1, adsShown());

		// At a song's end the radio plays its next one.
		PlayerController.getInstance().seekTo(PlayerController.getInstance().getDuration() - 500);
		awaitPlayingOneOf(POP.stream().filter(song -> !song.equals(third)).collect(Collectors.toList()));
		assertEquals(1, adsShown());
	}

	@Test
	public void withASongsCoverUnderThePlayerBarTheGenresCanStillBeTapped() throws Exception {
		RadioActivity hub = openHub("mihai", "radio456");
		tapGenre(hub, "Rock Radio");
		awaitPlayingOneOf(ROCK);
		View bar = hub.findViewById(R.id.player_background_container);
		awaitRunning(driver, () -> bar.getBackground() instanceof BitmapDrawable); // the blurred cover
		tapGenre(hub, "Jazz Radio");
		awaitPlayingOneOf(JAZZ);
	}

	@Test
	public void backFromAMoodPageTheHubListsItsRadiosAgain() throws Exception {
		RadioActivity hub = openHub("mihai", "radio456");
		GridView hubList = hub.findViewById(R.id.lv_genres_radio);
		AppDriver.tap(awaitRunning(driver, () -> { // the grid scrolled until the mood shows whole
			View mood = find(hubList, R.id.mood_view, "Energetic");
			int[] at = new int[2];
			int[] grid = new int[2];
			hubList.getLocationInWindow(grid);
			if (mood != null) {
				mood.getLocationInWindow(at);
				if (at[1] >= grid[1] && at[1] + mood.getHeight() <= grid[1] + hubList.getHeight()) {
					return mood;
				}
			}
			hubList.scrollListBy(hubList.getHeight() / 3);
			return null;
		}));
		awaitRunning(driver, () -> find(hub.getWindow().getDecorView(), R.id.mood_radio_view, "Rock Radio"));
		hub.onBackPressed();
		awaitRunning(driver, () -> find(hub.getWindow().getDecorView(), R.id.live_radio_view, "Pelletix Live"));
		tapGenre(hub, "Jazz Radio");
		awaitPlayingOneOf(JAZZ);
	}

	@Test
	public void theLiveRadioPlaysItsStream() throws Exception {
		RadioActivity hub = openHub("mihai", "radio456");
		tap(hub, R.id.live_radio_view, "Pelletix Live");
		awaitRunning(driver, () -> PlayerController.getInstance().isPlaying());
		assertTrue(Quicklist.getInstance().isPublicStream());
		assertEquals("r4", PlayerController.getInstance().getCurrentPlayable());
		// A live stream has no next song: the notification offers none.
		PlayerService service = driver.bind(PlayerService.class);
		Notification shown = driver.await(() -> shadowOf(service).getLastForegroundNotification());
		assertEquals(View.GONE, shown.contentView.apply(AppDriver.app(), null).findViewById(R.id.npc_next_ib).getVisibility());
	}

	@Test
	public void anArtistRadioPlaysTheArtistAndRelatedOnes() throws Exception {
		RadioActivity hub = openHub("mihai", "radio456");
		tap(hub, R.id.live_radio_view, "Marin Trio Radio");
		awaitPlayingOneOf(Arrays.asList("s6", "s7", "s4", "s5"));
		assertEquals("r6", PlayerController.getInstance().getRadioKey());
	}

	@Test
	public void aMoodRadiosBackLinkOpensItsMood() throws Exception {
		RadioActivity hub = openHub("ana", "muzica123");
		tap(hub, R.id.mood_view, "Relaxed");
		tap(hub, R.id.mood_radio_view, "Jazz Radio");
		awaitPlayingOneOf(JAZZ);
		assertEquals("r3", PlayerController.getInstance().getRadioKey());

		// On the main screen, the player's title leads back to the mood's radios.
		mMain.findViewById(R.id.sp_title).performClick();
		RadioActivity moodPage = (RadioActivity) AppDriver.open(shadowOf(mMain).getNextStartedActivity());
		driver.await(() -> find(moodPage.getWindow().getDecorView(), R.id.mood_radio_view, "Pop Radio"));
	}

	@Test
	public void aFreeUserSkipsSixRadioSongsAnHour() throws Exception {
		RadioActivity hub = openHub("mihai", "radio456");
		tapGenre(hub, "Rock Radio");
		String first = awaitPlayingOneOf(ROCK);

		// A seventh skip within the hour is refused with the plan's popup; the song plays on.
		UserUtils.saveRadioSkipsPerformed(System.currentTimeMillis() - 1000, 6);
		PlayerController.getInstance().next();
		Dialog popup = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		popup.findViewById(R.id.btn_close).performClick();
		awaitRunning(driver, () -> PlayerController.getInstance().isPlaying());
		assertEquals(first, PlayerController.getInstance().getCurrentPlayable());
		assertEquals(6, UserUtils.getRadioSkipsPerformed());

		// An hour after the first of them the count starts again.
		UserUtils.saveRadioSkipsPerformed(System.currentTimeMillis() - 3600 * 1000, 6);
		PlayerController.getInstance().next();
		awaitPlayingOneOf(Collections.singletonList(ROCK.get(1 - ROCK.indexOf(first))));
		assertEquals(1, UserUtils.getRadioSkipsPerformed());
	}

	@Test
	public void withNoGenreRadiosTheHubStillShowsThePersonalAndLiveRadios() throws Exception {
		AppDriver.pointAtServer();
		Map<String, JsonObject> radios = StubServer.store().radios;
		Map<String, JsonObject> seeded;
		synchronized (StubServer.store()) {
			seeded = new LinkedHashMap<>(radios);
			radios.values().removeIf(radio -> "radionext".equals(radio.get("class").getAsString()));
		}
		try {
			RadioActivity hub = openHub("mihai", "radio456");
			View screen = hub.getWindow().getDecorView();
			// The genres' section is hidden once the server twice gave none.
			View genresHeader = driver.await(() -> hub.findViewById(R.id.tv_radio_genres_header));
			View live = awaitRunning(driver, () -> genresHeader.getVisibility() == View.GONE
					? find(screen, R.id.live_radio_view, "Pelletix Live") : null);
			View personal = awaitRunning(driver, () -> find(screen, R.id.personal_radio_view, "Your Radio"));
			assertTrue(live.isShown());
			assertTrue(personal.isShown());
		} finally {
			// The queue the home put in the player's bar would stay on the app's bus into the next test, and
			// clearing it on that test's plan change would bind the player before the test does.
			Quicklist.clearInstance();
			synchronized (StubServer.store()) {
				radios.clear();
				radios.putAll(seeded);
			}
		}
	}

	/**
	 * A mood the server no longer lists leaves the hub at its next pull to refresh. A pull fetches the moods again
	 * only once the hub found none (else once a day), so the hub first opens while the server lists none.
	 * Native graphics with real draws: the pull's spinner hands the refresh on at the end of its drawn animation.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMoodTheServerDropsLeavesTheHubAtItsNextPull() throws Exception {
		AppDriver.pointAtServer();
		JsonObject seed = StubServer.store().seed;
		JsonArray moods;
		synchronized (StubServer.store()) {
			moods = seed.getAsJsonArray("moods");
			seed.add("moods", new JsonArray());
		}
		ShadowView.setUseRealDrawTraversals(true);
		try {
			RadioActivity hub = openHub("mihai", "radio456");
			View screen = hub.getWindow().getDecorView();
			View moodsHeader = driver.await(() -> hub.findViewById(R.id.radio_mood_header));
			awaitRunning(driver, () -> moodsHeader.getVisibility() == View.GONE); // the server twice gave none

			synchronized (StubServer.store()) {
				seed.add("moods", moods);
			}
			pullToRefresh(hub);
			awaitRunning(driver, () -> find(screen, R.id.mood_view, "Relaxed") != null && find(screen, R.id.mood_view, "Energetic") != null);

			synchronized (StubServer.store()) {
				JsonArray left = moods.deepCopy();
				left.remove(1); // m2, Energetic
				seed.add("moods", left);
			}
			pullToRefresh(hub);
			awaitRunning(driver, () -> find(screen, R.id.mood_view, "Relaxed") != null && find(screen, R.id.mood_view, "Energetic") == null);
		} finally {
			ShadowView.setUseRealDrawTraversals(false);
			Quicklist.clearInstance(); // as in withNoGenreRadiosTheHubStillShowsThePersonalAndLiveRadios
			synchronized (StubServer.store()) {
				seed.add("moods", moods);
			}
		}
	}

	/** A finger pulls the hub's list down from its top and lets go; waits until the hub took the refresh. */
	private void pullToRefresh(RadioActivity hub) throws Exception {
		View list = hub.findViewById(R.id.lv_genres_radio);
		int[] at = new int[2];
		list.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int step = 0; step <= 15; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 15 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, at[0] + 100, at[1] + 20 + step * 20, 0));
		}
		SwipeRefreshLayout pull = hub.findViewById(R.id.swipe_container);
		assertTrue(pull.isRefreshing());
		awaitRunning(driver, () -> !pull.isRefreshing());
	}
}
