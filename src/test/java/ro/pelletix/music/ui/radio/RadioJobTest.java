package ro.pelletix.music.ui.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.service.PlayerService;
import server.StubServer;

/** Jobs 21 and 22: the radio hub plays genre, live and mood radios from the server. */
@RunWith(RobolectricTestRunner.class)
public class RadioJobTest {

	private static final List<String> POP = Arrays.asList("s1", "s2", "s12", "s3", "s10", "s11", "s8", "s9");
	private static final List<String> JAZZ = Arrays.asList("s6", "s7");
	private static final List<String> ROCK = Arrays.asList("s4", "s5");

	private final AppDriver driver = new AppDriver();

	/** Signs in and opens the radio hub from the main screen's drawer. */
	private RadioActivity openHub(String user, String password) throws Exception {
		MainActivity main = signedInMain(driver, user, password);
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

	/** Taps a genre radio. Its row lies below the hub's carousels, out of the screen, so it is taken from the grid's adapter. */
	private void tapGenre(RadioActivity hub, String title) throws Exception {
		GridView genres = hub.findViewById(R.id.lv_genres_radio);
		driver.await(() -> {
			for (int i = 0; i < genres.getAdapter().getCount(); i++) {
				View row = genres.getAdapter().getView(i, null, genres);
				if (row != null && find(row, R.id.genres_radio_item, title) != null) {
					return find(row, R.id.genres_radio_item, title);
				}
			}
			return null;
		}).performClick();
	}

	/** Waits until the player plays one of the songs and returns it. */
	private String awaitPlayingOneOf(List<String> songs) throws Exception {
		return awaitRunning(driver, () -> PlayerController.getInstance().isPlaying()
				&& songs.contains(PlayerController.getInstance().getCurrentPlayable()) ? PlayerController.getInstance().getCurrentPlayable() : null);
	}

	@Test
	public void aGenreRadioPlaysSongsOfItsGenre() throws Exception {
		RadioActivity hub = openHub("ana", "muzica123");
		tapGenre(hub, "Pop Radio");
		String first = awaitPlayingOneOf(POP);
		assertTrue(Quicklist.getInstance().isRadioPlaying());
		assertEquals("r1", PlayerController.getInstance().getRadioKey());
		synchronized (StubServer.store()) {
			assertEquals("r1", StubServer.store().users.get("ana").getAsJsonArray("radios_recent").get(0).getAsString());
		}
		PlayerController.getInstance().next();
		awaitPlayingOneOf(POP.stream().filter(song -> !song.equals(first)).collect(Collectors.toList()));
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
	public void aMoodOffersItsRadiosAndPlaysOne() throws Exception {
		RadioActivity hub = openHub("ana", "muzica123");
		tap(hub, R.id.mood_view, "Relaxed");
		tap(hub, R.id.mood_radio_view, "Jazz Radio");
		awaitPlayingOneOf(JAZZ);
		assertEquals("r3", PlayerController.getInstance().getRadioKey());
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
}
