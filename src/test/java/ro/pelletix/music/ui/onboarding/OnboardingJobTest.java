package ro.pelletix.music.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ro.pelletix.music.AppDriver.tap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.onboarding.wheel.GenderSelectionFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.zongaplayer.service.PlayerService;
import server.StubServer;

/**
 * Job 5: a just created account, logged in from the launcher, is shown how to like and pass on cards, likes an
 * artist found by search and artists of genres picked by name on the wheel, starts its personal radio and lands on
 * the main screen; what it liked is among its favourites on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

	private final AppDriver mDriver = new AppDriver();

	/** Native graphics: texts take their real size, as the OK beside the wheel does. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newUserLikesCardsPicksGenresAndIsTakenToMainScreen() throws Exception {
		OnboardingActivity onboarding = start();
		likeSearchedArtistPastTheTutorial(onboarding);

		// the genre wheel shows the same tutorial, then the artists of the genre picked by its name
		onboarding.findViewById(R.id.onboarding_bottom_button).performClick();
		mDriver.await(() -> page(onboarding) instanceof GenderSelectionFragment);
		tapTutorialTargets(onboarding, onboarding.findViewById(R.id.like_unlike_unlike_button),
				onboarding.findViewById(R.id.like_unlike_like_button));
		pickGenre(onboarding, "Rock", "Northern Static");
		like(onboarding.findViewById(R.id.like_unlike_like_button));
		// after a pick the wheel's bottom-right genre, beside the OK, can still be picked: the wheel turns it to the top
		tap(wheelItem(onboarding, "Clasică"));
		mDriver.await(() -> {
			settle(200);
			return wheelItem(onboarding, "Clasică").getTop() < wheelItem(onboarding, "Rock").getTop();
		});
		assertTrue(page(onboarding) instanceof GenderSelectionFragment);
		pickGenre(onboarding, "Jazz", "Marin Trio");
		like(onboarding.findViewById(R.id.like_unlike_like_button));

		// three likes finish: the personal radio's play button starts it and leads to the main screen
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		String personalRadio = onboarding.getString(R.string.personal_radio);
		mDriver.await(() -> !personalRadio.equals(text(onboarding, R.id.personal_radio_text_view)));
		onboarding.findViewById(R.id.play_indicator).performClick();
		Intent main = mDriver.await(() -> {
			settle(200);
			return shadowOf(onboarding).getNextStartedActivity();
		});
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("started.from.onboarding.key", false));
		AppDriver.open(main);

		// the liked artist and the liked artists' songs are the user's favourites on the server
		mDriver.await(() -> favorites("artist").contains("a1") && favorites("song").containsAll(List.of("s4", "s6")));
	}

	/**
	 * A second like of the same artist is ignored; a term with no results says so and still offers to skip, which
	 * finishes below three; taking back the only pick returns to the search and unfavourites it; leaving then opens
	 * the main screen as not finished from the onboarding.
	 */
	@Test
	public void duplicateLikeSkipAndTakingBackThePick() throws Exception {
		OnboardingActivity onboarding = start();
		likeSearchedArtistPastTheTutorial(onboarding);
		search(onboarding, "Luna", "Luna Vale");
		like(searchCards(onboarding).mLikeButton);
		assertEquals("1/3", text(onboarding, R.id.top_right_search_progress_text_view));

		// a term with no results says so, and still offers to skip
		((EditText) onboarding.findViewById(R.id.onboarding_search_edit_text)).setText("zzz");
		LikeUnlikeContentFragment none = mDriver.await(() -> {
			settle(200);
			LikeUnlikeContentFragment cards = searchCards(onboarding);
			return cards != null && cards.mEmptyContainer != null && cards.mEmptyContainer.getVisibility() == View.VISIBLE
					&& cards.mEmptyTextView.getText().toString().contains("zzz")
					&& cards.mFinishedTextView.getVisibility() == View.VISIBLE ? cards : null;
		});
		none.mFinishedTextView.performClick(); // skip
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		mDriver.await(() -> favorites("artist").contains("a1"));

		// taking back the only pick returns to the search, and the artist is no longer a favourite
		page(onboarding).getView().findViewById(R.id.button_close_first).performClick();
		mDriver.await(() -> page(onboarding) instanceof OnboardingFragment);
		mDriver.await(() -> !favorites("artist").contains("a1"));
		assertEquals("0/3", text(onboarding, R.id.top_right_progress_text_view));

		onboarding.onBackPressed();
		Intent main = shadowOf(onboarding).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertFalse(main.hasExtra("started.from.onboarding.key"));
	}

	/**
	 * A like is sent once: neither the finish nor its radio's play sends it again, so a like taken back elsewhere
	 * meanwhile (on the server, as another device of the account would) stays taken back.
	 */
	@Test
	public void finishingSendsNoLikeAgain() throws Exception {
		OnboardingActivity onboarding = start();
		likeSearchedArtistPastTheTutorial(onboarding);
		View skip = searchCards(onboarding).mFinishedTextView;
		assertEquals(View.VISIBLE, skip.getVisibility());
		tap(skip);
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		String personalRadio = onboarding.getString(R.string.personal_radio);
		mDriver.await(() -> !personalRadio.equals(text(onboarding, R.id.personal_radio_text_view)));

		mDriver.await(() -> favorites("artist").contains("a1"));
		synchronized (StubServer.store()) {
			StubServer.store().users.get("elena").add("favorites_artist", new JsonArray());
		}
		tap(onboarding.findViewById(R.id.play_indicator));
		mDriver.await(() -> {
			settle(200);
			return shadowOf(onboarding).getNextStartedActivity();
		});
		synchronized (StubServer.store()) {
			assertFalse("the like of a1 was sent again: " + favorites("artist"), favorites("artist").contains("a1"));
		}
	}

	/**
	 * Sets elena back to a newly created account on the server (the seed's state: her next login answers
	 * just_created, no favourites yet), logs her in from the launcher and opens the onboarding it leads to.
	 */
	private OnboardingActivity start() throws Exception {
		AppDriver.pointAtServer();
		JsonObject elena = StubServer.store().users.get("elena");
		elena.addProperty("just_created", true);
		for (String cls : new String[] {"song", "album", "artist", "playlist"}) {
			elena.add("favorites_" + cls, new JsonArray());
		}
		Activity start = mDriver.loginFromLauncher("elena", "nou789");
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
		mDriver.bind(PlayerService.class);
		OnboardingActivity onboarding = (OnboardingActivity) AppDriver.open(next);
		// the genre recommendations arrived: the "choose genres" button shows
		mDriver.await(() -> onboarding.findViewById(R.id.onboarding_bottom_button).getVisibility() == View.VISIBLE);
		return onboarding;
	}

	/** Searches an artist; the search cards first show how to pass on a card, then how to like one; likes it. */
	private void likeSearchedArtistPastTheTutorial(OnboardingActivity onboarding) throws Exception {
		search(onboarding, "Luna Vale", "Luna Vale");
		tapTutorialTargets(onboarding, searchCards(onboarding).mUnlikeButton, searchCards(onboarding).mLikeButton);
		like(searchCards(onboarding).mLikeButton);
		assertEquals("1/3", text(onboarding, R.id.top_right_search_progress_text_view));
	}

	/**
	 * Taps each target of the tutorial overlay (TapTargetView, drawn over the screen) where it is shown, once the
	 * overlay has opened; the overlay of the last one goes away.
	 */
	private void tapTutorialTargets(Activity activity, View... targets) throws Exception {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		for (View target : targets) {
			TapTargetView overlay = mDriver.await(() -> {
				settle(200);
				View top = decor.getChildAt(decor.getChildCount() - 1);
				return top instanceof TapTargetView && ((TapTargetView) top).isVisible() ? (TapTargetView) top : null;
			});
			settle(1000); // the overlay's opening animation, on the app's clock
			tap(target);
			mDriver.await(() -> {
				settle(200);
				return overlay.getParent() == null;
			});
		}
		assertFalse(decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView);
	}

	/** Opens the search (once) and types a term; waits for the new cards, the first of them the given one. */
	private void search(OnboardingActivity onboarding, String term, String firstCard) throws Exception {
		if (onboarding.findViewById(R.id.top_search_layout).getVisibility() != View.VISIBLE) {
			onboarding.findViewById(R.id.search_container).performClick();
			// the search opens with the top songs as suggestions
			mDriver.await(() -> {
				settle(200);
				ListView suggestions = onboarding.findViewById(R.id.suggestions_List);
				return suggestions.getVisibility() == View.VISIBLE && suggestions.getAdapter() != null
						&& suggestions.getAdapter().getCount() > 1;
			});
		}
		LikeUnlikeContentFragment before = searchCards(onboarding);
		((EditText) onboarding.findViewById(R.id.onboarding_search_edit_text)).setText(term);
		mDriver.await(() -> {
			settle(200);
			LikeUnlikeContentFragment cards = searchCards(onboarding);
			return cards != null && cards != before && cards.mSongTitleTextView != null
					&& firstCard.contentEquals(cards.mSongTitleTextView.getText());
		});
	}

	/** Taps the wheel item that shows the genre's name where it shows, and waits for the genre's first card. */
	private void pickGenre(OnboardingActivity onboarding, String genre, String firstCard) throws Exception {
		tap(wheelItem(onboarding, genre));
		mDriver.await(() -> {
			settle(200);
			return firstCard.equals(text(onboarding, R.id.song_name_text_view));
		});
	}

	private static View wheelItem(OnboardingActivity onboarding, String genre) {
		ViewGroup wheel = onboarding.findViewById(R.id.bottom_wheel_view);
		for (int i = 0; i < wheel.getChildCount(); i++) {
			if (genre.equals(((TextView) wheel.getChildAt(i).findViewById(R.id.wheel_menu_item_tv)).getText().toString())) {
				return wheel.getChildAt(i);
			}
		}
		return null;
	}

	private void like(View likeButton) throws Exception {
		tap(likeButton);
		settle(1000);
	}

	private static Fragment page(OnboardingActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static LikeUnlikeContentFragment searchCards(OnboardingActivity activity) {
		Fragment search = page(activity);
		return search == null || search.getView() == null ? null
				: (LikeUnlikeContentFragment) search.getChildFragmentManager().findFragmentById(R.id.like_unlike_frame_layout);
	}

	private static String text(OnboardingActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> favorites(String cls) {
		List<String> ids = new ArrayList<>();
		StubServer.store().users.get("elena").getAsJsonArray("favorites_" + cls).forEach(e -> ids.add(e.getAsString()));
		return ids;
	}

	/** Runs the app's clock on by the given time (its animations and delayed posts), after running what is due. */
	private void settle(long ms) throws Exception {
		mDriver.await(() -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
