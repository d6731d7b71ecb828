/*
 * Checks the app's entry under Robolectric. The launcher intent must resolve to StartActivity,
 * which, with no session, finishes and starts LoginActivity. A login with a seed account must pass
 * through the next screen to MainActivity, whose home list shows text from the stub server. Every
 * test begins with the session forgotten, so neither test depends on the other's login.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.pelletix.music.ui.phone.LoginActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;

/** The start: the launcher routes a new user to the login screen, and a seed user logs in to a main screen filled from the server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	@Before
	public void forgetSession() throws Exception {
		AppDriver.forgetSession();
	}

	@Test
	public void theLauncherSendsANewUserToTheLoginScreen() throws Exception {
		// The launch intent comes from the package manager, so the manifest's launcher entry is
		// what is checked, not a hand-built intent.
		Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
		assertEquals(StartActivity.class, AppDriver.activityClass(launcher.getComponent()));

		Activity start = AppDriver.open(launcher);
		assertTrue(start.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSeedUserLogsInAndSeesTheCatalogue() throws Exception {
		AppDriver driver = new AppDriver();
		AppDriver.pointAtServer();
		Activity login = AppDriver.open(new Intent(AppDriver.app(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_username)).setText("ana");
		((EditText) login.findViewById(R.id.login_password)).setText("muzica123");
		login.findViewById(R.id.login_button).performClick();

		// The login screen's next intent is opened as an intermediate screen. That screen's own
		// next started activity must be MainActivity.
		Intent next = driver.await(() -> shadowOf(login).getNextStartedActivity());
		Activity start = AppDriver.open(next);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Activity home = AppDriver.open(main);
		RecyclerView content = home.findViewById(R.id.fw_rv_content);
		// The banners come from the server's home links: one of them names a seed artist.
		driver.await(() -> content.getAdapter() != null && textShown(content, "Luna Vale"));
	}

	/**
	 * Searches the view tree depth first for a TextView whose text contains part; for example, a
	 * banner reading "Luna Vale" matches "Luna Vale". Any other leaf view gives false, and a match
	 * in any child ends the search at once.
	 */
	private static boolean textShown(android.view.View view, String part) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
			return true;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (textShown(((android.view.ViewGroup) view).getChildAt(i), part)) {
					return true;
				}
			}
		}
		return false;
	}
}
