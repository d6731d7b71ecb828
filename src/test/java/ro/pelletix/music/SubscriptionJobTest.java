/*
 * Checks under Robolectric that the server's offers reach the user from two places: a refused
 * download's popup on the radio screen, and the drawer footer's plan-change link. It also checks
 * that choosing an offer with no billing service leaves the user on the free plan, both in the app
 * and in the stub server's store. Both tests reach the offers dialog through the offers helper.
 * Screens are closed after each test.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ro.pelletix.music.player.TagFromEnum;
import ro.pelletix.music.provider.DatabaseHelper;
import ro.pelletix.music.sync.download.extra.DownloadServiceHelper;
import ro.pelletix.music.ui.PopupDialog;
import ro.pelletix.music.ui.PopupOffer;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.radio.RadioActivity;
import ro.pelletix.music.util.UserUtils;

import server.StubServer;

/** Job 25: the server's offers are shown; with no billing service here, a purchase ends unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * Waits until the latest dialog is a PopupOffer that is showing, then returns it. Its offers
	 * list must hold exactly two items.
	 */
	private Dialog offers() throws Exception {
		Dialog popup = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupOffer
				&& ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
		RecyclerView list = popup.findViewById(R.id.rv_offers);
		assertEquals(2, list.getAdapter().getItemCount());
		return popup;
	}

	/** A refused download's popup leads to the offers; choosing one on the radio screen buys nothing. */
	@Test
	public void offerChosenOnTheRadioScreenEndsUnpaid() throws Exception {
		DownloadJobTest.network(ConnectivityManager.TYPE_WIFI);
		DownloadJobTest.start(driver, "ana", "muzica123");
		// The download below names song s4, so the test waits until that song is stored locally.
		driver.await(() -> DatabaseHelper.getSongById("s4") != null);
		RadioActivity radio = (RadioActivity) AppDriver.open(new Intent(AppDriver.app(), RadioActivity.class));
		// The download is queued through the helper, not by a tap. The refusal shows up as a
		// PopupDialog, whose get-offer view leads on to the offers.
		DownloadServiceHelper.enqueueDownloadTask(DownloadServiceHelper.getDownloadInfo("s4", TagFromEnum.FROM_SEARCH_TOP_RESULTS, null, true), "test");
		Dialog refused = driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupDialog
				? ShadowDialog.getLatestDialog() : null);
		refused.findViewById(R.id.tv_get_offer).performClick();
		Dialog popup = offers();
		popup.findViewById(R.id.tv_get_offer).performClick();
		driver.await(() -> true);

		// With no billing service the purchase ends in the billing_service_unavailable toast. The
		// plan stays "free", offline permission stays off, the purchase token stays "none", and
		// the server's record for ana still says free.
		assertEquals(radio.getString(R.string.billing_service_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("free", UserUtils.getCurrentUserPlan());
		assertFalse(UserUtils.getOfflinePermission());
		assertEquals("none", UserUtils.getPurchaseToken());
		assertEquals("free", StubServer.store().users.get("ana").get("plan").getAsString());
	}

	/** The drawer's footer offers a plan change to a user without a recurring payment; buying one on the main screen ends unpaid. */
	@Test
	public void offerChosenFromTheDrawerFooterEndsUnpaid() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "mihai", "radio456");
		// mihai has no recurring payment, which is the case in which the drawer footer offers a
		// plan change.
		assertFalse(UserUtils.isPaymentRecurring());
		TextView changePlan = main.findViewById(R.id.tv_change_plan);
		changePlan.performClick();
		Dialog popup = offers();
		popup.findViewById(R.id.tv_get_offer).performClick();
		driver.await(() -> true);

		assertEquals(main.getString(R.string.billing_service_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals("free", UserUtils.getCurrentUserPlan());
		assertEquals("free", StubServer.store().users.get("mihai").get("plan").getAsString());
	}
}
