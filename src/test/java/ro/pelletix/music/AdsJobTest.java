package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.Playing;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.service.PlayerService;

import server.Store;
import server.StubServer;

/** Job 26: ads as the plan sets them, counted by the player's songs and listening time. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobTest {

	/** The top songs, which the home screen stores. */
	private static final String[] SONGS = {"s4", "s1", "s8", "s6", "s3", "s9", "s2"};

	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}
	private Dialog mLastAd;

	private void play(String user, String password) throws Exception {
		driver.login(user, password);
		driver.bind(PlayerService.class);
		driver.await(() -> !UserUtils.getJwt().isEmpty());
		AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
		driver.await(() -> Arrays.stream(SONGS).allMatch(song -> DatabaseHelper.getSongById(song) != null));
		PlayerController.getInstance().openPlaylist(SONGS, new SongPlayDescriptor(TagFromEnum.FROM_PLAYLIST, "p9", 0));
		assertEquals("s4", playingAfter(""));
	}

	/** Waits, with the app's clock running, until the player plays a song other than the given one. */
	private String playingAfter(String song) throws Exception {
		return driver.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			PlayerController player = PlayerController.getInstance();
			return player.isPlaying() && !song.equals(player.getCurrentPlayable()) ? player.getCurrentPlayable() : null;
		});
	}

	/** Waits, with the app's clock running, until the ad's countdown shows its close button, and taps it. */
	private void closeAd() throws Exception {
		View close = mLastAd.findViewById(R.id.btn_close);
		Playing.awaitRunning(driver, close::isShown);
		close.performClick();
	}

	/** Presses next; returns whether an ad came up instead of the next song, which otherwise plays. */
	private boolean next() throws Exception {
		String before = PlayerController.getInstance().getCurrentPlayable();
		PlayerController.getInstance().next();
		driver.await(() -> true);
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest instanceof PopupDialog && latest != mLastAd && latest.isShowing()) {
			mLastAd = latest;
			assertEquals(before, PlayerController.getInstance().getCurrentPlayable());
			return true;
		}
		playingAfter(before);
		return false;
	}

	/** The free plan: an ad every third song; next does nothing while it shows; after it the count starts over. */
	@Test
	public void anAdComesEveryThirdSong() throws Exception {
		play("ana", "muzica123");
		assertFalse(next());
		assertFalse(next());
		assertTrue(next());
		assertTrue(AppDriver.texts(mLastAd.getWindow().getDecorView()).containsAll(Arrays.asList(
				AppDriver.app().getString(R.string.ad_popup_ads_title), AppDriver.app().getString(R.string.ad_popup_ads))));
		PlayerController.getInstance().next();
		driver.await(() -> true);
		assertEquals("s8", PlayerController.getInstance().getCurrentPlayable());

		closeAd();
		assertEquals("s6", playingAfter("s8"));
		assertFalse(next());
		assertFalse(next());
		assertTrue(next());
	}

	/** A plan that counts listening time instead of songs: no ad by count, one once the time is listened. */
	@Test
	public void anAdComesAfterTheListeningTime() throws Exception {
		AppDriver.pointAtServer();
		Store store = StubServer.store();
		JsonObject plan = store.seed.getAsJsonObject("plans").getAsJsonObject("free").deepCopy();
		plan.getAsJsonObject("permissions").addProperty("play_ads_every_x_songs", 0);
		plan.addProperty("show_ads", 1);
		store.seed.getAsJsonObject("plans").add("listening_test", plan);
		store.users.get("mihai").addProperty("plan", "listening_test");
		try {
			play("mihai", "radio456");
			for (int i = 0; i < 4; i++) {
				assertFalse(next());
			}
			Thread.sleep(2100); // listening, by the real clock the app reads
			PlayerController.getInstance().pause();
			PlayerController.getInstance().play();
			assertTrue(next());
			closeAd();
			playingAfter("s3");
			assertFalse(next());
		} finally {
			store.users.get("mihai").addProperty("plan", "free");
		}
	}
}
