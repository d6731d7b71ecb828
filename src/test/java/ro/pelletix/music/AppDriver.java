package ro.pelletix.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import ro.pelletix.music.sync.user.UserServiceHelper;
import ro.pelletix.music.util.UserUtils;
import server.StubServer;

/**
 * Test support: runs the app against the in-process server replacement the way the system would, by starting the
 * services and activities that the app asks for.
 */
public final class AppDriver {

	private static String sBase;
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();

	/** Starts the server replacement once per JVM and points the app's branch setting at it. */
	public static String pointAtServer() throws Exception {
		if (sBase == null) {
			sBase = StubServer.start(0);
		}
		UserUtils.setBranchName(sBase);
		PelletixApplication.changeBranch();
		return sBase;
	}

	/** Logs a seed user in through the app's own login path (UserServiceHelper -> SyncService -> server). */
	public void login(String user, String password) throws Exception {
		pointAtServer();
		UserServiceHelper.tryLogin(user, password);
		await(20000, UserUtils::isUserLoggedIn);
	}

	/**
	 * Forgets the signed-in user: clears the app's static caches of the session, the user and the queue, which
	 * Robolectric keeps from one test to the next in the same JVM (stored preferences are new for each test).
	 */
	public static void forgetSession() throws Exception {
		for (String field : new String[] {"authToken", "currentUser", "mOfflineMode", "mAudioQuality"}) {
			reset(UserUtils.class, field);
		}
		reset(ro.pelletix.music.model.Quicklist.class, "mQuicklist");
		reset(ro.pelletix.music.sync.user.UserHelper.class, "sRestryCount");
	}

	/** Sets a static field back to its first value: null, 0, or the enum constant UNKNOWN. */
	private static void reset(Class<?> owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		Class<?> type = field.getType();
		field.set(null, type.isEnum() ? Enum.valueOf(type.asSubclass(Enum.class), "UNKNOWN") : type == int.class ? (Object) 0 : null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The activity class behind a component, following an activity-alias to its target. */
	public static Class<? extends Activity> activityClass(ComponentName component) throws Exception {
		ActivityInfo info = app().getPackageManager().getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS);
		String name = info.targetActivity != null ? info.targetActivity : info.name;
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** Creates, starts and resumes the activity an intent names. */
	public static Activity open(Intent intent) throws Exception {
		return Robolectric.buildActivity(activityClass(intent.getComponent()), intent).setup().get();
	}

	/** Delivers the services the app started so far, each to one running instance as the system does. */
	@SuppressWarnings("unchecked")
	public void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (intent.getComponent() == null) {
				continue; // an outside service (an SDK's), which does not run here
			}
			String cls = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = mServices.get(cls);
			if (service == null) {
				service = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), intent).create();
				mServices.put(cls, service);
			}
			service.withIntent(intent).startCommand(0, 1);
		}
	}

	/** Runs services and the main looper until the condition holds; fails after the timeout. */
	public <T> T await(long timeoutMs, Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + timeoutMs + " ms");
			}
			Thread.sleep(25);
		}
	}
}
