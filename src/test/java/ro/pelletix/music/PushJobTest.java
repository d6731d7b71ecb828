/*
 * Checks push delivery by two routes. GCM intents are broadcast to the app, which registers the
 * device with the server and shows a message only if its username matches the signed-in user;
 * tapping that notification goes through LinkFilterActivity and marks the push on the server. A
 * OneSignal open is simulated by calling the handler the app registered, read from OneSignal's
 * private fields. Server-side effects are read from private fields of the stub's store by
 * reflection.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import ro.pelletix.music.io.LinkFilterActivity;
import ro.pelletix.music.util.Utils;

import server.Store;
import server.StubServer;

/** Job 30: GCM registration and messages, shown only to the user they are for; OneSignal pushes opened with a link. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	/**
	 * A new instance per test method, so each test has its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/** Delivers a GCM intent the way the system does: to the app's GCM receiver, which hands it to GCMIntentService. */
	private void gcm(Intent intent) throws Exception {
		// Setting the package limits the broadcast to this app's receivers, as the system's GCM
		// delivery would.
		AppDriver.app().sendBroadcast(intent.setPackage(AppDriver.app().getPackageName()));
		driver.await(() -> true);
	}

	/**
	 * The alert is spliced into a JSON string unescaped, so it must not contain quotes or
	 * backslashes.
	 */
	private static Intent message(String user, String alert, String url, String pushId) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("username", user)
				.putExtra("aps", "{\"alert\":\"" + alert + "\"}").putExtra("url", url).putExtra("push_id", pushId);
	}

	/**
	 * Reads a private field of the stub's store. The cast is unchecked: a wrong type fails with
	 * ClassCastException where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T server(String field) throws Exception {
		Field f = Store.class.getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(StubServer.store());
	}

	@Test
	public void aMessageForTheUserIsShownAndOpensItsLink() throws Exception {
		driver.login("ana", "muzica123");
		// Notifications are checked through this manager's shadow.
		NotificationManager notifications = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);

		gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-1"));
		// Registered devices are keyed by this device's UUID.
		Map<String, JsonObject> devices = server("devices");
		// The lambda returns null until the device is registered, so the result is its entry.
		JsonObject device = driver.await(() -> devices.get(Utils.getUUID()));
		assertEquals("gcm-token-1", device.get("token").getAsString());

		// Addressed to another user, so no notification may be posted.
		gcm(message("mihai", "For someone else", "pelletix://abonare/now", "push0"));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		gcm(message("ana", "A new album", "http://links.musicapp.example/a/x?kind=album&id=b3", "push1"));
		// The app's notification id 1 is awaited, since it is posted after the broadcast is
		// handled.
		Notification shown = driver.await(() -> shadowOf(notifications).getNotification(1));
		assertEquals("A new album", shadowOf(shown).getContentText().toString());

		// The PendingIntent's saved intent is what a tap would start.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LinkFilterActivity.class.getName(), tap.getComponent().getClassName());
		Activity link = AppDriver.open(tap);
		Intent opened = shadowOf(link).getNextStartedActivity();
		// The link's kind and id query parameters come out as the "album" type and the "b3" id.
		assertEquals("album", opened.getStringExtra("link_type"));
		assertEquals("b3", opened.getStringExtra("link_id"));
		JsonArray marks = server("pushMarks");
		// The expected text fixes the key order as push_id then username, as the stub stores the
		// mark.
		assertTrue(driver.await(() -> marks.toString().contains("\"push_id\":\"push1\",\"username\":\"ana\"")));
	}

	/** A OneSignal push with a link, opened from the tray while the app is in the background, opens what it links to. */
	@Test
	public void aOneSignalPushOpenedWithALinkOpensIt() throws Exception {
		driver.login("ana", "muzica123");
		// Builds the open result the OneSignal SDK would pass, with the link in the additional
		// data.
		OSNotificationOpenResult result = new OSNotificationOpenResult();
		result.notification = new OSNotification();
		result.notification.payload = new OSNotificationPayload();
		result.notification.payload.body = "A new album";
		result.notification.payload.additionalData = new JSONObject().put("url", "pelletix://album/b3");
		// the handler the app gave OneSignal when it started
		Field builder = OneSignal.class.getDeclaredField("mInitBuilder");
		builder.setAccessible(true);
		Field handler = builder.getType().getDeclaredField("mNotificationOpenedHandler");
		handler.setAccessible(true);
		((OneSignal.NotificationOpenedHandler) handler.get(builder.get(null))).notificationOpened(result);

		// The handler starts the link screen from the application, so the start is recorded on the
		// application's shadow.
		Intent tap = shadowOf(AppDriver.app()).getNextStartedActivity();
		assertEquals(LinkFilterActivity.class.getName(), tap.getComponent().getClassName());
		Activity link = AppDriver.open(tap);
		Activity main = AppDriver.open(shadowOf(link).getNextStartedActivity());
		// The lambda returns null until the album page has a non-empty title, so the awaited value
		// is that title.
		assertEquals("Low Voltage", driver.await(() -> {
			TextView title = main.findViewById(R.id.fpd_entity_title);
			return title != null && title.getText().length() > 0 ? title.getText().toString() : null;
		}));
	}
}
