package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ro.pelletix.music.ui.LibraryScreens;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;

import server.StubServer;

/** Job 37: the server's hint on an own playlist's page. */
@RunWith(RobolectricTestRunner.class)
public class HintsJobTest {

	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * The first hint the server gives comes up on the user's own playlist page, 7 s after its details come (on the
	 * app's clock); its action downloads (refused on the free plan), ends the hints and tells the server.
	 */
	@Test
	public void theServersHintShowsOnAnOwnPlaylistAndItsActionReachesTheServer() throws Exception {
		DownloadJobTest.network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		// a first visit fetches the songs; the hint comes on a page whose songs are already stored
		LibraryScreens.openOwnPlaylist(driver, main, "Ana's Favourites");
		driver.await(() -> main.findViewById(R.id.fpd_download_ib) != null && main.findViewById(R.id.fpd_download_ib).isEnabled());
		main.onBackPressed();
		LibraryScreens.openOwnPlaylist(driver, main, "Ana's Favourites");
		driver.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return main.ismCurrentHintVisible() && main.findViewById(R.id.playlist_hint_container).getVisibility() == View.VISIBLE
					&& main.getToolbar().getVisibility() == View.GONE;
		});
		assertEquals("Take your music with you", ((TextView) main.findViewById(R.id.playlist_tv_hint_title)).getText().toString());
		assertEquals("Download playlists to listen offline.",
				((TextView) main.findViewById(R.id.playlist_tv_hint_subtitle)).getText().toString());
		assertEquals(1, UserUtils.getHintRetryCount());

		main.findViewById(R.id.playlist_btn_hint_action).performClick();
		assertTrue(driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog));
		assertEquals(View.VISIBLE, main.getToolbar().getVisibility());
		assertFalse(main.ismCurrentHintVisible());
		assertEquals(2, UserUtils.getHintRetryCount()); // no more hints
		driver.await(() -> StubServer.store().users.get("ana").get("hints_viewed").toString().contains("\"h1\""));
	}
}
