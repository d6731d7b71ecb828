/*
 * Runs an onboarding screen where a rotating wheel of categories picks which set of song cards
 * fills a swipe stack, and the user likes or rejects each card by swiping or with two buttons. The
 * arguments built by newInstance reach the presenter in onPresenterPrepared, and the presenter
 * answers through the contract methods: initializeCards, resetCount, the buffering and playing
 * calls, onFinished and updateSongs. Swiping right calls accept and swiping left calls remove,
 * while play state broadcasts reach the presenter only between onResume and onPause. Results go to
 * the host activity, which must implement OnAllSongsSelected. Entry animations are chained: the
 * cards scale and slide in before the like/unlike container fades in, and the wheel slides up
 * before it rotates.
 */
package ro.pelletix.music.ui.onboarding.wheel;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.util.ArrayList;
import java.util.HashMap;

import link.fls.swipestack.SwipeStack;

import ro.pelletix.music.R;
import ro.pelletix.music.domain.PresenterFactory;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.player.PlayerStateReceiver;
import ro.pelletix.music.presentation.BaseFragment;
import ro.pelletix.music.presentation.Navigator;
import ro.pelletix.music.ui.adapters.SwipeCardsAdapter;
import ro.pelletix.music.ui.onboarding.OnboardingActivity;
import ro.pelletix.music.ui.onboarding.OnboardingDTO;
import ro.pelletix.music.zongaplayer.controller.PlayerController;

