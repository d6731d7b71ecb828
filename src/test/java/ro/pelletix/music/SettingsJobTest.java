/*
 * Checks the settings screen: changing the password, audio quality and the app's language. The
 * password helper fills the change dialog and returns the toast it produces; the language tests
 * check that texts on the main screen follow the chosen language, including after the main screen
 * is stopped and restarted around the settings screen. Changes to the stub's store are undone in
 * finally blocks.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.SettingsActivity;
import ro.pelletix.music.util.LanguageUtils;
import ro.pelletix.music.util.UserUtils;

import server.StubServer;

/** Job 27: the settings screen: password, audio quality, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	/**
	 * A new instance per test method, so each test has its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * The latest dialog of any kind; the cast fails if it is not the support AlertDialog.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Returns the toast text of this attempt, or whatever the driver's wait yields if none comes.
	 */
	private String changePassword(SettingsActivity settings, String old, String password, String again) throws Exception {
		// Clears earlier toasts so the wait below cannot return one from a previous attempt.
		ShadowToast.reset();
		settings.findViewById(R.id.settings_change_password).performClick();
		AlertDialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.password_old)).setText(old);
		((EditText) dialog.findViewById(R.id.password_new)).setText(password);
		((EditText) dialog.findViewById(R.id.password_confirm)).setText(again);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return driver.await(ShadowToast::getTextOfLatestToast);
	}

	@Test
	public void passwordIsChangedOnlyWithTheRightOldOne() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "mihai", "radio456");
		JsonObject mihai = StubServer.store().users.get("mihai");
		// The stored hash is kept to check it is unchanged after failed attempts and to restore it
		// afterward.
		String before = mihai.get("password_md5").getAsString();
		SettingsActivity settings = (SettingsActivity) AppDriver.open(new Intent(main, SettingsActivity.class));
		try {
			// New password and confirmation differ, so the change is refused with the mismatch
			// text.
			assertEquals(settings.getString(R.string.shell_password_mismatch), changePassword(settings, "radio456", "a", "b"));
			assertEquals("The current password is wrong.", changePassword(settings, "wrong", "radio789", "radio789"));
			// Neither refused attempt may change the stored password.
			assertEquals(before, mihai.get("password_md5").getAsString());

			assertEquals(settings.getString(R.string.shell_password_changed),
					changePassword(settings, "radio456", "radio789", "radio789"));
			// Logging in with the new password shows the change reached the server.
			driver.login("mihai", "radio789");
			assertEquals("mihai", UserUtils.loadUser().getUsername());
		} finally {
			// Restores the old hash in the shared store so later tests can log in with the usual
			// password.
			mihai.addProperty("password_md5", before);
		}
	}

	@Test
	public void audioQualityAndLanguageAreKept() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		SettingsActivity settings = (SettingsActivity) AppDriver.open(new Intent(main, SettingsActivity.class));
		settings.findViewById(R.id.settings_audio_quality).performClick();
		// The second entry of the list is high quality.
		dialog().getListView().performItemClick(null, 1, 0);
		assertEquals(UserUtils.AudioQuality.HIGH, UserUtils.getAudioQuality());
		assertEquals(settings.getString(R.string.shell_audio_high),
				((TextView) settings.findViewById(R.id.settings_audio_quality_value)).getText().toString());

		// Before the switch the drawer has no English "Settings" row.
		assertFalse(AppDriver.texts(main.findViewById(R.id.menu_lv)).contains("Settings"));
		settings.findViewById(R.id.settings_language).performClick();
		// The second language entry is English.
		dialog().getListView().performItemClick(null, 1, 0);
		driver.await(() -> true);
		assertEquals("en", LanguageUtils.getCurrentLanguageCode());
		// The drawer is rebuilt in English without reopening the main screen.
		assertTrue(AppDriver.texts(main.findViewById(R.id.menu_lv)).contains("Settings"));
	}

	/**
	 * The stored language (Romanian until one is chosen) shows from the launcher's first screen on; English chosen
	 * in the settings shows on the main screen once it is back in front.
	 */
	@Test
	public void theStoredLanguageShowsFromTheFirstScreenAndFollowsASwitch() throws Exception {
		// Without a stored session the launcher routes to the login screen.
		AppDriver.forgetSession();
		AppDriver.pointAtServer();
		android.app.Activity start = AppDriver.open(
				AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName()));
		android.app.Activity login = AppDriver.open(shadowOf(start).getNextStartedActivity());
		// Romanian is shown before any language is chosen.
		assertEquals("Intră în cont", ((TextView) login.findViewById(R.id.login_button)).getText().toString());
		((EditText) login.findViewById(R.id.login_username)).setText("ana");
		((EditText) login.findViewById(R.id.login_password)).setText("muzica123");
		login.findViewById(R.id.login_button).performClick();
		// The login screen starts a router screen once the login succeeds.
		android.app.Activity router = AppDriver.open(driver.await(() -> shadowOf(login).getNextStartedActivity()));
		driver.await(() -> UserUtils.loadUser() != null);
		// Built through a controller so the test can stop and restart it like a screen sent to the
		// back.
		ActivityController<MainActivity> mainScreen =
				Robolectric.buildActivity(MainActivity.class, shadowOf(router).getNextStartedActivity()).setup();
		MainActivity main = mainScreen.get();
		try {
			assertEquals("Descoperă", main.getSupportActionBar().getTitle().toString());

			OfflineModeJobTest.tap(main, DrawerMenuItem.SETTINGS);
			// The main screen goes to the back while the settings screen is in front.
			mainScreen.pause().stop();
			SettingsActivity settings = (SettingsActivity) AppDriver.open(shadowOf(main).getNextStartedActivity());
			settings.findViewById(R.id.settings_language).performClick();
			dialog().getListView().performItemClick(null, 1, 0);
			settings.finish();
			// Coming back to the front is when the main screen shows the new language.
			mainScreen.restart().resume();
			driver.await(() -> "Discover".equals(String.valueOf(main.getSupportActionBar().getTitle())));
			assertTrue(AppDriver.texts(main.findViewById(R.id.menu_lv)).contains("Settings"));
			// the api sync the launcher started ends in this test, so no answer of it reaches the next one
			driver.await(() -> java.util.Arrays.stream(ro.pelletix.music.util.ApiSyncFactoryUtil.ApiSyncEnum.values()).allMatch(
					list -> ro.pelletix.music.provider.DatabaseHelper.getSyncCallTime(list.getDescription(), list.getIdentifier()) != 0));
		} finally {
			// Destroyed even when a check fails, so this screen does not outlive the test.
			mainScreen.pause().stop().destroy();
		}
	}
}
