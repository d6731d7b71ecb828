package ro.pelletix.music.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.BrokenServer;
import ro.pelletix.music.busevents.ApiSyncEvent;
import ro.pelletix.music.busevents.BusProvider;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.ApiSyncFactoryUtil.ApiSyncEnum;
import ro.pelletix.music.util.ApiUtils;
import ro.pelletix.music.util.UserUtils;
import server.StubServer;

/** Job 33: the background sync (SyncService) and the freshness rules of the api sync and of cached lists. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

	/** The calls ApiSyncFactoryUtil may ask for. */
	private static final Set<ApiMethod> SYNCED = EnumSet.of(ApiMethod.USER_PLAN, ApiMethod.FAVORITE_ENUMERATE_IDS,
			ApiMethod.PLAYLIST_ENUMERATE, ApiMethod.PLAYLIST_FOLLOW_ENUMERATE_IDS);

	private final AppDriver mDriver = new AppDriver();
	private final List<ApiSyncEnum> mApiSynced = new CopyOnWriteArrayList<>();

	@Before
	public void listen() throws Exception {
		AppDriver.forgetSession();
		AppDriver.pointAtServer();
		BusProvider.getInstance().register(this);
	}

	@After
	public void stopListening() {
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onApiSync(ApiSyncEvent event) {
		mApiSynced.add(event.getSyncApiMethod());
	}

	/** A favourite added on another device is in the local favourites once the app starts again. */
	@Test
	public void startFetchesFavouritesChangedElsewhere() throws Exception {
		logInAndAwaitFirstSync();
		JsonObject mihai = StubServer.store().users.get("mihai");
		mihai.getAsJsonArray("favorites_song").add("s3");
		mihai.getAsJsonObject("sync").addProperty("favorites_song", syncTime("Favorite.enumerate_ids", "song") + 1);
		try {
			AppDriver.open(new Intent(AppDriver.app(), StartActivity.class));
			mDriver.await(() -> count(PelletixContract.Favorites.CONTENT_URI,
					"favorited_type='song' AND entity_identifier='s3'") == 1);
		} finally {
			mihai.getAsJsonArray("favorites_song").remove(new JsonPrimitive("s3"));
		}
	}

	/**
	 * After the first sync (at login) has stored a time for each list, ApiSyncFactoryUtil fetches a list again only
	 * when the server's time for it is newer than the stored one, or is -1 (refresh) while the stored one is not.
	 */
	@Test
	public void apiSyncFetchesOnlyWhatChanged() throws Exception {
		logInAndAwaitFirstSync();
		assertEquals(Collections.emptyList(), apiSync());

		JsonObject times = StubServer.store().users.get("mihai").getAsJsonObject("sync");
		long songs = times.get("favorites_song").getAsLong();
		long playlists = times.get("playlists").getAsLong();
		try {
			times.addProperty("favorites_song", songs + 100);
			assertEquals(Collections.singletonList("Favorite.enumerate_ids song"), apiSync());
			mDriver.await(() -> syncTime("Favorite.enumerate_ids", "song") == songs + 100);

			times.addProperty("playlists", -1);
			assertEquals(Collections.singletonList("Playlist.enumerate"), apiSync());
			mDriver.await(() -> syncTime("Playlist.enumerate", "") == -1);
			assertEquals(Collections.emptyList(), apiSync());
		} finally {
			times.addProperty("favorites_song", songs);
			times.addProperty("playlists", playlists);
		}
	}

	/** A cached list (calls table) is fetched again only once its interval has passed: Genre.get_all, 200000000 ms. */
	@Test
	public void cachedListIsFetchedAgainOnlyAfterItsInterval() throws Exception {
		ContentResolver resolver = AppDriver.app().getContentResolver();
		SyncServiceHelper.trySyncGenres();
		mDriver.await(() -> count(PelletixContract.Genres.CONTENT_URI, null) > 0);

		resolver.delete(PelletixContract.Genres.CONTENT_URI, null, null);
		SyncServiceHelper.trySyncGenres();
		mDriver.await(() -> {
			for (Intent broadcast : shadowOf(AppDriver.app()).getBroadcastIntents()) {
				if ("ro.pelletix.music.action.info".equals(broadcast.getAction())) {
					return "Genre.get_all".equals(broadcast.getStringExtra("ro.pelletix.music.extra.method"));
				}
			}
			return false;
		});
		assertEquals(0, count(PelletixContract.Genres.CONTENT_URI, null));

		ContentValues old = new ContentValues();
		old.put("time", System.currentTimeMillis() - 200000001L);
		resolver.update(PelletixContract.Calls.CONTENT_URI, old, "method=?", new String[] {"Genre.get_all"});
		SyncServiceHelper.trySyncGenres();
		mDriver.await(() -> count(PelletixContract.Genres.CONTENT_URI, null) > 0);
	}

	/** A call queued while SyncService is busy replaces the queued one with the same CALL_ID: the latest one runs, once. */
	@Test
	public void queuedCallWithTheSameIdRunsOnce() throws Exception {
		try (BrokenServer server = new BrokenServer(true)) {
			UserServiceHelper.tryGetUserInfo();
			mDriver.runStartedServices();
			mDriver.await(() -> server.methods("User.get").size() == 1);

			SyncServiceHelper.trySyncPlaylistsMine(0, 20, null);
			SyncServiceHelper.trySyncPlaylistsMine(20, 20, null);
			mDriver.runStartedServices();
			server.release();
			mDriver.await(() -> !server.methods("Playlist.enumerate").isEmpty());
			// a later pass starts only when every call of this one has ended
			UserServiceHelper.tryGetUserCapabilities(null);
			mDriver.await(() -> !server.methods("User.get_capabilities").isEmpty());

			List<Integer> offsets = new ArrayList<>();
			for (JsonObject request : server.requests) {
				if ("Playlist.enumerate".equals(request.get("method").getAsString())) {
					offsets.add(request.getAsJsonObject("params").get("offset").getAsInt());
				}
			}
			assertEquals(Collections.singletonList(20), offsets);
		}
	}

	/** In offline mode SyncService sends nothing; back online, calls are sent again. */
	@Test
	public void offlineModeSendsNothing() throws Exception {
		try (BrokenServer server = new BrokenServer(false)) {
			UserUtils.setUserOfflineMode(true);
			SyncServiceHelper.trySyncTops("song", 0, 20);
			UserServiceHelper.tryGetUserInfo();
			mDriver.runStartedServices();
			// the service's thread handles its queue in order: once a later message runs, that pass has ended
			java.lang.reflect.Field looper = SyncService.class.getDeclaredField("mServiceLooper");
			looper.setAccessible(true);
			java.util.concurrent.atomic.AtomicBoolean passEnded = new java.util.concurrent.atomic.AtomicBoolean();
			new android.os.Handler((android.os.Looper) looper.get(mDriver.bind(SyncService.class))).post(() -> passEnded.set(true));
			mDriver.await(passEnded::get);
			assertEquals(Collections.emptyList(), server.requests);

			UserUtils.setUserOfflineMode(false);
			SyncServiceHelper.trySyncTops("song", 0, 20);
			mDriver.await(() -> !server.methods("Top.enumerate").isEmpty());
		}
	}

	/** Logs mihai in (StartActivity starts the api sync) and waits until it has stored the time of each list. */
	private void logInAndAwaitFirstSync() throws Exception {
		mDriver.login("mihai", "radio456");
		mDriver.await(() -> !"".equals(UserUtils.getListenOnDemandPermission()) && syncTime("User.get_plan", "") != 0
				&& syncTime("Favorite.enumerate_ids", "song") != 0 && syncTime("Favorite.enumerate_ids", "album") != 0
				&& syncTime("Favorite.enumerate_ids", "artist") != 0 && syncTime("Playlist.enumerate", "") != 0
				&& syncTime("Playlist.follow_enumerate_ids", "") != 0);
	}

	/** Runs the api sync as StartActivity does; gives the list fetches it asked SyncService for ("method class"). */
	private List<String> apiSync() throws Exception {
		mDriver.await(() -> true);
		mApiSynced.clear();
		ApiUtils.manageApiSync();
		mDriver.await(() -> mApiSynced.size() == ApiSyncEnum.values().length);
		List<String> asked = new ArrayList<>();
		for (Intent call : shadowOf(AppDriver.app()).getAllStartedServices()) {
			ApiMethod method = (ApiMethod) call.getSerializableExtra(SyncService.EXTRA_CALL_METHOD);
			Bundle params = call.getBundleExtra(SyncService.EXTRA_CALL_PARAMS);
			if (SYNCED.contains(method)) {
				String cls = params != null ? params.getString("class") : null;
				asked.add(method.getDescription() + (cls != null ? " " + cls : ""));
			}
		}
		return asked;
	}

	private static long syncTime(String method, String identifier) {
		return DatabaseHelper.getSyncCallTime(method, identifier);
	}

	private static int count(Uri uri, String selection) {
		try (Cursor cursor = AppDriver.app().getContentResolver().query(uri, null, selection, null, null)) {
			return cursor.getCount();
		}
	}
}