public class GenderSelectionFragment
        extends BaseFragment<GenderSelectionContract.Presenter, GenderSelectionContract.View>
        implements GenderSelectionContract.View, View.OnClickListener, SwipeCardsAdapter.OnPlayClickedListener,
        SwipeCardsAdapter.OnNewItemVisible, SwipeStack.SwipeStackListener, SwipeStack.SwipeProgressListener {

    public static final String TAG = "GenderSelectionFragment";

    /**
     * Category wheel; each selection changes the background, tells the presenter and slides the
     * card area out and back in.
     */
    @BindView(R.id.bottom_wheel_view)
    RotatingWheel mRotatingWheel;

    /**
     * Shows the artist title of the visible card; its colour turns transparent while a card is
     * dragged and back to white afterwards.
     */
    @BindView(R.id.song_name_text_view)
    TextView mSongTitleTextView;

    /**
     * Hidden whenever a new card becomes visible and shown again 500 ms later; faded out when a
     * swipe starts.
     */
    @BindView(R.id.loading_view)
    ProgressBar mLoadingView;

    /**
     * Skip/finish control; shown when resetCount gets a positive count or the presenter calls
     * showSkipButton.
     */
    @BindView(R.id.finished_text_view)
    TextView mFinishTextView;

    @BindView(R.id.like_unlike_center_swipe_view)
    SwipeStack mSwipeStack;

    @BindView(R.id.like_unlike_like_button)
    ImageView mLikeButton;

    @BindView(R.id.like_unlike_unlike_button)
    ImageView mUnlikeButton;

    @BindView(R.id.select_artists_text_view)
    TextView mSelectArtistTextView;

    @BindView(R.id.rotating_wheel_background)
    ImageView mRotatingWheelBackground;

    @BindView(R.id.background_view)
    RelativeLayout mBackgroundView;

    @BindView(R.id.content_container)
    RelativeLayout mContentContainer;

    @BindView(R.id.select_content_layout)
    RelativeLayout mSelectContentLayout;

    /**
     * Starts with the accepted count from the host activity, then shows "count/3" once resetCount
     * runs; tapping it skips, like mFinishTextView.
     */
    @BindView(R.id.top_right_progress_text_view)
    TextView mTopRightProgressTextView;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Assigned in onPresenterPrepared; every listener below that calls it relies on that having
     * happened first.
     */
    private GenderSelectionContract.Presenter mPresenter;

    private int[] mWhiteImagesArray;
    private int[] mBackgroundImagesArray;

    /**
     * Position of the card whose play or stop control was last tapped; startBuffering,
     * startPlaying and pausePlaying all act on this position.
     */
    private int mCurrentSelectedCard;
    /**
     * Created by the first initializeCards call with non-null data and reused for later data sets.
     */
    private SwipeCardsAdapter mAdapter;
    /**
     * True from onSwipeStart until onSwipeEnd; the fade-out listener reads it to decide whether
     * the title ends up hidden or white.
     */
    private boolean mCardSwiped;
    /**
     * Snapshot of the swipe stack's top card taken by initializeTopView; handleSwipeProgress and
     * clearTopView work on its ViewHolder tag.
     */
    private View mTopView;

    /**
     * Both values go in as Serializable under the keys that onPresenterPrepared reads back, so the
     * keys must stay in step.
     */
    public static GenderSelectionFragment newInstance(ArrayList<OnboardingDTO> selectedItems,
                                                      HashMap<String, ArrayList<OnboardingDTO>> data) {
        Bundle args = new Bundle();
        args.putSerializable("results.key", selectedItems);
        args.putSerializable("genres.results.key", data);
        GenderSelectionFragment fragment = new GenderSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.gender_selection_fragment_layout;
    }

    @Override
    protected String getToolbarTitle() {
        return null;
    }

    @Override
    protected Navigator getToolbarNavigator() {
        return null;
    }

    @Override
    protected int getToolbarIconResource() {
        return 0;
    }

    @NonNull
    @Override
    public String tag() {
        return null;
    }

    /**
     * Left empty: the player receiver is registered in onResume and unregistered in onPause
     * instead.
     */
    @Override
    protected void registerReceivers(boolean register) {

    }

    /**
     * Removes every TapTargetView still attached to the activity's decor view, so tutorial
     * overlays from an earlier run do not cover this screen.
     */
    private void clearDecorOfTapViews() {
        if (getActivity() != null) {
            ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
            for (int iterator = 0; iterator < decor.getChildCount(); iterator++) {
                View children = decor.getChildAt(iterator);
                if (children instanceof TapTargetView) {
                    // Example: children [A, T1, T2, B] at index 1: T1 is removed, the index drops
                    // back to 1, T2 is removed the same way, and B is then checked at index 1.
                    decor.removeViewAt(iterator);
                    // the next child has shifted into this index
                    iterator--;
                }
            }
        }
    }

    @Override
    protected void initializeView(Bundle savedInstanceState) {
        // Cleared first, before this view's own animations start, so leftover overlays never sit
        // on top of them.
        clearDecorOfTapViews();

        setHasOptionsMenu(true);
        // A transparent toolbar lets the category background show through behind it.
        mToolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // SRC_ATOP paints the button icons white while keeping their shapes.
        mLikeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mUnlikeButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mFinishTextView.setVisibility(View.GONE);

        mTopRightProgressTextView.setOnClickListener(this);
        // Casts the host to OnboardingActivity, so the cast throws with any other host; the raw
        // count stays until resetCount replaces it with "n/3".
        mTopRightProgressTextView.setText(((OnboardingActivity) getActivity()).getAcceptedSongsCount() + "");
        mFinishTextView.setOnClickListener(this);
        mLikeButton.setOnClickListener(this);
        mUnlikeButton.setOnClickListener(this);

        // All three start hidden; the wheel animation's listener switches two of them from
        // INVISIBLE to VISIBLE when it ends, and the content container only appears after
        // enterLikeUnlike finishes.
        mContentContainer.setVisibility(View.GONE);
        mSelectContentLayout.setVisibility(View.GONE);
        mSelectArtistTextView.setVisibility(View.GONE);

        Animation enterActivityAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        enterActivityAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mContentContainer.setVisibility(View.INVISIBLE);
                mSelectContentLayout.setVisibility(View.INVISIBLE);
                mSelectArtistTextView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSelectContentLayout.setVisibility(View.VISIBLE);
                mSelectArtistTextView.setVisibility(View.VISIBLE);

                // The wheel rotates ninety degrees left only after the slide-in has ended.
                Animation enterActivityAnimationInner = AnimationUtils.loadAnimation(getContext(), R.anim
                        .rotate_left_ninety_degree);
                mRotatingWheel.startAnimation(enterActivityAnimationInner);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Both start at once with the wheel animation; enterCards ends by starting
        // enterLikeUnlike.
        enterCards();
        enterTopText();

        mRotatingWheelBackground.startAnimation(enterActivityAnimation);

        // Rotation is reset to zero so every entry starts from an unrotated wheel.
        mRotatingWheel.setRotation(0);
        mRotatingWheel.startAnimation(enterActivityAnimation);

    }

    /**
     * Called through the contract. It builds a two-step TapTargetSequence, unlike button first and
     * like button second, and starts it 400 ms later; finishing and cancelling both report
     * setSeenTutorial to the presenter.
     */
    @Override
    public void showTutorial() {
        if (isAdded()) {
            Drawable dr = getResources().getDrawable(R.drawable.favorite_fill);
            // The cast requires the drawable resource to be a bitmap; each icon is scaled to a
            // square of like_unlike_button_size so it matches the button it highlights.
            Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
            Drawable likeDrawable = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), true));

            Drawable drUnlike = getResources().getDrawable(R.drawable.ban_fill);
            Bitmap bitmapUnlike = ((BitmapDrawable) drUnlike).getBitmap();
            Drawable unlikeDrawable = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(bitmapUnlike, getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), getResources().getDimensionPixelSize(R.dimen.like_unlike_button_size), true));

            final TapTargetSequence mTutorialSequence = new TapTargetSequence(getActivity())
                    .target(TapTarget.forView(mUnlikeButton, getResources().getString(R.string.onboarding_tutorial_search_unlike_title), getResources().getString(R.string.onboarding_tutorial_search_unlike_text))
                            // All options below are optional
                            .outerCircleColor(R.color.tutorial_background_color)      // Specify a color for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(18)                  // Specify the size (in sp) of the title text
                            .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                            .textColor(R.color.white)            // Specify a color for both the title and description text
                            .descriptionTextColor(R.color.white) // Specify a color for only the description text
                            .tintTarget(false)                   // Whether to tint the target view's color
                            .icon(unlikeDrawable))

                    .target(TapTarget.forView(mLikeButton, getResources().getString(R.string.onboarding_tutorial_search_like_title), getResources().getString(R.string.onboarding_tutorial_search_like_text))
                            // All options below are optional
                            .outerCircleColor(R.color.tutorial_background_color)      // Specify a color for the outer circle
                            .targetCircleColor(R.color.white)   // Specify a color for the target circle
                            .titleTextSize(18)                  // Specify the size (in sp) of the title text
                            .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                            .textColor(R.color.white)            // Specify a color for both the title and description text
                            .tintTarget(false)                   // Whether to tint the target view's color
                            .descriptionTextColor(R.color.white)
                            .icon(likeDrawable))

                    .considerOuterCircleCanceled(true)// Whether tapping outside the outer circle cancels the step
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
                    });

            // isAdded is checked again inside the delayed task because the fragment can be
            // detached during the 400 ms wait.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mTutorialSequence.start();
                    }
                }
            }, 400);
        }
    }

    /**
     * AnimationSet(true) makes the fade and the slide share one interpolator, so the heading fades
     * in while it rises from the bottom.
     */
    private void enterTopText() {
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        Animation enterAnimationBottom = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        AnimationSet enterTextAnimation = new AnimationSet(true);
        enterTextAnimation.addAnimation(enterAnimation);
        enterTextAnimation.addAnimation(enterAnimationBottom);
        mSelectArtistTextView.startAnimation(enterTextAnimation);
    }

    /**
     * Fades in the like/unlike container and sets it VISIBLE when the fade ends, so it stays shown
     * after the animation.
     */
    private void enterLikeUnlike() {
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(enterAnimation);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContentContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mContentContainer.startAnimation(animation);
    }

    /**
     * Scales and translates the card area together; when the translate ends, the like/unlike
     * buttons start fading in, so they only appear once the cards have landed.
     */
    private void enterCards() {
        Animation enterAnimationScale = AnimationUtils.loadAnimation(getContext(), R.anim.scale_in);
        Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_from_bottom);
        enterAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                enterLikeUnlike();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(enterAnimationScale);
        animation.addAnimation(enterAnimation);
        mSelectContentLayout.startAnimation(animation);
    }


    @NonNull
    @Override
    protected PresenterFactory<GenderSelectionContract.Presenter> getPresenterFactory() {
        return new GenderSelectionPresenterFactory();
    }

    /**
     * Reads back both arguments with the keys used by newInstance; the casts are unchecked and
     * rely on the types newInstance stored.
     */
    @Override
    protected void onPresenterPrepared(@NonNull GenderSelectionContract.Presenter presenter) {
        mPresenter = presenter;
        mPresenter.setData((ArrayList<OnboardingDTO>) getArguments().getSerializable("results.key"),
                (HashMap<String, ArrayList<OnboardingDTO>>) getArguments().getSerializable("genres.results.key"));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // SRC_IN recolours the indeterminate spinner to the current-playing colour.
        mLoadingView.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color
                        .current_playing_radio_color),
                PorterDuff.Mode.SRC_IN);
        initializeWheel();
    }

    /**
     * The host activity, set in onAttach; onFinished and updateSongs forward to it.
     */
    private OnAllSongsSelected mCallback;

    /**
     * onSongsSelected delivers the final list when the presenter finishes; onSongsUpdated delivers
     * intermediate changes.
     */
    public interface OnAllSongsSelected {
        public void onSongsSelected(ArrayList<OnboardingDTO> songs);

        public void onSongsUpdated(ArrayList<OnboardingDTO> songs);
    }

    /**
     * Fails at attach time, with a message naming the missing interface, when the host does not
     * implement OnAllSongsSelected.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (OnAllSongsSelected) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAllSongsSelected");
        }
    }

    /**
     * Builds the wheel from three parallel typed arrays and the colored_names strings, all read by
     * the same index. The background array's length drives the loop, so the other arrays must be
     * at least as long. Entries whose colored resource id is 0 are left off the wheel, but their
     * background id is still recorded.
     */
    private void initializeWheel() {
        TypedArray coloredTypedArray = getResources().obtainTypedArray(R.array.genders_colored_array);
        TypedArray whiteTypedArray = getResources().obtainTypedArray(R.array.genders_white_array);
        TypedArray backgroundTypedArray = getResources().obtainTypedArray(R.array.genders_background_array);

        int[] backgroundImagesArray = new int[backgroundTypedArray.length()];

        ArrayList<ImageData> results = new ArrayList<>();

        String[] categories = getResources().getStringArray(R.array.colored_names);

        for (int iterator = 0; iterator < backgroundTypedArray.length(); iterator++) {
            backgroundImagesArray[iterator] = backgroundTypedArray.getResourceId(iterator, 0);

            int coloredResourceId = coloredTypedArray.getResourceId(iterator, 0);
            int whiteResourceId = whiteTypedArray.getResourceId(iterator, 0);

            if (coloredResourceId != 0) {
                ImageData data = new ImageData(coloredResourceId, whiteResourceId, categories[iterator]);
                results.add(data);
            }
        }

        // Typed arrays are recycled once every id has been copied out, since they are not read
        // again.
        backgroundTypedArray.recycle();
        coloredTypedArray.recycle();
        whiteTypedArray.recycle();

        SimpleImageAdapter simpleImageAdapter = new SimpleImageAdapter(getContext(), results);
        mRotatingWheel.setAdapter(simpleImageAdapter);
        // Switches an item between its coloured and white image as selection moves; it relies on
        // each item view's tag being an Integer index into results.
        mRotatingWheel.setOnItemSelectionChangedListener(new RotatingWheel.ItemSelectionListener() {
            @Override
            public void onItemSelected(View view) {
                ((ImageView) view).setImageDrawable(getContext().getResources().getDrawable(results.get((Integer)
                                view.getTag())
                        .mImageRes));
            }

            @Override
            public void onItemUnselected(View view) {
                ((ImageView) view).setImageDrawable(getContext().getResources().getDrawable(results.get((Integer)
                                view.getTag())
                        .mWhiteImageRes));
            }
        });
        // Clears the title, sets the background for the new position and asks the presenter for
        // that category's cards before animating.
        mRotatingWheel.setOnMenuSelectedListener(new CursorWheelLayout.OnMenuSelectedListener() {
            @Override
            public void onItemSelected(CursorWheelLayout parent, View view, int pos) {
                mSongTitleTextView.setText("");
                mBackgroundView.setBackgroundDrawable(getResources().getDrawable(backgroundImagesArray[pos]));
                mPresenter.onWheelItemSelected(pos);

                // -1 means nothing was selected before, so the first selection changes content
                // without the slide animation.
                if (mRotatingWheel.getLastSelectedPosition() != -1) {
                    AnimationSet exitActivityAnimation;
                    boolean exitLeft = false;
                    // The first two branches handle wrap-around. With 5 items, going from 4 to 0
                    // exits left and going from 0 to 4 exits right. Otherwise a higher or equal
                    // position exits left (1 to 3) and a lower one exits right (3 to 1).
                    if (pos == 0 && mRotatingWheel.getLastSelectedPosition() == simpleImageAdapter.getCount() - 1) {
                        exitLeft = true;
                        exitActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_left);
                    } else if (pos == simpleImageAdapter.getCount() - 1 && mRotatingWheel.getLastSelectedPosition() ==
                            0) {
                        exitLeft = false;
                        exitActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_right);
                    } else if (mRotatingWheel.getLastSelectedPosition() <= pos) {
                        exitLeft = true;
                        exitActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_left);
                    } else {
                        exitLeft = false;
                        exitActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                R.anim.exit_right);
                    }

                    // Final copy so the anonymous listener below can read the chosen direction.
                    final boolean isExitingLeft = exitLeft;

                    exitActivityAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Animation enterActivityAnimation;
                            // The new content enters from the side opposite its exit: exiting left
                            // means entering from the right.
                            if (isExitingLeft) {
                                enterActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                        R.anim.enter_right);
                            } else {
                                enterActivityAnimation = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
                                        R.anim.enter_left);
                            }
                            mSelectContentLayout.setAnimation(enterActivityAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mSelectContentLayout.startAnimation(exitActivityAnimation);

                }
            }
        });
    }


    /**
     * Ignores null data, or a call when the stack view is absent. On a reused adapter it swaps the
     * data and resets the stack; on the first call it creates the adapter and registers all
     * listeners once. Either way the title is refreshed for card 0.
     */
    @Override
    public void initializeCards(ArrayList<OnboardingDTO> data) {
        if (data != null && mSwipeStack != null) {
            if (mAdapter != null) {
                mAdapter.setData(data);
                mSwipeStack.resetStack();
            } else {
                mAdapter = new SwipeCardsAdapter(getContext(), data);
                mSwipeStack.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                mAdapter.setOnPlayListener(this);
                mAdapter.setOnNewItemVisible(this);

                mSwipeStack.setListener(this);
                mSwipeStack.setSwipeProgressListener(this);
            }
            onNewItemVisible(0);
        }
    }

    /**
     * The like and unlike buttons show the matching overlay at once with a fixed progress of ±0.3
     * (only the sign is used), then swipe after 150 ms so the overlay is seen. The null check
     * covers the view being gone by then.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == mLikeButton.getId()) {
            initializeTopView();
            handleSwipeProgress(0.3f);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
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
        } else if (view.getId() == mFinishTextView.getId() || view.getId() == mTopRightProgressTextView.getId()) {
            mPresenter.onSkippedPressed();
        }
    }

    /**
     * Example: count 2 shows "2/3" and the skip control; count 0 shows "0/3" and hides it.
     */
    @Override
    public void resetCount(int count) {
        mFinishTextView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mTopRightProgressTextView.setText(count + "/3");
    }

    @Override
    public void onFinished(ArrayList<OnboardingDTO> data) {
        mCallback.onSongsSelected(data);
    }

    @Override
    public void showSkipButton() {
        mFinishTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSkipButton() {
        mFinishTextView.setVisibility(View.GONE);
    }

    @Override
    public void emptyResults(String searchTerm) {

    }

    @Override
    public void updateSongs(ArrayList<OnboardingDTO> data) {
        mCallback.onSongsUpdated(data);
    }

    /**
     * Needs mAdapter to exist and mCurrentSelectedCard to have been set by onPlayClicked or
     * onStopClicked.
     */
    @Override
    public void startBuffering() {
        mAdapter.startBuffering(mCurrentSelectedCard);
    }

    @Override
    public void startPlaying() {
        mAdapter.startPlaying(mCurrentSelectedCard);
    }

    @Override
    public void pausePlaying() {
        mAdapter.stopPlaying(mCurrentSelectedCard);
    }

    @Override
    public void onError() {

    }

    /**
     * Turns player broadcasts into presenter calls: playing means buffering has completed and
     * paused means stopped; any other state does nothing. Queue and metadata changes are ignored.
     */
    private PlayerStateReceiver mPlayerReceiver = new PlayerStateReceiver() {
        @Override
        protected void onQueueChanged() {
        }

        @Override
        protected void onMetaChanged() {

        }

        @Override
        protected void onPlayStateChanged() {
            super.onPlayStateChanged();

            if (PlayerController.getInstance().isPlaying()) {
                mPresenter.bufferingComplete();
            } else if (PlayerController.getInstance().isPaused()) {
                mPresenter.stopPlaying();
            }
        }

    };

    @Override
    public void onPlayClicked(int position, Song song) {
        // The position is stored before the presenter is called, so its later startBuffering or
        // startPlaying callback targets this card.
        mCurrentSelectedCard = position;
        mPresenter.playSong(song);
    }

    @Override
    public void onStopClicked(int position, Song song) {
        mCurrentSelectedCard = position;
        mPresenter.stopPlaying();
    }

    /**
     * The receiver registration here is paired with the unregistration in onPause, so play state
     * reaches the presenter only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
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
     * Resets the title to empty white text, then shows the artist title when the item has a song
     * and the artist has a title. The spinner is hidden and reshown after 500 ms. getItem may
     * return null for a position past the end, and that case leaves the title empty.
     */
    @Override
    public void onNewItemVisible(int position) {
        OnboardingDTO item = mAdapter.getItem(position);
        mSongTitleTextView.setText("");
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));

        if (item != null) {
            if (item.getSong() != null && item.getArtist().getTitle() != null) {
                mSongTitleTextView.setText(item.getArtist().getTitle());
            } else {
                mSongTitleTextView.setText("");
            }
        }

        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.INVISIBLE);
        }

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }
            }
        }, 500);
    }

    /**
     * Only the sign of progress matters: negative shows the unlike overlay, zero or positive shows
     * the like overlay. Does nothing until initializeTopView has captured a top view whose tag is
     * a ViewHolder.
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
     * Hides both overlays on the captured card and restores the title colour after a drag.
     */
    private void clearTopView() {
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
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
     * Rejects the swiped card's item through the presenter after handleSwipe has stopped playback
     * and advanced the title.
     */
    @Override
    public void onViewSwipedToLeft(int position) {
        if (isAdded()) {
            handleSwipe();
            mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
            mPresenter.remove(mAdapter.getItem(position));
        }
    }

    /**
     * Accepts the swiped card's item; otherwise the same sequence as a left swipe.
     */
    @Override
    public void onViewSwipedToRight(int position) {
        if (isAdded()) {
            handleSwipe();
            mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
            mPresenter.accept(mAdapter.getItem(position));
        }
    }

    /**
     * Stops playback, clears the overlays, then takes the position stored in the current top
     * view's holder and passes the next one to onNewItemVisible. For example, holder position 3
     * shows the title of item 4.
     */
    private void handleSwipe() {
        if (isAdded()) {
            mPresenter.stopPlaying();
            mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));

            clearTopView();

            if (mSwipeStack != null && mSwipeStack.getTopView() != null && mSwipeStack.getTopView().getTag() != null) {
                SwipeCardsAdapter.ViewHolder holder = (SwipeCardsAdapter.ViewHolder) mSwipeStack.getTopView()
                        .getTag();
                int currentPosition = holder.getPosition();
                onNewItemVisible(currentPosition + 1);
            }
        }
    }

    /**
     * The presenter decides what follows when no cards remain.
     */
    @Override
    public void onStackEmpty() {
        mPresenter.onStackEmpty();
    }

    /**
     * One fade-out animation is shared by the spinner and the title. When it ends, the title
     * becomes transparent if the drag is still in progress, or white if onSwipeEnd has already
     * cleared the flag. The top view is captured here for the progress overlays.
     */
    @Override
    public void onSwipeStart(int position) {
        mCardSwiped = true;

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCardSwiped) {
                    mSongTitleTextView.setTextColor(getResources().getColor(android.R.color.transparent));
                } else {
                    mSongTitleTextView.setTextColor(getResources().getColor(android.R.color.white));
                }
                mLoadingView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mLoadingView.startAnimation(animation);
        mSongTitleTextView.startAnimation(animation);

        initializeTopView();
    }

    @Override
    public void onSwipeProgress(int position, float progress) {
        handleSwipeProgress(progress);
    }

    /**
     * Clearing mCardSwiped before the fade ends makes the fade listener restore the white title
     * instead of hiding it.
     */
    @Override
    public void onSwipeEnd(int position) {
        clearTopView();
        mCardSwiped = false;
        mSongTitleTextView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Must run before handleSwipeProgress or clearTopView act on a card; both the swipe start and
     * the button clicks call it.
     */
    private void initializeTopView() {
        mTopView = mSwipeStack.getTopView();
    }
}
