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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
	private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> sOpened =
			new java.util.ArrayList<>();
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

	/**
	 * Logs a seed user in through the app's login screen (LoginFragment -> UserServiceHelper -> SyncService -> server)
	 * and the StartActivity it opens. Forgets any session of an earlier test first.
	 */
	public void login(String user, String password) throws Exception {
		sOpened.clear(); // those of an earlier test can no longer be closed: their application is gone
		forgetSession();
		pointAtServer();
		Activity start = logIn(open(new Intent(app(), ro.pelletix.music.ui.phone.LoginActivity.class)), user, password);
		await(() -> UserUtils.loadUser() != null);
		shadowOf(start).getNextStartedActivity(); // the main screen, which each test opens itself
	}

	/**
	 * Starts the app as a user does, with no session saved: the launcher leads to the login screen, where the seed
	 * user's name and password are typed and sent. Returns the StartActivity the login hands on to; the screen it
	 * routes to is among its started activities.
	 */
	public Activity loginFromLauncher(String user, String password) throws Exception {
		sOpened.clear();
		forgetSession();
		pointAtServer();
		Activity launcher = open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		return logIn(open(shadowOf(launcher).getNextStartedActivity()), user, password);
	}

	/** Types the name and password into the login screen and taps the login button; opens the StartActivity it hands on to. */
	private Activity logIn(Activity login, String user, String password) throws Exception {
		((android.widget.EditText) login.findViewById(R.id.login_username)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// the login screen hands on to StartActivity, which loads the user, the plan and the capabilities
		return open(await(() -> shadowOf(login).getNextStartedActivity()));
	}

	/**
	 * Forgets the signed-in user: clears the app's static caches of the session, the user, the queue, the player and the downloads, which
	 * Robolectric keeps from one test to the next in the same JVM (stored preferences are new for each test).
	 */
	public static void forgetSession() throws Exception {
		for (String field : new String[] {"authToken", "currentUser", "mOfflineMode", "mAudioQuality"}) {
			reset(UserUtils.class, field);
		}
		reset(ro.pelletix.music.model.Quicklist.class, "mQuicklist");
		reset(ro.pelletix.music.zongaplayer.controller.PlayerController.class, "mInstance");
		reset(ro.pelletix.music.sync.user.UserHelper.class, "sRestryCount");
		ro.pelletix.music.sync.download.extra.DownloadQueueManager.getDownloadQueue().clear();
		ro.pelletix.music.sync.download.extra.DownloadQueueManager.getDownloadManagerQueue().clear();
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
		org.robolectric.android.controller.ActivityController<? extends Activity> activity =
				Robolectric.buildActivity(activityClass(intent.getComponent()), intent);
		sOpened.add(activity);
		return activity.setup().get();
	}

	/** The controller of an activity open() opened, to take it away and back as the system does. */
	public static org.robolectric.android.controller.ActivityController<? extends Activity> controller(Activity activity) {
		return sOpened.stream().filter(c -> c.get() == activity).findFirst().get();
	}

	/**
	 * Destroys the activities opened so far; call it when a test ends (@After). Robolectric keeps those of earlier
	 * tests alive, and their screens stay registered on the app's static bus, so they would go on reacting to a later
	 * test's events.
	 */
	public static void closeActivities() {
		for (org.robolectric.android.controller.ActivityController<? extends Activity> activity : sOpened) {
			try {
				activity.pause().stop().destroy();
			} catch (RuntimeException alreadyGone) {
				// finished or destroyed by the app itself
			}
		}
		sOpened.clear();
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

	/**
	 * Makes the app's bindService calls for a service of its own connect to one running instance of it (the same one
	 * started intents go to), as the system does. Call it before the code binds.
	 */
	public <T extends Service> T bind(Class<T> cls) throws Exception {
		ServiceController<? extends Service> service = mServices.get(cls.getName());
		if (service == null) {
			service = Robolectric.buildService(cls).create();
			mServices.put(cls.getName(), service);
		}
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), cls),
				service.get().onBind(new Intent(app(), cls)));
		return cls.cast(service.get());
	}

	/** The texts of the shown text views under a view, in tree order. */
	public static java.util.List<String> texts(android.view.View view) {
		java.util.List<String> texts = new java.util.ArrayList<>();
		if (view.getVisibility() != android.view.View.VISIBLE) {
			return texts;
		}
		if (view instanceof android.widget.TextView) {
			texts.add(((android.widget.TextView) view).getText().toString());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** A finger's tap at the middle of a view, through its window: it reaches what is shown there. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap((ViewGroup) view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** A finger's tap on a view at a point of it. */
	public static void tap(ViewGroup group, float x, float y) {
		long now = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** How long a wait may take: generous, so that a loaded machine passes too; a met condition returns at once. */
	public static final long TIMEOUT_MS = 90000;

	/** Runs services and the main looper until the condition holds; fails after {@link #TIMEOUT_MS}. */
	public <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (true) {
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in " + TIMEOUT_MS + " ms");
			}
			Thread.sleep(25);
		}
	}
}
