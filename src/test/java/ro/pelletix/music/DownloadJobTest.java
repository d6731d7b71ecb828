package ro.pelletix.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import ro.pelletix.music.ui.LibraryScreens;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.player.LocalFileDataSource;
import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.Playing;
import ro.pelletix.music.zongaplayer.player.UrlCreator;

import server.Store;
import server.StubServer;

/** Job 23: downloads for offline use, behind the plan's offline permission. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** No network, as a device tells it: none is active, and its Wi-Fi is there but not connected. */
	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** The system's downloads provider, whose state the playlist download looks at. */
	static void installDownloadsProvider() {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.android.providers.downloads";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(AppDriver.app().getPackageManager()).installPackage(info);
	}

	/**
	 * Logs in through the app (login screen, StartActivity) and opens its main screen once the plan is loaded.
	 * Downloads queued by an earlier test in this JVM are dropped first.
	 */
	static MainActivity start(AppDriver driver, String user, String password) throws Exception {
		driver.login(user, password);
		DownloadServiceHelper.cancelDownloads();
		installDownloadsProvider();
		driver.await(() -> UserUtils.getListenOnDemandPermission().length() > 0);
		return (MainActivity) AppDriver.open(new Intent(AppDriver.app(), MainActivity.class));
	}

	/**
	 * Test-only: gives the user (on the server) a copy of the free plan that allows offline listening; returns it.
	 * The caller puts the user back on "free".
	 */
	static JsonObject offlinePlan(String user) throws Exception {
		AppDriver.pointAtServer();
		Store store = StubServer.store();
		JsonObject plan = store.seed.getAsJsonObject("plans").getAsJsonObject("free").deepCopy();
		plan.getAsJsonObject("permissions").addProperty("offline", true);
		store.seed.getAsJsonObject("plans").add("offline_test", plan);
		store.users.get(user).addProperty("plan", "offline_test");
		return plan;
	}

	@Test
	public void freePlanIsRefusedTheDownload() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = start(driver, "ana", "muzica123");
		LibraryScreens.openOwnPlaylist(driver, main, "Ana's Favourites");
		driver.await(() -> DatabaseHelper.getSongsCountInPlaylist("p3") == 3);
		driver.await(() -> main.findViewById(R.id.fpd_download_ib).isEnabled());
		main.findViewById(R.id.fpd_download_ib).performClick();
		Dialog popup = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				? ShadowDialog.getLatestDialog() : null);
		assertTrue(popup.isShowing());
		for (String song : new String[] {"s1", "s3", "s11"}) {
			String path = DatabaseHelper.getSongOfflinePath(song);
			assertTrue(path == null || path.isEmpty());
		}
	}

	/**
	 * With a plan that allows offline listening (given to mihai here, by the test only): a download asked for on
	 * mobile data waits for consent; on Wi-Fi the playlist's songs are saved encrypted, read back whole by
	 * LocalFileDataSource, listed on the downloaded screen and deleted from there.
	 */
	@Test
	public void offlinePlanDownloadsEncryptedCopiesThatCanBeDeleted() throws Exception {
		JsonObject plan = offlinePlan("mihai");
		try {
			network(ConnectivityManager.TYPE_MOBILE);
			MainActivity main = start(driver, "mihai", "radio456");
			assertTrue(UserUtils.getOfflinePermission());
			LibraryScreens.openOwnPlaylist(driver, main, "Jazz Nights");
			driver.await(() -> DatabaseHelper.getSongsCountInPlaylist("p4") == 2);
			View download = main.findViewById(R.id.fpd_download_ib);
			download.performClick();
			driver.await(() -> true);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // asks before using mobile data
			assertFalse(DownloadServiceHelper.isDownloadServiceRunning());

			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			network(ConnectivityManager.TYPE_WIFI);
			download.performClick();
			for (String song : new String[] {"s6", "s7"}) {
				assertSavedEncryptedAndReadable(driver, song);
			}

			LibraryScreens.myMusic(driver, main, 0);
			driver.await(() -> main.<View>findViewById(R.id.content_playlists_downloaded)).performClick();
			ListView list = driver.await(() -> {
				ListView l = main.findViewById(R.id.list_favorite);
				return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 2 ? l : null;
			});
			main.findViewById(R.id.fpd_play_b).performClick();
			String playing = driver.await(() -> Quicklist.getInstance().isPublicStream() ? null
					: Quicklist.getInstance().getCurrentTrack());
			String copy = DatabaseHelper.getSongOfflinePath(playing);
			assertEquals(copy, new UrlCreator(null).getPlayableURL(playing));

			// once the plan has ended, the copies are not played and no new download is allowed
			plan.getAsJsonObject("permissions").addProperty("listen_on_demand", "full");
			plan.addProperty("last_feature_time_end", System.currentTimeMillis() / 1000 - 60);
			UserServiceHelper.tryGetPlan(null);
			driver.await(UserUtils::isPlanExpired);
			assertNotEquals(copy, new UrlCreator(null).getPlayableURL(playing));
			driver.await(() -> DatabaseHelper.getSongById("s8") != null);
			DownloadServiceHelper.enqueueDownloadTask(DownloadServiceHelper.getDownloadInfo("s8", TagFromEnum.FROM_SEARCH_TOP_RESULTS, null, true), "test");
			assertTrue(driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog));
			assertNull(DatabaseHelper.getSongOfflinePath("s8"));

			main.findViewById(R.id.fpd_delete_b).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			String path = DatabaseHelper.getSongOfflinePath("s6");
			driver.await(() -> DatabaseHelper.getSongOfflinePath("s6") == null && !new File(path).exists());
			driver.await(() -> list.getAdapter().getCount() == 0);
		} finally {
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}

	/** A song the server cannot give leaves no file behind, and the playlist's next song still downloads. */
	@Test
	public void aFailedSongLeavesNoFileAndTheNextOneComes() throws Exception {
		offlinePlan("mihai");
		Store store = StubServer.store();
		JsonObject s6 = null;
		try {
			network(ConnectivityManager.TYPE_WIFI);
			MainActivity main = start(driver, "mihai", "radio456");
			LibraryScreens.openOwnPlaylist(driver, main, "Jazz Nights");
			driver.await(() -> DatabaseHelper.getSongsCountInPlaylist("p4") == 2);
			synchronized (store) {
				s6 = store.songs.remove("s6");
			}
			main.findViewById(R.id.fpd_download_ib).performClick();
			driver.await(() -> DatabaseHelper.getSongOfflinePath("s7"));
			driver.await(() -> !DownloadServiceHelper.isDownloadServiceRunning());
			assertNull(DatabaseHelper.getSongOfflinePath("s6"));
			File directory = new File(DatabaseHelper.getSongOfflinePath("s7")).getParentFile();
			assertEquals(Arrays.asList("s7"), Arrays.asList(directory.list()));
		} finally {
			synchronized (store) {
				if (s6 != null) {
					store.songs.put("s6", s6);
				}
			}
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}

	/**
	 * Waits for the song's offline copy: stored encrypted, the whole song the server gives, read back whole by
	 * LocalFileDataSource.
	 */
	private static void assertSavedEncryptedAndReadable(AppDriver driver, String song) throws Exception {
		File file = new File(driver.await(() -> DatabaseHelper.getSongOfflinePath(song)));
		String url = DatabaseHelper.getSongById(song).getString("songs_media_url") + ".hi";
		byte[] plain = fetch(url);
		byte[] stored = Files.readAllBytes(file.toPath());
		assertEquals(plain.length, stored.length);
		assertFalse(Arrays.equals(plain, stored));
		LocalFileDataSource source = new LocalFileDataSource(null);
		source.open(new DataSpec(Uri.fromFile(file)));
		byte[] read = new byte[plain.length];
		for (int n = 0, r; n < read.length; n += r) {
			r = source.read(read, n, read.length - n);
		}
		source.close();
		assertArrayEquals(plain, read);
	}

	/**
	 * A playlist download that loses the network after its first song goes on when Wi-Fi comes back
	 * (CONNECTIVITY_CHANGE) while the app is away: every song ends up saved and readable, and the app back
	 * shows them all saved, on the playlist's page and in My music.
	 */
	@Test
	public void aDownloadCutOffByTheNetworkFinishesWhenWifiReturns() throws Exception {
		offlinePlan("mihai");
		try {
			MainActivity main = roadTripDownloadCutOffAfterItsFirstSong(true);
			assertNull(DatabaseHelper.getSongOfflinePath("s5"));

			// Wi-Fi is switched back on away from the app, which comes back once the songs are saved.
			AppDriver.controller(main).pause().stop();
			network(ConnectivityManager.TYPE_WIFI);
			AppDriver.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			for (String song : new String[] {"s4", "s5", "s9", "s3"}) {
				assertSavedEncryptedAndReadable(driver, song);
			}
			driver.await(() -> !DownloadServiceHelper.isDownloadServiceRunning());
			AppDriver.controller(main).restart().resume();
			LibraryScreens.settle(driver);
			// The page and My music's row tell every song saved, as the app words it.
			TextView state = main.findViewById(R.id.download_tv);
			assertEquals(main.getString(R.string.downloaded), state.getText().toString());
			String saved = main.getResources().getQuantityString(R.plurals.songs, 4, 4);
			ListView mine = LibraryScreens.myMusic(driver, main, 0);
			driver.await(() -> LibraryScreens.hasRow(LibraryScreens.rows(mine), "Road Trip"));
			assertTrue(LibraryScreens.rows(mine).toString(), LibraryScreens.hasRow(LibraryScreens.rows(mine), "Road Trip", saved));
		} finally {
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}

	/**
	 * A song downloaded on its own, from the home's top songs, waits behind a playlist's download; stopping the
	 * playlist's download on its page drops the playlist's waiting songs, and the single song is still saved.
	 */
	@Test
	public void aSongDownloadedOnItsOwnIsStillSavedWhenThePlaylistsDownloadIsStopped() throws Exception {
		offlinePlan("mihai");
		try {
			MainActivity main = roadTripDownloadCutOffAfterItsFirstSong(false);
			network(ConnectivityManager.TYPE_WIFI); // back before the app is told: those songs go on waiting

			// Golden Hour, from the home's top songs, is downloaded on its own and waits its turn.
			main.onBackPressed();
			RecyclerView home = driver.await(() -> main.findViewById(R.id.fw_rv_content));
			View overflow = driver.await(() -> {
				ArrayList<View> titles = new ArrayList<>();
				home.findViewsWithText(titles, "Golden Hour", View.FIND_VIEWS_WITH_TEXT);
				View row = titles.isEmpty() ? null : titles.get(0);
				while (row != null && row.getId() != R.id.irp_card_container) {
					row = (View) row.getParent();
				}
				if (home.isLayoutRequested()) {
					return null;
				}
				if (row == null) {
					home.scrollBy(0, home.getHeight() / 3);
					return null;
				}
				int[] at = new int[2], top = new int[2];
				row.getLocationInWindow(at);
				home.getLocationInWindow(top);
				if (at[1] >= top[1] && at[1] + row.getHeight() <= top[1] + home.getHeight()) {
					return row.findViewById(R.id.song_btn_overflow);
				}
				home.scrollBy(0, at[1] - top[1] - home.getHeight() / 4);
				return null;
			});
			AppDriver.tap(overflow);
			tapRow(driver.await(() -> MainActivity.popup != null && MainActivity.popup.isShowing()
					? (ListView) MainActivity.popup.getContentView().findViewById(R.id.popup_list) : null),
					main.getString(R.string.download_song));

			// The playlist's page offers to stop its download; the single song then comes.
			LibraryScreens.homeCard(driver, main, "Road Trip").performClick();
			TextView state = driver.await(() -> main.findViewById(R.id.download_tv));
			driver.await(() -> main.getString(R.string.downloading_now).contentEquals(state.getText()));
			AppDriver.tap(main.findViewById(R.id.fpd_download_ib));
			tapRow(driver.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
					? ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() : null),
					main.getString(R.string.stop_download));
			assertSavedEncryptedAndReadable(driver, "s8");
			driver.await(() -> !DownloadServiceHelper.isDownloadServiceRunning());
			for (String song : new String[] {"s5", "s9", "s3"}) {
				assertNull(DatabaseHelper.getSongOfflinePath(song));
			}
			File directory = new File(DatabaseHelper.getSongOfflinePath("s8")).getParentFile();
			String[] files = directory.list();
			Arrays.sort(files);
			assertEquals(Arrays.asList("s4", "s8"), Arrays.asList(files));
		} finally {
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}

	/** Play all on the downloading screen plays the songs it lists, in the order shown. */
	@Test
	public void playAllOnTheDownloadingScreenPlaysTheListedSongs() throws Exception {
		offlinePlan("mihai");
		try {
			MainActivity main = roadTripDownloadCutOffAfterItsFirstSong(false); // s5, s9, s3 go on waiting
			network(ConnectivityManager.TYPE_WIFI);
			LibraryScreens.myMusic(driver, main, 0);
			AppDriver.tap(driver.await(() -> main.<View>findViewById(R.id.content_playlists_downloaded)));
			View footer = driver.await(() -> {
				View f = main.findViewById(R.id.downloading_progress_footer);
				return f != null && f.isShown() ? f : null;
			});
			AppDriver.tap(footer);
			View page = driver.await(() -> {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(TagFromEnum.FROM_DOWNLOADING.toString());
				return f != null && f.isResumed() ? f.getView() : null;
			});
			ListView list = page.findViewById(R.id.list_favorite);
			ArrayList<String> shown = driver.await(() -> {
				ArrayList<String> titles = new ArrayList<>();
				for (int i = 0; i < list.getChildCount(); i++) {
					titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_tv_title)).getText().toString());
				}
				return !titles.isEmpty() && titles.size() == list.getAdapter().getCount() ? titles : null;
			});
			assertEquals(Arrays.asList("Cold Engines", "Rooftops", "Paper Boats"), shown);

			AppDriver.tap(page.findViewById(R.id.fpd_play_b));
			LibraryScreens.settle(driver);
			assertArrayEquals(new String[] {"s5", "s9", "s3"}, Quicklist.getInstance().getQueue());
			assertEquals("s5", Quicklist.getInstance().getCurrentTrack());
		} finally {
			StubServer.store().users.get("mihai").addProperty("plan", "free");
		}
	}

	/**
	 * Mihai, on Wi-Fi, opens Road Trip and downloads it; the Wi-Fi goes as its first song is saved, before the next
	 * one starts, and the app is told of it when told is true. Returns once that song is saved.
	 */
	private MainActivity roadTripDownloadCutOffAfterItsFirstSong(boolean told) throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		MainActivity main = start(driver, "mihai", "radio456");
		LibraryScreens.homeCard(driver, main, "Road Trip").performClick();
		driver.await(() -> DatabaseHelper.getSongsCountInPlaylist("p2") == 4);
		driver.await(() -> main.findViewById(R.id.fpd_download_ib).isEnabled());
		AppDriver.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("s4".equals(intent.getStringExtra("ro.pelletix.music.extra.songid"))) {
					noNetwork();
					if (told) {
						context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
					}
				}
			}
		}, new IntentFilter("ro.pelletix.music.downloadreceiver.action.FINISHED"), Context.RECEIVER_EXPORTED);
		AppDriver.tap(main.findViewById(R.id.fpd_download_ib));
		driver.await(() -> DatabaseHelper.getSongOfflinePath("s4") != null && DownloadServiceHelper.getSongDownloadHash().isEmpty());
		return main;
	}

	/** Taps the row of a list (a menu's or a dialog's) showing the text, letting the app's clock run until it is clicked. */
	private void tapRow(ListView list, String text) throws Exception {
		View row = driver.await(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
					return list.getChildAt(i);
				}
			}
			return null;
		});
		AppDriver.tap(row);
		Playing.awaitRunning(driver, () -> !row.isPressed());
	}

	private static byte[] fetch(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		connection.setRequestProperty("Cookie", "zongasess=" + UserUtils.getAuthToken());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}
}
