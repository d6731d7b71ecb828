package ro.pelletix.music.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.provider.PelletixContract;
import ro.pelletix.music.sync.SyncServiceHelper;
import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.util.NavigationUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.Playing;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

/** Job 4: logging out clears the session, the user's data, the database and the queue, then starts over at the login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h4000dp")
public class LogoutTest {

	private final AppDriver mDriver = new AppDriver();
	private File mOfflineFile;

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}

	/** Ana is logged in with a cached top list, a queue and one song kept for offline use. */
	private void logInWithData() throws Exception {
		mDriver.login("ana", "muzica123");
		SyncServiceHelper.trySyncTops("song", 0, 20);
		mDriver.await(() -> count(PelletixContract.Songs.CONTENT_URI, null) > 0);
		Quicklist.getInstance().enqueue(new String[] {"s1", "s2"}, Quicklist.LAST);
		mOfflineFile = File.createTempFile("offline", ".mp3");
		ContentValues song = new ContentValues();
		song.put("id_song", "offline-1");
		song.put("songs_offline_path", mOfflineFile.getPath());
		AppDriver.app().getContentResolver().insert(PelletixContract.Songs.CONTENT_URI, song);
	}

	/** The path of NavigationUtils.logout: SettingsActivity started with "logout" logs out at once; downloads stay. */
	@Test
	public void logoutExtraClearsTheUserAndReturnsToLogin() throws Exception {
		logInWithData();
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(caller).clearNextStartedActivities();
		NavigationUtils.logout(caller);
		Intent settings = started(SettingsActivity.class);
		assertTrue(settings.getBooleanExtra("logout", false));
		AppDriver.open(settings);

		AppDriver.open(mDriver.await(() -> started(StartActivity.class)));
		assertNotNull(started(LoginActivity.class));
		assertFalse(UserUtils.isUserLoggedIn());
		assertNull(UserUtils.getAuthToken());
		assertNull(UserUtils.loadUser());
		assertEquals(0, Quicklist.getInstance().getSize());
		assertEquals(0, count(PelletixContract.Songs.CONTENT_URI, "id_song!='offline-1'"));
		assertEquals("the offline copy is kept", 1, count(PelletixContract.Songs.CONTENT_URI, "id_song='offline-1'"));
		assertTrue(mOfflineFile.exists());
	}

	/**
	 * A song plays; the settings screen's button asks first: cancel keeps the user; confirmed, the app starts over at the
	 * login, and so does the launcher, though the song's last mark goes out while the logout runs.
	 */
	@Test
	public void logoutFromSettingsAfterASongLeadsToTheLogin() throws Exception {
		MainActivity main = Playing.signedInMain(mDriver, "ana", "muzica123");
		RecyclerView home = main.findViewById(R.id.fw_rv_content);
		mDriver.await(() -> row(home, "Glass River")).performClick();
		Playing.awaitPlaying(mDriver, "s2");

		ListView menu = main.findViewById(R.id.menu_lv);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) == DrawerMenuItem.SETTINGS) {
				shadowOf(menu).performItemClick(i);
			}
		}
		Activity settings = AppDriver.open(mDriver.await(() -> started(SettingsActivity.class)));
		settings.findViewById(R.id.settings_logout).performClick();
		confirm(DialogInterface.BUTTON_NEGATIVE);
		mDriver.await(() -> true);
		assertTrue(UserUtils.isUserLoggedIn());
		assertTrue(PlayerController.getInstance().isPlaying());

		settings.findViewById(R.id.settings_logout).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		Activity start = AppDriver.open(mDriver.await(() -> started(StartActivity.class)));
		assertNotNull(started(LoginActivity.class));
		assertFalse(PlayerController.getInstance().isPlaying());
		assertEquals(0, Quicklist.getInstance().getSize());

		Activity launcher = AppDriver.open(AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
		assertNotNull(started(LoginActivity.class));
		assertFalse(UserUtils.isUserLoggedIn());
		assertTrue(start.isFinishing() && launcher.isFinishing());
	}

	/** The deepest list row (a child of a RecyclerView) under root that shows the text, or null. */
	private static View row(View root, String text) {
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return root.getParent() instanceof RecyclerView && AppDriver.texts(root).contains(text) ? root : null;
	}

	/** The next screen of that class the app started, skipping others (the record of started screens is the app's). */
	private static Intent started(Class<? extends Activity> screen) {
		Intent next;
		while ((next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	private static void confirm(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	private static int count(Uri uri, String selection) {
		try (Cursor cursor = AppDriver.app().getContentResolver().query(uri, null, selection, null, null)) {
			return cursor.getCount();
		}
	}
}
