/*
 * Drives the app under Robolectric through album sharing and links. One test shares an album,
 * takes the link out of the shared text and follows it through LinkFilterActivity to the album's
 * page. The other follows a link while logged out and checks that it is acted on only once a login
 * is done. Both tests use the follow helper, which opens the filter screen with the link's data
 * and expects it to finish straight away. Screens opened through AppDriver are closed after each
 * test.
 */
package ro.pelletix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.pelletix.music.io.LinkFilterActivity;
import ro.pelletix.music.ui.AlbumFragment;
import ro.pelletix.music.ui.PopupOffer;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.ShareUtils;
import ro.pelletix.music.util.UserUtils;

/** Job 29: sharing a link to an album, and opening links. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndLinksJobTest {

	/**
	 * The tests hand await conditions that give null or false until the result is ready, and use
	 * its returned value as that result.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void closeScreens() {
		AppDriver.closeActivities();
	}

	/**
	 * Only the link's data is kept. A fresh ACTION_VIEW intent aimed explicitly at
	 * LinkFilterActivity carries it. The filter must finish at once, and the caller reads the
	 * intent it started from its shadow.
	 */
	private static Activity follow(Intent link) throws Exception {
		Activity filter = AppDriver.open(new Intent(Intent.ACTION_VIEW, link.getData()).setClass(AppDriver.app(), LinkFilterActivity.class));
		assertTrue(filter.isFinishing());
		return filter;
	}

	/** The shared text carries a link to the album, and that link opens the album's page. */
	@Test
	public void aSharedAlbumLinkOpensTheAlbum() throws Exception {
		MainActivity main = DownloadJobTest.start(driver, "ana", "muzica123");
		ShareUtils.shareAlbum(main, "b1", "First Light");
		// shareAlbum starts a chooser, not the send intent itself, so the inner ACTION_SEND is
		// read back from EXTRA_INTENT.
		Intent chooser = driver.await(() -> shadowOf(main).getNextStartedActivity());
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The first http or https address in the shared text, up to the next whitespace, is taken
		// as the album's link.
		Matcher link = Pattern.compile("https?://\\S+").matcher(send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(link.find());

		Activity filter = follow(new Intent().setData(Uri.parse(link.group())));
		Intent opened = shadowOf(filter).getNextStartedActivity();
		// The filter turns the link into a type and an id passed as extras; for album b1 these are
		// "album" and "b1".
		assertEquals("album", opened.getStringExtra("link_type"));
		assertEquals("b1", opened.getStringExtra("link_id"));
		MainActivity shown = (MainActivity) AppDriver.open(opened);
		// The lambda gives the content-frame fragment only once it is an AlbumFragment, so await
		// keeps waiting through any other page shown first.
		Fragment page = driver.await(() -> shown.getSupportFragmentManager().findFragmentById(R.id.content_frame)
				instanceof AlbumFragment ? shown.getSupportFragmentManager().findFragmentById(R.id.content_frame) : null);
		assertEquals("b1", page.getArguments().getString(AlbumFragment.ALBUM_ID));
	}

	/** A link opened while logged out waits through the login: the subscription link then shows the offers. */
	@Test
	public void aLinkOpenedBeforeTheLoginIsOpenedAfterIt() throws Exception {
		// With no session and the app pointed at the stub server, the filter sends the user to
		// StartActivity instead of opening the link.
		AppDriver.forgetSession();
		AppDriver.pointAtServer();
		Activity filter = follow(new Intent().setData(Uri.parse("pelletix://abonare/now")));
		assertEquals(StartActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

		DownloadJobTest.start(driver, "ana", "muzica123");
		// After the login, a showing PopupOffer shows that the held subscription link was acted
		// on, and the stored link parameters are null once it has been.
		assertTrue(driver.await(() -> ShadowDialog.getLatestDialog() instanceof PopupOffer
				&& ShadowDialog.getLatestDialog().isShowing()));
		assertNull(UserUtils.getBranchIOParams());
	}
}
