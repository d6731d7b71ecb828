package ro.pelletix.music.zongaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitPlaying;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.playPlaylist;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.LibraryScreens;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.player.UrlCreator;
import server.Store;
import server.StubServer;

/** Job 20: playing music from the server's DASH streams and controlling it, behind the free plan's ads. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobTest {

	private final AppDriver driver = new AppDriver();
	private MainActivity main;

	/** Releases the player, so that its stream's loading does not hold the shared cache for the next test. */
	@After
	public void stopPlayer() {
		PlayerController.getInstance().stop(true);
	}

	/** The free plan's ad popup, once it shows. */
	private Dialog awaitAd() throws Exception {
		return driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
	}

	/** Closes the ad as a user does, once its countdown shows the close button. */
	private void closeAd(Dialog ad) throws Exception {
		awaitRunning(driver, () -> ad.findViewById(R.id.btn_close).isShown());
		ad.findViewById(R.id.btn_close).performClick();
	}

	private String shownTitle() {
		return ((TextView) main.findViewById(R.id.sp_handle_title)).getText().toString();
	}

	@Test
	public void anAlbumPlaysAndTheSlidingPlayerControlsIt() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		assertEquals("Morning Walk", shownTitle());
		// The length comes from the song's DASH manifest: 184 s of 36 ms frames.
		assertEquals(184032, PlayerController.getInstance().getDuration());

		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s6");
		assertEquals("Late Train", shownTitle());

		main.findViewById(R.id.sp_handle_play).performClick();
		driver.await(() -> PlayerController.getInstance().isPaused());
		PlayerController.getInstance().seekTo(60000); // what the seek bar does when let go
		main.findViewById(R.id.sp_handle_play).performClick();
		awaitPlaying(driver, "s6");
		assertTrue(PlayerController.getInstance().getPosition() >= 60000);

		// Past 3 s "previous" starts the song again; at its start it goes back a song.
		main.findViewById(R.id.sp_prev).performClick();
		assertEquals("s6", PlayerController.getInstance().getCurrentPlayable());
		assertTrue(PlayerController.getInstance().getPosition() < 3000);
		main.findViewById(R.id.sp_prev).performClick();
		awaitPlaying(driver, "s1");

		PlayerController.getInstance().addLast("s9");
		assertEquals("s9", Quicklist.getInstance().getTrack(4));
	}

	@Test
	public void onAPhoneWithoutWifiAPlaylistPlays() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		assertEquals("Morning Walk", shownTitle());
	}

	@Test
	public void aSongEndingMovesOnByItselfAndPreviousFromTheLastSongPlaysTheOneShown() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings"); // s1, s6, s8, s12
		awaitPlaying(driver, "s1");
		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s6");
		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s8");
		int golden = PlayerController.getInstance().getDuration(); // from s8's own stream

		// Let go of the seek bar near the end: the song ends and the queue's last song follows by itself.
		PlayerController.getInstance().seekTo(golden - 2000);
		awaitPlaying(driver, "s12");
		assertEquals("Second Light", shownTitle());
		int second = PlayerController.getInstance().getDuration();

		// The free plan's ad comes before this fifth song played; closed, the song shown plays from its own stream.
		main.findViewById(R.id.sp_prev).performClick();
		closeAd(awaitAd());
		awaitPlaying(driver, "s8");
		assertEquals("Golden Hour", shownTitle());
		assertEquals(golden, PlayerController.getInstance().getDuration());
		// ... and when it ends, the queue goes on to the last song again.
		PlayerController.getInstance().seekTo(golden - 2000);
		awaitPlaying(driver, "s12");
		assertEquals(second, PlayerController.getInstance().getDuration());
	}

	@Test
	public void backOnTheFirstSongTheQueuePlaysEachSongOnceAndEnds() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		LibraryScreens.openOwnPlaylist(driver, main, "Ana's Favourites"); // s1, s3, s11
		Playing.playPage(driver, main, R.id.fpd_contents_dslv);
		awaitPlaying(driver, "s1");
		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s3");
		main.findViewById(R.id.sp_prev).performClick();
		closeAd(awaitAd()); // the free plan's ad, due before this third song
		awaitPlaying(driver, "s1");
		for (String next : new String[] {"s3", "s11"}) {
			PlayerController.getInstance().seekTo(PlayerController.getInstance().getDuration() - 2000);
			awaitPlaying(driver, next);
		}
		// The last song ends and nothing follows it: the bar still shows it, not playing.
		PlayerController.getInstance().seekTo(PlayerController.getInstance().getDuration() - 2000);
		awaitRunning(driver, () -> !PlayerController.getInstance().isPreparing() && !(PlayerController.getInstance().isPlaying()
				&& "s11".equals(PlayerController.getInstance().getCurrentPlayable())));
		assertFalse(PlayerController.getInstance().isPlaying());
		assertEquals("s11", PlayerController.getInstance().getCurrentPlayable());
		assertEquals("Bright Days", shownTitle());
	}

	@Test
	public void nextPastTheLastSongStartsTheQueueAgainAndGoesOnThroughIt() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		String[][] songs = {{"s6", "Late Train"}, {"s8", "Golden Hour"}, {"s12", "Second Light"}, {"s1", "Morning Walk"},
				{"s6", "Late Train"}, {"s8", "Golden Hour"}, {"s12", "Second Light"}};
		for (String[] song : songs) {
			AppDriver.tap(main.findViewById(R.id.sp_handle_next));
			// The free plan's ad may come first: closed once its countdown shows the close button.
			awaitRunning(driver, () -> {
				Dialog ad = ShadowDialog.getLatestDialog();
				if (ad instanceof PopupDialog && ad.isShowing() && ad.findViewById(R.id.btn_close).isShown()) {
					ad.findViewById(R.id.btn_close).performClick();
				}
				return PlayerController.getInstance().isPlaying() && song[0].equals(PlayerController.getInstance().getCurrentPlayable());
			});
			assertEquals(song[1], shownTitle());
		}
	}

	@Test
	public void aFreeUserGetsAnAdBeforeEveryFourthSong() throws Exception {
		main = signedInMain(driver, "mihai", "radio456");
		playPlaylist(driver, main, "Road Trip");
		awaitPlaying(driver, "s4");
		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s5");
		main.findViewById(R.id.sp_handle_next).performClick();
		awaitPlaying(driver, "s9");
		main.findViewById(R.id.sp_handle_next).performClick();

		Dialog ad = awaitAd();
		assertEquals("s9", PlayerController.getInstance().getCurrentPlayable());
		closeAd(ad);
		awaitPlaying(driver, "s3");
	}

	@Test
	public void aSongTheServerLacksIsDisabledAndTheUserIsTold() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		LibraryScreens.openOwnPlaylist(driver, main, "Ana's Favourites");
		driver.await(() -> DatabaseHelper.getSongById("s11") != null);
		Store store = StubServer.store();
		JsonObject song;
		synchronized (store) {
			song = store.songs.remove("s11");
		}
		try {
			PlayerController.getInstance().openPlaylist(new String[] {"s11"}, new SongPlayDescriptor(TagFromEnum.FROM_PLAYLIST, "p3", 0));
			String told = awaitRunning(driver, ShadowToast::getTextOfLatestToast); // the player reports a failed load on the app's clock
			assertEquals(Utils.getString(R.string.status_code_error), told);
			assertEquals(0, DatabaseHelper.getSongById("s11").getInt("enabled"));
			assertFalse(PlayerController.getInstance().isPlaying());
		} finally {
			synchronized (store) {
				store.songs.put("s11", song);
			}
		}
	}

	@Test
	public void aFreeUserStreamsASongEvenWithItsFileOnTheDevice() throws Exception {
		main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		File file = new File(AppDriver.app().getFilesDir(), "s8.mp3");
		assertTrue(file.createNewFile());
		ContentValues offline = new ContentValues();
		offline.put(PelletixContract.Songs.OFFLINE_PATH, file.getAbsolutePath());
		AppDriver.app().getContentResolver().update(PelletixContract.Songs.CONTENT_URI, offline, "id_song=?", new String[] {"s8"});

		// The plan has no offline permission: the next song is streamed all the same.
		assertEquals(AppDriver.pointAtServer() + "streaming/dash/song/s8?auth=" + UserUtils.getJwt(), new UrlCreator(null).getPlayableURL("s8"));
	}
}
