package ro.pelletix.music.ui.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.model.User;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncService;
import ro.pelletix.music.ui.onboarding.OnboardingActivity;
import ro.pelletix.music.util.UserUtils;

/**
 * Job 1, the branches of StartActivity for a user who already has a session (the route of a new user to the login
 * is covered by StartAndLoginTest).
 */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

	private final AppDriver mDriver = new AppDriver();

	/** A returning user goes to the main screen; on the way the profile and plan are fetched and a push is marked. */
	@Test
	public void returningUserGoesToMainAndIsRefreshed() throws Exception {
		mDriver.login("mihai", "radio456");
		mDriver.await(() -> true);
		Activity start = open(new Intent(AppDriver.app(), StartActivity.class).putExtra("pushid", "push-7"));

		assertRoutedTo(start, MainActivity.class, OnboardingActivity.class);
		boolean pushMarked = false;
		for (Intent call : shadowOf(AppDriver.app()).getAllStartedServices()) {
			if (call.getSerializableExtra(SyncService.EXTRA_CALL_METHOD) == ApiMethod.PUSH_MARK) {
				pushMarked = "push-7".equals(call.getBundleExtra(SyncService.EXTRA_CALL_PARAMS).getString("pushid"));
			}
		}
		assertTrue("the push id is marked on the server", pushMarked);
		User user = mDriver.await(() -> {
			User u = UserUtils.loadUser();
			return u != null && !"".equals(UserUtils.getListenOnDemandPermission()) ? u : null;
		});
		assertEquals("Mihai Ionescu", user.getFullName());
		assertEquals("preview", UserUtils.getListenOnDemandPermission());
	}

	/**
	 * A new account (the server says just created at its first login), logged in from the launcher, is sent to the
	 * onboarding, also when the app restarts after a crash.
	 */
	@Test
	public void newAccountGoesToOnboarding() throws Exception {
		Activity start = mDriver.loginFromLauncher("elena", "nou789");
		assertRoutedTo(start, OnboardingActivity.class, MainActivity.class);

		Activity restart = open(StartActivity.getIntent(AppDriver.app()).putExtra("exception", new IllegalStateException()));

		assertRoutedTo(restart, OnboardingActivity.class, MainActivity.class);
	}

	/** Opens StartActivity, forgetting the screens started before (the record of started screens is the app's). */
	private static Activity open(Intent intent) {
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	private static void assertRoutedTo(Activity start, Class<? extends Activity> expected, Class<? extends Activity> other) {
		List<String> started = new ArrayList<>();
		Intent next;
		while ((next = shadowOf(AppDriver.app()).getNextStartedActivity()) != null) {
			started.add(String.valueOf(next.getComponent()));
		}
		assertTrue(started.toString(), started.contains(new ComponentName(start, expected).toString())
				&& !started.contains(new ComponentName(start, other).toString()));
		assertTrue(start.isFinishing());
	}
}
