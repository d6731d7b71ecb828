package ro.pelletix.music.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.BrokenServer;
import ro.pelletix.music.R;
import ro.pelletix.music.sync.ApiMethod;
import ro.pelletix.music.sync.SyncService;
import ro.pelletix.music.ui.phone.LoginActivity;
import ro.pelletix.music.util.UserUtils;

/** Jobs 2 and 3: failed logins show their error on the login screen and leave no session. */
@RunWith(RobolectricTestRunner.class)
public class LoginFailureTest {

	private final AppDriver mDriver = new AppDriver();
	private Activity mLogin;

	@Before
	public void pointAtServer() throws Exception {
		AppDriver.forgetSession();
		AppDriver.pointAtServer();
	}

	/** A missing password is asked for without a call; a wrong one is refused with the server's message. */
	@Test
	public void wrongPasswordShowsTheServerError() throws Exception {
		openLogin();
		type("ana", "");
		mLogin.findViewById(R.id.login_button).performClick();
		assertNotNull(((EditText) mLogin.findViewById(R.id.login_password)).getError());
		for (Intent call : shadowOf(AppDriver.app()).getAllStartedServices()) {
			assertNotEquals(ApiMethod.SESSION_LOGIN, call.getSerializableExtra(SyncService.EXTRA_CALL_METHOD));
		}

		type("ana", "gresit");
		mLogin.findViewById(R.id.login_button).performClick();
		assertEquals("Wrong user name or password.", awaitError());
		assertFalse(UserUtils.isUserLoggedIn());
		assertEquals(View.VISIBLE, mLogin.findViewById(R.id.login_buttons).getVisibility());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
	}

	/** Without a nonce UserHelper tries 3 more times, then fails with the generic error; the next login retries anew. */
	@Test
	public void nonceFailureIsRetriedThreeTimes() throws Exception {
		openLogin();
		type("ana", "muzica123");
		try (BrokenServer server = new BrokenServer(false)) {
			for (int login = 1; login <= 2; login++) {
				mLogin.findViewById(R.id.login_button).performClick();
				assertEquals(mLogin.getString(R.string.login_error), awaitError());
				assertEquals(Collections.nCopies(4 * login, "Session.generate_nonce"), server.methods("Session."));
				((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
		}
		assertFalse(UserUtils.isUserLoggedIn());
	}

	/** The server gives a nonce, then answers the login with a page that is not JSON: the generic error shows and the form is back. */
	@Test
	public void loginAnsweredWithoutJsonShowsTheLoginErrorAndTheFormAgain() throws Exception {
		openLogin();
		type("ana", "muzica123");
		try (BrokenServer server = new BrokenServer(false)) {
			server.answer("Session.generate_nonce", "{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":\"n1\",\"error\":null}")
					.answer("Session.login", "<html><body>502 Bad Gateway</body></html>");
			AppDriver.tap(mLogin.findViewById(R.id.login_button));
			assertEquals(mLogin.getString(R.string.login_error), awaitError());
			assertEquals(Arrays.asList("Session.generate_nonce", "Session.login"), server.methods("Session."));
		}
		assertEquals(View.VISIBLE, mLogin.findViewById(R.id.login_buttons).getVisibility());
		assertEquals(View.GONE, mLogin.findViewById(R.id.login_progress).getVisibility());
		assertFalse(UserUtils.isUserLoggedIn());
	}

	/** The MyVodafone button shows only on a Vodafone network; the server refuses that sign-in and its reason shows. */
	@Test
	public void myVodafoneRefusalIsShown() throws Exception {
		assertEquals(View.GONE, openLogin().findViewById(R.id.login_vodafone).getVisibility());
		TelephonyManager telephony = (TelephonyManager) AppDriver.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator("22601");

		openLogin();
		type("ana", "muzica123");
		mLogin.findViewById(R.id.login_vodafone).performClick();
		assertEquals(mLogin.getString(R.string.vdf_myvdf_auth_failed), awaitError());
		assertFalse(UserUtils.isUserLoggedIn());
	}

	/** Facebook grants a token, the server refuses the Facebook sign-in: the refusal shows and no session is kept. */
	@Test
	public void facebookRefusalIsShown() throws Exception {
		openLogin();

		mLogin.findViewById(R.id.login_facebook).performClick();
		ShadowActivity.IntentForResult started = shadowOf(mLogin).getNextStartedActivityForResult();
		assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
		shadowOf(mLogin).receiveResult(started.intent, Activity.RESULT_OK, grantedToken(started.intent));

		assertEquals("Facebook sign-in is not available here.", awaitError());
		assertFalse(UserUtils.isUserLoggedIn());
	}

	/** The answer of Facebook's login screen when the user grants every permission asked for. */
	private static Intent grantedToken(Intent request) throws Exception {
		Parcelable asked = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
		AccessToken token = new AccessToken("fb-token", "app", "fb-user", Arrays.asList("public_profile", "email", "user_friends"),
				null, null, null, null);
		Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult",
				asked.getClass(), AccessToken.class);
		result.setAccessible(true);
		return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, asked, token));
	}

	private Activity openLogin() throws Exception {
		mLogin = AppDriver.open(new Intent(AppDriver.app(), LoginActivity.class));
		return mLogin;
	}

	private void type(String user, String password) {
		((EditText) mLogin.findViewById(R.id.login_username)).setText(user);
		((EditText) mLogin.findViewById(R.id.login_password)).setText(password);
	}

	/** Waits for the error dialog and gives its message. */
	private String awaitError() throws Exception {
		Dialog dialog = mDriver.await(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.isShowing() ? latest : null;
		});
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
