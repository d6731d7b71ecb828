package ro.pelletix.music.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ro.pelletix.music.AppDriver;
import ro.pelletix.music.R;
import ro.pelletix.music.ui.onboarding.wheel.GenderSelectionFragment;
import ro.pelletix.music.ui.phone.MainActivity;
import ro.pelletix.music.ui.phone.StartActivity;
import ro.pelletix.music.util.UserUtils;
import server.StubServer;

/** Job 5: a new account picks what it likes (search and cards, or genres on the wheel) and lands on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

	private final AppDriver mDriver = new AppDriver();

	@Test
	public void newUserLikesThreeCardsAndIsTakenToMainScreen() throws Exception {
		OnboardingActivity onboarding = start();
		search(onboarding, "Luna Vale");
		for (int i = 0; i < 3; i++) {
			like(searchCards(onboarding).mLikeButton);
		}
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		settle(1000);
		Thread.sleep(1500); // the finished screen's own favourite calls run in the background

		// the liked artist and songs are the user's favourites on the server
		assertTrue(favorites("artist").contains("a1"));
		assertTrue(favorites("song").containsAll(List.of("s1", "s2")));

		onboarding.onBackPressed();
		Intent main = shadowOf(onboarding).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("started.from.onboarding.key", false));
		assertTrue(onboarding.isFinishing());
	}

	/** A second like of the same artist is ignored; skip finishes below three; taking back the only pick returns to search. */
	@Test
	public void duplicateLikesSkipAndTakingBackAPick() throws Exception {
		OnboardingActivity onboarding = start();
		search(onboarding, "Luna Vale");
		like(searchCards(onboarding).mLikeButton);
		assertEquals("1/3", text(onboarding, R.id.top_right_search_progress_text_view));
		search(onboarding, "Luna");
		like(searchCards(onboarding).mLikeButton);
		assertEquals("1/3", text(onboarding, R.id.top_right_search_progress_text_view));
		assertEquals(List.of("a1"), ids(onboarding.getAcceptedSongs()));
		// a term with no results says so, and still offers to skip
		((EditText) onboarding.findViewById(R.id.onboarding_search_edit_text)).setText("zzz");
		mDriver.await(() -> {
			settle(300);
			LikeUnlikeContentFragment cards = searchCards(onboarding);
			return cards != null && cards.mEmptyContainer != null && cards.mEmptyContainer.getVisibility() == View.VISIBLE
					&& cards.mEmptyTextView.getText().toString().contains("zzz");
		});

		searchCards(onboarding).mFinishedTextView.performClick(); // skip
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		page(onboarding).getView().findViewById(R.id.button_close_first).performClick();
		mDriver.await(() -> page(onboarding) instanceof OnboardingFragment);
		mDriver.await(() -> !favorites("artist").contains("a1"));
		assertEquals("0/3", text(onboarding, R.id.top_right_progress_text_view));

		onboarding.onBackPressed();
		Intent main = shadowOf(onboarding).getNextStartedActivity();
		assertFalse(main.hasExtra("started.from.onboarding.key"));
	}

	/** The genre wheel: the artists recommended for pop, then for rock; each like favourites the artist's song. */
	@Test
	public void artistsPickedOnTheGenreWheel() throws Exception {
		OnboardingActivity onboarding = start();
		onboarding.findViewById(R.id.onboarding_bottom_button).performClick();
		mDriver.await(() -> page(onboarding) instanceof GenderSelectionFragment);
		settle(1000);
		assertEquals("Luna Vale", text(onboarding, R.id.song_name_text_view));
		like(onboarding.findViewById(R.id.like_unlike_like_button));
		assertEquals("Dora Sun", text(onboarding, R.id.song_name_text_view));
		like(onboarding.findViewById(R.id.like_unlike_like_button));

		tap(onboarding.findViewById(R.id.bottom_wheel_view), 1); // rock
		settle(1000);
		assertEquals("Northern Static", text(onboarding, R.id.song_name_text_view));
		like(onboarding.findViewById(R.id.like_unlike_like_button));
		mDriver.await(() -> page(onboarding) instanceof OnboardingFinishedFragment);
		mDriver.await(() -> favorites("song").containsAll(List.of("s1", "s10", "s4")));
	}

	/** Logs mihai in as a new account and follows the launcher to the onboarding. */
	private OnboardingActivity start() throws Exception {
		mDriver.login("mihai", "radio456");
		UserUtils.setIsGettingStarted(true); // what the login does for a just-created account
		// the cards' tutorial overlays (TapTargetView) need androidx.core's R.id, which the build lacks
		UserUtils.markTutorialSeen("onboarding_feature_search_tutorial_key");
		UserUtils.markTutorialSeen("onboarding_feature_wheel_tutorial_key");
		android.app.Activity launcher = AppDriver.open(StartActivity.getIntent(AppDriver.app()));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
		OnboardingActivity onboarding = (OnboardingActivity) AppDriver.open(next);
		// the genre recommendations arrived: the "choose genres" button shows
		mDriver.await(() -> onboarding.findViewById(R.id.onboarding_bottom_button).getVisibility() == View.VISIBLE);
		return onboarding;
	}

	/** Opens the search (once) and types a term; waits for its first card. */
	private void search(OnboardingActivity onboarding, String term) throws Exception {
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
		((EditText) onboarding.findViewById(R.id.onboarding_search_edit_text)).setText(term);
		mDriver.await(() -> {
			settle(200);
			LikeUnlikeContentFragment cards = searchCards(onboarding);
			return cards != null && cards.mSongTitleTextView != null && "Luna Vale".contentEquals(cards.mSongTitleTextView.getText());
		});
	}

	private void like(View likeButton) throws Exception {
		likeButton.performClick();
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

	private static List<String> ids(List<OnboardingDTO> items) {
		List<String> ids = new ArrayList<>();
		for (OnboardingDTO item : items) {
			ids.add(item.getSong() != null ? item.getSong().getId() : item.getArtist().getId());
		}
		return ids;
	}

	private static List<String> favorites(String cls) {
		List<String> ids = new ArrayList<>();
		StubServer.store().users.get("mihai").getAsJsonArray("favorites_" + cls).forEach(e -> ids.add(e.getAsString()));
		return ids;
	}

	private void settle(long ms) throws Exception {
		mDriver.await(() -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Taps a child of a view group where it is drawn, as a finger would. */
	private static void tap(android.view.ViewGroup group, int child) {
		View item = group.getChildAt(child);
		float x = (item.getLeft() + item.getRight()) / 2f;
		float y = (item.getTop() + item.getBottom()) / 2f;
		long now = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@After
	public void closeActivities() {
		AppDriver.closeActivities();
	}
}
