package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;

/** Job 37: the download hint on playlist pages. */
@RunWith(RobolectricTestRunner.class)
public class HintsJobTest {

	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * Opens a playlist page; once its songs are listed, the page's data is refreshed from the server (as the page
	 * does on a plan change). Waits for the hint, which comes up 7 s later on the app's clock.
	 */
	private void hintOn(MainActivity main, String playlist, int songs) throws Exception {
		NavigationUtils.goToPlaylistPage(main, playlist, null, false);
		driver.await(() -> DatabaseHelper.getSongsCountInPlaylist(playlist) == songs
				&& main.findViewById(R.id.fpd_download_ib).isEnabled());
		SyncServiceHelper.trySyncPlaylist(playlist);
		driver.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return main.ismCurrentHintVisible() && main.findViewById(R.id.playlist_hint_container).getVisibility() == View.VISIBLE
					&& main.getToolbar().getVisibility() == View.GONE;
		});
	}

	/** The hint comes up on a playlist page; its action downloads (refused on the free plan) and ends the hints. */
	@Test
	public void theDownloadHintLeadsToTheDownload() throws Exception {
		DownloadJobTest.network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		hintOn(main, "p3", 3);
		assertEquals(1, UserUtils.getHintRetryCount());

		main.findViewById(R.id.playlist_btn_hint_action).performClick();
		assertTrue(driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog));
		assertEquals(View.VISIBLE, main.getToolbar().getVisibility());
		assertFalse(main.ismCurrentHintVisible());
		assertEquals(2, UserUtils.getHintRetryCount()); // no more hints
	}
}
