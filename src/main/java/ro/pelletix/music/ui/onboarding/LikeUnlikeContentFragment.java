/*
 * Shows onboarding items as a swipeable card stack and turns swipes and like/unlike taps into
 * calls on the OnSwipeListener given by setOnSwipeListener. Each swipe also stops preview playback
 * through the presenter. Data, the before-search flag and the search term can arrive before the
 * presenter exists, so they are cached in fields and replayed in onPresenterPrepared. The
 * presenter drives the screen back through the View methods, such as initializeCards, emptyResults
 * and the buffering and playing callbacks. A player-state receiver, registered only between
 * onResume and onPause, reports playback changes to the presenter.
 */
package ro.pelletix.music.ui.onboarding;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;

import link.fls.swipestack.SwipeStack;

import ro.pelletix.music.FacebookAnalyticsLogs;
import ro.pelletix.music.R;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.ui.adapters.SwipeCardsAdapter;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class LikeUnlikeContentFragment extends BaseFragment<LikeUnlikeContract.Presenter, LikeUnlikeContract.View> implements LikeUnlikeContract.View, SwipeCardsAdapter.OnPlayClickedListener, OnSwipeListener, View.OnClickListener, SwipeStack.SwipeStackListener, SwipeCardsAdapter.OnNewItemVisible, SwipeStack.SwipeProgressListener {

    @BindView(R.id.like_unlike_center_swipe_view)
    SwipeStack mSwipeStack;

    @BindView(R.id.like_unlike_unlike_button)
    ImageView mUnlikeButton;

    @BindView(R.id.like_unlike_like_button)
    ImageView mLikeButton;

    @BindView(R.id.empty_text_view)
    TextView mEmptyTextView;

    @BindView(R.id.empty_container)
    RelativeLayout mEmptyContainer;

    @BindView(R.id.content_container)
    RelativeLayout mContentContainer;

    @BindView(R.id.background)
    ImageView mBackground;

    @BindView(R.id.song_title_text_view)
    TextView mSongTitleTextView;

    @BindView(R.id.artist_name_text_view)
    TextView mArtistNameTextView;

    @BindView(R.id.finished_text_view)
    TextView mFinishedTextView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.loading_view)
    ProgressBar mLoadingView;

    private LikeUnlikeContract.Presenter mPresenter;

    /**
     * Adapter position of the card whose play or stop control was last tapped. startBuffering,
     * startPlaying and pausePlaying update that card, and the value stays 0 until a tap.
     */
    private int mCurrentSelectedCard;

    private SwipeCardsAdapter mAdapter;

    /**
     * Kept so onPresenterPrepared can hand over a list that setData received before the presenter
     * was ready.
     */
    private ArrayList<OnboardingDTO> mData;

    /**
     * Cached like mData, but replayed only when mData is also set.
     */
    private boolean mBeforeSearchResults;

    private OnSwipeListener mListener;

    /**
     * Card captured by initializeTopView at swipe start or on a button tap. handleSwipeProgress
     * and clearTopView change the overlays of the ViewHolder tagged on this view.
     */
    private View mTopView;

    private String mLastSearchTerm;

    private boolean mIsTutorialDisplayed;

    /**
     * Held in a field so the delayed runnable in showTutorial can start it.
     */
    private TapTargetSequence mTutorialSequence;

    public LikeUnlikeContentFragment() {
    }

    /**
     * Sets an empty Bundle so getArguments() is not null when initializeCards passes it to
     * initializeView.
     */
    public static LikeUnlikeContentFragment newInstance() {
        Bundle args = new Bundle();
        LikeUnlikeContentFragment fragment = new LikeUnlikeContentFragment();

        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getFragmentLayout() {
        return R.layout.like_unlike_layout;
    }

    /**
     * Left empty because the player receiver is registered in onResume and unregistered in onPause
     * instead.
     */
    @Override protected void registerReceivers(boolean register) {

    }

    /**
     * Runs once on setup and again from initializeCards each time new cards arrive, so every step
     * here must give the same result when repeated. It first removes tutorial overlays left on the
     * window.
     */
    @Override protected void initializeView(Bundle savedInstanceState) {
        clearDecorOfTapViews();

        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        mLikeButton.setOnClickListener(this);
        mUnlikeButton.setOnClickListener(this);
        mFinishedTextView.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        // SRC_ATOP tints only the drawn pixels and keeps the drawable's transparent areas.
        mLoadingView.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progress_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
        mLikeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mUnlikeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Forwards the list at once when the presenter exists; otherwise onPresenterPrepared delivers
     * the stored list later.
     */
    public void setData(ArrayList<OnboardingDTO> results) {
        mData = results;
        if(mPresenter != null) {
            mPresenter.setData(mData);
        }
    }

    public void setBeforeSearchResults(boolean beforeSearchResults) {
        mBeforeSearchResults = beforeSearchResults;
        if(mPresenter != null) {
            mPresenter.setBeforeSearchResults(beforeSearchResults);
        }
    }

    /**
     * The term is stored whether or not it was forwarded, so onPresenterPrepared can replay the
     * latest one.
     */
    public void setSearchTerm(String searchTerm) {
        if(mPresenter != null) {
            mPresenter.setSearchTerm(searchTerm);
        }

        mLastSearchTerm = searchTerm;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mListener = listener;
    }

    @Nullable @Override protected String getToolbarTitle() {
        return null;
    }

    @Nullable @Override protected Navigator getToolbarNavigator() {
        return null;
    }

    @DrawableRes @Override protected int getToolbarIconResource() {
        return 0;
    }

    @NonNull @Override public String tag() {
        return null;
    }

    @NonNull @Override protected LikeUnlikePresenterFactory getPresenterFactory() {
        return new LikeUnlikePresenterFactory();
    }

    /**
     * Replays values set before the presenter existed. The flag is passed ahead of the list, so
     * the presenter already holds it when the data arrives. The search term is replayed on its own
     * whenever one was stored.
     */
    @Override protected void onPresenterPrepared(@NonNull LikeUnlikeContract.Presenter presenter) {
        mPresenter = presenter;
        if(mData != null) {
            mPresenter.setBeforeSearchResults(mBeforeSearchResults);
            mPresenter.setData(mData);
        }

        if(mLastSearchTerm != null) {
            mPresenter.setSearchTerm(mLastSearchTerm);
        }
    }

    /**
     * Shows the content area, reapplies the view setup and builds a fresh adapter over the list,
     * treating null as empty. This fragment is wired as the play, visibility, swipe and progress
     * listener. The call with 0 fills the title and artist header for the first card, because
     * later headers are set only after swipes.
     */
    @Override
    public void initializeCards(ArrayList<OnboardingDTO> dataList) {
        // The containers are null once the views are unbound, and their visibility is then left
        // untouched.
        if(mContentContainer != null) {
            mContentContainer.setVisibility(View.VISIBLE);
            mEmptyContainer.setVisibility(View.GONE);
            mBackground.setVisibility(View.VISIBLE);
        }
        initializeView(getArguments());
        if(dataList == null) {
            dataList = new ArrayList<>();
        }

        mAdapter = new SwipeCardsAdapter(getContext(), dataList);
        mSwipeStack.setAdapter(mAdapter);
        mAdapter.setOnPlayListener(this);
        mAdapter.setOnNewItemVisible(this);
        mSwipeStack.setListener(this);
        mSwipeStack.setSwipeProgressListener(this);

        onNewItemVisible(0);

    }

    @Override
    public void emptyResults(final String searchTerm) {
        // Posted 200 ms later on the calling thread's looper, and isAdded() guards against the
        // fragment being detached in the meantime. The message is HTML: the no-results text, then
        // the presenter's search term in bold inside quotes, then the try-again text.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if(isAdded() && mContentContainer != null) {
                    mContentContainer.setVisibility(View.GONE);
                    mEmptyContainer.setVisibility(View.VISIBLE);
                    String noResults = getResources().getString(R.string.onboarding_no_results_found);
                    noResults = noResults + "\" <b>" + mPresenter.getSearchTerm() + "</b> \"";
                    String secondPart = getResources().getString(R.string.onboarding_please_try_again);

                    Spanned htmlAsSpanned = Html.fromHtml(noResults + secondPart);
                    mEmptyTextView.setText(htmlAsSpanned);
                }
            }
        }, 200);
    }

    @Override
    public void startBuffering() {
        // Each playback callback does nothing until initializeCards has created the adapter.
        if(mAdapter != null) {
            mAdapter.startBuffering(mCurrentSelectedCard);
        }
    }

    @Override
    public void startPlaying() {
        if(mAdapter != null) {
            mAdapter.startPlaying(mCurrentSelectedCard);
        }
    }

    @Override
    public void pausePlaying() {
        if(mAdapter != null) {
            mAdapter.stopPlaying(mCurrentSelectedCard);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void showTutorial() {
        // Does nothing when the fragment is detached. The two button icons are scaled to the
        // button size to serve as tutorial icons. The casts need favorite_fill and ban_fill to be
        // bitmap drawables, or they throw ClassCastException.
        if(isAdded()) {
            mIsTutorialDisplayed = true;
            Drawable dr = getResources().getDrawable(R.drawable.favorite_fill);
            Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
            Drawable likeDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), true));

            Drawable drUnlike = getResources().getDrawable(R.drawable.ban_fill);
            Bitmap bitmapUnlike = ((BitmapDrawable) drUnlike).getBitmap();
            Drawable unlikeDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmapUnlike, getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), true));

            // Highlights the unlike button, then the like button. A tap outside the circle counts
            // as a cancel and the sequence moves on. Both finishing and cancelling mark the
            // tutorial as seen through the presenter.
            mTutorialSequence = new TapTargetSequence(getActivity())
                    .target(TapTarget.forView(mUnlikeButton, getResources().getString(R.string.onboarding_tutorial_search_unlike_title), getResources().getString(R.string.onboarding_tutorial_search_unlike_text))
                            .outerCircleColor(R.color.tutorial_background_color)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(18)
                            .descriptionTextSize(14)
                            .textColor(R.color.white)
                            .descriptionTextColor(R.color.white)
                            .tintTarget(false)
                            .icon(unlikeDrawable))
                    .target(TapTarget.forView(mLikeButton, getResources().getString(R.string.onboarding_tutorial_search_like_title), getResources().getString(R.string.onboarding_tutorial_search_like_text))
                            .outerCircleColor(R.color.tutorial_background_color)
                            .targetCircleColor(R.color.white)
                            .titleTextSize(18)
                            .descriptionTextSize(14)
                            .textColor(R.color.white)
                            .tintTarget(false)
                            .descriptionTextColor(R.color.white)
                            .icon(likeDrawable))
                    .considerOuterCircleCanceled(true)
                    .continueOnCancel(true)
                    .listener(new TapTargetSequence.Listener() {
                        @Override
                        public void onSequenceFinish() {
                            mPresenter.setSeenTutorial();
                        }

                        @Override
                        public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                        }

                        @Override
                        public void onSequenceCanceled(TapTarget lastTarget) {
                            mPresenter.setSeenTutorial();
                        }
                    });;

            Handler handler = new Handler();
            // Started 200 ms later, and only if the fragment is still attached.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (isAdded()) {
                        mTutorialSequence.start();
                    }
                }
            }, 200);
        }
    }

    /**
     * Removes every TapTargetView child left on the activity's decor view, so overlays from an
     * earlier tutorial do not stay on screen. Nothing happens when there is no activity.
     */
    private void clearDecorOfTapViews() {
        if(getActivity() != null) {
            ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
            for (int iterator = 0; iterator < decor.getChildCount(); iterator++) {
                View children = decor.getChildAt(iterator);
                if (children instanceof TapTargetView) {
                    decor.removeViewAt(iterator);
                    // Stepping back keeps the index on the child that shifted into the removed
                    // slot. With children [A, Tap, Tap, B], removing index 1 moves the second Tap
                    // to index 1, and the decrement plus the loop's increment check index 1 again.
                    iterator--;
                }
            }
        }
    }

    @Override
    public void onPlayClicked(int position, Song song) {
        // Logs the song with an empty genre when it has none. It then records the card position,
        // so the later buffering and playing callbacks update this card, and asks the presenter to
        // play.
        FacebookAnalyticsLogs.logSongPlayEvent(song.getTitle(), song.getAlbum().getTitle(), song.getArtist().getTitle(), song.getGenre() != null ? song.getGenre().getTitle() : "", String.valueOf(song.getDuration()), "location");
        mCurrentSelectedCard = position;
        mPresenter.playSong(song);
    }

    @Override
    public void onStopClicked(int position, Song song) {
        // Records the position so pausePlaying later resets this same card.
        FacebookAnalyticsLogs.logSongPauseEvent(song.getTitle(), song.getAlbum().getTitle(), song.getArtist().getTitle(), song.getGenre() != null ? song.getGenre().getTitle() : "", String.valueOf(song.getDuration()), "location");
        mCurrentSelectedCard = position;
        mPresenter.stopPlaying();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is resumed only once cards exist. The receiver registered here is
        // unregistered in onPause.
        if(mAdapter != null) {
            mAdapter.resume();
        }
        registerPlayerStateReceiver(mPlayerReceiver, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        registerPlayerStateReceiver(mPlayerReceiver, false);
    }

    /**
     * Requires mListener to be set through setOnSwipeListener before any swipe arrives. Clears the
     * title and restores its color after the dimming during a drag.
     */
    @Override
    public void onSwipeRight(OnboardingDTO item) {
        mPresenter.stopPlaying();
        mListener.onSwipeRight(item);
        mSongTitleTextView.setText("");
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onSwipeLeft(OnboardingDTO item) {
        mPresenter.stopPlaying();
        mListener.onSwipeLeft(item);
        mSongTitleTextView.setText("");
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onSkipped() {
        mListener.onSkipped();
    }

    @Override
    public void onClick(View view) {
        // A button tap mimics a swipe. It captures the top card and shows the like overlay with a
        // positive progress, or the unlike overlay with a negative one. After 150 ms it swipes the
        // card, which then reaches onViewSwipedToRight or onViewSwipedToLeft like a drag.
        if (view.getId() == mLikeButton.getId()) {
            initializeTopView();
            handleSwipeProgress(0.3f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The views may be unbound during the delay.
                    if (mSwipeStack != null) {
                        mSwipeStack.swipeTopViewToRight();
                    }
                }
            }, 150);

        } else if (view.getId() == mUnlikeButton.getId()) {
            initializeTopView();
            handleSwipeProgress(-0.3f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mSwipeStack != null) {
                        mSwipeStack.swipeTopViewToLeft();
                    }
                }
            }, 150);
        } else if(view.getId() == mFinishedTextView.getId()) {
            // Reached only while displaySkipButton(true) has attached this listener.
            mListener.onSkipped();
        }
    }

    /**
     * Stack callback after a card leaves to the left. handleSwipe stops playback, hides the
     * overlays and updates the header. The item at the swiped position then goes to the listener
     * when the adapter has one.
     */
    @Override
    public void onViewSwipedToLeft(int position) {
        handleSwipe();
        if(mAdapter.getItem(position) != null) {
            mListener.onSwipeLeft(mAdapter.getItem(position));
        }
    }

    @Override
    public void onViewSwipedToRight(int position) {
        handleSwipe();
        if(mAdapter.getItem(position) != null) {
            mListener.onSwipeRight(mAdapter.getItem(position));
        }
    }

    /**
     * Shows the same no-results message as emptyResults, but at once and without checking
     * isAdded().
     */
    @Override
    public void onStackEmpty() {
        mBackground.setVisibility(View.GONE);
        if(mContentContainer != null) {
            mContentContainer.setVisibility(View.GONE);
            mEmptyContainer.setVisibility(View.VISIBLE);
            String noResults = getResources().getString(R.string.onboarding_no_results_found);
            noResults = noResults + "\" <b>" + mPresenter.getSearchTerm() + "</b> \"";
            String secondPart = getResources().getString(R.string.onboarding_please_try_again);

            Spanned htmlAsSpanned = Html.fromHtml(noResults + secondPart);
            mEmptyTextView.setText(htmlAsSpanned);
        }
    }

    /**
     * Fills the header from the adapter item. An item with a song whose artist is set shows the
     * song title over the album artist's title, or over the item's artist title when the album or
     * its artist is missing. Any other item shows the artist title with an empty second line. A
     * null item leaves the header unchanged.
     */
    @Override
    public void onNewItemVisible(int position) {
        OnboardingDTO item = mAdapter.getItem(position);
        if(item != null) {
            mSongTitleTextView.setText("");
            mArtistNameTextView.setText("");
            if(item.getSong() != null && item.getSong().getArtist() != null) {
                mSongTitleTextView.setText(item.getSong().getTitle());
                if (item.getSong().getAlbum() != null && item.getSong().getAlbum().getArtist() != null) {
                    mArtistNameTextView.setText(item.getSong().getAlbum().getArtist().getTitle());
                } else {
                    mArtistNameTextView.setText(item.getArtist().getTitle());
                }
            } else {
                mSongTitleTextView.setText(item.getArtist().getTitle());
                mArtistNameTextView.setText("");
            }
        }
    }

    private void initializeTopView() {
        mTopView = mSwipeStack.getTopView();
        if (mTopView != null) {
            mTopView = mSwipeStack.getTopView();
        }
    }

    /**
     * Hides both the like and unlike overlays on the captured card, and does nothing when no card
     * was captured.
     */
    private void clearTopView() {
        if (mTopView != null) {
            mTopView.invalidate();
            SwipeCardsAdapter.ViewHolder holder = (SwipeCardsAdapter.ViewHolder) mTopView.getTag();
            if (holder != null) {
                holder.getUnLikeVisualFeedbackLayout().setVisibility(View.INVISIBLE);
                holder.getLikeVisualFeedbackLayout().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the position stored in the ViewHolder tagged on the current top view and shows the
     * header for the next one. A tag position of 3 fills the header from item 4. Without a top
     * view or tag, the header stays as it was.
     */
    private void handleSwipe() {
        mPresenter.stopPlaying();
        clearTopView();
        if (mSwipeStack != null && mSwipeStack.getTopView() != null && mSwipeStack.getTopView().getTag() != null) {
            onNewItemVisible(((SwipeCardsAdapter.ViewHolder) mSwipeStack.getTopView().getTag()).getPosition() + 1);
        }
    }


    /**
     * The sign picks the overlay: below 0 shows unlike and hides like, while 0 or above shows
     * like. So -0.3 from the unlike button shows unlike and 0.3 shows like. Does nothing when no
     * card was captured or the card has no ViewHolder tag.
     */
    private void handleSwipeProgress(float progress) {
        if (mTopView != null) {
            SwipeCardsAdapter.ViewHolder holder = (SwipeCardsAdapter.ViewHolder) mTopView.getTag();
            if (holder != null) {
                if (progress < 0) {
                    holder.getUnLikeVisualFeedbackLayout().setVisibility(View.VISIBLE);
                    holder.getLikeVisualFeedbackLayout().setVisibility(View.INVISIBLE);
                } else {
                    holder.getLikeVisualFeedbackLayout().setVisibility(View.VISIBLE);
                    holder.getUnLikeVisualFeedbackLayout().setVisibility(View.INVISIBLE);
                }

            }
        }
    }


    /**
     * Dims the title and captures the dragged card so the progress calls change its overlays.
     */
    @Override
    public void onSwipeStart(int position) {
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white_transp));
        initializeTopView();
    }

    @Override
    public void onSwipeProgress(int position, float progress) {

        // The overlay follows the drag direction on every progress call.
        handleSwipeProgress(progress);

        // The title is hidden while a card is being dragged
        if(progress == 0 || Math.abs(progress) >= 90) {
            // White at rest or when the absolute progress reaches 90; transparent for any other
            // value.
            mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
        } else {
            mSongTitleTextView.setTextColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Restores the title color and hides both overlays whether the card left or snapped back.
     */
    @Override
    public void onSwipeEnd(int position) {
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
        clearTopView();
    }

    /**
     * The click listener is attached only while the skip text is visible, so a hidden view cannot
     * call onSkipped.
     */
    public void  displaySkipButton(boolean show) {
        if(show) {
            mFinishedTextView.setVisibility(View.VISIBLE);
            mFinishedTextView.setOnClickListener(this);
        } else {
            mFinishedTextView.setVisibility(View.GONE);
            mFinishedTextView.setOnClickListener(null);
        }
    }

    /**
     * Maps player broadcasts to the presenter: playing reports buffering complete, and paused
     * stops playback. Queue and metadata changes are ignored.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {

        @Override
        protected void onQueueChanged() {}

        @Override
        protected void onMetaChanged() {}

        @Override
        protected void onPlayStateChanged() {
            // Runs the base class handling before checking the player state.
            super.onPlayStateChanged();
            if(PlayerController.getInstance().isPlaying()) {
                mPresenter.bufferingComplete();
            } else if(PlayerController.getInstance().isPaused()) {
                mPresenter.stopPlaying();
            }
        }
    };
}
