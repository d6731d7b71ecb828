/*
 * Checks the invite screen before and after a Facebook session exists. Without one, the screen
 * shows its no-Facebook text; with a token set directly on AccessToken, a second screen lists
 * friends from the server's feed and its message button starts a chooser around a send intent. The
 * Facebook token is static state, so it is cleared after each test.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import ro.pelletix.music.ui.InviteFriendsActivity;

/**
 * Job 36: the friends who use the app, from the server's friends feed, and the invitation. Facebook itself is an
 * outside service: its session is given here as the one the Facebook login would leave.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest {

	/**
	 * A new instance per test method, so no driver state passes between tests.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void noFacebookSession() {
		// The current token is static and would otherwise still be set when the next test opens a
		// Facebook screen.
		AccessToken.setCurrentAccessToken(null);
		AppDriver.closeActivities();
	}

	/**
	 * Each call opens a new screen; the test opens a second one after setting the token rather
	 * than reusing the first.
	 */
	private InviteFriendsActivity friends() throws Exception {
		return (InviteFriendsActivity) AppDriver.open(new Intent(AppDriver.app(), InviteFriendsActivity.class));
	}

	@Test
	public void friendsComeFromTheFeedAndCanBeInvited() throws Exception {
		driver.login("ana", "muzica123");
		InviteFriendsActivity screen = friends();
		assertEquals(screen.getString(R.string.shell_invite_no_facebook),
				((TextView) screen.findViewById(R.id.aif_tv_no_friends)).getText().toString());

		// Access token "fb-token" for app "fb-app" and user "fb-user", with no permissions or
		// dates.
		AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-app", "fb-user", null, null, null, null, null));
		InviteFriendsActivity withFacebook = friends();
		// The lambda returns null until the friend's name is among the texts, so the result is the
		// full row texts once it is shown.
		List<String> shown = driver.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lets the list lay out its rows
			List<String> texts = AppDriver.texts(withFacebook.findViewById(R.id.aif_slv_friends));
			return texts.contains("Mihai Ionescu") ? texts : null;
		});
		// Besides the name, a single "M" text must be among the rows.
		assertTrue(shown.toString(), shown.contains("M"));

		withFacebook.findViewById(R.id.aif_tv_message).performClick();
		Intent chooser = shadowOf(withFacebook).getNextStartedActivity();
		// The chooser carries the real send intent in its EXTRA_INTENT extra.
		Intent invite = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invite.getAction());
		assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=ro.pelletix.music"));
	}
}
