/*
 * Drives playback through the app's remote surfaces under Robolectric: the foreground
 * notification's inflated layout, key events handed straight to the media session's callback, the
 * audio-becoming-noisy broadcast and home-screen widgets. Each test signs in with the Playing
 * helpers, starts the same catalogue playlist, waits for song s1, then checks the PlayerController
 * singleton after each action. The checks use awaitRunning so the main looper's clock moves while
 * they poll. The widget tests install the HomeScreen and JobScheduling shadows, so provider-wide
 * widget updates reach placed widgets and work enqueued for jobs can later be run by hand.
 */
package ro.pelletix.music.zongaplayer.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitPlaying;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.playPlaylist;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.app.Notification;
import android.app.Service;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.JobIntentService;
import android.media.session.MediaSession;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.zongaplayer.controller.PlayerController;
import ro.pelletix.music.zongaplayer.service.PlayerService;

/** Jobs 31 and 32: playback controlled from the notification, the lock screen's media session, a headset and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlJobTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	/** JobIntentService keeps, per service, the job scheduler of the first app that enqueued work; each test has its own app. */
	@After
	public void forgetJobSchedulers() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
	}

	/**
	 * Inflates the service's latest foreground notification into a live View. Callers fetch it
	 * again after each action instead of reusing an earlier one, because a state change can post a
	 * new notification whose buttons reflect it.
	 */
	private View notification(PlayerService service) throws Exception {
		// driver.await hands back the condition's value, here the notification once the service
		// has posted one in the foreground.
		Notification n = driver.await(() -> shadowOf(service).getLastForegroundNotification());
		return n.contentView.apply(AppDriver.app(), null);
	}

	@Test
	public void theNotificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		PlayerService service = driver.bind(PlayerService.class);
		// 25 is the id the service gives its foreground notification, and this test pins it.
		assertEquals(25, shadowOf(service).getLastForegroundNotificationId());
		View shown = notification(service);
		assertEquals("Morning Walk", ((TextView) shown.findViewById(R.id.npc_song_title_tv)).getText().toString());

		// While s1 plays, the play button pauses it; the tap on the freshly inflated notification
		// below resumes the same song.
		shown.findViewById(R.id.npc_play_ib).performClick();
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		notification(service).findViewById(R.id.npc_play_ib).performClick();
		awaitPlaying(driver, "s1");
		// Next moves from s1 to s6, the song after s1 in this playlist.
		notification(service).findViewById(R.id.npc_next_ib).performClick();
		awaitPlaying(driver, "s6");

		// Close ends the foreground state; isPlaying is read only after that wait, so a stop that
		// comes with the foreground removal is already seen.
		notification(service).findViewById(R.id.npc_close_ib).performClick();
		awaitRunning(driver, () -> shadowOf(service).isForegroundStopped());
		assertFalse(PlayerController.getInstance().isPlaying());
	}

	@Test
	public void aHeadsetControlsPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		PlayerService service = driver.bind(PlayerService.class);
		// A single headset-hook press toggles: it pauses here, and the next press, after the wait
		// has let the pause settle, resumes s1.
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPlaying(driver, "s1");
		// Two quick clicks skip to the next song.
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPlaying(driver, "s6");
		// Unlike the hook, the explicit pause and play keys set the state: pause pauses the
		// playing s6 and play resumes it.
		press(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		press(service, KeyEvent.KEYCODE_MEDIA_PLAY);
		awaitPlaying(driver, "s6");

		// Unplugged headphones pause.
		AppDriver.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// awaitRunning advances the main looper, which lets the posted broadcast reach the app's
		// receiver within this wait.
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
	}

	/**
	 * A headset button pressed and let go, handed to the active media session as the system does (Robolectric has no
	 * system side that routes a key event there).
	 */
	private static void press(PlayerService service, int key) throws Exception {
		// The session is reached through the service and cast to the framework MediaSession, whose
		// registered callback is what the system would call.
		MediaSession session = (MediaSession) service.getSession().getMediaSession();
		// MediaSession keeps its callback wrapped in a handler object in the private field
		// mCallback. That handler's own mCallback field holds the MediaSession.Callback the app
		// registered, so both are read by reflection.
		Field handlerField = MediaSession.class.getDeclaredField("mCallback");
		handlerField.setAccessible(true);
		Object handler = handlerField.get(session);
		Field callbackField = handler.getClass().getDeclaredField("mCallback");
		callbackField.setAccessible(true);
		MediaSession.Callback callback = (MediaSession.Callback) callbackField.get(handler);
		// Each press sends ACTION_DOWN and then ACTION_UP, each in its own ACTION_MEDIA_BUTTON
		// intent. The callback is called directly on this thread, not through the session's
		// handler.
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
		}
	}

	/** The home screen's side of updateAppWidget(ComponentName, views): every widget of that provider shows the views. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		/**
		 * Looks up every widget id placed for the provider and applies the views to each through
		 * the int[] overload; a provider with none placed gets an empty array, and nothing
		 * changes.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * The system's job scheduler: keeps the work enqueued for a job (Robolectric's keeps the job only) and runs the
	 * pending jobs as the system does, by binding each job's service and starting the job, which takes its work.
	 */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class JobScheduling extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		/**
		 * Work per job id, in enqueue order. The map is static, so every shadow instance and
		 * runJobs share it, and it is never cleared here, so items left unpolled stay for a later
		 * runJobs of the same id.
		 */
		private static final Map<Integer, Queue<JobWorkItem>> sWork = new ConcurrentHashMap<>();

		@Implementation
		@Override
		public int enqueue(JobInfo job, JobWorkItem work) {
			// Work is queued before super.enqueue, which records only the JobInfo as pending; that
			// pending entry is what runJobs later finds.
			sWork.computeIfAbsent(job.getId(), id -> new ConcurrentLinkedQueue<>()).add(work);
			return super.enqueue(job, work);
		}

		@SuppressWarnings("unchecked")
		static void runJobs() throws Exception {
			JobScheduler scheduler = AppDriver.app().getSystemService(JobScheduler.class);
			for (JobInfo job : scheduler.getAllPendingJobs()) {
				// Cancelling first drops the job from the pending list, so a second runJobs does
				// not start it again; its queued work stays in sWork.
				scheduler.cancel(job.getId());
				// A job with no recorded work gets an empty queue, so its first dequeueWork
				// returns null.
				Queue<JobWorkItem> work = sWork.getOrDefault(job.getId(), new ConcurrentLinkedQueue<>());
				Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
				// A job service's onBind returns its job engine's binder. asInterface on that
				// local binder gives the engine itself, which is then driven as the system would
				// drive it.
				IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent().setComponent(job.getService())));
				// The system's side of the job: dequeueWork hands out queued items one at a time,
				// first in first out, and null once the queue is empty, which tells the job
				// service its work is done. completeWork always reports success, and the other
				// calls are accepted and ignored.
				IJobCallback.Stub system = new IJobCallback.Stub() {
					@Override public JobWorkItem dequeueWork(int jobId) { return work.poll(); }
					@Override public boolean completeWork(int jobId, int workId) { return true; }
					@Override public void jobFinished(int jobId, boolean reschedule) { }
					@Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
					@Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
					@Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
					@Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
					@Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
					@Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
					@Override public void setNotification(int jobId, int id, Notification notification, int policy) { }
				};
				// Only the callback, job id and extras carry values; the remaining arguments of
				// this hidden constructor are left null, false or 0.
				engine.startJob(new JobParameters(system, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
						false, false, false, null, null, null));
			}
		}
	}

	private static View showing(ShadowAppWidgetManager widgets, int widget, String song) {
		// getViewFor gives the view last applied to that widget id.
		View v = widgets.getViewFor(widget);
		TextView title = v.findViewById(R.id.wpc_tv_title);
		// Null unless the title is visible and shows the song, so the waits keep polling until the
		// widget has caught up.
		return title.getVisibility() == View.VISIBLE && song.contentEquals(title.getText()) ? v : null;
	}

	@Test
	@Config(shadows = {HomeScreen.class, JobScheduling.class})
	public void theWidgetShowsTheSongAndItsButtonsControlPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppDriver.app()));
		// Placed before playback starts, so the updates sent while s1 plays reach it.
		int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_player_controls);
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		// Morning Walk is s1's title, as the notification test also checks.
		View shown = awaitRunning(driver, () -> showing(widgets, widget, "Morning Walk"));
		shown.findViewById(R.id.wpc_ib_next).performClick();
		awaitPlaying(driver, "s6");

		// A second widget placed now is filled by the system's update broadcast alone (onUpdate's job).
		driver.runStartedServices(); // the updates asked for so far reach the widgets placed so far
		int placed = widgets.createWidget(WidgetProvider.class, R.layout.widget_player_controls);
		// Runs the job work recorded when the widget was placed, which is what fills the new
		// widget here.
		JobScheduling.runJobs();
		// Late Train is s6's title. The play button on the newly filled widget pauses playback,
		// showing that its buttons are wired as well.
		driver.await(() -> showing(widgets, placed, "Late Train")).findViewById(R.id.wpc_ib_play).performClick();
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		widgets.getViewFor(placed).findViewById(R.id.wpc_ib_next).performClick();
		// Next from the paused s6 leads to s8 playing.
		awaitPlaying(driver, "s8");
		// Tapping the widget body opens the main screen.
		assertEquals(MainActivity.class.getName(), tapped(widgets.getViewFor(placed)));
	}

	@Test
	@Config(shadows = {HomeScreen.class, JobScheduling.class})
	public void afterTheNotificationIsClosedTheWidgetsPlayButtonPlaysTheSongAgain() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppDriver.app()));
		int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_player_controls);
		playPlaylist(driver, main, "Calm Mornings");
		awaitPlaying(driver, "s1");
		PlayerService service = driver.bind(PlayerService.class);
		// Closing the notification stops the foreground state; the widget placed earlier must
		// still offer s1 afterwards.
		notification(service).findViewById(R.id.npc_close_ib).performClick();
		awaitRunning(driver, () -> shadowOf(service).isForegroundStopped());

		// The widget keeps showing Morning Walk after the close, and its play button starts s1
		// again from the stopped state.
		awaitRunning(driver, () -> showing(widgets, widget, "Morning Walk")).findViewById(R.id.wpc_ib_play).performClick();
		awaitPlaying(driver, "s1");
	}

	private static String tapped(View widget) {
		// Clearing first means the activity read back is the one this tap starts, not an earlier
		// one such as the main screen.
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		widget.findViewById(R.id.wpc_container).performClick();
		return shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName();
	}
}
