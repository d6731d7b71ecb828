/*
 * Drives the drawer's Voucher and Feedback rows on a main screen signed in through
 * DownloadJobTest.start, and checks what each row starts. The voucher test follows the recorded
 * intent into BrowserActivity and checks the page the web view loaded and the session cookie. The
 * feedback test registers a browser for the store's web page, turns on activity checking so only
 * registered intents resolve, then picks each row of the feedback dialog's list in turn.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ro.pelletix.music.ui.adapters.DrawerMenuItem;
import ro.pelletix.music.ui.phone.BrowserActivity;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;

/** Job 28: the drawer's voucher page and feedback choices. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own driver.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		// Runs after every test, including failed ones, so screens one test opened are not left
		// for the next.
		AppDriver.closeActivities();
	}

	/** The voucher row opens the voucher page in the app's browser, signed in with the user's session. */
	@Test
	public void voucherPageOpensInTheAppsBrowser() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		OfflineModeJobTest.tap(main, DrawerMenuItem.VOUCHER);
		// The tap only records the start request; the browser screen is created when
		// AppDriver.open runs below.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		String url = page.getStringExtra(BrowserActivity.EXTRA_URL);
		assertEquals(Utils.getURLVoucher(), url);

		BrowserActivity browser = (BrowserActivity) AppDriver.open(page);
		// The web view must have loaded exactly the URL passed in the extra, not a rewritten one.
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.browser_web_view)).getLastLoadedUrl());
		// CookieManager returns every cookie for the URL as "name=value" pairs joined by "; ", so
		// this equality also requires the session cookie to be the only one set for that URL.
		assertEquals("zongasess=" + UserUtils.getAuthToken(), CookieManager.getInstance().getCookie(url));
	}

	/**
	 * Rating opens the store listing, or its web page where no store app is installed; the feedback form is
	 * filled with who the user is.
	 */
	@Test
	public void feedbackRatesTheAppOrOpensTheForm() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		// A made-up browser activity, so that the store's web page has something to resolve to.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "a.browser";
		browser.activityInfo.name = "a.browser.Main";
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ro.pelletix.music"));
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, starting an intent that nothing resolves throws, as on a device
		// without a store app; of the intents this test registers, only the web page resolves.
		shadowOf(AppDriver.app()).checkActivities(true);

		OfflineModeJobTest.tap(main, DrawerMenuItem.FEEDBACK);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback_lv)).performItemClick(null, 0, 0);
		// Row 0 is the rating choice; it must end on the web page's URI.
		assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());

		// The drawer is tapped again so that a new feedback dialog is shown for the second choice.
		OfflineModeJobTest.tap(main, DrawerMenuItem.FEEDBACK);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.feedback_lv)).performItemClick(null, 1, 0);
		// The form's contents are read from the first log entry under the "UserVoice" tag.
		String form = ShadowLog.getLogsForTag("UserVoice").get(0).msg;
		// The logged text is the assertion message, so a failure shows what the form was filled
		// with.
		assertTrue(form, form.startsWith("contact us form") && form.contains("user Ana Popescu"));
	}
}
