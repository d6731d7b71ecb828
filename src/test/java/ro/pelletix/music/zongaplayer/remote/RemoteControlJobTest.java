package ro.pelletix.music.zongaplayer.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.zongaplayer.Playing.awaitPlaying;
import static ro.pelletix.music.zongaplayer.Playing.awaitRunning;
import static ro.pelletix.music.zongaplayer.Playing.playPlaylist;
import static ro.pelletix.music.zongaplayer.Playing.signedInMain;

import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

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

	private final AppDriver driver = new AppDriver();

	private View notification(PlayerService service) throws Exception {
		Notification n = driver.await(() -> shadowOf(service).getLastForegroundNotification());
		return n.contentView.apply(AppDriver.app(), null);
	}

	@Test
	public void theNotificationShowsTheSongAndItsButtonsControlPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "p1");
		awaitPlaying(driver, "s1");
		PlayerService service = driver.bind(PlayerService.class);
		assertEquals(25, shadowOf(service).getLastForegroundNotificationId());
		View shown = notification(service);
		assertEquals("Morning Walk", ((TextView) shown.findViewById(R.id.npc_song_title_tv)).getText().toString());

		shown.findViewById(R.id.npc_play_ib).performClick();
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		notification(service).findViewById(R.id.npc_play_ib).performClick();
		awaitPlaying(driver, "s1");
		notification(service).findViewById(R.id.npc_next_ib).performClick();
		awaitPlaying(driver, "s6");

		notification(service).findViewById(R.id.npc_close_ib).performClick();
		awaitRunning(driver, () -> shadowOf(service).isForegroundStopped());
		assertFalse(PlayerController.getInstance().isPlaying());
	}

	@Test
	public void aHeadsetControlsPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		playPlaylist(driver, main, "p1");
		awaitPlaying(driver, "s1");
		PlayerService service = driver.bind(PlayerService.class);
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPlaying(driver, "s1");
		// Two quick clicks skip to the next song.
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		press(service, KeyEvent.KEYCODE_HEADSETHOOK);
		awaitPlaying(driver, "s6");
		press(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		press(service, KeyEvent.KEYCODE_MEDIA_PLAY);
		awaitPlaying(driver, "s6");

		// Unplugged headphones pause.
		AppDriver.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
	}

	/**
	 * A headset button pressed and let go, handed to the active media session as the system does (Robolectric has no
	 * system side that routes a key event there).
	 */
	private static void press(PlayerService service, int key) throws Exception {
		MediaSession session = (MediaSession) service.getSession().getMediaSession();
		Field handlerField = MediaSession.class.getDeclaredField("mCallback");
		handlerField.setAccessible(true);
		Object handler = handlerField.get(session);
		Field callbackField = handler.getClass().getDeclaredField("mCallback");
		callbackField.setAccessible(true);
		MediaSession.Callback callback = (MediaSession.Callback) callbackField.get(handler);
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
		}
	}

	/** The home screen's side of updateAppWidget(ComponentName, views): every widget of that provider shows the views. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Test
	@Config(shadows = HomeScreen.class)
	public void theWidgetShowsTheSongAndItsButtonsControlPlayback() throws Exception {
		MainActivity main = signedInMain(driver, "ana", "muzica123");
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppDriver.app()));
		int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_player_controls);
		playPlaylist(driver, main, "p1");
		awaitPlaying(driver, "s1");
		View shown = awaitRunning(driver, () -> {
			View v = widgets.getViewFor(widget);
			TextView title = v.findViewById(R.id.wpc_tv_title);
			return title.getVisibility() == View.VISIBLE && "Morning Walk".contentEquals(title.getText()) ? v : null;
		});
		shown.findViewById(R.id.wpc_ib_play).performClick();
		awaitRunning(driver, () -> PlayerController.getInstance().isPaused());
		widgets.getViewFor(widget).findViewById(R.id.wpc_ib_next).performClick();
		awaitPlaying(driver, "s6");
		assertEquals(MainActivity.class.getName(), tapped(widgets.getViewFor(widget)));
	}

	private static String tapped(View widget) {
		shadowOf(AppDriver.app()).clearNextStartedActivities();
		widget.findViewById(R.id.wpc_container).performClick();
		return shadowOf(AppDriver.app()).getNextStartedActivity().getComponent().getClassName();
	}
}
