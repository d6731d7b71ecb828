package ro.pelletix.music.zongaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.LibraryScreens;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.service.PlayerService;

/** Test support for the playback jobs: a signed-in main screen whose player service runs, and waits on the player. */
public final class Playing {

	private Playing() {
	}

	/**
	 * Logs in, lets the app's binds reach its player service and starts the app as the launcher does: its start
	 * screen syncs the plan, and with it the stream token of the player's URLs, and opens the main screen.
	 */
	public static MainActivity signedInMain(AppDriver driver, String user, String password) throws Exception {
		driver.login(user, password);
		driver.bind(PlayerService.class);
		Activity start = AppDriver.open(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
		MainActivity main = (MainActivity) AppDriver.open(shadowOf(start).getNextStartedActivity());
		driver.await(() -> !UserUtils.getJwt().isEmpty());
		return main;
	}

	/**
	 * Waits for the condition while the app's clock runs too (a bit faster than real time), as the player's
	 * position and buffering follow that clock.
	 */
	public static <T> T awaitRunning(AppDriver driver, Callable<T> condition) throws Exception {
		return driver.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	/** Waits until the player plays the song (from a loaded stream, so not just asked to). */
	public static void awaitPlaying(AppDriver driver, String song) throws Exception {
		awaitRunning(driver, () -> PlayerController.getInstance().isPlaying()
				&& song.equals(PlayerController.getInstance().getCurrentPlayable()));
	}

	/** Opens a catalogue playlist's page by its card on the Discover home and taps its play button once it lists the songs. */
	public static void playPlaylist(AppDriver driver, MainActivity main, String title) throws Exception {
		LibraryScreens.homeCard(driver, main, title).performClick();
		playPage(driver, main, R.id.fpd_contents_dslv);
	}

	/** Waits for the album or playlist page just opened to list its songs, then taps its play button. */
	public static void playPage(AppDriver driver, MainActivity main, int list) throws Exception {
		driver.await(() -> {
			ListView songs = main.findViewById(list);
			return songs != null && songs.getAdapter().getCount() > 1 && main.findViewById(R.id.fpd_play_b).isEnabled();
		});
		main.findViewById(R.id.fpd_play_b).performClick();
	}
}
