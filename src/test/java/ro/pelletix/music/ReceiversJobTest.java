/*
 * Checks how the app reacts to connectivity broadcasts. The network state is set through
 * DownloadJobTest's helpers and then a CONNECTIVITY_ACTION broadcast tells the app to look again;
 * the tests assert the main screen's no-connection banner and, during a download on mobile data, a
 * notification whose Stop action ends the downloads.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.pelletix.music.ui.LibraryScreens;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.phone.MainActivity;

import server.StubServer;

/** Job 35: what the app does when the connection changes. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {

	/**
	 * A new instance per test method, so each test has its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * Only announces a change; the state the app reads must be set before this call.
	 */
	private static void connectivityChanged() {
		AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The main screen shows its no-connection banner while the network is gone. */
	@Test
	public void theBannerShowsWhileTheNetworkIsGone() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		View banner = main.findViewById(R.id.layout_network);
		// With a network, the banner starts hidden.
		assertEquals(View.GONE, banner.getVisibility());

		DownloadJobTest.noNetwork();
		connectivityChanged();
		// The banner is updated after the broadcast is handled, so its state is awaited.
		driver.await(() -> banner.getVisibility() == View.VISIBLE);

		DownloadJobTest.network(ConnectivityManager.TYPE_WIFI);
		connectivityChanged();
		driver.await(() -> banner.getVisibility() == View.GONE);
	}

	/**
	 * Moving to mobile data while a download runs, with mobile downloads allowed once, tells the user in a
	 * notification whose Stop ends the downloads.
	 */
	@Test
	public void mobileDataDuringADownloadOffersToStopIt() throws Exception {
		// Gives this user an offline plan, needed to download; the finally block puts the plan
		// back to free.
		DownloadJobTest.offlinePlan("mihai");
		try {
			// Set before starting so the download begins on mobile data and asks first.
			DownloadJobTest.network(ConnectivityManager.TYPE_MOBILE);
			MainActivity main = DownloadJobTest.start(driver, "mihai", "radio456");
			LibraryScreens.openOwnPlaylist(driver, main, "Jazz Nights");
			// Downloading needs the two songs of this playlist stored first.
			driver.await(() -> DatabaseHelper.getSongsCountInPlaylist("p4") == 2);
			main.findViewById(R.id.fpd_download_ib).performClick();
			AlertDialog askMobile = ShadowAlertDialog.getLatestAlertDialog();
			// Runs queued main-thread work so the dialog's buttons are in place before the click.
			shadowOf(Looper.getMainLooper()).idle();
			askMobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // yes, this time
			// runs the main thread's tasks only up to the dialog's click, which starts the download
			for (int i = 0; i < 100 && !DownloadServiceHelper.isDownloadServiceRunning(); i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertTrue(DownloadServiceHelper.isDownloadServiceRunning());
			// Announces the mobile network while the download service runs.
			connectivityChanged();

			NotificationManager notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification with id 400 is awaited, since it is posted after the broadcast is
			// handled.
			Notification told = driver.await(() -> shadowOf(notifications).getNotification(400));
			assertEquals(main.getString(R.string.dwd_stop), told.actions[0].title.toString());
			// The Stop action's saved intent is opened as a screen, as a tap would do.
			Intent stop = shadowOf(told.actions[0].actionIntent).getSavedIntent();
			AppDriver.open(stop);
			// Stopping must remove the notification as well as the download service.
			assertNull(shadowOf(notifications).getNotification(400));
			assertFalse(DownloadServiceHelper.isDownloadServiceRunning());
		} finally {
			// Puts the shared store's plan back for later tests.
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}
}
